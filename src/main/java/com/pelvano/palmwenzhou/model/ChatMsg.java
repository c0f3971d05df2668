/*
 * Serializable chat message value object, filled only through its constructor and with no JSON
 * parsing. It holds the history row id, the sender id and image, the time text and body, a numeric
 * message type, a title, a resource link and duration, plus a main id and a record type label.
 */
package com.pelvano.palmwenzhou.model;

import java.io.Serializable;

public class ChatMsg implements Serializable {
	
	private static final long serialVersionUID = 6675037219705006847L;
	
	public long historyId;
	public long fromId;
	public String chatMemImage;
	public String creationDate;
	public String stanza;
	public int msgType;
	public String title;
	public String resLink;
	public int resTime;
	public long mainId;
	public String recordType;
	
	/**
	 * chatMemImage comes last in the parameter list even though it is declared third among the
	 * fields.
	 */
	public ChatMsg(long historyId, long fromId, String creationDate, String stanza, int msgType, String title, String resLink, int resTime, long mainId, String recordType, String chatMemImage){
		this.historyId = historyId;
		this.fromId = fromId;
		this.creationDate = creationDate;
		this.stanza = stanza;
		this.msgType = msgType;
		this.title = title;
		this.resLink = resLink;
		this.resTime = resTime;
		this.mainId = mainId;
		this.recordType = recordType;
		this.chatMemImage = chatMemImage;
	}
}
