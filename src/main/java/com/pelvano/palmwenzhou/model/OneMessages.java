package com.pelvano.palmwenzhou.model;

import java.util.ArrayList;
import java.util.List;

// 返回值 OneMsg
public class OneMessages {
	//消息中心那个单独的会话的结构
	public List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();//会话的列表
	/**
	 * This counts unread messages for the conversation and is kept separately from
	 * chatMsgs.size().
	 */
	public int NewMessageCount = 0;//会话返回的待阅读消息数
}
