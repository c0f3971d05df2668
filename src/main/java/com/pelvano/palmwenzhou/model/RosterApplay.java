/*
 * Represents a pending contact request: who asked, when, and the attached note. It can be built
 * field by field through the constructor or parsed from JSON, where the base parsing is not called
 * and a literal (null) note is replaced with a default greeting.
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Roster 请求等待
 */
public class RosterApplay extends BaseItem{
	private static final long serialVersionUID = -363969655314875911L;
	public long userId;				//  用户ID
	public String nick;				//  昵称
	public String image;			//  图片
	public String creationDate;		//  时间	
	public String askMark;			//  消息体
	public int state;			//  状态
	public RosterApplay()
	{
		
	}
	
	public RosterApplay(long userId, String nick, String image,
			String creationDate, String askMark, int state) {
		super();
		this.userId = userId;
		this.nick = nick;
		this.image = image;
		this.creationDate = creationDate;
		this.askMark = askMark;
		this.state = state;
	}

	/**
	 * 解析方法
	 * @param json
	 * @throws JSONException
	 */
	@Override
	public void initFromJson(JSONObject json) throws JSONException {
		// state is not read from JSON here, so a parsed object keeps its default of 0.
		this.userId = ParseUtils.getJsonLong(json, "userId");
		this.nick = ParseUtils.getJsonString(json, "nick");
		
		this.image = ParseUtils.getJsonString(json, "image");
		this.creationDate = ParseUtils.getJsonString(json, "creationDate");
		this.askMark = ParseUtils.getJsonString(json, "askMark");
		if (this.askMark.equals("(null)")) {
			this.askMark = "我是";
		}
	}
}
