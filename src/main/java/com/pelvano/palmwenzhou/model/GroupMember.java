/*
 * Group member model whose showName is the name to display. When filled from JSON it is worked out
 * from the group nickname, then the nick, then the id. The full constructor takes showName exactly
 * as passed.
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMember extends BaseItem {
	
	private static final long serialVersionUID = -4847484434170790228L;
	
	public long userId;
	public String nick;
	public String image;
	public String groupNick;
	public int isManager;
	public int isMaster;
	public String showName;
	
	/**
	 * Only the constructor sets groupId; initFromJson does not read it.
	 */
	public long groupId;
	
	public GroupMember(){
		
	}
	
	/**
	 * groupId is the first parameter but is assigned last, and showName is stored as given,
	 * without the fallback order used in initFromJson.
	 */
	public GroupMember(long groupId, long userId, String nick, String image, String groupNick, int isManager, int isMaster, String showName){
		this.userId = userId;
		this.nick = nick;
		this.image = image;
		this.groupNick = groupNick;
		this.isManager = isManager;
		this.isMaster = isMaster;
		this.showName = showName;
		this.groupId = groupId;
	}
	
	@Override
	public void initFromJson(JSONObject jsonObject) throws JSONException {
		userId = ParseUtils.getJsonLong(jsonObject, "userId");
		nick = ParseUtils.getJsonString(jsonObject, "nick");
		image = ParseUtils.getJsonString(jsonObject, "image");
		groupNick = ParseUtils.getJsonString(jsonObject, "groupNick");
		isManager = ParseUtils.getJsonInt(jsonObject, "isManager");
		isMaster = ParseUtils.getJsonInt(jsonObject, "isMaster");
		// Example: groupNick "" with nick "Wang" and userId 42 gives "Wang"; if both are empty, it
		// gives "42".
		if(!groupNick.equals("")){
			showName = groupNick;
		}else if(!nick.equals("")){
			showName = nick;
		}else{
			showName = userId+"";
		}
	}
}
