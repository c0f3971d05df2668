/*
 * Group join request model, built from its constructor or from JSON through ParseUtils. The
 * constructor takes user-named parameters and stores them in the apply* fields. initFromJson reads
 * the group and applicant fields but not state, so state keeps its previous value, which is 0 on a
 * new instance.
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupApply extends BaseItem {
	
	private static final long serialVersionUID = 5491073720777861136L;
	
	public long groupId;
	public String groupName;
	public String groupImage;
	public long applyUserId;
	public String applyNick;
	public String applyImage;
	public String creationDate;
	public String askMark;
	public int state;
	
	public GroupApply(){
		
	}
	
	/**
	 * userId, userNick and userImage go into applyUserId, applyNick and applyImage, in that order.
	 */
	public GroupApply(long groupId, String groupName, String groupImage, long userId, String userNick, String userImage, String creationDate, String askMark, int state){
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupImage = groupImage;
		this.applyUserId = userId;
		this.applyNick = userNick;
		this.applyImage = userImage;
		this.creationDate = creationDate;
		this.askMark = askMark;
		this.state = state;
	}
	
	@Override
	public void initFromJson(JSONObject jsonObject) throws JSONException {
		groupId = ParseUtils.getJsonLong(jsonObject, "groupId");
		groupName = ParseUtils.getJsonString(jsonObject, "groupName");
		groupImage = ParseUtils.getJsonString(jsonObject, "groupImage");
		// The JSON keys use the same apply prefix as the fields, unlike the constructor's
		// parameter names.
		applyUserId = ParseUtils.getJsonLong(jsonObject, "applyUserId");
		applyNick = ParseUtils.getJsonString(jsonObject, "applyNick");
		applyImage = ParseUtils.getJsonString(jsonObject, "applyImage");
		creationDate = ParseUtils.getJsonString(jsonObject, "creationDate");
		askMark = ParseUtils.getJsonString(jsonObject, "askMark");
	}
	
}
