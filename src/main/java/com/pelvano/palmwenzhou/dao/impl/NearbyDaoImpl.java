/*
 * Reports the user's location and fetches nearby people and the group list from the server. Each
 * method puts userId and sessionId plus its own fields into form body parameters. It POSTs them
 * through the inherited httpClient to GlobalConfig.SERVER_URL joined with an endpoint path.
 * CustomRequestCallBack parses the reply into the named response class and passes it to the
 * CallBackHandler.
 */
package com.pelvano.palmwenzhou.dao.impl;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvano.palmwenzhou.api.response.GroupListResponse;
import com.pelvano.palmwenzhou.api.response.NearbyInfoResponse;
import com.pelvano.palmwenzhou.api.response.base.CommonResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.callback.CustomRequestCallBack;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.NearbyDao;

public class NearbyDaoImpl extends BaseDaoImpl implements NearbyDao {

	/** 上传坐标 */
	public static String API_UP_COORDINATE = "api/Nearby_upCoordinate";

	/** 根据性别查询附近的人 */
	public static String API_FIND_NEARBY = "api/Nearby_findNearbySearch";
	
	/**所有群会话列表*/
	private static String API_GROUP_ALLGROUP = "api/Group_allGroup";


	@Override
	public void upCoordinate(String userId, String sessionId,
			String longitude, String latitude, CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		// Longitude and latitude are passed through exactly as the caller formatted them; nothing
		// here parses or checks them.
		params.addBodyParameter("longitude", longitude);
		params.addBodyParameter("latitude", latitude);

		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL
				+ API_UP_COORDINATE, params, 
				new CustomRequestCallBack(handler, CommonResponse.class));
	}

	@Override
	public void findNearby(String userId, String sessionId,
			String longitude, String latitude, int sex, int pageNo,
			CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("longitude", longitude);
		params.addBodyParameter("latitude", latitude);
		// sex and pageNo are sent as decimal text; for example, sex 2 and pageNo 1 become "2" and
		// "1". The result is parsed as NearbyInfoResponse.
		params.addBodyParameter("sex", sex + "");
		params.addBodyParameter("pageNo", pageNo + "");

		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL
				+ API_FIND_NEARBY, params, new CustomRequestCallBack(
				handler, NearbyInfoResponse.class));
	}
	
	@Override
	public void allGroup(String userId,String sessionId,int pageNo,CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);
		// This request pages by pageNo like findNearby but sends no coordinates, and its reply is
		// parsed as GroupListResponse.
		params.addBodyParameter("pageNo", pageNo + "");

		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL
				+ API_GROUP_ALLGROUP, params, new CustomRequestCallBack(
				handler, GroupListResponse.class));
	}
}
