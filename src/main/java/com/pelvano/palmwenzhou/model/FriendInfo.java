/*
 * Friend profile model, filled either field by field through its constructor or from JSON through
 * ParseUtils. The string fields shown on screen start as empty strings, and PrivateChatReceiver
 * calls equals("") on remark and nick to choose a display name. initFromJson reads every profile
 * field except date, and it replaces an empty personality sign with fixed placeholder text.
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfo extends BaseItem {
	
	private static final long serialVersionUID = -3771071834892191811L;
	
	public long userId;
	/**
	 * These "" defaults only hold for the no-argument constructor; the full constructor stores
	 * whatever values it is given, null included.
	 */
	public String nick = "";
	public String remark = "";
	public String image = "";
	public String personalitySign = "";
	public String birthday;
	public int sex;
	public String job;
	public int education;
	public long provinceId;
	public long cityId;
	public int rstatus;
	public String shopUrl;
	/**
	 * Only the full constructor sets date; initFromJson leaves it unchanged.
	 */
	public String date = "";
	
	public FriendInfo(){
		
	}
	
	public FriendInfo(long userId, String nick, String remark, String image, String personalitySign, String birthday,
			int sex, String job, int education, long provinceId, long cityId, int rstatus, String shopUrl, String date){
		this.userId = userId;
		this.nick = nick;
		this.remark = remark;
		this.image = image;
		this.personalitySign = personalitySign;
		this.birthday = birthday;
		this.sex = sex;
		this.job = job;
		this.education = education;
		this.provinceId = provinceId;
		this.cityId = cityId;
		this.rstatus = rstatus;
		this.shopUrl = shopUrl;
		this.date = date;
	}
		
	@Override
	public void initFromJson(JSONObject jsonObject) throws JSONException {
		super.initFromJson(jsonObject);
		userId = ParseUtils.getJsonLong(jsonObject, "userId");
		nick = ParseUtils.getJsonString(jsonObject, "nick");
		remark = ParseUtils.getJsonString(jsonObject, "remark");
		image = ParseUtils.getJsonString(jsonObject, "image");
		personalitySign = ParseUtils.getJsonString(jsonObject, "personalitySign");
		// The test is an exact match, so a sign made only of spaces is kept, while an empty one
		// gets the placeholder.
		if(personalitySign.equals("")){
			personalitySign = "小伙伴很懒  -、-";
		}
		birthday = ParseUtils.getJsonString(jsonObject, "birthday");
		sex = ParseUtils.getJsonInt(jsonObject, "sex");
		job = ParseUtils.getJsonString(jsonObject, "job");
		education = ParseUtils.getJsonInt(jsonObject, "education");
		provinceId = ParseUtils.getJsonLong(jsonObject, "provinceId");
		cityId = ParseUtils.getJsonLong(jsonObject, "cityId");
		rstatus = ParseUtils.getJsonInt(jsonObject, "rstatus");
		shopUrl = ParseUtils.getJsonString(jsonObject, "shopUrl");
	}
	
}
