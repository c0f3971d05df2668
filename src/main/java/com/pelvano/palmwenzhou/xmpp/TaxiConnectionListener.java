/*
 * Drives automatic re-login for the shared XmppConnection singleton. When the connection closes,
 * or closes on an error whose message is not "stream:error (conflict)", it closes the connection
 * and schedules a ReloginTask on a new Timer after reloginDelay. The task takes the saved
 * LoginInfo, tries to log in, and on success registers the packet interceptor and listeners again.
 * On failure it reschedules itself on the same timer. Each outcome is posted to mHandler, which
 * shows a toast only on success.
 */
package com.pelvano.palmwenzhou.xmpp;

import android.os.Handler;
import android.os.Message;

import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.listener.MessageInterceptor;
import com.pelvano.palmwenzhou.listener.MessageListener;
import com.pelvano.palmwenzhou.listener.PresenceListener;
import com.pelvano.palmwenzhou.listener.PrivateChatFilter;
import com.pelvano.palmwenzhou.model.LoginInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.utils.SCToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * XMPP连接监听
 * 
 */
public class TaxiConnectionListener implements ConnectionListener {
	private LoginInfo loginInfo;
	private Timer reloginTimer;
	/**
	 * Delay in milliseconds used both for the first relogin attempt and for every retry after a
	 * failed login.
	 */
	private int reloginDelay = 3000;

	@Override
	public void connectionClosed() {
		XmppConnection.getInstance().closeConnection();
		reloginTimer = new Timer();
		reloginTimer.schedule(new ReloginTask(), reloginDelay);

	}

	@Override
	public void connectionClosedOnError(Exception e) {
		boolean error = "stream:error (conflict)".equals(e.getMessage()); // 判断异常退出时错误信息是否是异地登陆
		if (!error) { // 不是异地登陆则在3秒后重新登陆
			XmppConnection.getInstance().closeConnection();
			reloginTimer = new Timer();
			reloginTimer.schedule(new ReloginTask(), reloginDelay);
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void reconnectionFailed(Exception e) {
	}

	@Override
	public void reconnectionSuccessful() {
	}

	/**
	 * 初始化拦截器和监听器
	 */
	public void initInterceptorAndListener() {
		// 拦截器
		XmppConnection
				.getInstance()
				.getConnection()
				.addPacketInterceptor(new MessageInterceptor(),
						new PrivateChatFilter());
		// 消息监听
		XmppConnection.getInstance().getConnection()
				.addPacketListener(new MessageListener(), new PrivateChatFilter());
		// 用户状态监听
		XmppConnection
				.getInstance()
				.getConnection()
				.addPacketListener(new PresenceListener(),
						new PacketTypeFilter(Packet.class));
	}

	/**
	 * 重连会话
	 */
	class ReloginTask extends TimerTask {
		@Override
		public void run() {
			// Preferences are read only while no LoginInfo is cached, and the result is reused
			// after that. If nothing was saved, the task ends with no message and no further
			// retry.
			if (loginInfo == null
					&& PreferenceUtil.readObject(BaseActivity.context,
							"loginInfo") != null) {
				loginInfo = (LoginInfo) PreferenceUtil.readObject(
						BaseActivity.context, "loginInfo")
						.get("loginInfo");
			}
			if (loginInfo != null) {
				Message msg = new Message();
				// A false result reschedules a new task on the same reloginTimer, so attempts
				// repeat every 3000 ms until a login succeeds.
				if (XmppConnection.getInstance().login(String.valueOf(loginInfo.id),
						loginInfo.sessionId, BaseActivity.context)) {
					msg.what = 0;
					initInterceptorAndListener();
				} else {
					msg.what = 1;
					reloginTimer.schedule(new ReloginTask(), reloginDelay);
				}
				// A message is sent for both outcomes, with what 0 for success and 1 for failure.
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 重连成功后提示
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 has a case, so a failed attempt (what 1) shows nothing.
			switch (msg.what) {
			case 0:
				SCToastUtil.showToast(BaseActivity.context, "重连成功");
				break;
			}
		}
	};
}
