/*
 * Serializable base for the JSON-backed models, holding the shared numeric id and an empty
 * initFromJson hook that subclasses override to fill their own fields.
 */
package com.pelvano.palmwenzhou.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseItem implements Serializable {
	
	private static final long serialVersionUID = -1558654195832402222L;
			
	public long id;
	public void initFromJson(JSONObject jsonObject) throws JSONException {
		
	}
}
