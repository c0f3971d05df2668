/*
 * Holds the network address returned after uploading a file; url starts as an empty string and is
 * replaced from the url key once initFromJson runs after the base parsing.
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回值 上传文件，返回上传网络地址
 */
public class ResourcesUrl extends BaseItem {
	private static final long serialVersionUID = -4118153357409566614L;
	public String url = "";//网络地址
	
	/**
	 * 解析方法
	 * @param json
	 * @throws JSONException
	 */
	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		super.initFromJson(json);
		
		this.url = ParseUtils.getJsonString(json, "url");
	}
}
