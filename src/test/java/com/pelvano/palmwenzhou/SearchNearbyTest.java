package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pelvano.palmwenzhou.activity.FriendInfoActivity;
import com.pelvano.palmwenzhou.activity.GroupCardActivity;
import com.pelvano.palmwenzhou.activity.GroupInfoActivity;
import com.pelvano.palmwenzhou.activity.MainFriendActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.SearchActivity;
import com.pelvano.palmwenzhou.activity.SearchAllActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.GroupInfo;
import com.pelvano.palmwenzhou.model.NearbyInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J1, J2, I1-I3: find a user or group by id, search my friends, location and nearby. */
public class SearchNearbyTest extends AppTestBase {

	@After
	public void defaultLocation() {
		// Runs after every test, so a location set by one test never carries into the next one's
		// login.
		System.clearProperty("standin.location");
	}

	/** "我的好友" → "添加" (SearchActivity). */
	private static SearchActivity search(MainFriendActivity friends) {
		// The add button starts SearchActivity from the friends tab; follow picks up the activity
		// that tab started.
		click(friends, R.id.friend_layout_add);
		return follow(friends, SearchActivity.class);
	}

	@Test
	public void findUserAndGroupById() throws Exception {
		// Neither peer is a friend and the user is not in zhao's group, so both can be found by
		// id.
		Peer li = peer("李四"), zhao = peer("赵六");
		long groupId = zhao.createGroup("赵六的群");
		SearchActivity search = search(myFriends(loginWithFriends()));
		ListView users = (ListView) search.findViewById(R.id.search_friends_list);
		ListView groups = (ListView) search.findViewById(R.id.search_groups_list);

		type(search, R.id.search_edit, li.userId + "");
		click(search, R.id.titlebar_btn_search);
		// A user id shows only the user layout with exactly one row; the wait needs both before
		// reading the row.
		waitFor(() -> shown(search.getWindow().getDecorView(), R.id.friend_layout) && users.getAdapter().getCount() == 1);
		assertEquals("李四", text(row(users, 0), R.id.friend_name));
		waitFor(() -> !shown(search.getWindow().getDecorView(), R.id.group_layout));
		FriendInfoActivity info = tapRow(search, users, 0, FriendInfoActivity.class);
		// The add button appears because the found user is not yet a friend.
		waitFor(() -> info.findViewById(R.id.add_friend).getVisibility() == View.VISIBLE);
		assertEquals(li.userId + "", text(info.getWindow().getDecorView(), R.id.friend_user_id));

		type(search, R.id.search_edit, groupId + "");
		click(search, R.id.titlebar_btn_search);
		// A group id flips the layouts: the group list shows one row and the user layout is
		// hidden.
		waitFor(() -> shown(search.getWindow().getDecorView(), R.id.group_layout) && groups.getAdapter().getCount() == 1);
		waitFor(() -> !shown(search.getWindow().getDecorView(), R.id.friend_layout));
		GroupCardActivity card = tapRow(search, groups, 0, GroupCardActivity.class);
		assertEquals(groupId, card.getIntent().getLongExtra("groupInfoId", 0));
		waitFor(() -> "赵六的群".equals(text(card.getWindow().getDecorView(), R.id.group_name)));
	}

	@Test
	public void searchChecksItsInput() throws Exception {
		Peer li = peer("李四");
		// A one-element array, because the login lambda cannot assign a local variable.
		long[] groupId = new long[1];
		MainGroup main = loginWith(me -> {
			server.store().addFriendship(me, li.userId);
			groupId[0] = server.store().createGroup(me, "我的群").groupId;
		});
		long id = me(main);
		// The "already joined" check needs the group to be in the local group table, so wait for
		// the login sync first.
		waitFor(() -> IMApplication.groupDbManager.getGroupInfos().size() == 1);
		SearchActivity search = search(myFriends(main));
		// Each pair is an input and its expected toast. The input doubles as the assertion
		// message, so a failure names the case.
		String[][] checks = {
				{ "", "请输入搜索内容" },
				{ li.userId + "", "该好友已存在" },
				{ groupId[0] + "", "您已加入该群" },
				{ id + "", "不能添加自己为好友" },
				{ "13912345678a", "请输入正确的用户ID" } };
		for (String[] check : checks) {
			type(search, R.id.search_edit, check[0]);
			click(search, R.id.titlebar_btn_search);
			assertEquals(check[0], check[1], toast());
		}
		// An id that matches no user or group shows no toast here; both result layouts end up
		// hidden.
		type(search, R.id.search_edit, "9999999");
		click(search, R.id.titlebar_btn_search);
		waitFor(() -> search.findViewById(R.id.friend_layout).getVisibility() == View.GONE
				&& search.findViewById(R.id.group_layout).getVisibility() == View.GONE);
	}

	@Test
	public void searchMyFriends() throws Exception {
		// Only "张三" contains "张", so one row out of two friends is expected.
		MainFriendActivity friends = myFriends(loginWithFriends(peer("张三"), peer("Bob")));
		click(friends, R.id.title_search);
		SearchAllActivity search = follow(friends, SearchAllActivity.class);
		click(search, R.id.search_all_search_btn);
		assertEquals("请输入搜索内容", toast());

		type(search, R.id.search_edit, "张");
		click(search, R.id.search_all_search_btn);
		ListView list = (ListView) search.findViewById(R.id.friend_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("张三", text(row(list, 0), R.id.friend_name));
		assertTrue(shown(search.getWindow().getDecorView(), R.id.friend_layout));

		// With no match, the empty view is shown and echoes the query in non_data_tv.
		type(search, R.id.search_edit, "王");
		click(search, R.id.search_all_search_btn);
		assertTrue(shown(search.getWindow().getDecorView(), R.id.non_data_layout));
		assertFalse(shown(search.getWindow().getDecorView(), R.id.friend_layout));
		assertEquals("王", text(search.getWindow().getDecorView(), R.id.non_data_tv));
	}

	@Test
	public void reportLocationAtLogin() {
		// The value is latitude, longitude and a place name. Login is expected to send the
		// coordinates to the server and save both in preferences.
		System.setProperty("standin.location", "30.2741,120.1551,杭州");
		MainGroup main = loginWithFriends();
		// Waits on the longitude reaching the server, since the report is asynchronous; the
		// latitude and preferences are then checked directly.
		waitFor(() -> "120.1551".equals(server.store().user(me(main)).longitude));
		assertEquals("30.2741", server.store().user(me(main)).latitude);
		assertEquals("120.1551", PreferenceUtil.readStringValue(main, "longitude"));
		assertEquals("30.2741", PreferenceUtil.readStringValue(main, "latitude"));
	}

	@Test
	public void nearbyPeopleByDistance() throws Exception {
		// The near peer is 0.0002 off in each coordinate and the far one about 0.09 and 0.07 off.
		// The nearer peer must therefore come first.
		System.setProperty("standin.location", "-33.8688,151.2093,悉尼");
		Peer far = peer("远的"), near = peer("近的");
		// The peers upload their coordinates straight through the API, without the app.
		far.call("api/Nearby_upCoordinate", "longitude", "151.30", "latitude", "-33.80");
		near.call("api/Nearby_upCoordinate", "longitude", "151.2095", "latitude", "-33.8690");
		MainFriendActivity friends = myFriends(loginWithFriends());
		SearchActivity search = search(friends);
		ListView list = (ListView) search.findViewById(R.id.search_nearby_list);
		// At least two rows, since other users with coordinates may also be listed.
		waitFor(() -> list.getAdapter().getCount() >= 2);
		assertEquals(near.userId, ((NearbyInfo) list.getAdapter().getItem(0)).userId);
		assertEquals(far.userId, ((NearbyInfo) list.getAdapter().getItem(1)).userId);
		assertEquals("近的", text(row(list, 0), R.id.friend_name));
		FriendInfoActivity info = tapRow(search, list, 0, FriendInfoActivity.class);
		assertEquals(near.userId + "", info.getIntent().getStringExtra("friendId"));

		// scrolling to the bottom and letting go loads the next pages until there are no more
		View scroll = search.findViewById(R.id.sv);
		// At most five rounds, stopping once the final toast has shown. Each round records the row
		// and toast counts, scrolls to a large offset and releases the touch. It then waits for
		// either a new page or a new toast.
		for (int i = 0; i < 5 && !ShadowToast.showedToast("已为您搜到所有附近的好友！"); i++) {
			int rows = list.getAdapter().getCount(), toasts = ShadowToast.shownToastCount();
			scroll.scrollTo(0, Integer.MAX_VALUE / 2);
			scroll.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_UP, 0, 0, 0));
			waitFor(() -> ShadowToast.shownToastCount() > toasts || list.getAdapter().getCount() > rows);
		}
		// Fails unless the loop ended because every nearby user was loaded.
		waitToast("已为您搜到所有附近的好友！");
	}

	@Test
	public void nearbyGroupsTab() throws Exception {
		Peer zhao = peer("赵六");
		long groupId = zhao.createGroup("附近的群");
		long[] mine = new long[1];
		// The user owns "我的群" and is not in zhao's "附近的群".
		SearchActivity search = search(myFriends(loginWith(me -> mine[0] = server.store().createGroup(me, "我的群").groupId)));
		waitFor(() -> IMApplication.groupDbManager.getGroupInfos().size() == 1);
		click(search, R.id.btn_group);
		ListView list = (ListView) search.findViewById(R.id.search_nearby_list);
		// Waits until the last row's id reaches the user's own group. That group was created after
		// zhao's, so both groups should then be listed.
		waitFor(() -> list.getAdapter().getCount() > 0
				&& ((GroupInfo) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).groupId >= mine[0]);
		// Stays -1 if a group is missing, which makes the tap below fail.
		int at = -1, own = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			long id = ((GroupInfo) list.getAdapter().getItem(i)).groupId;
			if (id == groupId) at = i;
			if (id == mine[0]) own = i;
		}
		// A group the user is not in opens its card with the id as the long extra "groupInfoId".
		GroupCardActivity card = tapRow(search, list, at, GroupCardActivity.class);
		assertEquals(groupId, card.getIntent().getLongExtra("groupInfoId", 0));
		waitFor(() -> "附近的群".equals(text(card.getWindow().getDecorView(), R.id.group_name)));
		// my own group, right after login (its members not loaded yet): its info screen
		assertEquals(mine[0], tapRow(search, list, own, GroupInfoActivity.class).getIntent().getLongExtra("groupInfoId", 0));
	}
}
