/*
 * Supplies the item parser declared by ListResponseBase for YmComment entries. Each call creates a
 * new YmComment that reads its own fields from the given object. The constructor only calls the
 * base class.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.YmComment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回评论列表数据模型
 */
public class CommentListResponse extends ListResponseBase<YmComment> {
	public CommentListResponse() {
		super();
	}

	@Override
	public YmComment parserArrayItem(JSONObject obj) throws JSONException {
		YmComment comment = new YmComment();
		comment.initFromJson(obj);
		return comment;
	}
}
