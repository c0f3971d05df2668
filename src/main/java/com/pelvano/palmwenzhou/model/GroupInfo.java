/*
 * Group profile model, built directly or from JSON. initFromJson calls the base hook, then reads
 * the group's identity, creator, status and size limit, and the current user's join, manager and
 * master flags. An empty description is replaced by fixed placeholder text.
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo extends BaseItem {
	
	private static final long serialVersionUID = -4913970801063770220L;
	
	public long groupId;
	public long createUserId;
	public String groupImage;
	public String groupName;
	public String creationDate;
	public String description ;
	public int gstatus;
	public int maxUser;
	public String subject;
	/**
	 * These three ints are copied straight from the JSON, and this class gives them no further
	 * meaning.
	 */
	public int joinStatus;
	public int isManager;
	public int isMaster;
	
	public GroupInfo(){
		
	}
	
	public GroupInfo(long groupId, long createUserId, String groupImage, String groupName, String creationDate, String description, 
			int gstatus, int maxUser, String subject, int joinStatus, int isManager, int isMaster){
		this.groupId = groupId;
		this.createUserId = createUserId;
		this.groupImage = groupImage;
		this.groupName = groupName;
		this.creationDate = creationDate;
		this.description = description;
		this.gstatus = gstatus;
		this.maxUser = maxUser;
		this.subject = subject;
		this.joinStatus = joinStatus;
		this.isManager = isManager;
		this.isMaster = isMaster;
	}
	
	@Override
	public void initFromJson(JSONObject jsonObject) throws JSONException {
		super.initFromJson(jsonObject);
		groupId = ParseUtils.getJsonLong(jsonObject, "groupId");
		createUserId = ParseUtils.getJsonLong(jsonObject, "createUserId");
		groupImage = ParseUtils.getJsonString(jsonObject, "groupImage");
		groupName = ParseUtils.getJsonString(jsonObject, "groupName");
		creationDate = ParseUtils.getJsonString(jsonObject, "creationDate");
		description = ParseUtils.getJsonString(jsonObject, "description");
		// The match is exact, so a description made only of spaces stays as it is.
		if(description.equals("")){
			description = "群创始人什么都没留下-、-";
		}
		gstatus = ParseUtils.getJsonInt(jsonObject, "gstatus");
		maxUser = ParseUtils.getJsonInt(jsonObject, "maxUser");
		subject = ParseUtils.getJsonString(jsonObject, "subject");
		joinStatus = ParseUtils.getJsonInt(jsonObject, "joinStatus");
		isManager = ParseUtils.getJsonInt(jsonObject, "isManager");
		isMaster = ParseUtils.getJsonInt(jsonObject, "isMaster");
	}
	
}
