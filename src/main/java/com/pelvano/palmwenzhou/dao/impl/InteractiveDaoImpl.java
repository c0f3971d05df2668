/*
 * Builds and posts the form requests for the endpoints named by the path constants below. Each
 * method first puts userId (a long turned to text) and sessionId, adds its own fields, then passes
 * the params, the full URL and a typed CustomRequestCallBack to the inherited post helper. Calls
 * that only change state expect CommonResponse, while the listing and detail calls name their own
 * response classes. Nothing is returned or stored, so results reach the caller only through the
 * CallBackHandler.
 */
package com.pelvano.palmwenzhou.dao.impl;

import com.lidroid.xutils.http.RequestParams;
import com.pelvano.palmwenzhou.api.response.DiscoverListResponse;
import com.pelvano.palmwenzhou.api.response.DiscoverResponse;
import com.pelvano.palmwenzhou.api.response.PersonNewDynResponse;
import com.pelvano.palmwenzhou.api.response.ReviewListResponse;
import com.pelvano.palmwenzhou.api.response.base.CommonResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.callback.CustomRequestCallBack;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.InteractiveDao;

/**
 * Each path constant is relative to GlobalConfig.SERVER_URL and is joined to it by plain
 * concatenation.
 */
public class InteractiveDaoImpl extends BaseDaoImpl implements InteractiveDao {
	/**--发布新动态--*/
	private static String INTERACTIVE_PUBLISHDYN = "api/Interactive_publishDyn";
	/**--删除动态--*/
	private static String INTERACTIVE_DELETEDYN = "api/Interactive_deleteDyn";
	/**--获取好友及自己的最新动态--*/
	private static String INTERACTIVE_SHOWING = "api/Interactive_showing";
	/**--获取动态内容--*/
	private static String INTERACTIVE_DYNDETAIL = "api/Interactive_dynDetail";
	/**--点赞动态--*/
	private static String INTERACTIVE_DYNDOLIKE = "api/Interactive_dynDoLike";
	/**--取消赞--*/
	private static String INTERACTIVE_DYNCANCELLIKE = "api/Interactive_dynCancelLike";
	/**--评论动态--*/
	private static String INTERACTIVE_DYNDOREVIEW = "api/Interactive_dynDoReview";
	/**--查看动态评价列表--*/
	private static String INTERACTIVE_SEEREVIEWS = "api/Interactive_seeReviews";
	/**--删除动态评价--*/
	private static String INTERACTIVE_DELETEREVIEW = "api/Interactive_deleteReview";
	/**--个人的最新动态--*/
	private static String INTERACTIVE_PERSONNEWDYN = "api/Interactive_personNewDyn";

	/**
	 * images is sent as one string field, however many images it lists. authority is turned to
	 * text, so 1 becomes "1".
	 */
	@Override
	public void publishDyn(long userId, String sessionId, String text,String images,int authority,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("text", text);
		params.addBodyParameter("images", images);
		params.addBodyParameter("authority", authority+"");
		// The inherited post helper takes the params first and the URL second, the reverse of the
		// argument order in httpClient.send.
		post(params, GlobalConfig.SERVER_URL + INTERACTIVE_PUBLISHDYN,
				new CustomRequestCallBack<CommonResponse>(callBackHandler,CommonResponse.class));
	}

	@Override
	public void deleteDyn(long userId, String sessionId, long friendDynId,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("friendDynId", friendDynId+"");
		post(params, GlobalConfig.SERVER_URL + INTERACTIVE_DELETEDYN,
				new CustomRequestCallBack<CommonResponse>(callBackHandler,CommonResponse.class));
	}

	@Override
	public void showing(long userId, String sessionId, int pageNo, int row,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("pageNo", pageNo+"");
		// pageNo and row are both sent as decimal text, so 1 and 10 become "1" and "10". Neither
		// is range-checked here.
		params.addBodyParameter("row", row+"");
		post(params, GlobalConfig.SERVER_URL + INTERACTIVE_SHOWING,
				new CustomRequestCallBack<DiscoverListResponse>(callBackHandler,DiscoverListResponse.class));
	}

	@Override
	public void dynDetail(long userId, String sessionId, long friendDynId,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("friendDynId", friendDynId+"");
		// The single-item detail is read as DiscoverResponse, not the DiscoverListResponse used by
		// showing.
		post(params, GlobalConfig.SERVER_URL + INTERACTIVE_DYNDETAIL,
				new CustomRequestCallBack<DiscoverResponse>(callBackHandler,DiscoverResponse.class));
	}

	@Override
	public void dynDoLike(long userId, String sessionId, long friendDynId,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("friendDynId", friendDynId+"");
		// dynDoLike and dynCancelLike send identical fields; only the endpoint decides which
		// action the server takes.
		post(params, GlobalConfig.SERVER_URL + INTERACTIVE_DYNDOLIKE,
				new CustomRequestCallBack<CommonResponse>(callBackHandler,CommonResponse.class));
	}

	@Override
	public void dynCancelLike(long userId, String sessionId, long friendDynId,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("friendDynId", friendDynId+"");
		// Sends the same fields as dynDoLike, to the cancel endpoint.
		post(params, GlobalConfig.SERVER_URL + INTERACTIVE_DYNCANCELLIKE,
				new CustomRequestCallBack<CommonResponse>(callBackHandler,CommonResponse.class));
	}

	@Override
	public void dynDoReview(long userId, String sessionId, long friendDynId,
			String text,CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("friendDynId", friendDynId+"");
		// The comment text is sent as given, with no empty or null check here.
		params.addBodyParameter("text", text);
		post(params, GlobalConfig.SERVER_URL + INTERACTIVE_DYNDOREVIEW,
				new CustomRequestCallBack<CommonResponse>(callBackHandler,CommonResponse.class));
	}

	@Override
	public void seeReviews(long userId, String sessionId, long friendDynId,
			int pageNo,int row,CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("friendDynId",friendDynId+"");
		params.addBodyParameter("pageNo", pageNo+"");
		params.addBodyParameter("row", row+"");
		// Reviews are paged per friendDynId with the same pageNo and row text conversion as
		// showing.
		post(params, GlobalConfig.SERVER_URL + INTERACTIVE_SEEREVIEWS,
				new CustomRequestCallBack<ReviewListResponse>(callBackHandler,ReviewListResponse.class));
	}

	@Override
	public void deleteReview(long userId, String sessionId, long friendDynId,
			long reviewId, CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("friendDynId",friendDynId+"");
		// The request carries both friendDynId and reviewId, so the review is addressed together
		// with the item it belongs to.
		params.addBodyParameter("reviewId", reviewId+"");
		post(params, GlobalConfig.SERVER_URL + INTERACTIVE_DELETEREVIEW,
				new CustomRequestCallBack<CommonResponse>(callBackHandler,CommonResponse.class));
	}

	@Override
	public void personNewDyn(long userId, String sessionId, long otherUserId,
			CallBackHandler callBackHandler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);
		// otherUserId selects whose items are fetched. The reply is read as PersonNewDynResponse.
		params.addBodyParameter("otherUserId", otherUserId+"");
		post(params, GlobalConfig.SERVER_URL + INTERACTIVE_PERSONNEWDYN,
				new CustomRequestCallBack<PersonNewDynResponse>(callBackHandler,PersonNewDynResponse.class));
	}
	
	
}
