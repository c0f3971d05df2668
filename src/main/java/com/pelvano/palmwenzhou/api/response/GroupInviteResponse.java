/*
 * Supplies the item parser declared by ListResponseBase for GroupInvite entries. Each call returns
 * a fresh GroupInvite populated by its own initFromJson, and parse errors surface as
 * JSONException.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.GroupInvite;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br>ClassName: GroupInviteResponse
 * <br>Description: 邀请信息 response
 * <br>
 */
public class GroupInviteResponse extends ListResponseBase<GroupInvite> {
	@Override
	public GroupInvite parserArrayItem(JSONObject json) throws JSONException
	{
		GroupInvite gi = new GroupInvite();
		gi.initFromJson(json);
		return gi;
	}
}
