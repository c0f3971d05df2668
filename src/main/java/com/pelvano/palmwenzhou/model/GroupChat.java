/*
 * Group conversation summary parsed through ParseUtils: the group's identity, the time, type and
 * text of the last message, and an unread counter. msgType is kept as a string, unlike the int
 * msgType in GroupMsg and ChatMsg, so checks against it have to use string codes such as "1".
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChat extends BaseItem {

	private static final long serialVersionUID = 5831178455673171884L;
	
	public long groupId;
	public String groupName;
	public String groupImage;
	public String creationDate;
	public String msgType;
	public String stanza;
	public int noReadNum;

	@Override
	public void initFromJson(JSONObject jsonObject) throws JSONException {
		groupId = ParseUtils.getJsonLong(jsonObject, "groupId");
		groupName = ParseUtils.getJsonString(jsonObject, "groupName");
		groupImage = ParseUtils.getJsonString(jsonObject, "groupImage");
		creationDate = ParseUtils.getJsonString(jsonObject, "creationDate");
		msgType = ParseUtils.getJsonString(jsonObject, "msgType");
		stanza = ParseUtils.getJsonString(jsonObject, "stanza");
		noReadNum = ParseUtils.getJsonInt(jsonObject, "noReadNum");
	}

}
