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
	 * @param password
	 * @param captcha
	 * @param handler
	 */
	public void register(String phone, String password, String captcha, CallBackHandler handler);

	/**
	 * 登陆
	 * 
	 * @param phone
	 * @param password
	 * @param device
	 * @param deviceSysVersion
	 * @param deviceCode
	 * @param channelId
	 * @param usePl
	 * @param appVersion
	 * @param handler
	 */
	public void login(String phone, String password, String device, String deviceSysVersion, String deviceCode, 
			String channelId, int usePl, String appVersion, CallBackHandler handler);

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
	 * @param password
	 * @param captcha
	 * @param handler
	 */
	public void findPassWord(String phone, String password, String captcha, CallBackHandler handler);
}
