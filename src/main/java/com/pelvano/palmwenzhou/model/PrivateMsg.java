/*
 * Models one message in a one-to-one chat history, either filled from a server JSON object or
 * built directly through the full constructor. Both paths fill the same set of fields, with the
 * record id stored in the inherited id.
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点对点聊天记录
 */
public class PrivateMsg extends BaseItem {
	private static final long serialVersionUID = -6012998790938157746L;
	
	public long fromId;			// 发送者ID
	public long toId;			// 接受者ID
	public String creationDate;	// 发送时间
	public String stanza;		// 发送的内容
	public int msgType;			// 消息类型 1： 文字  2：图片  3：语音  4：视频  5：其它
	public String title;
	public String resLink;
	public int resTime;			// 时间长度
	
	/**
	 * 解析方法
	 * @param json
	 * @throws JSONException
	 */
	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		super.initFromJson(json);
		// Assigned after the base parsing, so the value under the id key overrides whatever the
		// base class stored.
		this.id = ParseUtils.getJsonLong(json, "id");
		this.fromId = ParseUtils.getJsonLong(json, "fromId");
		this.toId = ParseUtils.getJsonLong(json, "toId");
		this.creationDate = ParseUtils.getJsonString(json, "creationDate");
		this.stanza = ParseUtils.getJsonString(json, "stanza");
		this.msgType = ParseUtils.getJsonInt(json, "msgType");
		this.title = ParseUtils.getJsonString(json, "title");
		this.resLink = ParseUtils.getJsonString(json, "resLink");
		this.resTime = ParseUtils.getJsonInt(json, "resTime");
	}
	
	public PrivateMsg(){
		
	}
	
	/**
	 * historyId 记录Id，存入 id
	 */
	public PrivateMsg(long historyId, long fromId, long toId, String creationDate, String stanza, int msgType, String title,
			String resLink, int resTime) {
		super();
		// historyId has no field of its own; it goes into id so objects built here and objects
		// parsed from JSON expose the record id the same way.
		this.id = historyId;
		this.fromId = fromId;
		this.toId = toId;
		this.creationDate = creationDate;
		this.stanza = stanza;
		this.msgType = msgType;
		this.title = title;
		this.resLink = resLink;
		this.resTime = resTime;
	}
}
