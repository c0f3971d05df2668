/*
 * Topic API: listing and detail calls need no session, while publishing, liking, searching and the
 * user's own list take userId and sessionId.
 */
package com.pelvano.palmwenzhou.dao;

import com.pelvano.palmwenzhou.callback.CallBackHandler;

/**
 * 话题接口（实现：impl/TopicDaoImpl）
 */
public interface TopicDao {

	public void indexTopicList(CallBackHandler handler);

	/**
	 * Paged by pageNo, like plazaList, dynamicNewList and myDynamicList.
	 */
	public void indexDynamicList(int pageNo, CallBackHandler handler);

	public void plazaList(int pageNo, CallBackHandler handler);

	public void singleInfo(long topicId, CallBackHandler handler);

	public void dynamicNewList(long topicId, int pageNo, CallBackHandler handler);

	/**
	 * Takes both topicId and topicWord, plus images and text.
	 */
	public void publishDyn(long userId, String sessionId, long topicId, String topicWord, String images, String text, CallBackHandler handler);

	public void dynamicDoLike(long userId, String sessionId, long topicDynamicId, CallBackHandler handler);

	public void searchTopic(long userId, String sessionId, String keyWord, CallBackHandler handler);

	public void myDynamicList(long userId, String sessionId, int pageNo, CallBackHandler handler);
}
