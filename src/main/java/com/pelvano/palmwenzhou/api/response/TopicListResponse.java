/*
 * Supplies the item parser declared by ListResponseBase for Topic entries. Each call builds a new
 * Topic and lets its initFromJson fill it from the given object.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.Topic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题列表
 */
public class TopicListResponse extends ListResponseBase<Topic> {

    @Override
    public Topic parserArrayItem(JSONObject obj) throws JSONException {
        Topic topic = new Topic();
        topic.initFromJson(obj);
        return topic;
    }

}
