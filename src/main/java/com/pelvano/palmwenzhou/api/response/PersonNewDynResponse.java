/*
 * Parses a single PersonNewDyn through the ApiTResponseBase hooks. The item parser builds a new
 * PersonNewDyn and lets it fill itself from the object. parseJsonObject has an empty body.
 */
package com.pelvano.palmwenzhou.api.response;

import com.pelvano.palmwenzhou.api.response.base.ApiTResponseBase;
import com.pelvano.palmwenzhou.model.PersonNewDyn;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonNewDynResponse extends ApiTResponseBase<PersonNewDyn> {

	@Override
	public PersonNewDyn parserArrayItem(JSONObject obj) throws JSONException {
		PersonNewDyn dyn = new PersonNewDyn();
		dyn.initFromJson(obj);
		return dyn;
	}

	@Override
	public void parseJsonObject(JSONObject json) throws JSONException {
		
	}

}
