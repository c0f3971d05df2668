/*
 * Group message model holding the group, sender, time, numeric type, text, title, resource link
 * and duration, and a delete flag. It is filled from JSON through ParseUtils or through the full
 * constructor. Both paths write the message's row id into the inherited id field.
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMsg extends BaseItem {

	private static final long serialVersionUID = 2487490355982764442L;
	
	public long groupId;
	public long fromId;
	public String creationDate;
	public int msgType;
	public String stanza;
	public String title;
	public String resLink;
	public int resTime;
	public int isDelete;

	@Override
	public void initFromJson(JSONObject jsonObject) throws JSONException {
		// The JSON "id" goes into the inherited BaseItem id, the same field the constructor fills
		// from historyId.
		id = ParseUtils.getJsonLong(jsonObject, "id");
		fromId = ParseUtils.getJsonLong(jsonObject, "fromId");
		groupId = ParseUtils.getJsonLong(jsonObject, "groupId");
		creationDate = ParseUtils.getJsonString(jsonObject, "creationDate");
		msgType = ParseUtils.getJsonInt(jsonObject, "msgType");
		stanza = ParseUtils.getJsonString(jsonObject, "stanza");
		title = ParseUtils.getJsonString(jsonObject, "title");
		resLink = ParseUtils.getJsonString(jsonObject, "resLink");
		resTime = ParseUtils.getJsonInt(jsonObject, "resTime");
		isDelete = ParseUtils.getJsonInt(jsonObject, "isDelete");
	}
	
	public GroupMsg(){
		
	}
	
	/**
	 * The historyId parameter is stored as the inherited id; there is no separate historyId field
	 * as in ChatMsg.
	 */
	public GroupMsg(long historyId, long fromId, long groupId, String creationDate, int msgType, String stanza, String title, String resLink, int resTime, int isDelete){
		this.id = historyId;
		this.fromId = fromId;
		this.groupId = groupId;
		this.creationDate = creationDate;
		this.msgType = msgType;
		this.stanza = stanza;
		this.title = title;
		this.resLink = resLink;
		this.resTime = resTime;
		this.isDelete = isDelete;
	}
	
}
