/*
 * Carries the update information returned by a version check: the version string, a download url
 * and a description, read through ParseUtils after the base parsing.
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新时返回信息
 */
public class Version extends BaseItem {
	private static final long serialVersionUID = -5986286029356738503L;
	public String version;
	public String url;
	public String description;
	
	
	/**
	 * 解析方法
	 * @param json
	 * @throws JSONException
	 */
	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		super.initFromJson(json);
		
		this.version = ParseUtils.getJsonString(json, "version");
		this.url = ParseUtils.getJsonString(json, "url");
		this.description = ParseUtils.getJsonString(json, "description");
	}
}
