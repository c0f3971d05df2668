/*
 * Wraps the post id returned after publishing; initFromJson reads only the id key and leaves 0
 * when it is absent.
 */
package com.pelvano.palmwenzhou.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回值 发帖后返回帖子ID
 */
public class PostId extends BaseItem {
	private static final long serialVersionUID = 2142733738842017569L;

	/**
	 * 解析方法
	 * 
	 * @param json
	 * @throws JSONException
	 */
	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		this.id = json.optLong("id");
	}
}
