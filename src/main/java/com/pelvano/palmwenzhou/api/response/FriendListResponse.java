/*
 * Supplies the item parser declared by ListResponseBase for FriendInfo entries. Each call makes a
 * new FriendInfo and lets its initFromJson read the given object, so every item gets its own
 * instance.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.FriendInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br>ClassName: FriendListResponse
 * <br>Description: 好友列表 Response
 * <br>
 */
public class FriendListResponse extends ListResponseBase<FriendInfo> {
	@Override
	public FriendInfo parserArrayItem(JSONObject obj) throws JSONException
	{
		FriendInfo fi = new FriendInfo();
		fi.initFromJson(obj);
		return fi;
	}
}
