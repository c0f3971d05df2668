package com.pelvano.palmwenzhou.model;

/**
 * 最新聊天信息 History Record
 */
public class HistoryMsg extends BaseItem {
	private static final long serialVersionUID = -7924905618221042003L;
	public long mainId = 0;				// 最新聊天的 用户ID（群ID） 签名
	public String  name = "";			// 最新聊天的 用户名（群名）签名 
	public String  image = "";			// 最新聊天的 用户图片（群图片/群里面N人）签名
	public String  date = "";			// 最新聊天的 时间
	public String  stanza = "";			// 最新聊天的 内容
	public String  msgType = "";		// 聊天内容类型 1： 文字  2：图片  3：语音  4：视频  5：其它
	public int noReadNum = 0;
	public int orderNum = 1;
	public String recordType = "";		// 记录类型 单聊或者群聊
	/**
	 * The no-argument constructor keeps every field at its declared default, so strings start as
	 * "" rather than null and orderNum starts at 1.
	 */
	public HistoryMsg(){
		
	}
	/**
	 * msgType and recordType are stored as strings, so callers must pass the text form of the
	 * codes, such as "1" for text.
	 */
	public HistoryMsg(long mainId, String name, String image, String date,
			String stanza, String msgType, int noReadNum, int orderNum, String recordType) {
		super();
		this.mainId = mainId;
		this.name = name;
		this.image = image;
		this.date = date;
		this.stanza = stanza;
		this.msgType = msgType;
		this.noReadNum = noReadNum;
		this.orderNum = orderNum;
		this.recordType = recordType;
	}
}
