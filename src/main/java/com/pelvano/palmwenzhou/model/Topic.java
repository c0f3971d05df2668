/*
 * Describes one topic in a topic list, read from JSON with opt getters; flags such as isHot and
 * isNew arrive as integers and become 0 when the key is missing.
 */
package com.pelvano.palmwenzhou.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回值 话题列表
 */
public class Topic extends BaseItem {
	private static final long serialVersionUID = 1404759517741332188L;
	public Long topicId;//话题id
	public String topicWord;//话题关键字
	public String topicImage;//话题图片
	public String topicIntr;//话题介绍
	public Integer sayNum;//话题围观次数
	public Integer isHot;//热门
	public Integer isNew;//新
	public Integer isEdit;//编辑

	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		// The topic's own id goes into topicId; the inherited id is not set by this method.
		this.topicId = json.optLong("topicId");
		this.topicWord = json.optString("topicWord");
		this.topicImage = json.optString("topicImage");
		this.topicIntr = json.optString("topicIntr");
		this.sayNum = json.optInt("sayNum");
		this.isHot = json.optInt("isHot");
		this.isNew= json.optInt("isNew");
		this.isEdit= json.optInt("isEdit");

	}
}
