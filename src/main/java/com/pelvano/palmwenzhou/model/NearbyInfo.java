/*
 * Describes one user in a nearby-people result, built from a JSON object whose keys match the
 * field names. initFromJson lets the base class parse first, then reads each field through
 * ParseUtils and replaces an empty signature with a fixed placeholder text.
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近的人返回信息
 */
public class NearbyInfo extends BaseItem {
	private static final long serialVersionUID = 708944200677926435L;
	
	public long userId;				// 用户ID
	public String distance;			// String  距离
	public String joinTime;			// String  加入时间
	public String nick;				// 昵称
	public String image;			// 头像
	public String personalitySign;	// 个性签名
	public String birthday;			// 生日
	public int sex;					// 性别
	
	/**
	 * 解析方法
	 * @param json
	 * @throws JSONException
	 */
	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		super.initFromJson(json);
		
		this.userId = ParseUtils.getJsonLong(json, "userId");
		this.distance = ParseUtils.getJsonString(json, "distance");
		this.joinTime = ParseUtils.getJsonString(json, "joinTime");
		this.nick = ParseUtils.getJsonString(json, "nick");
		
		this.image = ParseUtils.getJsonString(json, "image");
		this.personalitySign = ParseUtils.getJsonString(json, "personalitySign");
		// An empty signature is swapped for a fixed placeholder text so the entry has something to
		// show; any non-empty value is kept exactly as received.
		if (this.personalitySign.equals("")) {
			this.personalitySign = "小伙伴很懒  -、-";
		}
		this.birthday = ParseUtils.getJsonString(json, "birthday");
		this.sex = ParseUtils.getJsonInt(json, "sex");
	}
}
