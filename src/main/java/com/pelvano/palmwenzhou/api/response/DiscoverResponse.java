/*
 * Parses a single Discover through the ApiTResponseBase hooks. The item parser builds a new
 * Discover and lets it fill itself from the JSON object. parseJsonObject has an empty body and
 * reads no further fields.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ApiTResponseBase;
import com.pelvano.palmwenzhou.model.Discover;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverResponse extends ApiTResponseBase<Discover>{

    @Override
    public Discover parserArrayItem(JSONObject obj) throws JSONException {
        Discover discover = new Discover();
        discover.initFromJson(obj);
        return discover;
    }

    @Override
    public void parseJsonObject(JSONObject json) throws JSONException {

    }

}
