/*
 * Parses a single TopicDyn through the ApiTResponseBase hooks, building it the same way as the
 * TopicDyn list parser. The item parser returns a new instance filled by its initFromJson.
 * parseJsonObject reads nothing.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ApiTResponseBase;
import com.pelvano.palmwenzhou.model.TopicDyn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题动态
 */
public class TopicDynResponse extends ApiTResponseBase<TopicDyn> {

    @Override
    public TopicDyn parserArrayItem(JSONObject obj) throws JSONException {
        TopicDyn topicDyn = new TopicDyn();
        topicDyn.initFromJson(obj);
        
        return topicDyn;
    }

    @Override
    public void parseJsonObject(JSONObject json) throws JSONException {
    }

}
