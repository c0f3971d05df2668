/*
 * Base reply holding only code and msg; subclasses override parse, call super first, then read
 * "result".
 */
package com.pelvano.palmwenzhou.api.response.base;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用返回：{"code":<int>,"msg":"<text>","result":<payload>}
 * code 1 成功，-1 没有（更多）数据，其他失败（msg 为失败信息）。
 * 没有返回数据的接口直接使用本类，有返回数据的继承本类并解析 "result"。
 */
public class CommonResponse {

	public int code;
	public String msg;

	/**
	 * 解析整个返回
	 */
	public void parse(JSONObject json) throws JSONException {
		// Both fields are read through ParseUtils helpers, so how a missing key is handled depends
		// on those helpers.
		code = ParseUtils.getJsonInt(json, "code");
		msg = ParseUtils.getJsonString(json, "msg");
	}
}
