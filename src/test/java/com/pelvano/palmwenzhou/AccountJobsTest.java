/*
 * Drives the login, registration, password reset, logout, back-key and tab screens through the
 * app's own UI, then checks toasts, saved preferences, the test server's store and the XMPP
 * connection. Each test begins after the base class's after-test reset and uses its helpers to
 * type, click, follow started activities and wait for replies from other threads. The input checks
 * go field by field: each step fixes the previous entry, so the next refusal message is the one
 * shown.
 */
package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.view.KeyEvent;

import com.pelvano.palmwenzhou.activity.GetPassWordActivity;
import com.pelvano.palmwenzhou.activity.LoginActivity;
import com.pelvano.palmwenzhou.activity.MainForumActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.MainMineActivity;
import com.pelvano.palmwenzhou.activity.MainSMSActivity;
import com.pelvano.palmwenzhou.activity.MineInfoActivity;
import com.pelvano.palmwenzhou.activity.RegisterActivity;
import com.pelvano.palmwenzhou.activity.TopicActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.views.IMService;
import com.pelvano.palmwenzhou.views.TimeButton;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

/** A2-A8, B1, B2, M16: account screens, the logged-in session and its tabs. */
public class AccountJobsTest extends AppTestBase {

	/** A2-A4: register and log in through the app's screens. */
	@Test
	public void registerThenLogIn() {
		// A fresh number each time avoids clashing with users that earlier tests left in the
		// shared server's store.
		String phone = newPhone();
		// registerThroughApp returns the login screen it started from, and that same screen then
		// logs in.
		MainGroup main = loginThroughApp(registerThroughApp(phone, "secret1"), phone, "secret1");
		// A successful login saves the typed phone under "username".
		assertEquals(phone, PreferenceUtil.readStringValue(main, "username"));
	}

	/** A2 input checks. */
	@Test
	public void loginChecksItsInput() {
		// The toasts are checked right after each click, with no waitFor, which shows these checks
		// run on the click before any network call.
		LoginActivity login = open(LoginActivity.class, null).get();
		type(login, R.id.username, "");
		click(login, R.id.denglu);
		assertEquals("请填写用户名", toast());
		// Eleven digits starting with 2 still fail, so the format check looks at the prefix and
		// not only the length.
		type(login, R.id.username, "23800000000");
		click(login, R.id.denglu);
		assertEquals("手机号格式错误", toast());
		type(login, R.id.username, "13800000000");
		type(login, R.id.password, "");
		click(login, R.id.denglu);
		assertEquals("请填写密码", toast());
		// Five characters is one short of the allowed 6-20.
		type(login, R.id.password, "12345");
		click(login, R.id.denglu);
		assertEquals("请填写6-20位密码", toast());
	}

	/** A3: the code is sent, the button counts down and comes back when the time is up. */
	@Test
	public void registrationCaptchaCountsDown() {
		// launch goes through the loading screen, so the app has fetched its config from the test
		// server first.
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.zhuce);
		RegisterActivity reg = follow(login, RegisterActivity.class);
		String phone = newPhone();
		type(reg, R.id.username, phone);
		TimeButton btn = (TimeButton) reg.findViewById(R.id.get_safe_code);
		assertEquals("点击获取验证码", btn.getText().toString());
		click(reg, R.id.get_safe_code);
		// The button is disabled at once on the click, before the server replies.
		assertFalse(btn.isEnabled());
		waitFor(() -> "发送成功，请注意查看短信！".equals(toast()));
		assertNotNull(server.store().captcha(phone));
		// The first tick after sending reads 59 seconds, so the countdown starts from 60.
		waitFor(() -> "59秒后重新获取".equals(btn.getText().toString()));
		btn.time = 1000;	// the last second of the 60
		waitFor(btn::isEnabled);
		// Once the button is enabled again, the label goes back to its starting text.
		assertEquals("点击获取验证码", btn.getText().toString());
	}

	/** A3/A4 input checks, and the stand-in's refusals shown to the user. */
	@Test
	public void registrationChecksInput() {
		RegisterActivity reg = open(RegisterActivity.class, null).get();
		type(reg, R.id.username, "");
		click(reg, R.id.get_safe_code);
		assertEquals("请填写用户名", toast());
		// Ten digits fail the format check.
		type(reg, R.id.username, "2380000000");
		click(reg, R.id.get_safe_code);
		assertEquals("手机号格式错误", toast());
		String taken = newPhone();
		// Putting the user straight into the store makes the phone already registered without
		// going through the screens.
		server.store().addUser(taken, "secret1");
		type(reg, R.id.username, taken);
		click(reg, R.id.get_safe_code);
		// This refusal comes from the server, so the test waits for it instead of reading the
		// toast at once.
		waitFor(() -> "该手机号已注册".equals(toast()));

		// The register button runs its own username and format checks, separate from the code
		// button's.
		type(reg, R.id.username, "");
		click(reg, R.id.register);
		assertEquals("请填写用户名", toast());
		type(reg, R.id.username, "12345");
		click(reg, R.id.register);
		assertEquals("手机号格式错误", toast());
		String phone = newPhone();
		type(reg, R.id.username, phone);
		type(reg, R.id.password, "");
		click(reg, R.id.register);
		assertEquals("请填写密码", toast());
		type(reg, R.id.password, "12345");
		click(reg, R.id.register);
		assertEquals("请填写6-20位密码", toast());
		type(reg, R.id.password, "secret1");
		type(reg, R.id.safe_code, "");
		click(reg, R.id.register);
		assertEquals("请填写验证码", toast());
		// issueCaptcha makes a real code; the leading "x" makes the entry wrong but not empty.
		server.store().issueCaptcha(phone);
		type(reg, R.id.safe_code, "x" + server.store().captcha(phone));
		click(reg, R.id.register);
		waitFor(() -> "验证码错误".equals(toast()));
		// A rejected code keeps the screen open and creates no user.
		assertFalse(reg.isFinishing());
		assertNull(server.store().userByName(phone));
	}

	/** A5/A6: a code for the reset, then the new password works at the stand-in. */
	@Test
	public void resetForgottenPassword() {
		String phone = newPhone();
		// The user must exist beforehand, because the reset screen refuses unregistered numbers,
		// as resetChecksInput shows.
		server.store().addUser(phone, "secret1");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.wangjimima);
		GetPassWordActivity reset = follow(login, GetPassWordActivity.class);
		type(reset, R.id.username, phone);
		click(reset, R.id.get_safe_code);
		waitFor(() -> "发送成功，请注意查看短信！".equals(toast()));
		type(reset, R.id.safe_code, server.store().captcha(phone));
		type(reset, R.id.password, "newpass1");
		click(reset, R.id.next);
		// The screen finishes only after the server accepts the change.
		waitFor(reset::isFinishing);
		assertEquals("密码修改成功", toast());
		assertEquals("newpass1", server.store().userByName(phone).password);
		// After a successful reset, the phone and new password are also saved locally for the next
		// login.
		assertEquals(phone, PreferenceUtil.readStringValue(reset, "username"));
		assertEquals("newpass1", PreferenceUtil.readStringValue(reset, "password"));
	}

	/** A5/A6 input checks, and the stand-in's refusals shown to the user. */
	@Test
	public void resetChecksInput() {
		GetPassWordActivity reset = open(GetPassWordActivity.class, null).get();
		type(reset, R.id.username, "");
		click(reset, R.id.get_safe_code);
		assertEquals("请填写用户名", toast());
		type(reset, R.id.username, "1380000");
		click(reset, R.id.get_safe_code);
		assertEquals("手机号格式错误", toast());
		// A new number has no account, so asking it for a code is refused.
		type(reset, R.id.username, newPhone());
		click(reset, R.id.get_safe_code);
		waitFor(() -> "该手机号未注册".equals(toast()));

		type(reset, R.id.username, "");
		click(reset, R.id.next);
		assertEquals("请填写用户名", toast());
		type(reset, R.id.username, "1380000");
		click(reset, R.id.next);
		// The next button uses a different format message from the code button.
		assertEquals("用户名手机格式错误", toast());
		String phone = newPhone();
		server.store().addUser(phone, "secret1");
		type(reset, R.id.username, phone);
		type(reset, R.id.password, "");
		click(reset, R.id.next);
		assertEquals("请填写新密码", toast());
		type(reset, R.id.password, "12345");
		click(reset, R.id.next);
		assertEquals("请填写6-20位密码", toast());
		type(reset, R.id.password, "newpass1");
		type(reset, R.id.safe_code, "");
		click(reset, R.id.next);
		assertEquals("请填写验证码", toast());
		// A wrong code must leave the stored password unchanged.
		type(reset, R.id.safe_code, "000000x");
		click(reset, R.id.next);
		waitFor(() -> "验证码错误".equals(toast()));
		assertEquals("secret1", server.store().userByName(phone).password);
	}

	/** A7: "退出" on my profile ends the session and goes back to the login screen. */
	@Test
	public void logOut() {
		MainGroup main = newUserThroughApp();
		long userId = me(main);
		// The session id saved at login is needed later to check that the server ended that
		// session.
		String sessionId = PreferenceUtil.readStringValue(main, "sessionId");
		MainMineActivity mine = tab(main, R.id.sect_mine, MainMineActivity.class);
		click(mine, R.id.mine_layout_info);
		MineInfoActivity info = follow(mine, MineInfoActivity.class);
		// On this screen the title's save slot is labelled 退出 and performs the logout.
		assertEquals("退出", text(info, R.id.title_save));
		click(info, R.id.title_save);
		LoginActivity login = follow(info, LoginActivity.class);
		// userOf returns null once the server has ended the session.
		assertNull(server.store().userOf(String.valueOf(userId), sessionId));
		// Logout clears the saved password.
		assertEquals("", PreferenceUtil.readStringValue(login, "password"));
		// finishAll finishes the tab screens; on a device a tab's finish also finishes MainGroup
		// (Activity.finishFromChild), which Robolectric's finish of an embedded activity does not pass on
		assertTrue(info.isFinishing() && mine.isFinishing());
		// Logout also closes the XMPP connection, which leaves the holder's field null.
		assertNull(XmppConnection.getInstance().connection);
	}

	/**
	 * A8: the first BACK only warns. The second press within 2 s runs closeConnection and
	 * System.exit(0), which would end the test JVM, so it is not pressed here.
	 */
	@Test
	public void firstBackWarnsBeforeExit() {
		LoginActivity login = open(LoginActivity.class, null).get();
		// A single key-down is enough to show the warning toast.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再次点击即可退出应用", toast());
		assertFalse(login.isFinishing());

		// After login the main screen gives the same warning, and the XMPP login stays
		// authenticated.
		MainGroup main = newUserThroughApp();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再次点击即可退出应用", toast());
		assertFalse(main.isFinishing());
		assertTrue(XmppConnection.getInstance().connection.isAuthenticated());
	}

	/** B1: my info, friends and groups come from the stand-in; receivers and cities are set up; M16: the IM service is started, sticky, binds nothing. */
	@Test
	public void sessionStartsAfterLogin() throws Exception {
		Peer friend = peer();
		Store.Group group = server.store().createGroup(friend.userId, "同乡群");
		// Friendship and group membership are added after registration but before login, so the
		// login itself must fetch them.
		MainGroup main = loginWith(me -> {
			server.store().addFriendship(me, friend.userId);
			server.store().addGroupMember(group.groupId, me);
		});
		// The forum screen is the tab shown first after login.
		waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MainForumActivity);
		// Groups reach the local database asynchronously; the friend is checked only after this
		// wait.
		waitFor(() -> IMApplication.groupDbManager.getGroupInfo(group.groupId + "") != null);
		assertNotNull(IMApplication.friendDbManager.getFriendInfo(friend.userId + ""));
		assertNotNull(PreferenceUtil.readObject(main, "userInfo"));
		assertNotNull(PreferenceUtil.readObject(main, "cityMap"));
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(IMService.class.getName(), service.getComponent().getClassName());
		// Robolectric records started services without running them, so the service is built from
		// the recorded intent and called directly.
		IMService im = Robolectric.buildService(IMService.class, service).create().get();
		// START_STICKY asks the system to restart the service after it is killed.
		assertEquals(Service.START_STICKY, im.onStartCommand(service, 0, 1));
		assertNull(im.onBind(service));
		// Each of these actions must have a receiver registered on the application once the
		// session has started.
		for (String action : new String[] { "newFriend", "groupApplyInvite", "addGroup", "deleteGroup", "newMsg",
				"privateChats", "groupChats", "entriesDeleted", "entriesAdded", "createGM", "ReLogin" }) {
			assertTrue(action, shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action)));
		}
	}

	/** B2: each tab opens its screen and is remembered. */
	@Test
	public void switchTabs() {
		MainGroup main = newUserThroughApp();
		// The radio ids do not match the screen names: sect_sms shows TopicActivity and
		// sect_friend shows MainSMSActivity.
		tab(main, R.id.sect_sms, TopicActivity.class);
		// The selected tab is saved under radioIndex: forum 0, sms 1, friend 2, mine 3.
		assertEquals(1, PreferenceUtil.readIntValue(main, "radioIndex", 0));
		MainSMSActivity sms = tab(main, R.id.sect_friend, MainSMSActivity.class);
		assertEquals(2, PreferenceUtil.readIntValue(main, "radioIndex", 0));
		assertEquals("消息中心", text(sms, R.id.title_name));
		MainMineActivity mine = tab(main, R.id.sect_mine, MainMineActivity.class);
		assertEquals(3, PreferenceUtil.readIntValue(main, "radioIndex", 0));
		assertEquals("我", text(mine, R.id.title_name));
		// Going back to the forum tab last shows that the saved index can also go down to 0.
		tab(main, R.id.sect_forum, MainForumActivity.class);
		assertEquals(0, PreferenceUtil.readIntValue(main, "radioIndex", 0));
	}
}
