/*
 * Business category model holding an id and a type name, read with opt getters so absent keys give
 * 0 and an empty string.
 */
package com.pelvano.palmwenzhou.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>Description: 业务分类实体类</p>
 */

public class ComType extends BaseItem {	

	private static final long serialVersionUID = -709656872777190114L;
	
	public String typeName;
	
	@Override
	public void initFromJson(JSONObject jsonObject) throws JSONException {
		id = jsonObject.optLong("id");
		typeName = jsonObject.optString("typeName");
	}
	
}
