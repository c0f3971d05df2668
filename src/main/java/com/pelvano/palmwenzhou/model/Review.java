/*
 * Holds one numbered reply (floor) with its author's id, nick and image, read from JSON with opt
 * getters, so absent keys give 0 or an empty string and the wrapper fields are not left null.
 */
package com.pelvano.palmwenzhou.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回值 语聊返回
 */
public class Review extends BaseItem {
	private static final long serialVersionUID = -4588914708930680048L;
	public Long userId;//用户id
	public Integer floor;//层数
	public String text;//内容
	public String createTime;//日期
	public String image;//图片
	public String nick;//昵称

	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		this.id = json.optLong("id");
		this.userId = json.optLong("userId");
		this.floor = json.optInt("floor");
		this.text = json.optString("text");
		this.createTime = json.optString("createTime");
		this.image = json.optString("image");
		this.nick = json.optString("nick");

	}
}
