package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.activity.ApplyActivity;
import com.pelvano.palmwenzhou.activity.LoadingActivity;
import com.pelvano.palmwenzhou.activity.LoginActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.PrivateChatActivity;
import com.pelvano.palmwenzhou.activity.SettingActicity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.ChatMsg;
import com.pelvano.palmwenzhou.model.RosterApplay;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/**
 * M1-M4, M15: the push service's intents handed to the app's receivers the way the push service
 * sends them (push itself is not rebuilt), the notifications they post and their taps.
 */
public class PushTest extends AppTestBase {

	/**
	 * Actions the app's push receivers listen for, as the push service broadcasts them.
	 */
	private static final String MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	private static final String RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	private static final String CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	private static final String CHAT = "com.pelvano.palmwenzhou.activity.PrivateChatActivity";

	/** M1: the bind result's channel id is kept (a failed bind keeps it) and the login sends it. */
	@Test
	public void bindSavesChannelIdThatLoginSends() {
		String phone = newPhone();
		LoginActivity login = registerThroughApp(phone, "secret1");
		// Error code 0 is a successful bind, so its channel id is saved.
		push(bind(0, "ch-4711"));
		assertEquals("ch-4711", PreferenceUtil.readStringValue(login, "channelId"));
		// A non-zero error code leaves the saved channel id unchanged.
		push(bind(30607, "ch-bad"));
		assertEquals("ch-4711", PreferenceUtil.readStringValue(login, "channelId"));
		loginThroughApp(login, phone, "secret1");
		// Login sends the saved channel id, and the server stores it on the user.
		assertEquals("ch-4711", server.store().userByName(phone).channelId);
	}

	/** M2: a friend's first message, pushed while the app is offline, posts a notification; its tap restarts the main screen and opens the chat. A joined group's the same, each with its own notification. */
	@Test
	public void pushedMessageNotifiesAndTapOpensChat() throws Exception {
		Pair p = friendsLoggedIn();
		p.friend.online();
		// With XMPP down, the message is delivered by push instead of live.
		disconnect(); // the app is offline: the message comes by push
		p.friend.chat(p.me, "还在吗");
		waitFor(() -> server.store().conversation(p.me, p.friend.userId).size() == 1);
		// No local conversation row exists yet before the push.
		assertNull(IMApplication.historyDbManager.getHistoryMsg(p.friend.userId + "", "friend"));
		String custom = chatContent(p.me, p.friend.userId);
		// custom_content is sent both inside message_string and as an extra of its own.
		push(new Intent(MESSAGE).putExtra("message_string",
				"{\"title\":\"新消息\",\"description\":\"朋友发来一条消息\",\"custom_content\":" + custom + "}")
				.putExtra("custom_content", custom));
		// A chat push's notification id is the sender's user id.
		Notification n = notification((int) p.friend.userId);
		View shown = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("新消息", ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
		assertEquals("朋友发来一条消息", ((TextView) shown.findViewById(R.id.notification_text)).getText().toString());

		// Clears earlier starts, so the next two come from this tap.
		drainStarted();
		n.contentIntent.send();
		// The chat is started first, then MainGroup is restarted.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainGroup.class.getName(), restart.getComponent().getClassName());
		assertEquals(CHAT, open.getComponent().getClassName());
		assertEquals(p.friend.userId + "", open.getStringExtra("friendId"));
		assertTrue(open.getBooleanExtra("needRelogin", false));
		PrivateChatActivity chat = open(PrivateChatActivity.class, open).get();
		ListView list = (ListView) chat.findViewById(R.id.chat_msg_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("还在吗", ((ChatMsg) list.getAdapter().getItem(0)).stanza);
		assertFalse(chat.isFinishing());
		// Opening the chat with needRelogin logs back in to XMPP.
		assertTrue(XmppConnection.getInstance().connection.isAuthenticated());

		// a joined group with no conversation row: its push gets its own notification, whose tap opens that group's chat
		disconnect();
		p.friend.groupChat(p.groupId, "群里有人吗");
		waitFor(() -> server.store().groupConversation(p.me, p.groupId).size() == 1);
		push(new Intent(MESSAGE).putExtra("message_string", "{\"title\":\"群\",\"description\":\"群消息\",\"custom_content\":"
				+ "{\"userId\":" + p.me + ",\"Activity\":{\"groupId-Long\":" + p.groupId + "}}}"));
		drainStarted();
		notification((int) p.groupId).contentIntent.send();
		Intent openGroup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A group chat intent carries groupId and no friendId.
		assertNull(openGroup.getStringExtra("friendId"));
		assertEquals(p.groupId + "", openGroup.getStringExtra("groupId"));
		PrivateChatActivity groupChat = open(PrivateChatActivity.class, openGroup).get();
		ListView groupList = (ListView) groupChat.findViewById(R.id.chat_msg_list);
		waitFor(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() == 1 && settled());
		assertEquals("群里有人吗", ((ChatMsg) groupList.getAdapter().getItem(0)).stanza);
		assertFalse(groupChat.isFinishing());
		p.friend.offline();
	}

	/** M2 rules: a group notifies only while its setting is 0; a push for another user posts nothing; M4/M5 in the background: a live message notifies, with sound only while 声音 is on (K8), and its tap opens its own chat. */
	@Test
	public void notificationRules() throws Exception {
		Pair p = friendsLoggedIn();
		Context app = RuntimeEnvironment.getApplication();
		push(new Intent(MESSAGE).putExtra("message_string", "{\"title\":\"群\",\"description\":\"群消息\",\"custom_content\":"
				+ "{\"userId\":" + p.me + ",\"Activity\":{\"groupId-Long\":77}}}"));
		// Group 77 has no saved setting, which reads as 0, so it notifies.
		assertNotNull(notification(77));
		// The setting is keyed by the group id as a string. 1 turns that group's notifications
		// off.
		PreferenceUtil.saveIntValue(app, "78", 1);
		push(new Intent(MESSAGE).putExtra("message_string", "{\"title\":\"群\",\"description\":\"群消息\",\"custom_content\":"
				+ "{\"userId\":" + p.me + ",\"Activity\":{\"groupId-Long\":78}}}"));
		assertNull(shadowOf(notifications()).getNotification(78));
		// userId is another account's, so nothing is posted for it.
		push(new Intent(MESSAGE).putExtra("message_string", "{\"title\":\"t\",\"description\":\"d\",\"custom_content\":"
				+ chatContent(p.me + 1000, 79) + "}"));
		assertNull(shadowOf(notifications()).getNotification(79));
		push(new Intent(MESSAGE).putExtra("message_string", "{\"title\":\"t\",\"description\":\"d\",\"custom_content\":{\"userId\":" + p.me + "}}"));	// no Activity: nothing posted

		// NotiUtil: a message arriving while the app is in the background
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), 1, null);
		// Marking the process as background makes a live message post a notification.
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(background));
		p.friend.online();
		p.friend.chat(p.me, "在吗");
		// Background message notifications use the launcher icon's resource id as their id.
		waitFor(() -> shadowOf(notifications()).getNotification(R.drawable.ic_launcher) != null);
		Notification n = notification(R.drawable.ic_launcher);
		String name = IMApplication.friendDbManager.getFriendInfo(p.friend.userId + "").nick;
		// The ticker uses the friend's nick, or the user id when the nick is empty.
		assertEquals((name.isEmpty() ? p.friend.userId + "" : name) + ":发来一条新消息！", n.tickerText.toString());
		// Sound is off until 声音 is switched on.
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		drainStarted();
		n.contentIntent.send();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CHAT, open.getComponent().getClassName());
		assertEquals(p.friend.userId + "", open.getStringExtra("friendId"));
		// 声音 switched on (K8); then the group's message: its notification sounds and opens the group's chat
		click(open(SettingActicity.class, null).get(), R.id.layout_sound);
		p.friend.groupChat(p.groupId, "群里有人吗");
		// A newer notification replaces n under the same id.
		waitFor(() -> notification(R.drawable.ic_launcher) != n);
		Notification g = notification(R.drawable.ic_launcher);
		assertEquals(Notification.DEFAULT_SOUND, g.defaults & Notification.DEFAULT_SOUND);
		g.contentIntent.send();
		open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNull(open.getStringExtra("friendId"));
		assertEquals(p.groupId + "", open.getStringExtra("groupId"));
		p.friend.offline();
	}

	/** M3: tapping a chat notification logs back in to XMPP, files the conversation and opens the chat. */
	@Test
	public void notificationTapOpensChat() throws Exception {
		Pair p = friendsLoggedIn();
		disconnect();
		drainStarted();
		push(new Intent(CLICK).putExtra("title", "新消息").putExtra("custom_content", chatContent(p.me, p.friend.userId)));
		// Checked right after push(), so the re-login is done while the main looper runs.
		assertTrue(XmppConnection.getInstance().connection.isAuthenticated());
		assertNotNull(IMApplication.historyDbManager.getHistoryMsg(p.friend.userId + "", "friend"));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CHAT, open.getComponent().getClassName());
		assertEquals(p.friend.userId + "", open.getStringExtra("friendId"));
		open(PrivateChatActivity.class, open);
	}

	/** M3 routes: a friend request opens the request list, which shows it; no content opens the app; another user's push logs this one out. */
	@Test
	public void notificationTapRoutes() throws Exception {
		Pair p = friendsLoggedIn();
		Peer asker = peer();
		server.store().addFriendRequest(asker.userId, p.me, "加个好友");
		drainStarted();
		push(new Intent(CLICK).putExtra("custom_content", "{\"userId\":" + p.me
				+ ",\"Activity\":{\"ActivityName\":\"com.pelvano.palmwenzhou.activity.ApplyActivity\"}}"));
		Intent[] started = new Intent[1];
		// The start may come after push() returns, so the test polls. The array lets the lambda
		// keep the intent it took.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(ApplyActivity.class.getName(), started[0].getComponent().getClassName());
		assertTrue(started[0].getBooleanExtra("isLogin", false));
		// The request is saved locally before the list opens.
		assertTrue(IMApplication.applayDbManager.isExitApplyFriend(asker.userId + ""));
		ApplyActivity apply = open(ApplyActivity.class, started[0]).get();	// pages and saves the request again
		ListView requests = (ListView) apply.findViewById(R.id.apply_friend_list);
		waitFor(() -> requests.getAdapter().getCount() == 1);
		assertEquals(asker.userId, ((RosterApplay) requests.getAdapter().getItem(0)).userId);

		// An empty custom_content opens the loading screen.
		push(new Intent(CLICK).putExtra("custom_content", ""));
		assertEquals(LoadingActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// Kept so the test can check that the server drops this session.
		String session = PreferenceUtil.readStringValue(p.main, "sessionId");
		push(new Intent(CLICK).putExtra("custom_content", chatContent(p.me + 1000, p.friend.userId)));
		assertEquals("微商号【" + (p.me + 1000) + "】有您最新消息！", toast());	// the account the push is for
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// Logging out clears the saved password.
		assertEquals("", PreferenceUtil.readStringValue(p.main, "password"));
		// The old session no longer maps to this user on the server.
		assertNull(server.store().userOf(p.me + "", session));
	}

	/** M15: the raw push receiver only logs what the push service sends. */
	@Test
	public void rawPushReceiverLogs() {
		ShadowLog.clear();
		push(bind(0, "ch-1"));
		assertTrue(ShadowLog.getLogsForTag("PushReceiver").stream()
				.anyMatch(l -> l.msg.equals("onMessage: method: method_bind")));
		assertTrue(ShadowLog.getLogsForTag("PushReceiver").stream()
				.anyMatch(l -> l.msg.equals("onMessage: content : {\"channel_id\":\"ch-1\"}")));
	}

	private static class Pair {
		MainGroup main;
		long me;
		Peer friend;
		long groupId;
	}

	/** A user with one friend and the friend's group, logged in through the app (both synced into the local tables). */
	private static Pair friendsLoggedIn() throws Exception {
		Pair p = new Pair();
		p.friend = peer();
		p.groupId = p.friend.createGroup("江心屿出游群");
		// Friendship and membership are added for the new id before the app syncs, so both reach
		// the local tables.
		p.main = loginWith(id -> {
			server.store().addFriendship(id, p.friend.userId);
			server.store().addGroupMember(p.groupId, id);
		});
		p.me = me(p.main);
		// The friend row arrives asynchronously after login.
		waitFor(() -> IMApplication.friendDbManager.getFriendInfo(p.friend.userId + "") != null);
		return p;
	}

	private static String chatContent(long to, long from) {
		// userId is the account the push is for. otherUserId-Long is the sender.
		return "{\"userId\":" + to + ",\"Activity\":{\"ActivityName\":\"" + CHAT + "\",\"otherUserId-Long\":" + from + "}}";
	}

	private static Intent bind(int errorCode, String channelId) {
		// The bind result's error code goes in the "error_msg" extra as an int. content holds the
		// JSON as bytes.
		return new Intent(RECEIVE).putExtra("method", "method_bind").putExtra("error_msg", errorCode)
				.putExtra("appid", "6130345").putExtra("userId", "9071").putExtra("channelId", channelId)
				.putExtra("requestId", "req-1")
				.putExtra("content", ("{\"channel_id\":\"" + channelId + "\"}").getBytes());
	}

	/** Hands an intent to the app's push receivers the way the push service does. */
	private static void push(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Running the main looper means the receivers have finished when push() returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification notification(int id) {
		Notification n = shadowOf(notifications()).getNotification(id);
		assertNotNull(n);
		return n;
	}

	private static void drainStarted() {
		Application app = RuntimeEnvironment.getApplication();
		// Takes started intents until none are left.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}
}
