/*
 * Supplies the item parser declared by ListResponseBase for GroupChat records. Each call builds a
 * new GroupChat and lets its initFromJson fill it from the given object, so items never share an
 * instance.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.GroupChat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br>ClassName: GroupChatResponse
 * <br>Description: 群聊天记录 Response
 * <br>
 */
public class GroupChatResponse extends ListResponseBase<GroupChat> {
	@Override
	public GroupChat parserArrayItem(JSONObject json) throws JSONException {
		GroupChat gc = new GroupChat();
		gc.initFromJson(json);
		return gc;
	}
}
