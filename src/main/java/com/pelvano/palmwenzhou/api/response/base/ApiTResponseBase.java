/*
 * Parses a reply whose "result" is one object. It reads code and msg first, then result through
 * parserArrayItem, then any other top-level fields through parseJsonObject.
 */
package com.pelvano.palmwenzhou.api.response.base;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个对象的返回："result" 为一个对象，由子类 parserArrayItem 解析；没有 "result" 时 result 为 null
 */
public abstract class ApiTResponseBase<T> extends CommonResponse {

	public T result;

	/** 解析 "result" 对象 */
	public abstract T parserArrayItem(JSONObject obj) throws JSONException;

	/** 解析其他顶层字段 */
	public abstract void parseJsonObject(JSONObject json) throws JSONException;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		JSONObject obj = ParseUtils.getJsonObject(json, "result");
		if (obj != null) {
			result = parserArrayItem(obj);
		}
		// This runs even when "result" is absent, so subclasses cannot assume result is set at
		// this point.
		parseJsonObject(json);
	}
}
