/*
 * Supplies the item parser declared by ListResponseBase for PostId entries. Each call returns a
 * new PostId filled by its initFromJson, and JSONException propagates to the caller.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.PostId;

import org.json.JSONException;
import org.json.JSONObject;

public class PostIdListResponse extends ListResponseBase<PostId>{

    @Override
    public PostId parserArrayItem(JSONObject obj) throws JSONException {
        PostId postId = new PostId();
        postId.initFromJson(obj);
        return postId;
    }

}
