/*
 * Parses a single Version through the ApiTResponseBase hooks. The item parser creates a new
 * Version filled by its initFromJson. parseJsonObject has an empty body, and the constructor only
 * calls the base class.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ApiTResponseBase;
import com.pelvano.palmwenzhou.model.Version;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionResponse extends ApiTResponseBase<Version> {
	public VersionResponse() {
		super();
	}

	@Override
	public Version parserArrayItem(JSONObject obj) throws JSONException {
		Version version = new Version();
		version.initFromJson(obj);
		return version;
	}

	@Override
	public void parseJsonObject(JSONObject json) throws JSONException {
		
	}

}
