/*
 * Supplies the item parser declared by ListResponseBase for PrivateMsg entries. Each call creates
 * a new PrivateMsg populated by its initFromJson, and parse errors surface as JSONException.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.PrivateMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br>ClassName: OfflineMsgResponse
 * <br>Description: 离线消息 Response
 */
public class OfflineMsgResponse extends ListResponseBase<PrivateMsg> {
	@Override
	public PrivateMsg parserArrayItem(JSONObject json) throws JSONException {
		PrivateMsg pm = new PrivateMsg();
		pm.initFromJson(json);
		return pm;
	}
}
