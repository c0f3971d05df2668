/*
 * Tests the friend list and friend profile screens: the tests log a user in with friends already
 * seeded on the test server, open "我的好友", and check the rows, the profile, its settings popup, and
 * afterwards the server store, the local databases reached through IMApplication, and roster
 * pushes. profile() taps a row and then waits until the profile shows a user ID, because the
 * details arrive asynchronously, and view() gives the decor view that text() and shown() search. A
 * Peer that must receive pushes is put online before login so that nothing sent to it is missed.
 */
package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.pelvano.palmwenzhou.activity.FriendInfoActivity;
import com.pelvano.palmwenzhou.activity.MainFriendActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.PrivateChatActivity;
import com.pelvano.palmwenzhou.activity.WebActivity;
import com.pelvano.palmwenzhou.application.IMApplication;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** E1-E10 and M10: my friends, a friend's profile and what can be done there. */
public class FriendsTest extends AppTestBase {

	/** Opens the profile of the friend shown at row i of "我的好友". */
	private static FriendInfoActivity profile(MainFriendActivity friends, int i) {
		ListView list = (ListView) friends.findViewById(R.id.friend_list);
		// The list fills only after the login sync, so the test waits until row i exists before
		// tapping it.
		waitFor(() -> list.getAdapter().getCount() > i);
		FriendInfoActivity info = tapRow(friends, list, i, FriendInfoActivity.class);
		// A non-empty friend_user_id marks the profile as loaded; callers read the other fields
		// after this returns.
		waitFor(() -> text(info.getWindow().getDecorView(), R.id.friend_user_id).length() > 0);
		return info;
	}

	private static View view(android.app.Activity a) {
		return a.getWindow().getDecorView();
	}

	@Test
	public void myFriendsSortedByPinyin() throws Exception {
		Peer zhang = peer("张三"), li = peer("李四"), bob = peer("Bob");
		MainFriendActivity friends = myFriends(loginWithFriends(zhang, li, bob));
		ListView list = (ListView) friends.findViewById(R.id.friend_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Pinyin order puts Bob (B) before 李四 (L) before 张三 (Z), and each row shows its initial
		// letter visibly.
		String[] names = { "Bob", "李四", "张三" };
		String[] letters = { "B", "L", "Z" };
		for (int i = 0; i < 3; i++) {
			View row = row(list, i);
			assertEquals(names[i], text(row, R.id.friend_name));
			assertEquals(letters[i], text(row, R.id.friend_first_spell));
			assertTrue(shown(row, R.id.friend_first_spell));
		}
	}

	@Test
	public void viewProfileThenStartChat() throws Exception {
		Peer zhang = peer("张三");
		// a city the app's city list doesn't hold: none shown
		zhang.call("api/Member_modifyMemberInfo", "personalitySign", "天天开心", "sex", "1", "cityId", "9999");
		FriendInfoActivity info = profile(myFriends(loginWithFriends(zhang)), 0);
		assertEquals(String.valueOf(zhang.userId), text(view(info), R.id.friend_user_id));
		assertEquals("张三", text(view(info), R.id.friend_name));
		assertEquals("天天开心", text(view(info), R.id.friend_sign));
		// Sex "1" is shown as 男; with a city the list does not hold, nothing else is added to
		// friend_info.
		assertEquals("男", text(view(info), R.id.friend_info));
		// For someone already a friend the send-message button is shown and add-friend is hidden.
		assertTrue(shown(view(info), R.id.send_sms));
		assertFalse(shown(view(info), R.id.add_friend));

		click(info, R.id.send_sms);
		PrivateChatActivity chat = follow(info, PrivateChatActivity.class);
		assertEquals(String.valueOf(zhang.userId), chat.getIntent().getStringExtra("friendId"));
		// Starting a chat must create a history entry of type "friend", pass friendId as a String,
		// and finish the profile.
		assertNotNull(IMApplication.historyDbManager.getHistoryMsg(zhang.userId + "", "friend"));
		assertTrue(info.isFinishing());
	}

	@Test
	public void setRemark() throws Exception {
		Peer zhang = peer("张三");
		MainGroup main = loginWithFriends(zhang);
		FriendInfoActivity info = profile(myFriends(main), 0);
		click(info, R.id.friend_mark_layout);
		View pw = popup().getContentView();
		click(pw, R.id.sure);
		// Remark checks in order: an empty remark is refused, then 11 characters, one over the
		// 10-character limit.
		assertEquals("您还没填写备注！", toast());
		type(pw, R.id.friend_mark_edit, "一二三四五六七八九十一");
		click(pw, R.id.sure);
		assertEquals("备注不能超过10个文字！", toast());
		type(pw, R.id.friend_mark_edit, "老张");
		click(pw, R.id.sure);
		// The new name shows on the screen at once, but the local database is written
		// asynchronously, hence waitFor; the server store must hold it too.
		assertEquals("老张", text(view(info), R.id.friend_name));
		waitFor(() -> "老张".equals(IMApplication.friendDbManager.getFriendInfo(zhang.userId + "").remark));
		assertEquals("老张", server.store().remark(me(main), zhang.userId));
	}

	@Test
	public void deleteFriend() throws Exception {
		Peer zhang = peer("张三").online();
		// The collector is opened before login so that the roster push for the removal cannot
		// arrive before anything is listening.
		PacketCollector pushes = zhang.collect(new PacketTypeFilter(RosterPacket.class));
		MainGroup main = loginWithFriends(zhang);
		MainFriendActivity friends = myFriends(main);
		FriendInfoActivity info = profile(friends, 0);
		click(info, R.id.friend_info_settings);
		View pw = popup().getContentView();
		assertFalse(shown(pw, R.id.top_btn_layout));	// E7: no conversation, nothing to pin
		click(pw, R.id.join_blacklist);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
		assertEquals("您将删除好友【张三】，是否继续？", shadowOf(dialog).getMessage().toString());
		// Confirming the dialog deletes the friend; afterwards the profile finishes, a remove item
		// is pushed to the friend, and the server, the local database and the list all drop the
		// friend.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitFor(info::isFinishing);
		assertEquals(RosterPacket.ItemType.remove, nextItem(pushes).getItemType());
		assertFalse(server.store().areFriends(me(main), zhang.userId));
		assertNull(IMApplication.friendDbManager.getFriendInfo(zhang.userId + ""));
		ListView list = (ListView) friends.findViewById(R.id.friend_list);
		waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void pinShieldAndClearHistory() throws Exception {
		Peer zhang = peer("张三").online();
		MainGroup main = loginWith(me -> {
			// Friendship and one message are seeded inside the login callback, and the test waits
			// until the server holds the conversation, so the app's sync finds it.
			server.store().addFriendship(me, zhang.userId);
			zhang.chat(me, "在吗");
			waitFor(() -> !server.store().conversation(me, zhang.userId).isEmpty());
		});
		long id = me(main);
		// The pin option appears only when a local history entry exists, so the test waits for
		// that entry before opening the popup.
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(zhang.userId + "", "friend") != null);
		FriendInfoActivity info = profile(myFriends(main), 0);
		click(info, R.id.friend_info_settings);
		View pw = popup().getContentView();

		assertTrue(shown(pw, R.id.top_btn_layout));
		click(pw, R.id.top_btn_layout);
		// Pinning is expected to set the history entry's orderNum to 0, and shielding to make
		// isShield return nonzero.
		assertEquals(0, IMApplication.historyDbManager.getHistoryMsg(zhang.userId + "", "friend").orderNum);
		click(pw, R.id.shield_btn_layout);
		assertTrue(IMApplication.shieldDbManager.isShield(zhang.userId + "", "friend") != 0);

		click(pw, R.id.clear_chat_history);
		waitToast("清除成功");
		// Clearing deletes only my side of the conversation on the server; the friend's copy
		// stays.
		assertTrue(server.store().conversation(id, zhang.userId).isEmpty());
		assertFalse(server.store().conversation(zhang.userId, id).isEmpty());
	}

	@Test
	public void openShopPage() throws Exception {
		Peer shop = peer("小店"), plain = peer("张三");
		shop.call("api/Member_modifyMemberInfo", "shopUrl", "http://shop.example/xd");
		MainFriendActivity friends = myFriends(loginWithFriends(shop, plain));
		FriendInfoActivity info = profile(friends, 0);	// 小店 (xiaodian) before 张三 (zhangsan)
		click(info, R.id.friend_shop_url);
		WebActivity web = follow(info, WebActivity.class);
		// The shop URL goes to the web screen as typed, with the title "主页".
		assertEquals("http://shop.example/xd", web.getIntent().getStringExtra("shopUrl"));
		assertEquals("主页", web.getIntent().getStringExtra("title"));

		FriendInfoActivity other = profile(friends, 1);
		// A friend with no shop URL gets a toast instead of a web screen.
		click(other, R.id.friend_shop_url);
		assertEquals("暂无主页链接，无法访问！", toast());
	}

	@Test
	public void friendRemovedByTheOtherUser() throws Exception {
		Peer zhang = peer("张三").online();
		MainGroup main = loginWithFriends(zhang);
		MainFriendActivity friends = myFriends(main);
		ListView list = (ListView) friends.findViewById(R.id.friend_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The friend sends a roster delete apply that names my user ID; the app must drop the
		// friend from the list and the local database, and the server must no longer pair them.
		zhang.apply(ApplyExt.ApplyMethod.roster, ApplyExt.ApplyStatus.delete, "userId", me(main) + "");
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertNull(IMApplication.friendDbManager.getFriendInfo(zhang.userId + ""));
		assertFalse(server.store().areFriends(me(main), zhang.userId));
	}
}
