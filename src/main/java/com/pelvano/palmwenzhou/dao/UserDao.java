package com.pelvano.palmwenzhou.dao;

import com.pelvano.palmwenzhou.callback.CallBackHandler;

/**
 * 用户接口
 * 
 * 
 */
public interface UserDao {

	/**
	 * 获取注册验证码
	 * 
	 * @param phone
	 * @param handler
	 */
	public void registCaptcha(String phone, CallBackHandler handler);

	/**
	 * 注册
	 * 
	 * @param phone
	 * @param captcha
	 * @param password
	 * @param handler
	 */
	public void register(String phone, String captcha, String password, CallBackHandler handler);

	/**
	 * 登陆
	 * 
	 * @param phone
	 * @param password
	 * @param pushToken
	 * @param deviceId
	 * @param deviceName
	 * @param appVersion
	 * @param loginType
	 * @param ip
	 * @param handler
	 */
	public void login(String phone, String password, String pushToken, String deviceId, String deviceName, 
			String appVersion, int loginType, String ip, CallBackHandler handler);

	/**
	 * 登出
	 * 
	 * @param userId
	 * @param sessionId
	 * @param handler
	 */
	public void loginOut(long userId, String sessionId, CallBackHandler handler);

	/**
	 * 找回密码验证码
	 * 
	 * @param phone
	 * @param handler
	 */
	public void findPassCaptcha(String phone, CallBackHandler handler);
	
	/**
	 * 找回密码
	 * 
	 * @param phone
	 * @param captcha
	 * @param password
	 * @param handler
	 */
	public void findPassWord(String phone, String captcha, String password, CallBackHandler handler);
}
