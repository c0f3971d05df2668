/*
 * Sends the signed-in member's profile requests to the server: reading the member's own info,
 * editing profile fields and changing the password. Each method puts the userId and sessionId pair
 * and its own fields into form body parameters. It then POSTs them through the inherited
 * httpClient to GlobalConfig.SERVER_URL joined with an endpoint path. CustomRequestCallBack parses
 * the reply into the given response class and hands it to the caller's CallBackHandler, so results
 * arrive later rather than as return values.
 */
package com.pelvano.palmwenzhou.dao.impl;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvano.palmwenzhou.api.response.UserInfoResponse;
import com.pelvano.palmwenzhou.api.response.base.CommonResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.callback.CustomRequestCallBack;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.MemberDao;

public class MemberDaoImpl extends BaseDaoImpl implements MemberDao {

	/** 获取自己的信息 */
	public static String API_MY_INFO = "api/Member_myInfo";
	/** 修改个人资料 */
	public static String API_MODIFY_USERINFO = "api/Member_modifyMemberInfo";
	/** 修改密码 */
	public static String API_MODIFY_PASS = "api/Member_modifyPass";

	@Override
	public void myInfo(String userId, String sessionId,
			CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("sessionId", sessionId);

		// The reply is parsed as UserInfoResponse, while the two edit calls below expect only a
		// CommonResponse status.
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL
				+ API_MY_INFO, params, new CustomRequestCallBack(handler,
				UserInfoResponse.class));
	}

	@Override
	public void modifyUserInfo(long userId, String sessionId, String nick,
			String image, String personalitySign, String birthday, int sex,
			String job, int education, long provinceId, long cityId,
			String shopUrl, CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId+"");
		params.addBodyParameter("sessionId", sessionId);
		// Each text field is sent only when it is not the empty string, so passing "" leaves it
		// out of the request; a null is not caught here, because "".equals(null) is false.
		if(!"".equals(nick)){
			params.addBodyParameter("nick", nick);
		}
		if(!"".equals(image)){
			params.addBodyParameter("image", image);
		}
		if(!"".equals(personalitySign)){
			params.addBodyParameter("personalitySign", personalitySign);
		}
		if(!"".equals(birthday)){
			params.addBodyParameter("birthday", birthday);
		}
		// The numeric fields sex, education, provinceId and cityId are always sent, turned into
		// text by concatenation; for example, provinceId 33 becomes "33".
		params.addBodyParameter("sex", sex + "");
		if(!"".equals(job)){
			params.addBodyParameter("job", job);
		}
		if(!"".equals(shopUrl)){
			params.addBodyParameter("shopUrl", shopUrl);
		}
		params.addBodyParameter("education", education + "");
		params.addBodyParameter("provinceId", provinceId + "");
		params.addBodyParameter("cityId", cityId + "");
		
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL
				+ API_MODIFY_USERINFO, params, new CustomRequestCallBack(
				handler, CommonResponse.class));
	}

	@Override
	public void modifyPass(long userId, String sessionId, String oldPassWord,
			String newPassWord, CallBackHandler handler) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("sessionId", sessionId);
		// Both passwords go as plain form fields in the POST body, next to the session pair.
		params.addBodyParameter("oldPassWord", oldPassWord);
		params.addBodyParameter("newPassWord", newPassWord);

		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_URL + API_MODIFY_PASS,
				params, new CustomRequestCallBack(handler,
						CommonResponse.class));
	}
}
