/*
 * Parses a single Topic through the ApiTResponseBase hooks. The item parser makes a new Topic that
 * fills itself from the object, as the topic list does. parseJsonObject is overridden with an
 * empty body.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ApiTResponseBase;
import com.pelvano.palmwenzhou.model.Topic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题
 */
public class TopicResponse extends ApiTResponseBase<Topic> {

    @Override
    public Topic parserArrayItem(JSONObject obj) throws JSONException {
        Topic topic = new Topic();
        topic.initFromJson(obj);
        
        return topic;
    }

    @Override
    public void parseJsonObject(JSONObject json) throws JSONException {
    }

}
