/*
 * Friend and chat-history API in which every call carries the user id and session id. Some calls
 * take the ids as String and others as long, so callers must pass the matching form.
 */
package com.pelvano.palmwenzhou.dao;

import com.pelvano.palmwenzhou.callback.CallBackHandler;

/**
 * 好友接口（实现：impl/ContactDaoImpl）
 */
public interface ContactDao {

	public void friendList(long userId, String sessionId, int pageNo, CallBackHandler handler);

	public void getOtherInfo(String userId, String sessionId, String otherUserId, CallBackHandler handler);

	public void modifyFriendMark(long userId, String sessionId, long otherUserId, String reMark, CallBackHandler handler);

	public void searchFriend(long userId, String sessionId, String searchKey, CallBackHandler handler);

	public void chatList(String userId, String sessionId, int pageNo, CallBackHandler handler);

	/**
	 * Paged by pageNo, like friendList, chatList and rosterApplayList.
	 */
	public void historyMsgList(long userId, String sessionId, long otherUserId, int pageNo, CallBackHandler handler);

	public void rosterApplayList(String userId, String sessionId, int pageNo, CallBackHandler handler);

	public void clearHistoryMsg(long userId, String sessionId, long otherUserId, CallBackHandler handler);

	/**
	 * Unlike clearHistoryMsg, this takes otherUserId as a String and also takes a messageId.
	 */
	public void readOverHistoryMsg(long userId, String sessionId, String otherUserId, String messageId, CallBackHandler handler);
}
