/*
 * Parses a BaseConfig through the ApiTResponseBase hooks. The item parser builds a new BaseConfig
 * and lets its initFromJson fill it from the given object. parseJsonObject is overridden with an
 * empty body and reads nothing.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ApiTResponseBase;
import com.pelvano.palmwenzhou.model.BaseConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <br>ClassName: BaseConfigResponse
 * <br>Description: 基本配置
 * <br>
 */
public class BaseConfigResponse extends ApiTResponseBase<BaseConfig>
{

    @Override
    public BaseConfig parserArrayItem(JSONObject obj) throws JSONException
    {
        BaseConfig bc = new BaseConfig();
        bc.initFromJson(obj);
        return bc;
    }

    @Override
    public void parseJsonObject(JSONObject json) throws JSONException
    {
        
    }
}
