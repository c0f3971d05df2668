/*
 * Supplies the item parser declared by ListResponseBase for RosterApplay entries. Each call builds
 * a new RosterApplay and lets its initFromJson read the given object, so every item gets its own
 * instance.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.RosterApplay;

import org.json.JSONException;
import org.json.JSONObject;

/**申请加好友返回数据*/
public class RosterApplayListResponse extends ListResponseBase<RosterApplay> {

    @Override
    public RosterApplay parserArrayItem(JSONObject obj) throws JSONException {
        RosterApplay rosterApplay = new RosterApplay();
        rosterApplay.initFromJson(obj);
        return rosterApplay;
    }

}
