/*
 * Supplies the item parser declared by ListResponseBase for PostReplay entries. Each call builds a
 * fresh PostReplay through its initFromJson. The explicit constructor does nothing beyond calling
 * the base class.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.PostReplay;

import org.json.JSONException;
import org.json.JSONObject;

/**帖子回复列表*/
public class PostReplayListResponse extends ListResponseBase<PostReplay> {

	public PostReplayListResponse() {
		super();
	}

	@Override
	public PostReplay parserArrayItem(JSONObject obj) throws JSONException {
		PostReplay replay = new PostReplay();
		replay.initFromJson(obj);
		return replay;
	}
}
