/*
 * Supplies the item parser declared by ListResponseBase for PrivateChat records. Each call builds
 * a new PrivateChat and lets its initFromJson fill it from the object passed in, so no two items
 * share an instance.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.PrivateChat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br>ClassName: ChatMsgResponse
 * <br>Description: 一对一聊天记录 Response
 * <br>
 */
public class ChatMsgResponse extends ListResponseBase<PrivateChat> {
	@Override
	public PrivateChat parserArrayItem(JSONObject json) throws JSONException {
		PrivateChat pc = new PrivateChat();
		pc.initFromJson(json);
		return pc;
	}
}
