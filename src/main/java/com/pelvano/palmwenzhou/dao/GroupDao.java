/*
 * Group API in which every call takes the current user's id and session id. The id types vary: the
 * list and history calls use String user ids, while modifyGroupInfo, the manager changes and
 * modifyGroupNick use long ids.
 */
package com.pelvano.palmwenzhou.dao;

import com.pelvano.palmwenzhou.callback.CallBackHandler;

/**
 * 群组接口（实现：impl/GroupDaoImpl）
 */
public interface GroupDao {

	public void createGroup(String userId, String sessionId, String groupName, CallBackHandler callBackHandler);

	public void applyJoinGroupList(String userId, String sessionId, int pageNo, CallBackHandler callBackHandler);

	public void inviteJoinGroupList(String userId, String sessionId, int pageNo, CallBackHandler callBackHandler);

	public void groupChatList(String userId, String sessionId, int pageNo, CallBackHandler callBackHandler);

	public void myGroupList(String userId, String sessionId, int pageNo, CallBackHandler callBackHandler);

	/**
	 * Mixes a String userId with a long groupId.
	 */
	public void groupInfo(String userId, String sessionId, long groupId, CallBackHandler callBackHandler);

	public void historyMsgList(String userId, String sessionId, String groupId, int pageNo, CallBackHandler callBackHandler);

	public void readOverHistoryMsg(String userId, String sessionId, String groupId, String messageId, CallBackHandler callBackHandler);

	public void clearHistoryMsg(String userId, String sessionId, String groupId, CallBackHandler callBackHandler);

	/**
	 * Paged by pageNo, like the other list calls.
	 */
	public void groupUserList(String userId, String sessionId, String groupId, int pageNo, CallBackHandler callBackHandler);

	/**
	 * Takes a long userId but passes the group id as a String.
	 */
	public void searchGroup(long userId, String sessionId, String groupId, CallBackHandler callBackHandler);

	public void modifyGroupInfo(long userId, String sessionId, long groupId, String groupName, String groupImage, String subject, String description, CallBackHandler callBackHandler);

	/**
	 * userChangeManager and managerChangeUser both take the groupId and the otherUserId whose role
	 * changes.
	 */
	public void userChangeManager(long userId, String sessionId, long groupId, long otherUserId, CallBackHandler callBackHandler);

	public void managerChangeUser(long userId, String sessionId, long groupId, long otherUserId, CallBackHandler callBackHandler);

	public void modifyGroupNick(long userId, String sessionId, long groupId, String groupNick, CallBackHandler callBackHandler);
}
