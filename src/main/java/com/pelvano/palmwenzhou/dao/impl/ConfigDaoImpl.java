/*
 * Sends two configuration requests through the shared client. A version lookup posts an id to a
 * server-relative path. A service-message request posts no parameters to an absolute configured
 * address. Each request hands its reply to the caller's handler together with the expected
 * response class.
 */
package com.pelvano.palmwenzhou.dao.impl;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvano.palmwenzhou.api.response.BaseConfigResponse;
import com.pelvano.palmwenzhou.api.response.VersionResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.callback.CustomRequestCallBack;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.ConfigDao;

public class ConfigDaoImpl extends BaseDaoImpl implements ConfigDao {
	/**
	 * Relative path, joined to GlobalConfig.SERVER_URL in getVersion.
	 */
	public static String API_GET_VERSION = "api/Version_getVersion";
	
	/**
	 * The long id is sent as decimal text, for example 3 becomes "3", and the reply is read as a
	 * VersionResponse.
	 */
	@Override
	public void getVersion(long id, CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id + "");
		
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_GET_VERSION, 
				params, new CustomRequestCallBack(handler, VersionResponse.class));
	}

	@Override
	public void getServiceMsg(CallBackHandler handler) {
		// This call does not use GlobalConfig.SERVER_URL. Its absolute address is the setting
		// GlobalConfig.CONFIG_URL (read by LoadingActivity), so changing SERVER_URL leaves it unchanged.
		String url = GlobalConfig.CONFIG_URL;
		// Passes null instead of a parameter set, so the POST carries no body fields. The reply is
		// expected as a BaseConfigResponse.
		httpClient.send(HttpRequest.HttpMethod.POST, url, null, new CustomRequestCallBack(handler, BaseConfigResponse.class));
	}

}
