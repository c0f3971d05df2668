/*
 * Holds one forum post with its author, parsed from JSON. Scalar fields come from opt getters, so
 * a missing key gives 0 or an empty string, and the nested user object is then handed to a new
 * YmUserInfo, which reads id, profile and location fields from it.
 */
package com.pelvano.palmwenzhou.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回值 帖子列表
 */
public class YmPost extends BaseItem {
	private static final long serialVersionUID = -7787755910215979669L;
	public String subject;//主题
	public String content;//内容
	public  String image;//图片地址
	public  Long themeId;//版块 id
	public String path;//图片路径 /zwdz/thread/图片展示实际（完整路径为前半部分）
	public Integer isDlete;//删除标记
	public Integer isPass;//判断是否可以回复，可以回复可以插入回复表，不可以回复提示“不可以”1:允许回复  0：不允许回复
	public Integer isTop;//是否置顶，1：置顶，0：不置顶
	public Integer homepageShow;//1：首页显示 0：不显示
	public Integer pageView;//访问次数
	public Integer replayView;//回复次数
	public String creationDate;//创建日期
	public String modifyDate;//修改日期
	public String publictDate;//发布日期
	public String replayDate;//最后回复日期
	public YmUserInfo user;//用户

	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		this.id = json.optLong("id");
		this.subject = json.optString("subject");
		this.content = json.optString("content");
		this.image = json.optString("image");
		this.themeId=json.optLong("themeId");
		this.path=json.optString("path");
		
		// The key is read as isDlete, matching the field name; it must match what the server sends
		// for the flag to be picked up rather than defaulting to 0.
		this.isDlete = json.optInt("isDlete");
		this.isPass = json.optInt("isPass");
		this.isTop = json.optInt("isTop");
		this.homepageShow=json.optInt("homepageShow");
		
		this.pageView = json.optInt("pageView");
		this.replayView = json.optInt("replayView");
		this.creationDate = json.optString("creationDate");
		this.modifyDate = json.optString("modifyDate");
		this.publictDate=json.optString("publictDate");
		this.replayDate=json.optString("replayDate");

		// user is rebuilt as a new object on every call rather than updated in place.
		YmUserInfo userInfo = new YmUserInfo();
		userInfo.initFromJson(json.optJSONObject("user"));
		this.user = userInfo;

	}
}
