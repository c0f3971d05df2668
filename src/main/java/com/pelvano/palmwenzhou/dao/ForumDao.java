/*
 * Forum API for themes, posts, replies and collections. Reading calls such as theme lists, post
 * lists, post detail and reply lists need no session, while calls on the current user's posts,
 * replies and collections take userId and sessionId. Every call except addPageViews takes a
 * handler for its reply.
 */
package com.pelvano.palmwenzhou.dao;

import com.pelvano.palmwenzhou.callback.CallBackHandler;

/**
 * 论坛接口（实现：impl/ForumDaoImpl）
 */
public interface ForumDao {

	public void findThemeList(CallBackHandler callback);

	public void getTheme(long themeId, CallBackHandler callback);

	public void homePagePostList(int pageNumber, int pageSize, String orderBy, CallBackHandler callback);

	public void findPostListByThemeId(int pageNumber, int pageSize, String orderBy, long themeId, int isTop, CallBackHandler callback);

	/**
	 * The only call without a handler, so its caller receives no reply through this interface.
	 */
	public void addPageViews(long postId);

	public void getPostDetail(long postId, CallBackHandler callback);

	public void getPostSupReplays(int pageNumber, int pageSize, long postId, CallBackHandler callback);

	public void getPostReplayList(int pageNumber, int pageSize, long postId, CallBackHandler callback);

	public void countPostByThemeId(long themeId, CallBackHandler callback);

	public void pubPost(long userId, String sessionId, String subject, String content, String image, CallBackHandler callback);

	/**
	 * isPass is a boxed Integer, so null can be passed; getMyPostCount takes the same themeId and
	 * isPass pair.
	 */
	public void getMyPostList(long themeId, Integer isPass, int pageNumber, int pageSize, long userId, String sessionId, CallBackHandler callback);

	public void deletePost(long userId, String sessionId, long postId, CallBackHandler callback);

	public void subPostReplay(long userId, String sessionId, long postId, String rContent, CallBackHandler callback);

	public void lightReplay(long userId, String sessionId, long replayId, CallBackHandler callback);

	public void collectPost(long userId, String sessionId, long postId, CallBackHandler callback);

	public void collectPostList(long userId, String sessionId, int pageNumber, int pageSize, CallBackHandler callback);

	/**
	 * Takes the collect id, not the post id that collectPost uses.
	 */
	public void cancelPostCollect(long userId, String sessionId, long collectId, CallBackHandler callback);

	public void getMyPostCount(long themeId, Integer isPass, long userId, String sessionId, CallBackHandler callback);

	public void getMyReplayList(long userId, String sessionId, int pageNumber, int pageSize, CallBackHandler callback);

	public void collectPostIds(long userId, String sessionId, CallBackHandler callback);

	public void getUserFirstPost(long userId, CallBackHandler callback);

	public void getUserPostList(long userId, int pageNumber, int pageSize, CallBackHandler callback);

	/**
	 * Takes the same paging, orderBy and isTop arguments as findPostListByThemeId, but without a
	 * themeId.
	 */
	public void findPostList(int pageNumber, int pageSize, String orderBy, int isTop, CallBackHandler callback);
}
