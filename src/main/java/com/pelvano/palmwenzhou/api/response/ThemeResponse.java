/*
 * Parses a single YmTheme through the ApiTResponseBase hooks, building it the same way as the
 * theme list parser. parseJsonObject has an empty body, and the constructor only calls the base
 * class.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ApiTResponseBase;
import com.pelvano.palmwenzhou.model.YmTheme;

import org.json.JSONException;
import org.json.JSONObject;

/**专题返回*/
public class ThemeResponse extends ApiTResponseBase<YmTheme> {

	public ThemeResponse() {
		super();
	}

	@Override
	public YmTheme parserArrayItem(JSONObject obj) throws JSONException {
		YmTheme theme = new YmTheme();
		theme.initFromJson(obj);
		return theme;
	}

	@Override
	public void parseJsonObject(JSONObject json) throws JSONException {
		
	}
}
