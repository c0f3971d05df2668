/*
 * Requests topic lists, topic posts, likes and searches from the server. Each method fills form
 * body parameters and joins GlobalConfig.SERVER_URL with one of the endpoint path fields. It hands
 * both, plus a typed CustomRequestCallBack, to the inherited post helper; indexTopicList is the
 * exception and calls httpClient.send directly with no parameters. The class given to the callback
 * decides how the reply is parsed: TopicListResponse for topic lists, TopicDynListResponse for
 * pages of posts, TopicResponse for one topic and CommonResponse for actions. Only publishDyn,
 * dynamicDoLike, searchTopic and myDynamicList send userId and sessionId.
 */
package com.pelvano.palmwenzhou.dao.impl;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvano.palmwenzhou.api.response.TopicDynListResponse;
import com.pelvano.palmwenzhou.api.response.TopicListResponse;
import com.pelvano.palmwenzhou.api.response.TopicResponse;
import com.pelvano.palmwenzhou.api.response.base.CommonResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.callback.CustomRequestCallBack;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.TopicDao;

public class TopicDaoImpl extends BaseDaoImpl implements TopicDao {

	/**
	 * Endpoint paths are relative to GlobalConfig.SERVER_URL, and each request URL is that base
	 * followed directly by the path, with no separator added here.
	 */
	private String INDEXTOPICLIST="api/Topic_indexTopicList";
	private String INDEXDYNAMICLIST="api/Topic_indexDynamicList";
	private String PLAZALIST="api/Topic_plazaList";
	private String SINGLEINFO="api/Topic_singleInfo";
	private String DYNAMICNEWLIST="api/Topic_dynamicNewList";
	private String PUBLISHDYN="api/Topic_publishDyn";
	private String DYNAMICDOLIKE="api/Topic_dynamicDoLike";
	private String SEARCHTOPIC="api/Topic_searchTopic";
	private String MYDYNAMICLIST="api/Topic_myDynamicList";
	
	@Override
	public void indexTopicList(CallBackHandler handler) {
		// This is the only request in this class that passes no RequestParams, and it goes through
		// httpClient.send rather than the post helper.
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL+INDEXTOPICLIST, 
				new CustomRequestCallBack(handler,TopicListResponse.class));
	}

	@Override
	public void indexDynamicList(int pageNo, CallBackHandler handler) {
		RequestParams params=new RequestParams();
		// Page numbers are sent as decimal text; for example, pageNo 3 becomes "3".
		params.addBodyParameter("pageNo", pageNo+"");
		post(params, GlobalConfig.SERVER_URL+INDEXDYNAMICLIST, 
				new CustomRequestCallBack<TopicDynListResponse>(handler, TopicDynListResponse.class));
		
	}

	@Override
	public void plazaList(int pageNo, CallBackHandler handler) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("pageNo", pageNo+"");
		post(params, GlobalConfig.SERVER_URL+PLAZALIST, 
				new CustomRequestCallBack<TopicListResponse>(handler, TopicListResponse.class));
	}

	@Override
	public void singleInfo(long topicId, CallBackHandler handler) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("topicId", topicId+"");
		// The single topic is looked up only by topicId and comes back as a TopicResponse.
		post(params, GlobalConfig.SERVER_URL+SINGLEINFO, 
				new CustomRequestCallBack<TopicResponse>(handler, TopicResponse.class));
	}

	@Override
	public void dynamicNewList(long topicId, int pageNo, CallBackHandler handler) {
		RequestParams params=new RequestParams();
		// topicId and pageNo are sent together, and the reply is parsed as a TopicDynListResponse
		// page, the same type the index post list uses.
		params.addBodyParameter("topicId", topicId+"");
		params.addBodyParameter("pageNo", pageNo+"");
		post(params, GlobalConfig.SERVER_URL+DYNAMICNEWLIST, 
				new CustomRequestCallBack<TopicDynListResponse>(handler, TopicDynListResponse.class));
	}

	@Override
	public void publishDyn(long userId, String sessionId, long topicId, String topicWord,
			String images, String text, CallBackHandler handler) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);
		// A topicId of 0 is treated as absent, so the field is left out: topicId 0 omits it, while
		// topicId 15 sends "15".
		if(topicId != 0){
			params.addBodyParameter("topicId", topicId+"");
		}
		// Unlike topicId, topicWord, images and text are always added, even when empty.
		params.addBodyParameter("topicWord", topicWord);
		params.addBodyParameter("images", images);
		params.addBodyParameter("text", text);
		post(params, GlobalConfig.SERVER_URL+PUBLISHDYN, 
				new CustomRequestCallBack<CommonResponse>(handler, CommonResponse.class));
		
	}

	@Override
	public void dynamicDoLike(long userId, String sessionId,
			long topicDynamicId, CallBackHandler handler) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);
		// The post is named by topicDynamicId, and the reply is only a CommonResponse status.
		params.addBodyParameter("topicDynamicId", topicDynamicId+"");
		post(params, GlobalConfig.SERVER_URL+DYNAMICDOLIKE, 
				new CustomRequestCallBack<CommonResponse>(handler, CommonResponse.class));
	}

	@Override
	public void searchTopic(long userId, String sessionId,
			String keyWord, CallBackHandler handler) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);
		// keyWord is passed through unchanged, and matches are parsed as TopicListResponse, the
		// same type the index and plaza lists use.
		params.addBodyParameter("keyWord", keyWord);
		post(params, GlobalConfig.SERVER_URL+SEARCHTOPIC, 
				new CustomRequestCallBack<TopicListResponse>(handler, TopicListResponse.class));
		
	}

	@Override
	public void myDynamicList(long userId, String sessionId,
			int pageNo, CallBackHandler handler) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);
		// The session pair goes with pageNo, and the reply is parsed as TopicDynListResponse, like
		// the index and per-topic post lists.
		params.addBodyParameter("pageNo", pageNo+"");
		post(params, GlobalConfig.SERVER_URL+MYDYNAMICLIST, 
				new CustomRequestCallBack<TopicDynListResponse>(handler, TopicDynListResponse.class));
	}
}
