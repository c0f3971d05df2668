/*
 * Supplies the item parser declared by ListResponseBase for Discover entries. Every call creates a
 * separate Discover and hands the field reading to its initFromJson. The class adds nothing else.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.Discover;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页面返回数据列表
 *
 */
public class DiscoverListResponse extends ListResponseBase<Discover> {

    @Override
    public Discover parserArrayItem(JSONObject obj) throws JSONException {
        Discover discover = new Discover();
        discover.initFromJson(obj);
        return discover;
    }

}
