/*
 * Holds one comment with its author; the comment fields come from JSON opt getters, and the nested
 * user object is parsed into a fresh YmUserInfo on each call.
 */
package com.pelvano.palmwenzhou.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回值 评论信息
 */
public class YmComment extends BaseItem {
	private static final long serialVersionUID = 1284517697846973051L;
	public String reContent;//回复内容
	public Integer supportView;//支持
	public String publictDate;//发布日期
	public Integer isDelete;//是否删除
	public Integer isShow;//是否显示
	public YmUserInfo user;//用户
	
	/**
	 * selected is local state that is not read from JSON and starts as false.
	 */
	public boolean selected = false;

	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		this.id = json.optLong("id");
		this.reContent = json.optString("reContent");
		this.supportView = json.optInt("supportView");
		
		this.isDelete = json.optInt("isDelete");
		this.isShow = json.optInt("isShow");
		this.publictDate = json.optString("publictDate");
		YmUserInfo userInfo = new YmUserInfo();
		
		// optJSONObject gives the nested object under user, or null when that key is absent, and
		// the result goes directly to the user parser.
		JSONObject jsonUser=json.optJSONObject("user");
		userInfo.initFromJson(jsonUser);
		this.user = userInfo;

	}
}
