/*
 * Supplies the item parser declared by ListResponseBase for GroupMsg entries. Each call returns a
 * new GroupMsg filled by its initFromJson, and any JSONException propagates.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.GroupMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br>ClassName: GroupMsgResponse
 * <br>Description: 群 离线消息Response
 * <br>
 */
public class GroupMsgResponse extends ListResponseBase<GroupMsg> {
	@Override
	public GroupMsg parserArrayItem(JSONObject json) throws JSONException {
		GroupMsg gm = new GroupMsg();
		gm.initFromJson(json);
		return gm;
	}
}
