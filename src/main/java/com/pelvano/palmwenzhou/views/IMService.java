package com.pelvano.palmwenzhou.views;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * IM后台服务
 * <p>
 * 由 MainGroup 启动, 让进程(及其XMPP连接)在后台保持运行。连接和登录由 MainGroup 完成,
 * 断线重连由 TaxiConnectionListener 完成, 这里不再登录。
 */
public class IMService extends Service {

	/**
	 * The command intent is never read.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 被系统回收后重新启动
		return START_STICKY;
	}

	/**
	 * Only started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
