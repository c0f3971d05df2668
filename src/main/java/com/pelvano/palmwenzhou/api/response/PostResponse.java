/*
 * Parses a single YmPost through the ApiTResponseBase hooks, using the same model and the same
 * construction as the post list parser. parseJsonObject has an empty body and reads nothing more.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ApiTResponseBase;
import com.pelvano.palmwenzhou.model.YmPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖返回
 */
public class PostResponse extends ApiTResponseBase<YmPost> {
	@Override
	public YmPost parserArrayItem(JSONObject obj) throws JSONException {
		YmPost post = new YmPost();
		post.initFromJson(obj);
		return post;
	}

	@Override
	public void parseJsonObject(JSONObject json) throws JSONException {

	}
}
