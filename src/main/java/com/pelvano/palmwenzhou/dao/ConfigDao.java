/*
 * Configuration API whose two calls need no user session, only a handler for the reply.
 */
package com.pelvano.palmwenzhou.dao;

import com.pelvano.palmwenzhou.callback.CallBackHandler;

/**
 * 配置接口（实现：impl/ConfigDaoImpl）
 */
public interface ConfigDao {

	public void getVersion(long id, CallBackHandler handler);

	public void getServiceMsg(CallBackHandler handler);
}
