/*
 * Holds one post inside a topic: author, text, images, type and counters. initFromJson copies each
 * JSON key of the same name with opt getters, so a missing key yields 0 for numbers and an empty
 * string for text, and no base parsing is done.
 */
package com.pelvano.palmwenzhou.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回值 话题的动态
 */
public class TopicDyn extends BaseItem {
	private static final long serialVersionUID = -4765137441880409125L;
	public Long topicDynamicId;//话题动态id
	public Long topicId;//话题id
	public String topicWord;//话题关键字
	public Long userId;//用户id
	public String userNick;//用户昵称
	public String userImage;//用户图片
	public String text;//文字
	public String images;//图片
	public Integer imageSize;//图片数据
	public String createTime;//日期
	public Integer dynfloor;//层数
	public Integer dycType;//话题动态类型 1文字2语音3视频4图片
	public Integer pageviews;//查看次数
	public Integer goodNum;//点赞数
	public Integer reviews;//评论数
	public Integer shareNum;//分享数

	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		// The post id lands in topicDynamicId, while the inherited id is left as it was.
		this.topicDynamicId = json.optLong("topicDynamicId");
		
		this.topicId = json.optLong("topicId");
		this.topicWord = json.optString("topicWord");
		this.userId = json.optLong("userId");
		this.userNick = json.optString("userNick");
		this.userImage = json.optString("userImage");
		this.text = json.optString("text");
		// images is kept as one raw string and imageSize as a separate number; nothing here splits
		// or checks them against each other.
		this.images = json.optString("images");
		this.imageSize = json.optInt("imageSize");
		this.createTime = json.optString("createTime");
		this.dynfloor = json.optInt("dynfloor");
		this.dycType = json.optInt("dycType");
		this.pageviews = json.optInt("pageviews");
		this.goodNum= json.optInt("goodNum");
		this.reviews= json.optInt("reviews");
		this.shareNum= json.optInt("shareNum");


	}
}
