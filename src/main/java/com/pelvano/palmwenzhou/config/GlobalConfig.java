package com.pelvano.palmwenzhou.config;

/**
 * 服务器地址配置
 * 
 * CONFIG_URL is where LoadingActivity fetches the other addresses (api/Conf_hostInfo); it reads
 * it from the pref "configUrl", falling back to the address below. The other addresses come from
 * that reply (or the prefs saved from an earlier one).
 */
public class GlobalConfig {

	/** 配置信息接口地址 */
	public static String CONFIG_URL = "http://www.appserver.example/api/Conf_hostInfo";

	/** 接口服务器地址，以"/"结尾 */
	public static String SERVER_URL = "";

	/** 图片上传服务器地址，以"/"结尾 */
	public static String SERVER_IMAGE = "";

	/** 聊天资源（图片、语音、视频）上传服务器地址，以"/"结尾 */
	public static String SERVER_CHAT_RES = "";

	/** XMPP服务器地址，也是JID的域名 */
	public static String SERVER_HOST = "";

	/** XMPP服务器端口 */
	public static int SERVER_PORT;
}
