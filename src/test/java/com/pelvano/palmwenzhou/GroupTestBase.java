package com.pelvano.palmwenzhou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvano.palmwenzhou.activity.GroupActivity;
import com.pelvano.palmwenzhou.activity.GroupAddMemActivity;
import com.pelvano.palmwenzhou.activity.GroupCardActivity;
import com.pelvano.palmwenzhou.activity.GroupInfoActivity;
import com.pelvano.palmwenzhou.activity.MainFriendActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.MainMineActivity;
import com.pelvano.palmwenzhou.activity.PrivateChatActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.GroupMember;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.views.ApplyPW;

import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.IQ;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

/** Helpers shared by the group tests (D1-D18, M5, M8, M11). */
public abstract class GroupTestBase extends AppTestBase {

	/** The logged-in user's id. */
	static long me(Activity a) {
		return PreferenceUtil.readLongValue(a, "userId");
	}

	/** The other user, online over XMPP. */
	static Peer peer() throws Exception {
		return new Peer(server, newPhone(), "secret1").online();
	}

	/** A group the peer creates (as the app's CreateGroupPW does over HTTP); returns its id. */
	static long peerGroup(Peer p, String name) throws Exception {
		String reply = p.call("api/Group_createGroup", "groupName", name);
		return Long.parseLong(reply.replaceAll("(?s).*\"groupId\":(\\d+).*", "$1"));
	}

	/** The peer sends an ApplyExt IQ the way XmppConnection builds them. */
	static void peerApply(Peer p, ApplyExt.ApplyMethod method, ApplyExt.ApplyStatus status, String... params) {
		ApplyExt a = new ApplyExt();
		a.setApplyMethod(method);
		a.setApplyStatus(status);
		for (int i = 0; i < params.length; i += 2) {
			a.putParam(params[i], params[i + 1]);
		}
		a.setType(IQ.Type.SET);
		a.setTo("127.0.0.1");
		p.send(a);
	}

	/** D2: MainGroup → "我" tab → friends → "群" → GroupActivity. */
	static GroupActivity openGroups(MainGroup main) {
		waitFor(() -> main.getLocalActivityManager().getCurrentId() != null);	// tabs are built after the friend list
		click(main, R.id.sect_mine);
		MainMineActivity mine = (MainMineActivity) main.getLocalActivityManager()
				.getActivity(String.valueOf(R.id.sect_mine));
		click(mine, R.id.mine_layout_collect);
		MainFriendActivity friends = follow(mine, MainFriendActivity.class);
		click(friends, R.id.group_layout);
		return follow(friends, GroupActivity.class);
	}

	/** Clicks (or long-clicks) row i of a list the way the user taps it. */
	static void tapRow(AdapterView<?> list, int i, boolean longPress) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		View row = list.getAdapter().getView(i, null, list);
		if (longPress) {
			list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
		} else {
			list.performItemClick(row, i, i);
		}
		toast();
	}

	/** The popup shown last, and a view in it. */
	static View popup(int id) {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pw.getContentView().findViewById(id);
	}

	static boolean popupShowing() {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pw != null && pw.isShowing();
	}

	static void popupType(int id, String text) {
		((TextView) popup(id)).setText(text);
	}

	static void popupClick(int id) {
		popup(id).performClick();
		toast();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** D4: creates a group through GroupActivity's "建群" popup; returns it once the server has it. */
	static Store.Group createGroup(GroupActivity groups, String name) {
		long me = me(groups);
		click(groups, R.id.title_save);
		popupType(R.id.group_name, name);
		popupClick(R.id.sure);
		ListView list = groups.findViewById(R.id.group_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		synchronized (server.store()) {
			for (Store.Group g : server.store().groups.values()) {
				if (g.createUserId == me && g.groupName.equals(name)) return g;
			}
		}
		throw new AssertionError("group not created");
	}

	/** D17 → D18 → M11: the app user asks to join the peer's group, the peer agrees, the app gets the group. */
	static void joinThroughApp(Peer owner, long groupId) {
		long me = askToJoin(groupId);
		peerApply(owner, ApplyExt.ApplyMethod.groupApply, ApplyExt.ApplyStatus.agree,
				"groupId", groupId + "", "askMark", "", "userId", me + "");
		waitFor(() -> IMApplication.groupDbManager.getGroupInfo(groupId + "") != null);
	}

	/** D17 → D18: the app user asks to join from the group's card; returns the app user's id. */
	static long askToJoin(long groupId) {
		Intent card = new Intent(RuntimeEnvironment.getApplication(), GroupCardActivity.class);
		card.putExtra("groupInfoId", groupId);
		GroupCardActivity c = open(GroupCardActivity.class, card).get();
		click(c, R.id.add_group);
		popupType(R.id.adk_mark_edit, "我想加入");
		popupClick(R.id.sure);
		long me = me(c);
		waitFor(() -> {
			synchronized (server.store()) {
				return server.store().groupApplies.stream().anyMatch(a -> a.groupId == groupId && a.applyUserId == me);
			}
		});
		return me;
	}

	/** D3 then D6: row i of my groups → its chat → head_info → GroupInfoActivity. */
	static GroupInfoActivity openInfo(GroupActivity groups, int i) {
		tapRow(groups.findViewById(R.id.group_list), i, false);
		PrivateChatActivity chat = follow(groups, PrivateChatActivity.class);
		click(chat, R.id.head_info);
		GroupInfoActivity info = follow(chat, GroupInfoActivity.class);
		waitFor(() -> text(info, R.id.group_nick).length() > 0);
		return info;
	}

	/** Friends through the real flow: the app user asks (ApplyPW, as FriendInfo opens it), the peer agrees by ApplyExt. */
	static void befriend(Activity a, Peer p) {
		new ApplyPW(a, a.getWindow().getDecorView(), p.userId + "", "friend");
		popupType(R.id.adk_mark_edit, "你好");
		popupClick(R.id.sure);
		waitFor(() -> !server.store().friendRequestsTo(p.userId).isEmpty());
		peerApply(p, ApplyExt.ApplyMethod.rosterApply, ApplyExt.ApplyStatus.agree, "userId", me(a) + "", "askMark", "");
		waitFor(() -> IMApplication.friendDbManager.getFriendInfo(p.userId + "") != null);
	}

	/** Position of the grid cell whose image (members: their avatar; "0" invite, "1" remove) or user id matches. */
	static int cell(GridView grid, String image, long userId) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			GroupMember m = (GroupMember) grid.getAdapter().getItem(i);
			if (image != null ? image.equals(m.image) : m.userId == userId) return i;
		}
		throw new AssertionError("no cell " + image + "/" + userId);
	}

	/** The pending invitation of invitee to the group, or null. */
	static Store.GroupInvite invite(long groupId, long invitee) {
		synchronized (server.store()) {
			for (Store.GroupInvite v : server.store().groupInvites) {
				if (v.groupId == groupId && v.invitee == invitee) return v;
			}
		}
		return null;
	}

	/** D14: the owner invites the friend from the member grid's invite cell. */
	static GroupAddMemActivity inviteFromGrid(GroupInfoActivity info) {
		GridView grid = info.findViewById(R.id.group_member_grid);
		tapRow(grid, cell(grid, "0", 0), false);
		return follow(info, GroupAddMemActivity.class);
	}

	/** D14 then the peer agrees by ApplyExt: the peer is a member of the owner's group. */
	static void peerJoinsByInvite(GroupInfoActivity info, Peer p, long groupId) {
		GroupAddMemActivity add = inviteFromGrid(info);
		tapRow(add.findViewById(R.id.friend_select_list), 0, false);
		click(add, R.id.title_save);
		waitFor(() -> invite(groupId, p.userId) != null);
		peerApply(p, ApplyExt.ApplyMethod.groupInvite, ApplyExt.ApplyStatus.agree, "groupId", groupId + "", "userId", me(info) + "");
		waitFor(() -> server.store().isMember(groupId, p.userId));
	}
}
