/*
 * Sends the two complaint requests as form-encoded POSTs through the shared client. Each call
 * builds a fresh parameter set, always including the user id and session id, and joins its
 * relative path to GlobalConfig.SERVER_URL. The reply goes to the caller's handler through a
 * CustomRequestCallBack, which is given the response class expected for that endpoint.
 */
package com.pelvano.palmwenzhou.dao.impl;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvano.palmwenzhou.api.response.ComplainComTypeResponse;
import com.pelvano.palmwenzhou.api.response.base.CommonResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.callback.CustomRequestCallBack;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.ComplainDao;

/**
 * 吐槽
 * 
 * 
 */
public class ComplainDaoImpl extends BaseDaoImpl implements ComplainDao {
	/**
	 * Relative paths; each is appended to GlobalConfig.SERVER_URL when sent.
	 */
	private static final String COMPLAIN_COMSUB = "api/Complain_comsub";
	private static final String COMPLAIN_COMTYPE = "api/Complain_comType";

	/**
	 * Numeric arguments are sent as decimal text, so a complainTypeId of 7 goes out as "7". The
	 * two strings are added unchanged.
	 */
	@Override
	public void complainComSub(long complainTypeId, long userId, String sessionId, long comGroupId, int type,
			String comText, CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("complainTypeId", complainTypeId + "");
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("comGroupId", comGroupId + "");
		params.addBodyParameter("type", type + "");
		params.addBodyParameter("comText", comText);

		// The reply is handled as a plain CommonResponse, so it carries no complaint-specific
		// data.
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + COMPLAIN_COMSUB,
				params, new CustomRequestCallBack(handler, CommonResponse.class));
	}

	/**
	 * Sends only the user's credentials and expects the list of complaint types back as a
	 * ComplainComTypeResponse.
	 */
	@Override
	public void complainComType(long userId, String sessionId, CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);

		httpClient.send(HttpRequest.HttpMethod.POST,
				GlobalConfig.SERVER_URL + COMPLAIN_COMTYPE, params,
				new CustomRequestCallBack(handler, ComplainComTypeResponse.class));
	}

}
