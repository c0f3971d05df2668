/*
 * Builds the contact and chat requests: friend list, another user's profile, remark change, friend
 * search, chat list, message history, roster application list, history clearing and read marking.
 * Every method creates a fresh parameter set that starts with userId and sessionId, then adds its
 * own fields, and posts it to GlobalConfig.SERVER_URL plus a relative path. The reply reaches the
 * caller's handler through a CustomRequestCallBack given the matching response class. Some methods
 * take ids as long and turn them into decimal text, while others take ready-made strings and pass
 * them unchanged.
 */
package com.pelvano.palmwenzhou.dao.impl;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvano.palmwenzhou.api.response.ChatMsgResponse;
import com.pelvano.palmwenzhou.api.response.FriendListResponse;
import com.pelvano.palmwenzhou.api.response.OfflineMsgResponse;
import com.pelvano.palmwenzhou.api.response.OtherInfoResponse;
import com.pelvano.palmwenzhou.api.response.RosterApplayListResponse;
import com.pelvano.palmwenzhou.api.response.base.CommonResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.callback.CustomRequestCallBack;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.ContactDao;

public class ContactDaoImpl extends BaseDaoImpl implements ContactDao {
	/**
	 * Relative endpoint paths; each is joined to GlobalConfig.SERVER_URL at send time.
	 */
	public static String API_FRIEND_LIST = "api/Contact_friendList";
	public static String API_OTHERINFO = "api/Contact_otherInfo";
	public static String API_MODIFY_FRIEND_MARK = "api/Contact_modifyFriendMark";
	public static String API_SEARCH_FRIEND = "api/Contact_searchFriend";
	public static String API_CHAT_LIST = "api/Contact_chatList";
	public static String API_HISTORY_MSG_LIST = "api/Contact_historyMsgList";
	public static String API_ROSTER_APPLAY_LIST = "api/Contact_rosterApplayList";
	public static String API_CLEAR_HISTORY_MSG = "api/Contact_clearHistoryMsg";
	public static String API_READ_OVER_HISTORY_MSG = "api/Contact_readOverHistoryMsg";
	/**
	 * The page number is sent as decimal text, so page 2 goes out as "2". The reply is a
	 * FriendListResponse.
	 */
	@Override
	public void friendList(long userId, String sessionId, int pageNo, CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("pageNo", pageNo + "");
		
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_FRIEND_LIST,
				params, new CustomRequestCallBack(handler, FriendListResponse.class));
	}

	/**
	 * All three ids arrive as strings and are sent as given, without any numeric conversion. The
	 * reply is an OtherInfoResponse.
	 */
	@Override
	public void getOtherInfo(String userId, String sessionId, String otherUserId,
			CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("otherUserId", otherUserId);

		httpClient.send(HttpRequest.HttpMethod.POST,
				GlobalConfig.SERVER_URL + API_OTHERINFO, params,
				new CustomRequestCallBack(handler, OtherInfoResponse.class));
	}

	/**
	 * otherUserId is turned into decimal text, while reMark is added unchanged. Only a
	 * CommonResponse comes back, so the caller receives no updated friend data.
	 */
	@Override
	public void modifyFriendMark(long userId, String sessionId, long otherUserId, String reMark, CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("otherUserId", otherUserId + "");
		params.addBodyParameter("reMark", reMark);
		
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_MODIFY_FRIEND_MARK, 
				params, new CustomRequestCallBack(handler, CommonResponse.class));
	}

	/**
	 * The reply reuses FriendListResponse, so search results come back in the same form as the
	 * paged friend list. No page number is sent.
	 */
	@Override
	public void searchFriend(long userId, String sessionId, String searchKey, CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("searchKey", searchKey);
		
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_SEARCH_FRIEND, 
				params, new CustomRequestCallBack(handler, FriendListResponse.class));
	}

	/**
	 * Unlike friendList, userId is a string here and is passed through unchanged. The reply is a
	 * ChatMsgResponse.
	 */
	@Override
	public void chatList(String userId, String sessionId, int pageNo, CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("pageNo", pageNo + "");
		
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_CHAT_LIST, 
				params, new CustomRequestCallBack(handler, ChatMsgResponse.class));
	}

	/**
	 * Both ids and the page are converted to decimal text. The history page is read as an
	 * OfflineMsgResponse rather than a chat-list type.
	 */
	@Override
	public void historyMsgList(long userId, String sessionId, long otherUserId, int pageNo, CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("otherUserId", otherUserId + "");
		params.addBodyParameter("pageNo", pageNo + "");
		
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_HISTORY_MSG_LIST, 
				params, new CustomRequestCallBack(handler, OfflineMsgResponse.class));
	}

	/**
	 * userId is passed as a string and pageNo as decimal text. The reply is a
	 * RosterApplayListResponse.
	 */
	@Override
	public void rosterApplayList(String userId, String sessionId, int pageNo, CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("pageNo", pageNo + "");
		
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_ROSTER_APPLAY_LIST, 
				params, new CustomRequestCallBack(handler, RosterApplayListResponse.class));
	}

	/**
	 * Identifies the conversation only by the two user ids. The reply is a CommonResponse with no
	 * message data.
	 */
	@Override
	public void clearHistoryMsg(long userId, String sessionId, long otherUserId, CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("otherUserId", otherUserId + "");
		
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_CLEAR_HISTORY_MSG, 
				params, new CustomRequestCallBack(handler, CommonResponse.class));
	}

	/**
	 * Mixes types: userId is converted from long, while otherUserId and messageId are strings
	 * added as given. The server receives the messageId that marks how far the history has been
	 * read.
	 */
	@Override
	public void readOverHistoryMsg(long userId, String sessionId, String otherUserId, String messageId,
			CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("otherUserId", otherUserId);
		params.addBodyParameter("messageId", messageId);
		
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_READ_OVER_HISTORY_MSG, 
				params, new CustomRequestCallBack(handler, CommonResponse.class));
	}

}
