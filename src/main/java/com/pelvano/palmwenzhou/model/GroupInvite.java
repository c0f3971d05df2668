/*
 * Group invitation model, the invite-side twin of GroupApply, built from its constructor or from
 * JSON through ParseUtils. The constructor's user-named parameters fill the invite* fields.
 * initFromJson reads the group and inviter fields but not state, so a freshly parsed instance
 * keeps state at 0.
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInvite extends BaseItem {

	private static final long serialVersionUID = 3921009004307760906L;
	
	public long groupId;
	public String groupName;
	public String groupImage;
	public long inviteUserId;
	public String inviteNick;
	public String inviteImage;
	public String creationDate;
	public String askMark;
	public int state;
	
	public GroupInvite(){
		
	}
	
	/**
	 * userId, userNick and userImage go into inviteUserId, inviteNick and inviteImage, in that
	 * order.
	 */
	public GroupInvite(long groupId, String groupName, String groupImage, long userId, String userNick, String userImage, String creationDate, String askMark, int state){
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupImage = groupImage;
		this.inviteUserId = userId;
		this.inviteNick = userNick;
		this.inviteImage = userImage;
		this.creationDate = creationDate;
		this.askMark = askMark;
		this.state = state;
	}
	
	@Override
	public void initFromJson(JSONObject jsonObject) throws JSONException {
		groupId = ParseUtils.getJsonLong(jsonObject, "groupId");
		groupName = ParseUtils.getJsonString(jsonObject, "groupName");
		groupImage = ParseUtils.getJsonString(jsonObject, "groupImage");
		// The JSON keys use the invite prefix, matching the field names rather than the
		// constructor's parameter names.
		inviteUserId = ParseUtils.getJsonLong(jsonObject, "inviteUserId");
		inviteNick = ParseUtils.getJsonString(jsonObject, "inviteNick");
		inviteImage = ParseUtils.getJsonString(jsonObject, "inviteImage");
		creationDate = ParseUtils.getJsonString(jsonObject, "creationDate");
		askMark = ParseUtils.getJsonString(jsonObject, "askMark");
	}
	
}
