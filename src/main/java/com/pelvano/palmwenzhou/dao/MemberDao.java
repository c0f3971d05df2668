/*
 * Member profile API. myInfo takes String ids, while modifyUserInfo and modifyPass take a long
 * userId, and modifyUserInfo sends every profile field in one call.
 */
package com.pelvano.palmwenzhou.dao;

import com.pelvano.palmwenzhou.callback.CallBackHandler;

/**
 * 会员接口（实现：impl/MemberDaoImpl）
 */
public interface MemberDao {

	public void myInfo(String userId, String sessionId, CallBackHandler handler);

	public void modifyUserInfo(long userId, String sessionId, String nick, String image, String personalitySign, String birthday, int sex, String job, int education, long provinceId, long cityId, String shopUrl, CallBackHandler handler);

	public void modifyPass(long userId, String sessionId, String oldPassWord, String newPassWord, CallBackHandler handler);
}
