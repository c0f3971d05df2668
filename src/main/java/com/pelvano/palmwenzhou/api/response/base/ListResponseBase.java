/*
 * Parses a reply whose "result" is an array into result, with one parserArrayItem call per element
 * in array order.
 */
package com.pelvano.palmwenzhou.api.response.base;

import com.pelvano.palmwenzhou.api.ParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表的返回："result" 为数组，每个元素由子类 parserArrayItem 解析；没有 "result" 时为空列表
 */
public abstract class ListResponseBase<T> extends CommonResponse {

	/**
	 * Starts as an empty list, so a reply without "result" leaves an empty list rather than null.
	 */
	public List<T> result = new ArrayList<T>();

	/** 解析数组中的一个元素 */
	public abstract T parserArrayItem(JSONObject obj) throws JSONException;

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		JSONArray array = ParseUtils.getJsonArray(json, "result");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws JSONException when an element is not an object, which stops
				// parsing. Items are appended, so a second parse on the same instance adds to
				// those already there.
				result.add(parserArrayItem(array.getJSONObject(i)));
			}
		}
	}
}
