/*
 * Holds the session details returned by a successful login, filled from a JSON object by
 * initFromJson through ParseUtils.
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录成功信息
 */
public class LoginInfo extends BaseItem {
	private static final long serialVersionUID = 4269795281210106120L;
	public String sessionId;
	public String userName;
	
	/**
	 * 解析方法
	 * @param json
	 * @throws JSONException
	 */
	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		// The base parsing runs first, so the id assigned just below takes precedence over any id
		// the base class stored.
		super.initFromJson(json);
		
		this.id = ParseUtils.getJsonLong(json, "id");
		this.sessionId = ParseUtils.getJsonString(json, "sessionId");
		this.userName = ParseUtils.getJsonString(json, "userName");
	}
}
