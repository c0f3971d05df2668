/*
 * Parses a single ResourcesUrl through the ApiTResponseBase hooks. The item parser creates a new
 * ResourcesUrl and lets its initFromJson fill it from the object. parseJsonObject is empty, so no
 * other fields are read.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ApiTResponseBase;
import com.pelvano.palmwenzhou.model.ResourcesUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多媒体上传成功返回的服务器文件路径
 */
public class ResourcesUrlResponse extends ApiTResponseBase<ResourcesUrl> {

	public ResourcesUrlResponse() {
		super();
	}

	@Override
	public ResourcesUrl parserArrayItem(JSONObject obj) throws JSONException {
		ResourcesUrl imageUrl = new ResourcesUrl();
		imageUrl.initFromJson(obj);
		return imageUrl;
	}

	@Override
	public void parseJsonObject(JSONObject json) throws JSONException {
		
	}
}
