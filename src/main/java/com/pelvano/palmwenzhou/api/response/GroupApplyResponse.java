/*
 * Supplies the item parser declared by ListResponseBase for GroupApply entries. Each call creates
 * a new GroupApply, fills it through its initFromJson and returns it, and JSONException propagates
 * to the caller.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.GroupApply;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br>ClassName: GroupApplyResponse
 * <br>Description: 申请信息 response
 * <br>
 */
public class GroupApplyResponse extends ListResponseBase<GroupApply> {
	@Override
	public GroupApply parserArrayItem(JSONObject json) throws JSONException
	{
	    GroupApply ga = new GroupApply();
	    ga.initFromJson(json);
		return ga;
	}
}
