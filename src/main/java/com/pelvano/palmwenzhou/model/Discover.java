/*
 * Feed item model parsed from JSON. It holds author details, the post text, an images string with
 * a separate image count, and counters for views, likes, reviews and shares. Every field uses an
 * org.json opt getter, so an absent key leaves 0 or an empty string instead of throwing.
 */
package com.pelvano.palmwenzhou.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>Description: 发现实体类</p>
 */



public class Discover extends BaseItem {

	private static final long serialVersionUID = -5208967563886242678L;
	
	public Long userId;
	public String image;
	public String nickName;
	public String birthday;
	public int sex;
	public String text;
	public String images;
	public int imageSize;
	public int isDoGood;
	public int dycType;
	public String createTime;
	public int pageviews;
	public int goodNum;
	public int reviews;
	public int shareNum;
	public int authority;

	@Override
	public void initFromJson(JSONObject jsonObject) throws JSONException {
		id = jsonObject.optLong("id");
		userId = jsonObject.optLong("userId");
		image = jsonObject.optString("image");
		// The field is named nickName but is read from the JSON key "nick".
		nickName = jsonObject.optString("nick");
		birthday = jsonObject.optString("birthday");
		sex = jsonObject.optInt("sex");
		text = jsonObject.optString("text");
		// images stays one raw string and imageSize is read separately, and nothing here checks
		// that the two agree.
		images = jsonObject.optString("images");
		imageSize = jsonObject.optInt("imageSize");
		isDoGood = jsonObject.optInt("isDoGood");
		dycType = jsonObject.optInt("dycType");
		createTime = jsonObject.optString("createTime");
		pageviews = jsonObject.optInt("pageviews");
		goodNum = jsonObject.optInt("goodNum");
		reviews = jsonObject.optInt("reviews");
		shareNum = jsonObject.optInt("shareNum");
		authority = jsonObject.optInt("authority");
	}
	
}
