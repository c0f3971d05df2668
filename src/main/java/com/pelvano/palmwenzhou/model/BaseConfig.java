/*
 * Server configuration model filled from JSON: the XMPP server and port, plus the resource, chat
 * resource and site host strings. initFromJson runs the base hook first and then reads each key as
 * a string through ParseUtils, so the port is held as text.
 */
package com.pelvano.palmwenzhou.model;

import com.pelvano.palmwenzhou.api.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseConfig extends BaseItem {
	
	private static final long serialVersionUID = -1084630535505447327L;
	
	public String xmppServer;
	public String xmppPort;
	public String resHost;
	public String chatResHost;
	public String siteHost;
	
	/**
	 * 根据Json对象初始化字段
	 * @param jsonObject
	 */
	@Override
	public void initFromJson(JSONObject jsonObject) throws JSONException {
		super.initFromJson(jsonObject);
		xmppServer = ParseUtils.getJsonString(jsonObject, "xmppServer");
		xmppPort = ParseUtils.getJsonString(jsonObject, "xmppPort");
		resHost = ParseUtils.getJsonString(jsonObject, "resHost");
		chatResHost = ParseUtils.getJsonString(jsonObject, "chatResHost");
		siteHost = ParseUtils.getJsonString(jsonObject, "siteHost");
	}
	
}
