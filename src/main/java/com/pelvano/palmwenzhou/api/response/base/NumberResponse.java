/*
 * Reply whose "result" is a single number, read as a long after code and msg.
 */
package com.pelvano.palmwenzhou.api.response.base;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数字的返回："result" 为一个数（如帖子数）
 */
public class NumberResponse extends CommonResponse {

	public long result;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		result = ParseUtils.getJsonLong(json, "result");
	}
}
