/*
 * Supplies the item parser declared by ListResponseBase for YmPost entries. Each call creates a
 * new YmPost that reads its own fields from the object. The constructor only calls the base class.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.YmPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子数据列表
 */
public class PostListResponse extends ListResponseBase<YmPost> {

	public PostListResponse() {
		super();
	}

	@Override
	public YmPost parserArrayItem(JSONObject obj) throws JSONException {
		YmPost post = new YmPost();
		post.initFromJson(obj);
		return post;
	}
}
