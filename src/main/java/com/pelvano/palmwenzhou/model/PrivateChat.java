/*
 * Represents one conversation entry in the private chat list: the other user, the latest message
 * and its unread count. initFromJson runs the base parsing first, then reads each field through
 * ParseUtils by its matching JSON key.
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天 返回
 */
public class PrivateChat extends BaseItem {
	private static final long serialVersionUID = 6675037219705006847L;
	
	public long userId;				//  对方用户  Id
	public String nick;				//  昵称
	public String image;			//  图片
	public String creationDate;		//  时间	
	public String stanza;			//  消息体
	public String msgType;			//  消息类型	1: 文字 2：图片 3：语音 4：视频 5：其它
	public int noReadNum;			//  未查看消息数
	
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
		this.creationDate = ParseUtils.getJsonString(json, "creationDate");
		this.stanza = ParseUtils.getJsonString(json, "stanza");
		// msgType is kept as a string here, whereas PrivateMsg reads the same key as an int.
		this.msgType = ParseUtils.getJsonString(json, "msgType");
		this.noReadNum = ParseUtils.getJsonInt(json, "noReadNum");
	}
}
