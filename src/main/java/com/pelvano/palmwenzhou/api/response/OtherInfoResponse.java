/*
 * Parses a single FriendInfo through the ApiTResponseBase hooks. This is the same model the friend
 * list uses, built the same way: a new instance filled by its initFromJson. parseJsonObject is
 * empty and reads nothing.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ApiTResponseBase;
import com.pelvano.palmwenzhou.model.FriendInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br>ClassName: OtherInfoResponse
 * <br>Description: 用户信息
 * <br>
 */
public class OtherInfoResponse extends ApiTResponseBase<FriendInfo> {

	@Override
	public FriendInfo parserArrayItem(JSONObject obj) throws JSONException {
		FriendInfo friend = new FriendInfo();
		friend.initFromJson(obj);
		return friend;
	}

	@Override
	public void parseJsonObject(JSONObject json) throws JSONException {

	}

}
