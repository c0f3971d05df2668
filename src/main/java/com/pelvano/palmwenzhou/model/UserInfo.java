/*
 * Holds the profile of one group chat member, filled from a JSON object. initFromJson runs the
 * base parsing first, then reads every profile field through ParseUtils by the key of the same
 * name, covering identity, signature, birthday, gender, job, education, region ids and shop
 * address.
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊成员返回信息
 */
public class UserInfo extends BaseItem {
	private static final long serialVersionUID = 4269795281210106120L;
	
	public long userId;				// 用户ID
	public String nick;				// 用户名字
	public String image;			// 用户头像
	public String personalitySign;	// 用户签名
	
	public String birthday;					// 生日
	public int sex;							// 性别
	public String job;						// 职业
	public int education;					// 学历
	public long provinceId;					// 省份Id
	public long cityId;						// 地市Id
	public String shopUrl;					// 商城地址
	
	/**
	 * 解析方法
	 * @param json
	 * @throws JSONException
	 */
	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		super.initFromJson(json);
		
		this.userId = ParseUtils.getJsonLong(json, "userId");
		this.nick = ParseUtils.getJsonString(json, "nick");
		
		this.image = ParseUtils.getJsonString(json, "image");
		// Unlike NearbyInfo, an empty personalitySign is kept as received, so code displaying it
		// has to handle a blank value itself.
		this.personalitySign = ParseUtils.getJsonString(json, "personalitySign");
		
		this.birthday = ParseUtils.getJsonString(json, "birthday");
		this.sex = ParseUtils.getJsonInt(json, "sex");
		this.job = ParseUtils.getJsonString(json, "job");
		this.education = ParseUtils.getJsonInt(json, "education");
		this.provinceId = ParseUtils.getJsonLong(json, "provinceId");
		this.cityId = ParseUtils.getJsonLong(json, "cityId");
		this.shopUrl = ParseUtils.getJsonString(json, "shopUrl");
	}
}
