/*
 * Supplies the item parser declared by ListResponseBase for ComType entries. Each call yields a
 * new ComType filled by its initFromJson, and parse errors come back as JSONException.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.ComType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉理由列表
 */
public class ComplainComTypeResponse extends ListResponseBase<ComType> {

    @Override
    public ComType parserArrayItem(JSONObject obj) throws JSONException {
        ComType comType = new ComType();
        comType.initFromJson(obj);
        return comType;
    }

}
