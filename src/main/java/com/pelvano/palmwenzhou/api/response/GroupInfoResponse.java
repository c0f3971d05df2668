/*
 * Parses a single GroupInfo through the ApiTResponseBase hooks. The item parser builds a new
 * GroupInfo that fills itself from the object. parseJsonObject is empty, so only the item is read
 * here.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ApiTResponseBase;
import com.pelvano.palmwenzhou.model.GroupInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br>ClassName: GroupInfoResponse
 * <br>
 */
public class GroupInfoResponse extends ApiTResponseBase<GroupInfo> {

	@Override
	public GroupInfo parserArrayItem(JSONObject json) throws JSONException {
		GroupInfo gi = new GroupInfo();
		gi.initFromJson(json);
		return gi;
	}

	@Override
	public void parseJsonObject(JSONObject json) throws JSONException {
		
	}
}
