/*
 * Supplies the item parser declared by ListResponseBase for YmTheme entries. Each call returns a
 * fresh YmTheme populated by its initFromJson. The constructor only calls the base class.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ListResponseBase;
import com.pelvano.palmwenzhou.model.YmTheme;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题列表
 */
public class ThemeListResponse extends ListResponseBase<YmTheme> {

	public ThemeListResponse() {
		super();
	}

	@Override
	public YmTheme parserArrayItem(JSONObject obj) throws JSONException {
		YmTheme theme = new YmTheme();
		theme.initFromJson(obj);
		return theme;
	}

}
