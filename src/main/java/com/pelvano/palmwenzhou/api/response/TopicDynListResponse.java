/*
 * Supplies the item parser declared by ListResponseBase for TopicDyn entries. Each call creates a
 * new TopicDyn filled by its initFromJson, and JSONException propagates.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.TopicDyn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情 列表
 */
public class TopicDynListResponse extends ListResponseBase<TopicDyn> {

    @Override
    public TopicDyn parserArrayItem(JSONObject obj) throws JSONException {
        TopicDyn topicDyn = new TopicDyn();
        topicDyn.initFromJson(obj);
        return topicDyn;
    }

}
