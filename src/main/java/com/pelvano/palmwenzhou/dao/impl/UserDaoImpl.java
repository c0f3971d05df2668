/*
 * Sends the account requests to the server as POST body parameters: login, registration, the two
 * captcha requests, password reset and logout. Each method builds a fresh RequestParams, adds its
 * fields by name and joins GlobalConfig.SERVER_URL with one of the relative paths in the static
 * fields. It then hands the send to the inherited httpClient. No method returns a value; results
 * reach the caller only through a CustomRequestCallBack that wraps the caller's handler and the
 * response class to parse into. No state is kept between calls.
 */
package com.pelvano.palmwenzhou.dao.impl;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvano.palmwenzhou.api.response.LoginResponse;
import com.pelvano.palmwenzhou.api.response.base.CommonResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.callback.CustomRequestCallBack;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.UserDao;

public class UserDaoImpl extends BaseDaoImpl implements UserDao {
	/**
	 * The paths have no leading separator and are appended to GlobalConfig.SERVER_URL with nothing
	 * in between, so the full URL is exactly base plus path. The fields are public and not final,
	 * so other code can repoint an endpoint before a send.
	 */
	public static String API_LOGIN = "api/Login_login";
	public static String API_REGIST = "api/Login_regist";
	public static String API_REGIST_CAPTCHA = "api/Login_registCaptcha";
	public static String API_LOGIN_OUT = "api/Login_loginOut";
	public static String API_FIND_PASS_CAPTCHA = "api/Login_findPassCaptcha";
	public static String API_FIND_PASS_WORD = "api/Login_findPassWord";
	
	@Override
	public void register(String userName, String pass, String captcha,
			CallBackHandler callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", userName);
		params.addBodyParameter("passWord", pass);
		params.addBodyParameter("captcha", captcha);
		// The method hands off the request and returns; success or failure reaches callBack only
		// through the CustomRequestCallBack, which is told to parse the reply as CommonResponse.
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL+API_REGIST, 
			params, new CustomRequestCallBack(callBack,CommonResponse.class));
	}
	
	@Override
	public void login(String userName, String passWord,
			String device, String deviceSysVersion, String deviceCode,
			String channelId, int usePl, String appVersion, CallBackHandler callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", userName);
		params.addBodyParameter("passWord", passWord);			

		params.addBodyParameter("device", device);
		params.addBodyParameter("deviceSysVersion", deviceSysVersion);
		params.addBodyParameter("deviceCode", deviceCode);
		params.addBodyParameter("channelId", channelId);
		// usePl is an int, so it is turned into its decimal text before being added; a value of 1
		// is sent as "1".
		params.addBodyParameter("usePl", usePl+"");
		params.addBodyParameter("appVersion", appVersion);
		// login is the only call here whose reply is parsed as LoginResponse; the other five use
		// CommonResponse.
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_LOGIN, 
			params, new CustomRequestCallBack(callBack,LoginResponse.class));
	}

	@Override
	public void registCaptcha(String userName, CallBackHandler callBack) {
		RequestParams params = new RequestParams();
		// registCaptcha and findPassCaptcha send the same single field and differ only in the
		// endpoint they hit.
		params.addBodyParameter("userName", userName);
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL+API_REGIST_CAPTCHA, 
			params, new CustomRequestCallBack(callBack,CommonResponse.class));
	}

	@Override
	public void loginOut(long userId,String sessionId,CallBackHandler callBack) {
		RequestParams params = new RequestParams();
		// The long userId goes out as decimal text, so 10025 is sent as "10025"; sessionId is
		// passed through unchanged.
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);		
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_LOGIN_OUT, 
			params, new CustomRequestCallBack(callBack,CommonResponse.class));
	}

	@Override
	public void findPassCaptcha(String userName,
			CallBackHandler callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", userName);
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL+API_FIND_PASS_CAPTCHA, 
				params, new CustomRequestCallBack(callBack,CommonResponse.class));
	}

	@Override
	public void findPassWord(String userName, String passWord,
			String captcha, CallBackHandler callBack) {
		RequestParams params = new RequestParams();
		// The same three field names as register are used here (userName, passWord, captcha), but
		// the request goes to the password-reset path.
		params.addBodyParameter("userName", userName);
		params.addBodyParameter("passWord", passWord);
		params.addBodyParameter("captcha", captcha);
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL+API_FIND_PASS_WORD, 
			params, new CustomRequestCallBack(callBack,CommonResponse.class));
	}

	
	
}
