package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelvano.palmwenzhou.activity.LoginActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.PrivateChatActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** M13: LoginReceiver ("ReLogin" from MessageListener on an XMPP auth error) recovers the session. */
public class SessionRecoveryTest extends AppTestBase {

	/** 401: a chat reopened with a session the server dropped logs in again over HTTP and XMPP. */
	@Test
	public void refusedSessionLogsInAgain() throws Exception {
		Peer friend = peer();
		MainGroup main = loginWithFriends(friend);
		long me = me(main);
		friend.online().chat(me, "在吗");
		// The chat is opened only after the friend's message is in the history database.
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(friend.userId + "", "friend") != null);

		// The old session id is kept so a newly issued one can be told apart.
		String old = PreferenceUtil.readStringValue(main, "sessionId");
		// XMPP is dropped first, then the server forgets the session, so the stored session is
		// refused on reconnect.
		disconnect();
		server.store().endSession(old);
		// the chat as a notification tap opens it (M2): it logs in to XMPP with the stored session
		open(PrivateChatActivity.class, new Intent(main, PrivateChatActivity.class)
				.putExtra("friendId", friend.userId + "").putExtra("needRelogin", true));
		// A changed session id shows that the HTTP login ran again.
		waitFor(() -> !old.equals(PreferenceUtil.readStringValue(main, "sessionId")));
		// The server must know the new session for this user.
		assertNotNull(server.store().userOf(me + "", PreferenceUtil.readStringValue(main, "sessionId")));
		waitFor(() -> XmppConnection.getInstance().connection.isAuthenticated());
		// Takes the peer offline once the test is done.
		friend.offline();
	}

	/** 406 reloads the server addresses and logs in with the stored session; 409 opens the login screen. */
	@Test
	public void notAcceptableAndConflict() {
		MainGroup main = newUserThroughApp();
		String host = GlobalConfig.SERVER_HOST;
		disconnect();
		// Cleared so the check below can show that 406 loads them again.
		GlobalConfig.SERVER_HOST = null; // the process lost its statics
		GlobalConfig.SERVER_PORT = 0;
		reLogin(406);
		assertEquals(host, GlobalConfig.SERVER_HOST);
		assertEquals(server.xmppPort(), GlobalConfig.SERVER_PORT);
		waitFor(() -> XmppConnection.getInstance().connection.isAuthenticated());

		// Drains every activity started so far, so the next one read comes from 409.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		reLogin(409);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// 409 opens the login screen without finishing the main screen.
		assertFalse(main.isFinishing());
	}

	/** The broadcast MessageListener sends for an Authentication error. */
	private static void reLogin(int code) {
		// Same action and "code" extra that MessageListener sends.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ReLogin").putExtra("code", code));
		// Running the main looper until idle delivers the broadcast before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
