/*
 * Collected-post record parsed with org.json opt getters, so missing keys give 0 or an empty
 * string rather than an exception.
 */
package com.pelvano.palmwenzhou.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectPost extends BaseItem {

	private static final long serialVersionUID = 3486537680470250727L;
	
	public Long userId;
	public String creationDate;
	public Integer isDelete;
	public YmPost post;

	@Override
	public void initFromJson(JSONObject jsonObject) throws JSONException {
		id = jsonObject.optLong("id");
		// optLong and optInt return primitives that are boxed here, so after parsing userId and
		// isDelete hold 0 for a missing key, not null.
		userId = jsonObject.optLong("userId");
		isDelete = jsonObject.optInt("isDelete");
		creationDate = jsonObject.optString("creationDate");
		// optJSONObject returns null when "post" is missing or is not an object, and that result
		// is handed to YmPost as is.
		YmPost ympost = new YmPost();
		ympost.initFromJson(jsonObject.optJSONObject("post"));
		post = ympost;
	}

}
