package com.pelvano.palmwenzhou.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回值 用户信息
 */
public class YmUserInfo extends BaseItem {
	private static final long serialVersionUID = 6631296491834206546L;
	public String nick;//昵称
	public String image;//头像
	public String personalitySign ;//个性签名
	public String birthday;//生日
	public Integer sex;//性别
	public Integer height;//身高
	public Integer weight;//体重
	public Integer constellation;//星座 1：摩羯座 2：水瓶座 3：双鱼座 4：白羊座 5：金牛座 6：双子座  7：巨蟹座  8：狮子座  9：处女座 10：天蝎座 11：天秤座 12：射手座 
	public Integer bloodType;//血类型  1 ：A 2：B 3：AB 4：O
	public String job;//职业
	public Integer education;//学历
	public Long provinceId;//省份id
	public Long cityId;//地区id
	public String longitude;//经度
	public String latitude;//纬度

	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		// YmComment and YmPost pass the nested "user" object here. Every field is read with opt*,
		// so missing keys fall back to 0 or "".
		this.id = json.optLong("id");
		this.nick = json.optString("nick");
		this.image = json.optString("image");
		this.personalitySign=json.optString("personalitySign");
		
		this.birthday=json.optString("birthday");
		this.sex=json.optInt("sex");
		this.height=json.optInt("height");
		this.weight=json.optInt("weight");
		// constellation uses the codes 1 to 12 listed above, and bloodType uses 1 to 4. A value of
		// 0 means not given.
		this.constellation=json.optInt("constellation");

		this.bloodType = json.optInt("bloodType");
		this.job = json.optString("job");
		this.education = json.optInt("education");
		this.provinceId = json.optLong("provinceId");
		this.cityId = json.optLong("cityId");
		// Longitude and latitude stay strings and are not parsed as numbers here.
		this.longitude = json.optString("longitude");
		this.latitude = json.optString("latitude");

	}
}
