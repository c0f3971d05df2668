/*
 * Sends the app's group requests to the server. Each method fills a fresh RequestParams with form
 * body fields, starting with userId and sessionId, then adding the fields for that call. It posts
 * them to GlobalConfig.SERVER_URL joined with one of the endpoint path constants, using the
 * httpClient inherited from BaseDaoImpl. The reply goes to a CustomRequestCallBack built from the
 * caller's CallBackHandler and the response class expected for that endpoint. The methods return
 * nothing and keep no state of their own, so the caller learns the outcome only through the
 * handler it passed in.
 */
package com.pelvano.palmwenzhou.dao.impl;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvano.palmwenzhou.api.response.GroupApplyResponse;
import com.pelvano.palmwenzhou.api.response.GroupChatResponse;
import com.pelvano.palmwenzhou.api.response.GroupInfoResponse;
import com.pelvano.palmwenzhou.api.response.GroupInviteResponse;
import com.pelvano.palmwenzhou.api.response.GroupListResponse;
import com.pelvano.palmwenzhou.api.response.GroupMemberResponse;
import com.pelvano.palmwenzhou.api.response.GroupMsgResponse;
import com.pelvano.palmwenzhou.api.response.base.CommonResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.callback.CustomRequestCallBack;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.GroupDao;

/**
 * 数据提交接口实现
 */
public class GroupDaoImpl extends BaseDaoImpl implements GroupDao {

	/**
	 * Path relative to GlobalConfig.SERVER_URL. The full URL is built by plain string
	 * concatenation with no separator added, so any slash between the two parts must come from the
	 * base value.
	 */
	public static final String API_CREATE_GROUP = "api/Group_createGroup";

	/**
	 * Creates a group from userId, sessionId and groupName. The reply is typed as
	 * GroupInfoResponse, the same response class groupInfo uses.
	 */
	@Override
	public void createGroup(String userId, String sessionId, String groupName, CallBackHandler callBackHandler) {
		// A new RequestParams for every call, so fields from one request never carry into the
		// next.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("groupName", groupName);
		// POST to the joined URL. The callback pairs the caller's handler with the class the reply
		// should be read as.
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_CREATE_GROUP, params,
				new CustomRequestCallBack(callBackHandler, GroupInfoResponse.class));
	}

	/* 加入群申请列表API_APPLY_JOIN_GROUP_LIST */
	public static final String API_APPLY_JOIN_GROUP_LIST = "api/Group_applyJoinGroupList";

	/**
	 * 加入群申请列表
	 * 
	 * @param userId
	 * @param sessionId
	 * @param callBackHandler
	 */
	public void applyJoinGroupList(String userId, String sessionId, int pageNo,
			CallBackHandler callBackHandler) {
		// Same three-field pattern as the other paged lists below; only the endpoint and response
		// class differ.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		// pageNo becomes text by string concatenation, so 2 is sent as "2". No range check is made
		// here, so 0 or a negative page reaches the server unchanged.
		params.addBodyParameter("pageNo", pageNo + "");
		// Replies for this list are read as GroupApplyResponse.
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_APPLY_JOIN_GROUP_LIST, params,
				new CustomRequestCallBack(callBackHandler, GroupApplyResponse.class));
	}

	/* 群邀请列表API_INVITE_JOIN_GROUP_LIST */
	public static final String API_INVITE_JOIN_GROUP_LIST = "api/Group_inviteJoinGroupList";

	/**
	 * 群邀请列表
	 * 
	 * @param userId
	 * @param sessionId
	 * @param callBackHandler
	 */
	public void inviteJoinGroupList(String userId, String sessionId, int pageNo,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("pageNo", pageNo + "");
		// Same fields as applyJoinGroupList, but the reply is read as GroupInviteResponse.
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_INVITE_JOIN_GROUP_LIST, params,
				new CustomRequestCallBack(callBackHandler, GroupInviteResponse.class));
	}

	/* 群聊列表 */
	public static final String API_GROUP_CHAT_LIST = "api/Group_groupChatList";

	/**
	 * 群聊列表
	 * 
	 * @param userId
	 * @param sessionId
	 * @param callBackHandler
	 */
	public void groupChatList(String userId, String sessionId, int pageNo,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("pageNo", pageNo + "");
		// The paged chat list is read as GroupChatResponse.
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_GROUP_CHAT_LIST, params,
				new CustomRequestCallBack(callBackHandler, GroupChatResponse.class));
	}

	/* 群列表 */
	public static final String API_MY_GROUP_LIST = "api/Group_myGroupList";

	/**
	 * 群列表
	 * 
	 * @param userId
	 * @param sessionId
	 * @param callBackHandler
	 */
	public void myGroupList(String userId, String sessionId, int pageNo,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("pageNo", pageNo + "");
		// Read as GroupListResponse, the same class searchGroup uses, so both can feed the same
		// list handling.
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_MY_GROUP_LIST, params,
				new CustomRequestCallBack(callBackHandler, GroupListResponse.class));
	}

	/* 群信息 */
	public static final String API_GROUP_INFO = "api/Group_groupInfo";

	/**
	 * 群信息
	 * 
	 * @param userId
	 * @param sessionId
	 * @param groupId
	 * @param callBackHandler
	 */
	public void groupInfo(String userId, String sessionId, long groupId, CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		// groupId arrives as a long and is turned to text here, so 1024 is sent as "1024".
		params.addBodyParameter("groupId", groupId + "");
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_GROUP_INFO, params,
				new CustomRequestCallBack(callBackHandler, GroupInfoResponse.class));
	}

	/* 历史消息列表 */
	public static final String API_HISTORY_MSG_LIST = "api/Group_historyMsgList";

	/**
	 * 历史消息列表
	 * 
	 * @param userId
	 * @param sessionId
	 * @param groupId
	 * @param pageNo
	 * @param callBackHandler
	 */
	public void historyMsgList(String userId, String sessionId, String groupId, int pageNo,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		// Unlike groupInfo, groupId here is already a String and is sent exactly as given.
		params.addBodyParameter("groupId", groupId);
		params.addBodyParameter("pageNo", pageNo + "");
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_HISTORY_MSG_LIST, params,
				new CustomRequestCallBack(callBackHandler, GroupMsgResponse.class));
	}

	/* 读取历史消息 */
	public static final String API_READ_OVER_HISTORY_MSG = "api/Group_readOverHistoryMsg";

	/**
	 * Sends the group and message identifiers as given strings. The reply is a plain
	 * CommonResponse with no payload class of its own.
	 */
	public void readOverHistoryMsg(String userId, String sessionId, String groupId, String messageId,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("groupId", groupId);
		params.addBodyParameter("messageId", messageId);
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_READ_OVER_HISTORY_MSG, params,
				new CustomRequestCallBack(callBackHandler, CommonResponse.class));
	}

	/* 清除历史消息 */
	public static final String API_CLEAR_HISTORY_MSG = "api/Group_clearHistoryMsg";

	/**
	 * Sends only the identity fields and groupId, with no paging or message id. The result is a
	 * plain CommonResponse.
	 */
	public void clearHistoryMsg(String userId, String sessionId, String groupId, CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("groupId", groupId);
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_CLEAR_HISTORY_MSG, params,
				new CustomRequestCallBack(callBackHandler, CommonResponse.class));
	}

	/* 群成员列表 */
	public static final String API_GROUP_USER_LIST = "api/Group_groupUserList";

	/**
	 * 群成员列表
	 * 
	 * @param userId
	 * @param sessionId
	 * @param groupId
	 * @param pageNo
	 * @param callBackHandler
	 */
	public void groupUserList(String userId, String sessionId, String groupId, int pageNo,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("groupId", groupId);
		// Members are paged with the same text conversion as the other lists, so page 1 becomes
		// "1".
		params.addBodyParameter("pageNo", pageNo + "");
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_GROUP_USER_LIST, params,
				new CustomRequestCallBack(callBackHandler, GroupMemberResponse.class));
	}

	/* 搜索群 */
	public static final String API_SEARCH_GROUP = "api/Group_searchGroup";

	/**
	 * 搜索群
	 * 
	 * @param userId
	 * @param sessionId
	 * @param groupId
	 * @param callBackHandler
	 */
	public void searchGroup(long userId, String sessionId, String groupId, CallBackHandler callBackHandler) {
		// userId is a long in this method, unlike the String userId of the earlier methods.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		// The search term travels under the field name groupId. Matches come back as
		// GroupListResponse.
		params.addBodyParameter("groupId", groupId);
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_SEARCH_GROUP, params,
				new CustomRequestCallBack(callBackHandler, GroupListResponse.class));
	}

	/* 修改群信息 */
	public static final String API_MODIFY_GROUPINFO = "api/Group_modifyGroupInfo";

	/**
	 * 修改群信息
	 * 
	 * @param userId
	 * @param sessionId
	 * @param groupId
	 * @param groupName
	 * @param groupImage
	 * @param description
	 * @param callBackHandler
	 */
	public void modifyGroupInfo(long userId, String sessionId, long groupId, String groupName, String groupImage,
			String subject, String description, CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("groupId", groupId + "");
		// Each of the four optional strings is added only when it is not the empty string, so ""
		// leaves that field out of the request. For example, groupName "" with description "hi"
		// sends userId, sessionId, groupId and description. None of the four may be null, because
		// equals is called on each one, and a null throws NullPointerException before anything is
		// sent.
		if (!groupName.equals("")) {
			params.addBodyParameter("groupName", groupName);
		}
		if (!groupImage.equals("")) {
			params.addBodyParameter("groupImage", groupImage);
		}
		if (!subject.equals("")) {
			params.addBodyParameter("subject", subject);
		}
		if (!description.equals("")) {
			params.addBodyParameter("description", description);
		}
		// Every field change gets only a CommonResponse, whichever fields were included.
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_MODIFY_GROUPINFO, params,
				new CustomRequestCallBack(callBackHandler, CommonResponse.class));
	}

	/* 成员设为管理员 */
	public static final String API_USER_CHANGE_MANAGER = "api/Group_userChangeManager";

	/**
	 * 成员设为管理员
	 * 
	 * @param userId
	 * @param sessionId
	 * @param groupId
	 * @param otherUserId
	 * @param callBackHandler
	 */
	public void userChangeManager(long userId, String sessionId, long groupId, long otherUserId,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("groupId", groupId + "");
		// otherUserId names a second user, separate from the caller's own userId, and is sent as
		// text.
		params.addBodyParameter("otherUserId", otherUserId + "");
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_USER_CHANGE_MANAGER, params,
				new CustomRequestCallBack(callBackHandler, CommonResponse.class));
	}

	/* 管理员设为成员 */
	public static final String API_MANAGER_CHANGE_USER = "api/Group_managerChangeUser";

	/**
	 * 管理员设为成员
	 * 
	 * @param userId
	 * @param sessionId
	 * @param groupId
	 * @param otherUserId
	 * @param callBackHandler
	 */
	public void managerChangeUser(long userId, String sessionId, long groupId, long otherUserId,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("groupId", groupId + "");
		// Same four fields as userChangeManager; only the endpoint constant differs. Swapping the
		// two constants would reverse the action without any error.
		params.addBodyParameter("otherUserId", otherUserId + "");
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_MANAGER_CHANGE_USER, params,
				new CustomRequestCallBack(callBackHandler, CommonResponse.class));
	}

	/* 修改群昵称 */
	public static final String API_MODIFY_GROUP_NICK = "api/Group_modifyGroupNick";

	/**
	 * 修改群昵称
	 * 
	 * @param userId
	 * @param sessionId
	 * @param groupId
	 * @param groupNick
	 * @param callBackHandler
	 */
	public void modifyGroupNick(long userId, String sessionId, long groupId, String groupNick,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("groupId", groupId + "");
		// groupNick is sent as given. There is no empty-string check here, unlike modifyGroupInfo.
		params.addBodyParameter("groupNick", groupNick);
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_MODIFY_GROUP_NICK, params,
				new CustomRequestCallBack(callBackHandler, CommonResponse.class));
	}
}
