/*
 * Holds one HTTP client shared by every request class, set up once when the class loads, and a
 * helper that logs a POST's parameters before sending it asynchronously to a callback.
 */
package com.pelvano.palmwenzhou.dao.impl;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvano.palmwenzhou.callback.CustomRequestCallBack;

public class BaseDaoImpl {
	/**
	 * Static, so all subclasses and instances send through this client and share its timeouts.
	 */
	protected static HttpUtils httpClient;
	static {
		if (httpClient == null) {
			// Sets a 10 000 ms connection timeout and, on the next line, a 20 000 ms read timeout.
			httpClient = new HttpUtils(10 * 1000);
			httpClient.configSoTimeout(20 * 1000);
			httpClient.configResponseTextCharset("UTF-8");
		}
	}
	
	@SuppressWarnings("hiding")
	protected <T> void post(RequestParams requestParams, String url, CustomRequestCallBack<T> callBack) {
		Log.d(url, requestParams.toString());
		httpClient.send(HttpRequest.HttpMethod.POST, url, requestParams, callBack);
	}

}
