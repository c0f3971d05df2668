/*
 * Supplies the item parser declared by ListResponseBase for NearbyInfo entries. Each call builds a
 * new NearbyInfo and lets its initFromJson fill it from the object passed in, so items share no
 * instance.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.NearbyInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br>ClassName: NearbyInfoResponse
 * <br>Description: 附近的人返回解析
 * <br>
 */
public class NearbyInfoResponse extends ListResponseBase<NearbyInfo> {
	@Override
	public NearbyInfo parserArrayItem(JSONObject json) throws JSONException
	{
		NearbyInfo ni = new NearbyInfo();
		ni.initFromJson(json);
		return ni;
	}
}
