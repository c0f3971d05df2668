/*
 * Holds one reply to a post, read from JSON with opt getters, so missing numbers become 0 and
 * missing text becomes an empty string.
 */
package com.pelvano.palmwenzhou.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回值 跟帖信息
 */
public class PostReplay extends BaseItem {
	private static final long serialVersionUID = -2746758773965805245L;
	public String reContent;//回复内容
	public Integer supportView;//支持
	public String publictDate;//发布日期
	public Long postId;//帖子id
	public String subject;//主题
	

	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		this.id = json.optLong("id");
		this.reContent = json.optString("reContent");
		// The Integer and Long fields are filled by autoboxing the primitive results of optInt and
		// optLong, so after parsing they are not null.
		this.supportView = json.optInt("supportView");
		this.publictDate = json.optString("publictDate");
		this.postId = json.optLong("postId");
		this.subject = json.optString("subject");

	}
}
