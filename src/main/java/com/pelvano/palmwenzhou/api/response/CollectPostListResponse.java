/*
 * Supplies the item parser declared by ListResponseBase for CollectPost entries. Every call
 * returns a new CollectPost filled by its own initFromJson, and any JSONException reaches the
 * caller unchanged.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.CollectPost;

import org.json.JSONException;
import org.json.JSONObject;

/**收藏帖子返回数据*/
public class CollectPostListResponse extends ListResponseBase<CollectPost>{

    @Override
    public CollectPost parserArrayItem(JSONObject obj) throws JSONException {
        CollectPost collect = new CollectPost();
        collect.initFromJson(obj);
        return collect;
    }
}
