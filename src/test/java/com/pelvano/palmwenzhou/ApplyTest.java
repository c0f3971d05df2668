/*
 * Drives the app through friend requests, group join applications and group invitations, with
 * scripted peers acting as the other user over XMPP and HTTP, and checks the result in the
 * server's store. Each test logs in, has peers send or answer ApplyExt packets, and opens the
 * friend screen's application lists through the helpers above the tests. It then taps agree or
 * refuse on rows and checks the packets the peers' collectors receive. Rows are found by their
 * text, not by position, because the order in which two pending entries load is not fixed. Reads
 * of the store's collections hold the store's monitor.
 */
package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.pelvano.palmwenzhou.activity.ApplyActivity;
import com.pelvano.palmwenzhou.activity.FriendInfoActivity;
import com.pelvano.palmwenzhou.activity.GroupCardActivity;
import com.pelvano.palmwenzhou.activity.GroupInfoActivity;
import com.pelvano.palmwenzhou.activity.LoginActivity;
import com.pelvano.palmwenzhou.activity.MainFriendActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.MainMineActivity;
import com.pelvano.palmwenzhou.activity.SearchActivity;
import com.pelvano.palmwenzhou.activity.TopicActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.listener.PresenceListener;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.Test;

import java.util.Arrays;

/** E4, E11-E14, M7, M9: friend requests, join applications and invitations, seen by both users. */
public class ApplyTest extends AppTestBase {

	/** E11: "我的好友" → the application lists, once the lists have loaded. */
	private static ApplyActivity applyList(MainFriendActivity friends, int section, int list) {
		click(friends, R.id.fried_layout_apply);
		ApplyActivity apply = follow(friends, ApplyActivity.class);
		// Waits until the chosen section is visible and its list has at least one row, so callers
		// do not read the adapter while the list is still empty.
		waitFor(() -> apply.findViewById(section).getVisibility() == View.VISIBLE
				&& ((ListView) apply.findViewById(list)).getAdapter().getCount() > 0);
		return apply;
	}

	/** E11 for friend requests: every pending one shows on the first opening, once the applicants' profiles are in. */
	private static ApplyActivity friendRequests(MainFriendActivity friends, Peer... applicants) {
		ApplyActivity apply = applyList(friends, R.id.friend_apply_layout, R.id.apply_friend_list);
		// The applicants' user records must be in the local user DB and settled() must hold before
		// the rows are counted. For example, with two applicants the adapter must then hold
		// exactly 2 rows, not 0 or 1 from a partial load.
		waitFor(() -> Arrays.stream(applicants).allMatch(p -> IMApplication.userDbManager.hasUser(p.userId + "")) && settled());
		assertEquals(applicants.length, ((ListView) apply.findViewById(R.id.apply_friend_list)).getAdapter().getCount());
		return apply;
	}

	/** A peer's group: created over HTTP, entered over XMPP, as the app's CreateGroupPW does. */
	private static long groupOf(Peer owner, String name) throws Exception {
		long groupId = owner.createGroup(name);
		// The owner sends a goin group packet for the group it just created. The invitation test
		// sends its invitations from groups made this way.
		owner.apply(ApplyExt.ApplyMethod.group, ApplyExt.ApplyStatus.goin, "groupId", groupId + "");
		return groupId;
	}

	/** J1 then E2: the profile of a user found by id, who is not a friend yet. */
	private static FriendInfoActivity strangerProfile(MainFriendActivity friends, Peer other) {
		click(friends, R.id.friend_layout_add);
		SearchActivity search = follow(friends, SearchActivity.class);
		type(search, R.id.search_edit, other.userId + "");
		click(search, R.id.titlebar_btn_search);
		ListView found = (ListView) search.findViewById(R.id.search_friends_list);
		// A search by an exact user id is expected to return exactly one row, which is tapped
		// next.
		waitFor(() -> found.getAdapter().getCount() == 1);
		FriendInfoActivity info = tapRow(search, found, 0, FriendInfoActivity.class);
		// The add button becoming visible marks the profile as loaded and as belonging to someone
		// who is not yet a friend.
		waitFor(() -> info.findViewById(R.id.add_friend).getVisibility() == View.VISIBLE);
		return info;
	}

	/**
	 * Counts the join applications for one group in the server store while holding the store's
	 * monitor.
	 */
	private static long pendingApplies(long groupId) {
		synchronized (server.store()) {
			return server.store().groupApplies.stream().filter(a -> a.groupId == groupId).count();
		}
	}

	/**
	 * Counts the invitations addressed to one user in the server store while holding the store's
	 * monitor.
	 */
	private static long pendingInvites(long invitee) {
		synchronized (server.store()) {
			return server.store().groupInvites.stream().filter(v -> v.invitee == invitee).count();
		}
	}

	@Test
	public void sendFriendRequestRefusedThenAgreed() throws Exception {
		Peer li = peer("李四").online();
		// Collection starts before login, so the subscribe presence the app sends later cannot be
		// missed.
		PacketCollector presences = li.collect(new PacketTypeFilter(Presence.class));
		MainGroup main = loginWithFriends();
		FriendInfoActivity info = strangerProfile(myFriends(main), li);
		assertFalse(info.findViewById(R.id.send_sms).getVisibility() == View.VISIBLE);

		click(info, R.id.add_friend);
		View pw = popup().getContentView();
		// An empty note is rejected with a toast. A non-empty note then sends a subscribe presence
		// tagged rosterApply, and the server stores that note as the request's askMark.
		type(pw, R.id.adk_mark_edit, "");
		click(pw, R.id.sure);
		assertEquals("请填写申请信息", toast());
		type(pw, R.id.adk_mark_edit, "我是王五");
		click(pw, R.id.sure);
		assertEquals("好友申请已发出，请耐心等待...", toast());
		Presence asked = next(presences);
		assertEquals(Presence.Type.subscribe, asked.getType());
		assertEquals("rosterApply", asked.getProperty("applyMethod"));
		assertEquals("我是王五", server.store().friendRequestsTo(li.userId).get(0).askMark);

		// M7: the other user refuses
		li.apply(ApplyExt.ApplyMethod.rosterApply, ApplyExt.ApplyStatus.refuse, "userId", me(main) + "", "askMark", "");
		waitToast("抱歉，用户【" + li.userId + "】拒绝了您的好友请求！");
		assertFalse(server.store().areFriends(me(main), li.userId));

		// asked again: the other user sees the request over HTTP and agrees
		click(info, R.id.add_friend);
		pw = popup().getContentView();
		type(pw, R.id.adk_mark_edit, "交个朋友");
		click(pw, R.id.sure);
		// Consumes the second subscribe presence so that nothing is left queued in the collector.
		next(presences);
		String pending = li.call("api/Contact_rosterApplayList", "pageNo", "1");
		assertTrue(pending, pending.contains("\"userId\":" + me(main)) && pending.contains("交个朋友"));
		li.apply(ApplyExt.ApplyMethod.rosterApply, ApplyExt.ApplyStatus.agree, "userId", me(main) + "", "askMark", "");
		waitToast("您已添加【李四】为好友，现在可以聊天了！");
		assertTrue(li.call("api/Contact_friendList", "pageNo", "1").contains("\"userId\":" + me(main)));
		// Once the request is answered, the peer's pending list answers with code -1.
		assertTrue(li.call("api/Contact_rosterApplayList", "pageNo", "1").contains("\"code\":-1"));
		// the profile still shows "add"; the app now knows the friend
		click(info, R.id.add_friend);
		assertEquals("您已添加其为好友！", toast());
	}

	@Test
	public void acceptFriendRequest() throws Exception {
		Peer li = peer("李四").online(), zhao = peer("赵六").online();
		PacketCollector pushes = li.collect(new PacketTypeFilter(RosterPacket.class));
		MainGroup main = loginWithFriends();
		MainFriendActivity friends = myFriends(main);
		// Two requests arrive, so the list must show two rows; only the second peer's request is
		// accepted below.
		zhao.apply(ApplyExt.ApplyMethod.rosterApply, ApplyExt.ApplyStatus.apply, "userId", me(main) + "", "askMark", "在吗");
		li.apply(ApplyExt.ApplyMethod.rosterApply, ApplyExt.ApplyStatus.apply, "userId", me(main) + "", "askMark", "你好");
		// M7: the request arrives; an ordinary presence (no applyMethod) is passed over
		Presence online = new Presence(Presence.Type.available);
		online.setFrom(li.userId + "@127.0.0.1/Smark-Android");
		// An available presence with no applyMethod goes straight to the listener. It must not add
		// to the request count checked below.
		new PresenceListener().processPacket(online);
		waitToast("微商号【" + li.userId + "】的用户向您发送好友申请！");
		// The count kept in preferences under the stored userJid followed by "subscribe" must read
		// 1.
		assertEquals(1, PreferenceUtil.readIntValue(main, PreferenceUtil.readStringValue(main, "userJid") + "subscribe"));
		assertTrue(mineTabAgain(main).findViewById(R.id.mine_collect_ico).isSelected());	// K1 badge

		ApplyActivity apply = friendRequests(friends, li, zhao);
		ListView list = (ListView) apply.findViewById(R.id.apply_friend_list);
		// Row order is not fixed, so the accepted peer's row is found by its name; the other row
		// is then 1 - liRow.
		int liRow = text(row(list, 0), R.id.apply_user_name).equals("李四") ? 0 : 1;
		View row = row(list, liRow);
		assertEquals("你好", text(row, R.id.applay_ask_mark));
		click(row, R.id.apply_yes);
		assertEquals("已同意", text(row(list, liRow), R.id.apply_state));

		// Agreeing pushes the requester a roster item with subscription both, and the server
		// records the friendship.
		assertEquals(RosterPacket.ItemType.both, nextItem(pushes).getItemType());
		assertTrue(server.store().areFriends(me(main), li.userId));
		// M9: the app adds the friend from the roster push
		waitToast("您已添加【李四】为好友，现在可以聊天了！");
		assertNotNull(IMApplication.friendDbManager.getFriendInfo(li.userId + ""));
		ListView mine = (ListView) friends.findViewById(R.id.friend_list);
		// The friend list fills from the roster push and ends with exactly one friend.
		waitFor(() -> mine.getAdapter().getCount() == 1);
		click(apply, R.id.lefttext_layout);	// requests seen
		// After the requests are seen, the badge on the mine tab is no longer selected.
		assertFalse(mineTabAgain(main).findViewById(R.id.mine_collect_ico).isSelected());
	}

	/** K1: the user goes to another tab and back to "me". */
	private static MainMineActivity mineTabAgain(MainGroup main) {
		// Switches to the topic tab and back, then returns the mine tab's activity so its badge
		// can be read again.
		tab(main, R.id.sect_sms, TopicActivity.class);
		return tab(main, R.id.sect_mine, MainMineActivity.class);
	}

	@Test
	public void refuseFriendRequest() throws Exception {
		Peer li = peer("李四").online();
		PacketCollector presences = li.collect(new PacketTypeFilter(Presence.class));
		String phone = newPhone();
		LoginActivity login = registerThroughApp(phone, "secret1");
		// The request is sent while the new user is registered but not yet logged in. It must
		// reach the store before login, so the list first loads it from the server.
		li.apply(ApplyExt.ApplyMethod.rosterApply, ApplyExt.ApplyStatus.apply,
				"userId", server.store().userByName(phone).id + "", "askMark", "你好");
		waitFor(() -> !server.store().friendRequestsTo(server.store().userByName(phone).id).isEmpty());
		MainGroup main = loginThroughApp(login, phone, "secret1");
		ApplyActivity apply = friendRequests(myFriends(main), li);
		ListView list = (ListView) apply.findViewById(R.id.apply_friend_list);
		click(row(list, 0), R.id.apply_no);
		assertEquals("已拒绝", text(row(list, 0), R.id.apply_state));
		Presence refused = next(presences);
		// Refusing sends the requester an unsubscribed presence and removes the request from the
		// store without creating a friendship.
		assertEquals(Presence.Type.unsubscribed, refused.getType());
		waitFor(() -> server.store().friendRequestsTo(me(main)).isEmpty());
		assertFalse(server.store().areFriends(me(main), li.userId));
	}

	@Test
	public void acceptOrRefuseJoinApplications() throws Exception {
		Peer li = peer("李四").online(), zhao = peer("赵六").online();
		PacketCollector liPushes = li.collect(new PacketTypeFilter(RosterPacket.class));
		PacketCollector zhaoPresences = zhao.collect(new PacketTypeFilter(Presence.class));
		String phone = newPhone();
		LoginActivity login = registerThroughApp(phone, "secret1");
		// The group is created straight in the server store, with the new user as its owner,
		// before login.
		long groupId = server.store().createGroup(server.store().userByName(phone).id, "温州老乡").groupId;
		MainGroup main = loginThroughApp(login, phone, "secret1");
		MainFriendActivity friends = myFriends(main);
		// Join applications carry an empty userId. The first one raises the group-apply toast, and
		// both must be in the store before the list is opened.
		li.apply(ApplyExt.ApplyMethod.groupApply, ApplyExt.ApplyStatus.apply, "groupId", groupId + "", "askMark", "想加入", "userId", "");
		waitToast("您收到一条群申请/邀请！");
		zhao.apply(ApplyExt.ApplyMethod.groupApply, ApplyExt.ApplyStatus.apply, "groupId", groupId + "", "askMark", "我也想", "userId", "");
		waitFor(() -> pendingApplies(groupId) == 2);

		ApplyActivity apply = applyList(friends, R.id.group_apply_layout, R.id.apply_group_list);
		ListView list = (ListView) apply.findViewById(R.id.apply_group_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The two rows are told apart by their notes, because their order is not fixed.
		int liRow = text(row(list, 0), R.id.applay_ask_mark).equals("想加入") ? 0 : 1;
		View row = row(list, liRow);
		assertEquals("温州老乡", text(row, R.id.apply_group_name));
		assertEquals("申请人：李四", text(row, R.id.applay_user));
		click(row, R.id.apply_yes);
		assertEquals("已同意", text(row(list, liRow), R.id.apply_state));
		// Accepting sends the applicant a roster item of type both whose first group name is the
		// group id.
		RosterPacket.Item item = nextItem(liPushes);
		assertEquals(RosterPacket.ItemType.both, item.getItemType());
		assertEquals(groupId + "", item.getGroupNames().iterator().next());
		assertTrue(server.store().isMember(groupId, li.userId));

		// The other row is refused: its applicant gets an unsubscribed presence tagged groupApply
		// and does not become a member.
		click(row(list, 1 - liRow), R.id.apply_no);
		assertEquals("已拒绝", text(row(list, 1 - liRow), R.id.apply_state));
		Presence refused = next(zhaoPresences);
		assertEquals(Presence.Type.unsubscribed, refused.getType());
		assertEquals("groupApply", refused.getProperty("applyMethod"));
		assertFalse(server.store().isMember(groupId, zhao.userId));
	}

	@Test
	public void acceptOrRefuseGroupInvitations() throws Exception {
		Peer li = peer("李四").online(), zhao = peer("赵六").online();
		long liGroup = groupOf(li, "李四的群"), zhaoGroup = groupOf(zhao, "赵六的群");
		// Collection starts only after both groups exist, so presences from setting up the groups
		// are not in this collector.
		PacketCollector zhaoPresences = zhao.collect(new PacketTypeFilter(Presence.class));
		MainGroup main = loginWithFriends(li, zhao);
		MainFriendActivity friends = myFriends(main);
		li.apply(ApplyExt.ApplyMethod.groupInvite, ApplyExt.ApplyStatus.apply, "groupId", liGroup + "", "userId", me(main) + "");
		waitToast("您收到一条群申请/邀请！");
		zhao.apply(ApplyExt.ApplyMethod.groupInvite, ApplyExt.ApplyStatus.apply, "groupId", zhaoGroup + "", "userId", me(main) + "");
		waitFor(() -> pendingInvites(me(main)) == 2);

		ApplyActivity apply = applyList(friends, R.id.group_invite_layout, R.id.invite_group_list);
		ListView list = (ListView) apply.findViewById(R.id.invite_group_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		int liRow = text(row(list, 0), R.id.apply_group_name).equals("李四的群") ? 0 : 1;
		assertEquals("邀请人：李四", text(row(list, liRow), R.id.applay_user));
		// Before accepting, tapping the row opens the group card, with the group id passed as the
		// groupInfoId extra.
		assertEquals(liGroup, tapRow(apply, list, liRow, GroupCardActivity.class).getIntent().getLongExtra("groupInfoId", 0));
		click(row(list, liRow), R.id.apply_yes);
		assertEquals("已同意", text(row(list, liRow), R.id.apply_state));
		// Membership must reach both the server store and the local group DB before a tap on the
		// row opens the group's info screen instead of its card.
		waitFor(() -> server.store().isMember(liGroup, me(main)));
		waitFor(() -> IMApplication.groupDbManager.getGroupInfo(liGroup + "") != null);
		tapRow(apply, list, liRow, GroupInfoActivity.class);	// joined now: its info

		click(row(list, 1 - liRow), R.id.apply_no);
		assertEquals("已拒绝", text(row(list, 1 - liRow), R.id.apply_state));
		Presence refused = next(zhaoPresences);
		assertEquals(Presence.Type.unsubscribed, refused.getType());
		assertEquals("groupInvite", refused.getProperty("applyMethod"));
		assertFalse(server.store().isMember(zhaoGroup, me(main)));
	}
}
