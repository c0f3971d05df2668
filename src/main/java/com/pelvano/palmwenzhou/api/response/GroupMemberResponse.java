/*
 * Supplies the item parser declared by ListResponseBase for GroupMember entries. Each call creates
 * a new GroupMember and lets its initFromJson read the given object, so every item gets its own
 * instance.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.GroupMember;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br>ClassName: GroupMemberResponse
 * <br>Description: 群聊成员
 * <br>
 */
public class GroupMemberResponse extends ListResponseBase<GroupMember> {
	@Override
	public GroupMember parserArrayItem(JSONObject json) throws JSONException {
		GroupMember gm = new GroupMember();
		gm.initFromJson(json);
		return gm;
	}
}
