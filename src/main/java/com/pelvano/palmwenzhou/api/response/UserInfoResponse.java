/*
 * Parses a single UserInfo through the ApiTResponseBase hooks. The item parser builds a new
 * UserInfo and lets its initFromJson fill it. parseJsonObject reads nothing, and the constructor
 * only calls the base class.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ApiTResponseBase;
import com.pelvano.palmwenzhou.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**用户详情*/
public class UserInfoResponse extends ApiTResponseBase<UserInfo> {

	public UserInfoResponse() {
		super();
	}

	@Override
	public UserInfo parserArrayItem(JSONObject obj) throws JSONException {
		UserInfo userInfo = new UserInfo();
		userInfo.initFromJson(obj);
		return userInfo;
	}

	@Override
	public void parseJsonObject(JSONObject json) throws JSONException {
		
	}
}
