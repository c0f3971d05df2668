package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.views.IMService;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Collections;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** M4 (background), M12, M14, M16: the chat connection and what runs around it. */
public class ChatConnectionTest extends ChatTestBase {

	/** M4 in the background: a notification instead of a sound. */
	@Test
	public void messageInBackgroundNotifies() throws Exception {
		friends();
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
		peerSends("1", "后台消息", "", "0");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(String.valueOf(n.tickerText), String.valueOf(n.tickerText).endsWith(":发来一条新消息！"));
	}

	/** M12: messages that came while offline become conversation summaries at the next start. */
	@Test
	public void offlineMessagesBecomeSummaries() throws Exception {
		friends();
		XmppConnection.getInstance().closeConnection();
		peerSends("1", "你不在", "", "0");
		peerSends("1", "回来看", "", "0");
		waitFor(() -> server.store().conversation(me, peer.userId).size() == 2);
		assertNull(IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend"));
		open(MainGroup.class, null);
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);
		HistoryMsg h = IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend");
		assertEquals("回来看", h.stanza);
		assertEquals(2, h.noReadNum);
	}

	/** M14: a dropped connection logs in again 3 s later ("重连成功"); a login elsewhere does not. */
	@Test
	public void reconnectsAfterDrop() throws Exception {
		friends();
		Field f = XMPPConnection.class.getDeclaredField("socket");
		f.setAccessible(true);
		((Socket) f.get(XmppConnection.getInstance().connection)).close();
		waitFor(() -> "重连成功".equals(toast()));
		assertTrue(XmppConnection.getInstance().connection.isAuthenticated());
		peerSends("1", "又连上了", "", "0");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);

		XMPPConnection old = XmppConnection.getInstance().connection;
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.xmppPort(), "127.0.0.1");
		config.setSASLAuthenticationEnabled(false);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection elsewhere = new XMPPConnection(config);
		elsewhere.connect();
		elsewhere.login(me + "", com.pelvano.palmwenzhou.utils.PreferenceUtil.readStringValue(main, "sessionId"), "Smark-Android");
		waitFor(() -> !old.isConnected());
		long end = System.currentTimeMillis() + 4000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(XmppConnection.getInstance().connection == old && !old.isConnected());
		elsewhere.disconnect();
	}

	/** M16: MainGroup starts the IM service, which stays (sticky) and binds nothing. */
	@Test
	public void imServiceStarted() throws Exception {
		MainGroup main = newUserThroughApp();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(IMService.class.getName(), started.getComponent().getClassName());
		IMService service = Robolectric.buildService(IMService.class, started).create().get();
		assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));
		assertNull(service.onBind(started));
		assertFalse(main.isFinishing());
	}
}
