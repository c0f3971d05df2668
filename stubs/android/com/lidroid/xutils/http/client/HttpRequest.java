/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), not the real library: written from this app's
 * callers only. Holds the HttpMethod enum HttpUtils.send takes.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		/**
		 * Only GET and POST here, while xUtils's HttpMethod also lists PUT, DELETE and other
		 * verbs.
		 */
		GET, POST
	}
}
