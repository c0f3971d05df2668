/*
 * Supplies the item parser declared by ListResponseBase for GroupInfo entries. It builds each item
 * the same way as the single-group parser: a new GroupInfo filled by its initFromJson.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.GroupInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br>ClassName: GroupListResponse
 * <br>Description: 群聊列表 Response
 * <br>
 */
public class GroupListResponse extends ListResponseBase<GroupInfo> {
	@Override
	public GroupInfo parserArrayItem(JSONObject json) throws JSONException {
		GroupInfo gi = new GroupInfo();
		gi.initFromJson(json);
		return gi;
	}
}
