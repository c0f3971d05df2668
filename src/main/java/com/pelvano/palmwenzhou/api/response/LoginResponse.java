/*
 * Parses a single LoginInfo through the ApiTResponseBase hooks. The item parser creates a new
 * LoginInfo that fills itself from the object. parseJsonObject is overridden with an empty body
 * and reads nothing more.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ApiTResponseBase;
import com.pelvano.palmwenzhou.model.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends ApiTResponseBase<LoginInfo> {

    @Override
    public LoginInfo parserArrayItem(JSONObject obj) throws JSONException {
        LoginInfo info = new LoginInfo();
        info.initFromJson(obj);
        return info;
    }

    @Override
    public void parseJsonObject(JSONObject json) throws JSONException {

    }

}
