/*
 * Tests the report flow: the report screen is opened from a friend's settings popup or from a
 * group's info screen, a reason is chosen from the five loaded, and the report is sent. Each test
 * then checks the newest complaint saved in the server store. A third test ends the session, so
 * that both sending and loading the reasons fail and the screen stays open.
 */
package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelvano.palmwenzhou.activity.FriendInfoActivity;
import com.pelvano.palmwenzhou.activity.GroupInfoActivity;
import com.pelvano.palmwenzhou.activity.InformActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** L1, L2: the report screen, its reasons, and sending a report. */
public class ComplaintTest extends AppTestBase {

	/** L1 + L2 from a friend's settings popup: confirm, pick a reason, write a note, send. */
	@Test
	public void reportFriendFromItsSettings() throws Exception {
		Peer friend = peer();
		MainGroup main = loginWithFriends(friend);
		long me = me(main);
		FriendInfoActivity info = open(FriendInfoActivity.class,
				new Intent().putExtra("friendId", friend.userId + "")).get();
		// The settings button appears only after the friend's profile has loaded.
		waitFor(() -> info.findViewById(R.id.friend_info_settings).getVisibility() == View.VISIBLE);
		click(info, R.id.friend_info_settings);
		clickInPopup(R.id.report_friend);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		String name = text(info, R.id.friend_name);
		// The confirmation names the friend as shown on the profile, and its positive button opens
		// the report screen.
		assertEquals("您正在举报好友【" + name + "】，真的要这么做吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		InformActivity inform = follow(info, InformActivity.class);
		assertEquals("举报", text(inform, R.id.title_name));
		ListView reasons = (ListView) inform.findViewById(R.id.lv_inform_reasons);
		waitFor(() -> reasons.getCount() == 5);
		// Choosing list position 1 saves complainTypeId 2. A report about a friend is saved with
		// type 0, the target being the friend's id.
		shadowOf(reasons).performItemClick(1);
		type(inform, R.id.et_disc, "发广告");
		click(inform, R.id.btn_inform);
		waitFor(inform::isFinishing);
		assertEquals("举报成功", toast());
		Store.Complaint c = lastComplaint();
		assertEquals(me, c.userId);
		assertEquals(2, c.complainTypeId);
		assertEquals(friend.userId, c.targetId);
		assertEquals(0, c.type);
		assertEquals("发广告", c.text);
	}

	/** L1 from a group's info screen: the report is about the group (type 1); the first reason starts selected. */
	@Test
	public void reportGroupFromItsInfo() {
		Store.Group[] group = new Store.Group[1];
		// The group is created in the store during login for the new user; the one-element array
		// carries it out of the lambda.
		MainGroup main = loginWith(me -> group[0] = server.store().createGroup(me, "吃货群"));
		waitFor(() -> IMApplication.groupDbManager.getGroupInfo(group[0].groupId + "") != null);
		GroupInfoActivity groupInfo = open(GroupInfoActivity.class,
				new Intent(main, GroupInfoActivity.class).putExtra("groupInfoId", group[0].groupId)).get();
		click(groupInfo, R.id.inform);
		InformActivity inform = follow(groupInfo, InformActivity.class);
		ListView reasons = (ListView) inform.findViewById(R.id.lv_inform_reasons);
		waitFor(() -> reasons.getCount() == 5);
		// Sending with no reason tapped saves complainTypeId 1, the reason selected from the
		// start.
		click(inform, R.id.btn_inform);
		waitFor(inform::isFinishing);
		Store.Complaint c = lastComplaint();
		assertEquals(1, c.complainTypeId);
		assertEquals(group[0].groupId, c.targetId);
		assertEquals(1, c.type);
	}

	/** L2 failure: the server's message is shown, the screen stays and its button is enabled again. */
	@Test
	public void failedReportIsShownAndScreenStays() {
		MainGroup main = newUserThroughApp();
		InformActivity inform = open(InformActivity.class,
				new Intent(main, InformActivity.class).putExtra("otherId", 5L).putExtra("type", 0)).get();
		ListView reasons = (ListView) inform.findViewById(R.id.lv_inform_reasons);
		waitFor(() -> reasons.getCount() == 5);
		int before = server.store().complaints.size();
		// Ending the session on the server makes the next request fail with the session-expired
		// message, and no complaint is added.
		server.store().endSession(PreferenceUtil.readStringValue(main, "sessionId"));
		click(inform, R.id.btn_inform);
		waitFor(() -> "登录已失效，请重新登录".equals(toast()));
		assertFalse(inform.isFinishing());
		assertTrue(inform.findViewById(R.id.btn_inform).isEnabled());
		assertEquals(before, server.store().complaints.size());
		// the reasons fail to load too: a tap sends nothing
		ShadowToast.reset();
		// A second screen with the same intent fails to load its reasons, so a tap on send does
		// nothing and the screen stays open.
		InformActivity empty = open(InformActivity.class, inform.getIntent()).get();
		waitFor(() -> "登录已失效，请重新登录".equals(toast()));
		click(empty, R.id.btn_inform);
		assertFalse(empty.isFinishing());
	}

	/**
	 * Returns the newest complaint in the store while holding the store's monitor.
	 */
	private static Store.Complaint lastComplaint() {
		synchronized (server.store()) {
			return server.store().complaints.get(server.store().complaints.size() - 1);
		}
	}
}
