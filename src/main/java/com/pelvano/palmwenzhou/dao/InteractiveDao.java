/*
 * Moments API in which every call takes the user's long id and session id; most calls address a
 * moment by friendDynId.
 */
package com.pelvano.palmwenzhou.dao;

import com.pelvano.palmwenzhou.callback.CallBackHandler;

/**
 * 朋友圈接口（实现：impl/InteractiveDaoImpl）
 */
public interface InteractiveDao {

	public void publishDyn(long userId, String sessionId, String text, String images, int authority, CallBackHandler callBackHandler);

	public void deleteDyn(long userId, String sessionId, long friendDynId, CallBackHandler callBackHandler);

	/**
	 * Takes pageNo and row, as seeReviews does.
	 */
	public void showing(long userId, String sessionId, int pageNo, int row, CallBackHandler callBackHandler);

	public void dynDetail(long userId, String sessionId, long friendDynId, CallBackHandler callBackHandler);

	public void dynDoLike(long userId, String sessionId, long friendDynId, CallBackHandler callBackHandler);

	/**
	 * Counterpart of dynDoLike, with the same arguments.
	 */
	public void dynCancelLike(long userId, String sessionId, long friendDynId, CallBackHandler callBackHandler);

	public void dynDoReview(long userId, String sessionId, long friendDynId, String text, CallBackHandler callBackHandler);

	public void seeReviews(long userId, String sessionId, long friendDynId, int pageNo, int row, CallBackHandler callBackHandler);

	/**
	 * Needs both the moment id and the review id.
	 */
	public void deleteReview(long userId, String sessionId, long friendDynId, long reviewId, CallBackHandler callBackHandler);

	public void personNewDyn(long userId, String sessionId, long otherUserId, CallBackHandler callBackHandler);
}
