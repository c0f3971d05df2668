/*
 * Maps each forum operation onto one HTTP POST to GlobalConfig.SERVER_URL plus a fixed endpoint
 * path, sending the arguments as form body parameters. Numeric arguments become decimal strings
 * through concatenation with "". Every method returns as soon as the request is handed to the
 * inherited httpClient. Except for addPageViews, the result arrives later through a
 * CustomRequestCallBack, which pairs the caller's CallBackHandler with the response class the
 * reply is read into. The class keeps no state besides its constants, so calls are independent and
 * need no order, although the ones that act for a logged-in user send userId and sessionId with
 * the request.
 */
package com.pelvano.palmwenzhou.dao.impl;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.pelvano.palmwenzhou.api.response.CollectPostListResponse;
import com.pelvano.palmwenzhou.api.response.CommentListResponse;
import com.pelvano.palmwenzhou.api.response.PostIdListResponse;
import com.pelvano.palmwenzhou.api.response.PostListResponse;
import com.pelvano.palmwenzhou.api.response.PostReplayListResponse;
import com.pelvano.palmwenzhou.api.response.PostResponse;
import com.pelvano.palmwenzhou.api.response.ThemeListResponse;
import com.pelvano.palmwenzhou.api.response.ThemeResponse;
import com.pelvano.palmwenzhou.api.response.base.CommonResponse;
import com.pelvano.palmwenzhou.api.response.base.NumberResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.callback.CustomRequestCallBack;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.ForumDao;

public class ForumDaoImpl extends BaseDaoImpl implements ForumDao {

	/**
	 * Relative endpoint paths are appended straight to SERVER_URL with nothing in between, so any
	 * separator between the base address and the path must already be part of SERVER_URL. This one
	 * is private, while the other paths are public.
	 */
	private static final String FIND_POST_LIST = "api/Bbs_findPostList";
	/**
	 * These three strings sit beside the endpoint paths, but no method here reads them. The list
	 * methods forward whatever orderBy string they are given, unchanged.
	 */
	public static final String NEW_DESC = "new_desc";
	public static final String RVIEW_DESC = "rView_desc";
	public static final String PVIEW_DESC = "pView_desc";
	public static final String THEME_LIST = "api/Bbs_findThemeList";
	public static final String GET_THEME = "api/Bbs_getTheme";
	public static final String PAGE_POSTLIST = "api/Bbs_homePagePostList";
	public static final String POST_LISTBY_THEMEID = "api/Bbs_findPostListByThemeId";
	public static final String ADD_PAGEVIEWS = "api/Bbs_addPageViews";
	public static final String GET_POST_DETAIL = "api/Bbs_getPostDetail";
	public static final String GET_POST_SUP_REPLAYS = "api/Bbs_getPostSupReplays";
	public static final String GET_POST_REPLAY_LIST = "api/Bbs_getPostReplayList";
	public static final String COUNT_POST_BY_THEMEID = "api/Bbs_countPostByThemeId";
	public static final String PUB_POST = "api/BbsPost_pubPost";
	public static final String DELETE_POST="api/BbsPost_deletePost";
	public static final String SUB_POST_REPLAY="api/BbsPost_subPostReplay";
	public static final String LIGHT_REPLAY="api/BbsPost_lightReplay";
	public static final String COLLECT_POST="api/BbsPost_collectPost";
	public static final String COLLECT_POST_LIST="api/BbsPost_collectPostList";
	public static final String CANCEL_POST_COLLECT="api/BbsPost_cancelPostCollect";
	public static final String GET_MYPOST_COUNT="api/BbsPost_getMyPostCount";
	public static final String GET_MYPOST_LIST="api/BbsPost_getMyPostList";
	public static final String GET_MYREPLAY_LIST="api/BbsPost_getMyReplayList";
	public static final String COLLECT_POSTIDS="api/BbsPost_collectPostIds";
	public static final String GET_USER_FIRSTPOST="api/Bbs_getUserFirstPost";
	public static final String GET_USER_POSTLIST="api/Bbs_getUserPostList";
	/**
	 * The only request built without RequestParams, so nothing goes in the body. The reply is read
	 * as a ThemeListResponse.
	 */
	@Override
	public void findThemeList(CallBackHandler callback) {
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + THEME_LIST, new CustomRequestCallBack(callback,ThemeListResponse.class));
	}

	/**
	 * The long id is sent as its decimal text, so themeId 42 goes out as "42".
	 */
	@Override
	public void getTheme(long themeId, CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("themeId", themeId+"");
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + GET_THEME,params, new CustomRequestCallBack(callback,ThemeResponse.class));
	}

	/**
	 * pageNumber and pageSize are sent as given, with no range check here. Any limit on them is
	 * left to the server.
	 */
	@Override
	public void homePagePostList(int pageNumber, int pageSize, String orderBy, CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageNumber", pageNumber +"");
		params.addBodyParameter("pageSize", pageSize + "");
		params.addBodyParameter("orderBy", orderBy);
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + PAGE_POSTLIST,params, new CustomRequestCallBack(callback,PostListResponse.class));
	}
	/**
	 * Sends the same paging and ordering keys as homePagePostList, plus themeId and isTop. isTop
	 * is an int sent as text, so 1 becomes "1".
	 */
	@Override
	public void findPostListByThemeId(int pageNumber, int pageSize,
			String orderBy, long themeId,int isTop ,CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageNumber", pageNumber +"");
		params.addBodyParameter("pageSize", pageSize + "");
		params.addBodyParameter("orderBy", orderBy);
		params.addBodyParameter("themeId", themeId + "");
		params.addBodyParameter("isTop", isTop + "");
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + POST_LISTBY_THEMEID,params, new CustomRequestCallBack(callback,PostListResponse.class));
	}
	/**
	 * Takes no CallBackHandler. The caller cannot learn whether the request succeeded.
	 */
	@Override
	public void addPageViews(long postId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("postId", postId + "");
		// A plain RequestCallBack with empty bodies: success and failure are both dropped
		// silently. This is the one request in the class whose outcome reaches no caller.
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + ADD_PAGEVIEWS,params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	/**
	 * Fetches one post and reads the reply as a PostResponse. The same type is used by
	 * getUserFirstPost.
	 */
	@Override
	public void getPostDetail(long postId, CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("postId", postId + "");
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + GET_POST_DETAIL,params, new CustomRequestCallBack(callback,PostResponse.class));
	}
	/**
	 * Sends the same three keys as getPostReplayList and reads the same CommentListResponse. Only
	 * the endpoint path differs between the two.
	 */
	@Override
	public void getPostSupReplays(int pageNumber, int pageSize, long postId,
			CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageNumber", pageNumber +"");
		params.addBodyParameter("pageSize", pageSize + "");
		params.addBodyParameter("postId", postId + "");
		
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + GET_POST_SUP_REPLAYS,params, new CustomRequestCallBack(callback,CommentListResponse.class));
	}
	@Override
	public void getPostReplayList(int pageNumber, int pageSize, long postId,
			CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageNumber", pageNumber +"");
		params.addBodyParameter("pageSize", pageSize + "");
		params.addBodyParameter("postId", postId + "");
		
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + GET_POST_REPLAY_LIST,params, new CustomRequestCallBack(callback,CommentListResponse.class));
	}
	/**
	 * Only themeId is sent. The reply is read as a NumberResponse, like getMyPostCount.
	 */
	@Override
	public void countPostByThemeId(long themeId, CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("themeId", themeId + "");
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + COUNT_POST_BY_THEMEID,params, new CustomRequestCallBack(callback,NumberResponse.class));
	}

	/**
	 * Sends the session pair first, then subject, content and image, all as text. image is passed
	 * on as a String, not a file part.
	 */
	@Override
	public void pubPost(long userId, String sessionId, String subject,
			String content,String image, CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("subject", subject);
		params.addBodyParameter("content", content);
		params.addBodyParameter("image", image);
		// Logs the full request URL under the tag "pubPost" just before sending. No argument
		// values are logged.
		Log.d("pubPost", GlobalConfig.SERVER_URL + PUB_POST);
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + PUB_POST,params, new CustomRequestCallBack(callback,CommonResponse.class));
	}

	/**
	 * The only themeId-based call here that also needs the session pair. It adds an optional
	 * isPass filter.
	 */
	@Override
	public void getMyPostList(long themeId, Integer isPass,
			int pageNumber, int pageSize, long userId, String sessionId,
			CallBackHandler callback) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		
		params.addBodyParameter("themeId", themeId + "");
		// isPass is a boxed Integer so that null can mean leave the key out entirely. For example,
		// null sends no isPass field, while 0 sends "0".
		if (isPass != null)
			params.addBodyParameter("isPass", isPass + "");
		params.addBodyParameter("pageNumber", pageNumber + "");
		params.addBodyParameter("pageSize", pageSize + "");

		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL
				+ GET_MYPOST_LIST, params, new CustomRequestCallBack(callback,
				PostListResponse.class));

	
		
	}

	/**
	 * Sends the session pair and postId. The reply is read as the generic CommonResponse, used by
	 * every write-style call in this class.
	 */
	@Override
	public void deletePost(long userId, String sessionId, long postId,
			CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("postId", postId + "");
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + DELETE_POST,params, new CustomRequestCallBack(callback,CommonResponse.class));
	}

	@Override
	public void subPostReplay(long userId, String sessionId, long postId,
			String rContent, CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("postId", postId + "");
		// The body key is "reContent", not the argument name rContent. If the argument is renamed,
		// the key string must stay as it is.
		params.addBodyParameter("reContent", rContent);
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + SUB_POST_REPLAY,params, new CustomRequestCallBack(callback,CommonResponse.class));
	}

	/**
	 * Identifies the target by replayId rather than postId. The session pair is sent with it.
	 */
	@Override
	public void lightReplay(long userId, String sessionId, long replayId,
			CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("replayId", replayId + "");
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + LIGHT_REPLAY,params, new CustomRequestCallBack(callback,CommonResponse.class));
		
	}

	/**
	 * Sends the session pair and postId. The reply is read as a CommonResponse.
	 */
	@Override
	public void collectPost(long userId, String sessionId, long postId,
			CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("postId", postId + "");
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + COLLECT_POST,params, new CustomRequestCallBack(callback,CommonResponse.class));
		
	}

	/**
	 * Pages through the user's collection using the session pair. The reply is read as a
	 * CollectPostListResponse, not a PostListResponse.
	 */
	@Override
	public void collectPostList(long userId, String sessionId, int pageNumber,
			int pageSize, CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("pageNumber", pageNumber + "");
		params.addBodyParameter("pageSize", pageSize + "");
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + COLLECT_POST_LIST,params, new CustomRequestCallBack(callback,CollectPostListResponse.class));
		
	}

	/**
	 * The item is identified by collectId, not by postId. A caller holding only a post id cannot
	 * call this directly.
	 */
	@Override
	public void cancelPostCollect(long userId, String sessionId,
			long collectId, CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("collectId", collectId + "");
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + CANCEL_POST_COLLECT,params, new CustomRequestCallBack(callback,CommonResponse.class));
		
	}

	/**
	 * Builds the same session, themeId and isPass keys as getMyPostList, minus the paging keys.
	 * The reply is read as a NumberResponse.
	 */
	@Override
	public void getMyPostCount(long themeId, Integer isPass,
			long userId, String sessionId, CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("themeId", themeId + "");
		// Same rule as in getMyPostList: a null isPass omits the key, while any value is sent as
		// its decimal text.
		if (isPass != null)
			params.addBodyParameter("isPass", isPass + "");
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + GET_MYPOST_COUNT,params, new CustomRequestCallBack(callback,NumberResponse.class));
		
	}

	/**
	 * Pages through the user's own replies. The reply is read as a PostReplayListResponse.
	 */
	@Override
	public void getMyReplayList(long userId, String sessionId,
			int pageNumber, int pageSize, CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("pageNumber", pageNumber + "");
		params.addBodyParameter("pageSize", pageSize + "");
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + GET_MYREPLAY_LIST,params, new CustomRequestCallBack(callback,PostReplayListResponse.class));
		
	}

	/**
	 * Sends only the session pair, with no paging. The reply is read as a PostIdListResponse.
	 */
	@Override
	public void collectPostIds(long userId, String sessionId,
			CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + COLLECT_POSTIDS,params, new CustomRequestCallBack(callback,PostIdListResponse.class));
		
	}

	/**
	 * Looks up a user's post by userId alone, with no sessionId. The reply is read as a
	 * PostResponse.
	 */
	@Override
	public void getUserFirstPost(long userId, CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + GET_USER_FIRSTPOST,params, new CustomRequestCallBack(callback,PostResponse.class));
		
	}

	/**
	 * Like getMyPostList but with no session, theme or isPass keys. It sends only userId and the
	 * paging pair.
	 */
	@Override
	public void getUserPostList(long userId, int pageNumber, int pageSize,
			CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("pageNumber", pageNumber + "");
		params.addBodyParameter("pageSize", pageSize + "");
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + GET_USER_POSTLIST,params, new CustomRequestCallBack(callback,PostListResponse.class));
		
	}
	/**
	 * Sends the same keys as findPostListByThemeId except themeId. It is the only method that uses
	 * the private FIND_POST_LIST path.
	 */
	@Override
	public void findPostList(int pageNumber, int pageSize, String orderBy,
			int isTop, CallBackHandler callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageNumber", pageNumber + "");
		params.addBodyParameter("pageSize", pageSize + "");
		params.addBodyParameter("orderBy", orderBy);
		params.addBodyParameter("isTop", isTop + "");
		httpClient.send(HttpMethod.POST, GlobalConfig.SERVER_URL + FIND_POST_LIST,params, new CustomRequestCallBack(callback,PostListResponse.class));
		
	}

}
