package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pelvano.palmwenzhou.activity.GroupActivity;
import com.pelvano.palmwenzhou.activity.GroupAddMemActivity;
import com.pelvano.palmwenzhou.activity.GroupCardActivity;
import com.pelvano.palmwenzhou.activity.GroupInfoActivity;
import com.pelvano.palmwenzhou.activity.MainFriendActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.PrivateChatActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.ChatMsg;
import com.pelvano.palmwenzhou.model.GroupMember;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/**
 * D1-D18: groups through the app's screens; M5 incoming group messages and notices, M8 applications
 * and invitations, M11 joined/left, M12 offline summaries (private and group).
 */
public class GroupsTest extends AppTestBase {

	/** D2, D3, D4: a name is needed; the new group is listed and its row opens the group chat. */
	@Test
	public void createGroupAndOpenItsChat() {
		GroupActivity groups = openGroups(newUserThroughApp());
		assertEquals("群", text(groups, R.id.title_name));
		// Confirming with no name is refused, and the server gets no group from this user.
		click(groups, R.id.title_save);
		clickInPopup(R.id.sure);
		assertEquals("请输入群名称！", toast());
		assertTrue(server.store().groups.values().stream().noneMatch(g -> g.createUserId == me(groups)));

		Store.Group g = createGroup(groups, "温州老乡");
		assertEquals("创建成功！", toast());
		// The creator becomes the group's master.
		assertEquals(1, server.store().member(g.groupId, me(groups)).isMaster);
		ListView list = groups.findViewById(R.id.group_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("温州老乡", text(row(list, 0), R.id.group_name));
		tapRow(list, 0);
		PrivateChatActivity chat = follow(groups, PrivateChatActivity.class);
		assertEquals(g.groupId + "", chat.getIntent().getStringExtra("groupId"));
		// Opening the group chat creates the group's conversation row.
		assertTrue(IMApplication.historyDbManager.getHistoryMsg(g.groupId + "", "group") != null);
	}

	/** The list row's popup: the group's info with its members and a new name, then the owner dismisses the group. */
	@Test
	public void groupInfoFromTheListPopupThenDismiss() {
		GroupActivity groups = openGroups(newUserThroughApp());
		Store.Group g = createGroup(groups, "资料群");
		ListView list = groups.findViewById(R.id.group_list);
		// A long press on the row opens its popup.
		longPress(list, 0);
		waitFor(AppTestBase::popupShowing);
		clickInPopup(R.id.read_group_info);
		GroupInfoActivity info = follow(groups, GroupInfoActivity.class);
		waitFor(() -> text(info, R.id.group_nick).length() > 0);
		assertEquals("资料群", text(info, R.id.title_name));
		assertEquals(g.groupId + "", text(info, R.id.group_id));
		assertEquals(me(info) + "", text(info, R.id.group_nick));
		GridView grid = info.findViewById(R.id.group_member_grid);
		// me, the invite cell and (owner manages) the remove cell
		assertEquals(3, grid.getAdapter().getCount());
		// never opened in chat (no history row): the name still changes
		assertNull(IMApplication.historyDbManager.getHistoryMsg(g.groupId + "", "group"));
		click(info, R.id.group_name_layout);
		typeInPopup(R.id.group_content_edit, "新名");
		clickInPopup(R.id.sure);
		waitFor(() -> "新名".equals(text(info, R.id.title_name)));

		longPress(list, 0);
		waitFor(AppTestBase::popupShowing);
		clickInPopup(R.id.delete_group);
		clickInPopup(R.id.sure);
		// Dismissing removes the group on the server, from the list and from the local table.
		waitFor(() -> server.store().group(g.groupId) == null && list.getAdapter().getCount() == 0);
		assertNull(IMApplication.groupDbManager.getGroupInfo(g.groupId + ""));
	}

	/** A plain member can't change the group, then leaves it. */
	@Test
	public void plainMemberCannotChangeTheGroupThenLeaves() throws Exception {
		Peer owner = peer().online();
		long gid = owner.createGroup("别人的群");
		MainGroup main = newUserThroughApp();
		joinThroughApp(owner, gid);
		GroupInfoActivity info = openInfo(openGroups(main), 0);
		GridView grid = info.findViewById(R.id.group_member_grid);
		// Position of the invite cell ("0"); nothing after it means there is no remove cell.
		assertEquals(0, grid.getAdapter().getCount() - 1 - cell(grid, "0", 0));	// the invite cell is last: no remove cell
		// A plain member cannot long-press members to manage them.
		assertNull(grid.getOnItemLongClickListener());
		// A plain member's tap on the logo opens no picker.
		click(info, R.id.group_image_layout);
		assertFalse(popupShowing());
		click(info, R.id.group_name_layout);
		typeInPopup(R.id.group_content_edit, "我改的");
		clickInPopup(R.id.sure);
		// The server refuses the rename; the name stays unchanged on the server and on screen.
		waitFor(() -> "只有群主或管理员可以修改群资料".equals(toast()));
		assertEquals("别人的群", server.store().group(gid).groupName);
		assertEquals("别人的群", text(info, R.id.group_name));

		// Leaving closes the screen and removes the membership on the server and the group
		// locally.
		click(info, R.id.exit_group);
		waitFor(info::isFinishing);
		assertFalse(server.store().isMember(gid, me(main)));
		assertNull(IMApplication.groupDbManager.getGroupInfo(gid + ""));

		// a group joined elsewhere, not stored on the device: its screen waits for the server's copy; made manager, I rename it
		long other = owner.createGroup("新群");
		server.store().addGroupMember(other, me(main));
		// Made manager on the server only; the device learns it when the screen loads the server's
		// copy.
		server.store().member(other, me(main)).isManager = 1;
		GroupInfoActivity fresh = open(GroupInfoActivity.class, new Intent(main, GroupInfoActivity.class).putExtra("groupInfoId", other)).get();
		waitFor(() -> text(fresh, R.id.group_nick).length() > 0 && settled());
		assertEquals(4, ((GridView) fresh.findViewById(R.id.group_member_grid)).getAdapter().getCount());	// owner, me, invite, remove
		click(fresh, R.id.group_name_layout);
		typeInPopup(R.id.group_content_edit, "改名群");
		clickInPopup(R.id.sure);
		waitFor(() -> "改名群".equals(text(fresh, R.id.title_name)));
		assertEquals("改名群", IMApplication.groupDbManager.getGroupInfo(other + "").groupName);
	}

	@Test
	public void ownerChangesTheLogo() throws Exception {
		GroupActivity groups = openGroups(newUserThroughApp());
		Store.Group g = createGroup(groups, "头像群");
		GroupInfoActivity info = openInfo(groups, 0);
		gallery();	// the picked picture is gone from the gallery: no row
		click(info, R.id.group_image_layout);
		clickInPopup(R.id.item_popupwindows_Photo);
		// Hands back a picked picture's content URI as if chosen in the gallery.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals("获取图片失败", toast());
		click(info, R.id.group_image_layout);
		clickInPopup(R.id.item_popupwindows_camera);
		// The camera path uploads the picture; the wait holds until server and local row carry the
		// same image.
		takePicture(info);
		waitFor(() -> server.store().group(g.groupId).groupImage.contains("YM0000")
				&& IMApplication.groupDbManager.getGroupInfo(g.groupId + "").groupImage.equals(server.store().group(g.groupId).groupImage));
		assertEquals("头像上传成功！", toast());
	}

	/** Name, subject and description: each input checked, then changed. */
	@Test
	public void editNameSubjectAndDescription() {
		GroupActivity groups = openGroups(newUserThroughApp());
		Store.Group g = createGroup(groups, "旧名");
		GroupInfoActivity info = openInfo(groups, 0);
		// Each case is the field (1 name, 2 subject, 3 description), the input and the expected
		// toast; description has no length case.
		String[][] cases = {
				{ "1", "", "请输入群名称！" }, { "1", "一二三四五六七八九十一", "群名称不能多于10个字！" },
				{ "2", "", "请输入群主题！" }, { "2", "一二三四五六七八九十一", "群主题不能多于10个字！" },
				{ "3", "", "请输入群描述！" } };
		// Index 0 is never used, so a case's field number indexes this array directly.
		int[] layouts = { 0, R.id.group_name_layout, R.id.group_subject_layout, R.id.group_description_layout };
		for (String[] c : cases) {
			click(info, layouts[Integer.parseInt(c[0])]);
			typeInPopup(R.id.group_content_edit, c[1]);
			clickInPopup(R.id.sure);
			assertEquals(c[2], toast());
			// A refused input leaves the popup open; cancel closes it before the next case.
			assertTrue(popupShowing());
			clickInPopup(R.id.cancle);
		}
		// No refused case changed the name.
		assertEquals("旧名", server.store().group(g.groupId).groupName);

		click(info, R.id.group_name_layout);
		typeInPopup(R.id.group_content_edit, "新名");
		clickInPopup(R.id.sure);
		waitFor(() -> "新名".equals(text(info, R.id.title_name)));
		click(info, R.id.group_subject_layout);
		typeInPopup(R.id.group_content_edit, "美食");
		clickInPopup(R.id.sure);
		waitFor(() -> "美食".equals(text(info, R.id.group_subject)));
		click(info, R.id.group_description_layout);
		typeInPopup(R.id.group_content_edit, "一起吃饭");
		clickInPopup(R.id.sure);
		waitFor(() -> "一起吃饭".equals(text(info, R.id.group_description)));
		assertEquals("新名", server.store().group(g.groupId).groupName);
		assertEquals("美食", server.store().group(g.groupId).subject);
		assertEquals("一起吃饭", server.store().group(g.groupId).description);
		assertEquals("新名", IMApplication.groupDbManager.getGroupInfo(g.groupId + "").groupName);
	}

	/** My nickname in the group (checked), then D10 pin, D11 notifications, D12 shield, D13 clear history. */
	@Test
	public void nicknamePinNotifyShieldAndClearHistory() {
		GroupActivity groups = openGroups(newUserThroughApp());
		Store.Group g = createGroup(groups, "开关群");
		GroupInfoActivity info = openInfo(groups, 0);
		// The group nickname has the same checks as a friend's remark: not empty, at most 10
		// characters.
		click(info, R.id.group_nick);
		clickInPopup(R.id.sure);
		assertEquals("您还没填写备注！", toast());
		typeInPopup(R.id.friend_mark_edit, "一二三四五六七八九十一");
		clickInPopup(R.id.sure);
		assertEquals("备注不能超过10个文字！", toast());
		typeInPopup(R.id.friend_mark_edit, "小王");
		clickInPopup(R.id.sure);
		assertEquals("小王", text(info, R.id.group_nick));
		waitFor(() -> "小王".equals(server.store().member(g.groupId, me(info)).groupNick));
		waitFor(() -> "小王".equals(IMApplication.groupMemberDbManager.getGroupMember(g.groupId, me(info)).groupNick));

		String gid = g.groupId + "";
		// Pinning toggles orderNum between 0 (pinned) and 1.
		click(info, R.id.group_top_layout);
		assertEquals(0, IMApplication.historyDbManager.getHistoryMsg(gid, "group").orderNum);
		assertTrue(info.findViewById(R.id.group_top).isSelected());
		click(info, R.id.group_top_layout);
		assertEquals(1, IMApplication.historyDbManager.getHistoryMsg(gid, "group").orderNum);
		assertTrue(info.findViewById(R.id.group_notify).isSelected());
		// The notification setting is kept as a preference keyed by the group id, toggled to 1 and
		// back to 0.
		click(info, R.id.group_notify_layout);
		assertEquals(1, PreferenceUtil.readIntValue(info, gid));
		click(info, R.id.group_notify_layout);
		assertEquals(0, PreferenceUtil.readIntValue(info, gid));
		// isShield is nonzero while shielded and 0 after the second tap.
		click(info, R.id.group_shield_layout);
		assertTrue(IMApplication.shieldDbManager.isShield(gid, "group") != 0);
		click(info, R.id.group_shield_layout);
		assertEquals(0, IMApplication.shieldDbManager.isShield(gid, "group"));
		click(info, R.id.group_clean_layout);
		waitFor(() -> "清除成功".equals(toast()));
		// The server keeps the clear mark under "<me>:g:<groupId>", e.g. "5:g:12".
		assertTrue(server.store().clearMarks.containsKey(me(info) + ":g:" + g.groupId));
	}

	/** D14 invite a friend (who agrees), then the owner promotes, demotes and removes the member. */
	@Test
	public void inviteAFriendThenManageAndRemove() throws Exception {
		MainGroup main = newUserThroughApp();
		Peer friend = peer().online();
		// Only friends are offered for invitation.
		befriend(main, friend);
		GroupActivity groups = openGroups(main);
		Store.Group g = createGroup(groups, "邀请群");
		GroupInfoActivity owner = openInfo(groups, 0);
		GridView members = owner.findViewById(R.id.group_member_grid);
		// The invite cell opens the friend picker.
		tapRow(members, cell(members, "0", 0));
		GroupAddMemActivity add = follow(owner, GroupAddMemActivity.class);
		assertEquals("添加群成员", text(add, R.id.title_name));
		click(add, R.id.title_save);
		// Saving with no friend selected is refused.
		assertEquals("请选择好友", toast());
		// Collected before inviting so the invite presence is not missed.
		PacketCollector presences = friend.collect(new PacketTypeFilter(Presence.class));
		tapRow(add.findViewById(R.id.friend_select_list), 0);
		click(add, R.id.title_save);
		assertEquals("邀请成功", toast());
		// Waits up to 5000 ms for the presence.
		Presence p = (Presence) presences.nextResult(5000);
		assertEquals("groupInvite", p.getProperty("applyMethod"));
		assertEquals(g.groupId + "", p.getProperty("groupId"));
		// The server records me as the inviter.
		assertEquals(me(add), invite(g.groupId, friend.userId).inviter);
		// The friend agrees from his side; membership on the server follows.
		friend.apply(ApplyExt.ApplyMethod.groupInvite, ApplyExt.ApplyStatus.agree, "groupId", g.groupId + "", "userId", me(main) + "");
		waitFor(() -> server.store().isMember(g.groupId, friend.userId));

		// Collected before the removal; earlier pushes may come first.
		PacketCollector pushes = friend.collect(new PacketTypeFilter(RosterPacket.class));
		GroupInfoActivity info = openInfo(groups, 0);
		GridView grid = info.findViewById(R.id.group_member_grid);
		// me, friend, invite, remove; the member pages stored before a change of role, as a user sees them
		waitFor(() -> grid.getAdapter().getCount() == 4 && settled());
		// Setting an ordinary member as member is refused.
		longPress(grid, cell(grid, null, friend.userId));
		clickInPopup(R.id.group_set_member);
		assertEquals("已是成员", toast());
		clickInPopup(R.id.group_set_manager);
		waitFor(() -> server.store().member(g.groupId, friend.userId).isManager == 1);
		waitFor(() -> ((GroupMember) grid.getAdapter().getItem(cell(grid, null, friend.userId))).isManager == 1);
		longPress(grid, cell(grid, null, friend.userId));
		clickInPopup(R.id.group_set_manager);
		assertEquals("已是管理员", toast());
		clickInPopup(R.id.group_set_member);
		waitFor(() -> server.store().member(g.groupId, friend.userId).isManager == 0
				&& IMApplication.groupMemberDbManager.getGroupMember(g.groupId, friend.userId).isManager == 0);

		tapRow(grid, cell(grid, "1", 0));
		// his cell in delete mode, recycled onto my (master) cell, then out of delete mode onto his: its tag removes no one
		int mine = cell(grid, null, me(main)), his = cell(grid, null, friend.userId);
		// Two of his cells, built while delete mode is on.
		View a = row(grid, his), b = row(grid, his);
		grid.getAdapter().getView(mine, a, grid).findViewById(R.id.group_mem_tag).performClick();
		assertNotNull(IMApplication.groupMemberDbManager.getGroupMember(g.groupId, friend.userId));
		tapRow(grid, cell(grid, "1", 0));
		grid.getAdapter().getView(his, b, grid).findViewById(R.id.group_mem_tag).performClick();
		assertNotNull(IMApplication.groupMemberDbManager.getGroupMember(g.groupId, friend.userId));
		tapRow(grid, cell(grid, "1", 0));
		// A cell built in delete mode for his position removes him.
		row(grid, cell(grid, null, friend.userId)).findViewById(R.id.group_mem_tag).performClick();
		waitFor(() -> !server.store().isMember(g.groupId, friend.userId));
		RosterPacket push;
		do {	// skip the earlier push "both" of the friend's joining
			push = (RosterPacket) pushes.nextResult(5000);
		} while (push.getRosterItems().iterator().next().getItemType() != RosterPacket.ItemType.remove);
		// The removed roster item names the group by its id.
		assertEquals(g.groupId + "", push.getRosterItems().iterator().next().getGroupNames().iterator().next());
		waitFor(() -> IMApplication.groupMemberDbManager.getGroupMember(g.groupId, friend.userId) == null);
		// Left: me, invite and remove.
		assertEquals(3, grid.getAdapter().getCount());
	}

	/** D17, D18: the group's card, and asking to join (checked). */
	@Test
	public void groupCardAndAskToJoin() throws Exception {
		Peer owner = peer().online();
		long gid = owner.createGroup("名片群");
		// The description set here is the card's introduction.
		owner.call("api/Group_modifyGroupInfo", "groupId", gid + "", "description", "欢迎加入");
		PacketCollector presences = owner.collect(new PacketTypeFilter(Presence.class));
		MainGroup main = newUserThroughApp();
		GroupCardActivity card = open(GroupCardActivity.class, new Intent(main, GroupCardActivity.class).putExtra("groupInfoId", gid)).get();
		waitFor(() -> text(card, R.id.group_name).equals("名片群"));
		assertEquals("群ID：" + gid, text(card, R.id.group_id));
		// The card shows the first 10 characters of the creation date, i.e. the date.
		assertEquals("本群创建于" + server.store().group(gid).creationDate.substring(0, 10), text(card, R.id.group_create_date));
		assertEquals("欢迎加入", text(card, R.id.group_intro));
		click(card, R.id.add_group);
		// Asking with no message is refused.
		clickInPopup(R.id.sure);
		assertEquals("请填写申请信息", toast());
		typeInPopup(R.id.adk_mark_edit, "我是老乡");
		clickInPopup(R.id.sure);
		assertEquals("申请已提交", toast());
		Presence p = (Presence) presences.nextResult(5000);
		assertEquals("groupApply", p.getProperty("applyMethod"));
		assertEquals(gid + "", p.getProperty("groupId"));
		// The store is read under its lock, as its other readers do.
		synchronized (server.store()) {
			assertTrue(server.store().groupApplies.stream().anyMatch(a -> a.groupId == gid && a.applyUserId == me(main) && a.askMark.equals("我是老乡")));
		}
	}

	/** D1: group chat, with history from a sender not known yet. */
	@Test
	public void chatInAGroup() throws Exception {
		Peer owner = peer().online();
		long gid = owner.createGroup("聊天群");
		owner.groupChat(gid, "早上好");
		waitFor(() -> !server.store().groupConversation(owner.userId, gid).isEmpty());
		MainGroup main = newUserThroughApp();
		joinThroughApp(owner, gid);
		GroupActivity groups = openGroups(main);
		tapRow(groups.findViewById(R.id.group_list), 0);
		PrivateChatActivity chat = follow(groups, PrivateChatActivity.class);
		ListView list = chat.findViewById(R.id.chat_msg_list);
		// history (api/Group_historyMsgList) from a sender not known yet → members and their profiles loaded;
		// the screen reloads its list from the table once the member pages end, so sending waits for that
		waitFor(() -> IMApplication.groupMemberDbManager.getGroupMember(gid, owner.userId) != null
				&& IMApplication.userDbManager.hasUser(owner.userId + "") && settled());
		// Collected before sending so the group message is not missed.
		PacketCollector got = owner.collect(new PacketTypeFilter(Message.class));
		type(chat, R.id.chat_edit, "大家好");
		click(chat, R.id.chat_send);
		Message m = (Message) got.nextResult(5000);
		// The group id and the text travel as body fields of the message.
		assertEquals(gid + "", m.getBody("groupId"));
		assertEquals("大家好", m.getBody("stanza"));
		waitFor(() -> shows(list, "大家好"));
		// The server's conversation for the owner now starts with my message.
		assertEquals("大家好", server.store().groupConversation(owner.userId, gid).get(0).stanza);
		// Sending with nothing typed is refused.
		click(chat, R.id.chat_send);
		assertEquals("请输入聊天内容！", toast());
		// opened again, the history shows the earlier sender's message too (its profile is now known)
		tapRow(groups.findViewById(R.id.group_list), 0);
		ListView again = follow(groups, PrivateChatActivity.class).findViewById(R.id.chat_msg_list);
		waitFor(() -> again.getAdapter() != null && shows(again, "早上好") && shows(again, "大家好") && settled());
		// a message deleted on the device stays deleted when the chat opens once more
		int mine = 0;
		while (!"大家好".equals(((ChatMsg) again.getAdapter().getItem(mine)).stanza)) mine++;
		longPress(again, mine);
		clickInPopup(R.id.btn_delete);
		tapRow(groups.findViewById(R.id.group_list), 0);
		ListView third = follow(groups, PrivateChatActivity.class).findViewById(R.id.chat_msg_list);
		waitFor(() -> third.getAdapter() != null && settled());
		assertTrue(shows(third, "早上好"));
		assertFalse(shows(third, "大家好"));
	}

	/** M5: a live group message from a member not known yet, and the server's system notice. */
	@Test
	public void receiveAGroupMessageAndASystemNotice() throws Exception {
		Peer owner = peer().online();
		long gid = owner.createGroup("消息群");
		MainGroup main = newUserThroughApp();
		joinThroughApp(owner, gid);
		// createGM → Contact_otherInfo
		owner.groupChat(gid, "开会了");
		waitFor(() -> {
			HistoryMsg h = IMApplication.historyDbManager.getHistoryMsg(gid + "", "group");
			return h != null && "开会了".equals(h.stanza);
		});
		// In memory, messages are kept per conversation under "group" + id, e.g. "group12".
		ChatMsg got = IMApplication.AllMessageMapData.get("group" + gid).chatMsgs.get(0);
		assertEquals(owner.userId, got.fromId);
		assertEquals("开会了", got.stanza);
		// One message received, none read.
		assertEquals(1, IMApplication.historyDbManager.getHistoryMsg(gid + "", "group").noReadNum);
		// a third user joins: the server's system notice (msgType 100)
		Peer third = peer().online();
		// An application to join sends no user id; the owner's agreement names the applicant.
		third.apply(ApplyExt.ApplyMethod.groupApply, ApplyExt.ApplyStatus.apply, "groupId", gid + "", "askMark", "hi", "userId", "");
		waitFor(() -> {
			synchronized (server.store()) {
				return server.store().groupApplies.stream().anyMatch(a -> a.applyUserId == third.userId);
			}
		});
		owner.apply(ApplyExt.ApplyMethod.groupApply, ApplyExt.ApplyStatus.agree, "groupId", gid + "", "askMark", "", "userId", third.userId + "");
		// The notice reads "<user id> 加入了群" and becomes the row's preview.
		waitFor(() -> (third.userId + " 加入了群").equals(IMApplication.historyDbManager.getHistoryMsg(gid + "", "group").stanza));
		assertEquals("100", IMApplication.historyDbManager.getHistoryMsg(gid + "", "group").msgType);
		assertTrue(IMApplication.userDbManager.hasUser("10000"));	// sender 10000 "系统"
		owner.groupChat(gid, "散会了");	// his profile still unsaved: createGM again
		waitFor(() -> "散会了".equals(IMApplication.historyDbManager.getHistoryMsg(gid + "", "group").stanza));
		openInfo(openGroups(main), 0);	// member pages saved before his profile arrives
		waitFor(() -> IMApplication.userDbManager.hasUser(owner.userId + "") && settled());
		// However often his profile and the member pages arrive, the owner is stored once in the
		// member table.
		assertEquals(1, IMApplication.groupMemberDbManager.getGroupMemList(gid).stream().filter(m -> m.userId == owner.userId).count());
		// a message from a group not stored here yet (as if just joined) is kept, the row named by the group's id
		long other = owner.createGroup("新群");
		server.store().addGroupMember(other, me(main));
		owner.groupChat(other, "欢迎");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(other + "", "group") != null);
		// With no group stored, the row is named by the group's id.
		assertEquals(other + "", IMApplication.historyDbManager.getHistoryMsg(other + "", "group").name);
	}

	/** M8: an application to my group, an invitation to theirs, my application refused. */
	@Test
	public void groupApplicationInvitationAndRefusal() throws Exception {
		MainGroup main = newUserThroughApp();
		Store.Group mine = createGroup(openGroups(main), "我的群");
		Peer other = peer().online();
		long theirs = other.createGroup("他的群");
		other.apply(ApplyExt.ApplyMethod.groupApply, ApplyExt.ApplyStatus.apply, "groupId", mine.groupId + "", "askMark", "让我进", "userId", "");
		waitFor(() -> "您收到一条群申请/邀请！".equals(toast()));
		// One pending request is counted in the user's subscribe preference.
		assertEquals(1, PreferenceUtil.readIntValue(main, me(main) + "@127.0.0.1subscribe"));
		// Cleared so the wait sees a new toast, not the earlier one.
		ShadowToast.reset();
		other.apply(ApplyExt.ApplyMethod.groupInvite, ApplyExt.ApplyStatus.apply, "groupId", theirs + "", "userId", me(main) + "");
		waitFor(() -> "您收到一条群申请/邀请！".equals(toast()));
		// Asks to join his group, so his refusal has an application to answer.
		askToJoin(theirs);
		ShadowToast.reset();
		other.apply(ApplyExt.ApplyMethod.groupApply, ApplyExt.ApplyStatus.refuse, "groupId", theirs + "", "askMark", "", "userId", me(main) + "");
		waitFor(() -> ("抱歉，【群ID：" + theirs + "】拒绝了您的好友请求！").equals(toast()));
	}

	/** M11: joined (roster push both → Group_groupInfo → saved), then removed (push remove → local purge). */
	@Test
	public void joinedThenRemovedFromAGroup() throws Exception {
		Peer owner = peer().online();
		long gid = owner.createGroup("进出群");
		MainGroup main = newUserThroughApp();
		joinThroughApp(owner, gid);
		// Joining through the app already stored the group locally.
		assertEquals("进出群", IMApplication.groupDbManager.getGroupInfo(gid + "").groupName);
		GroupActivity groups = openGroups(main);
		ListView list = groups.findViewById(R.id.group_list);
		assertEquals(1, list.getAdapter().getCount());
		tapRow(list, 0);
		PrivateChatActivity chat = follow(groups, PrivateChatActivity.class);
		// the chat closes, the list reloads
		owner.apply(ApplyExt.ApplyMethod.group, ApplyExt.ApplyStatus.kicking, "groupId", gid + "", "userId", me(main) + "");
		waitFor(() -> chat.isFinishing() && list.getAdapter().getCount() == 0);
		assertNull(IMApplication.groupDbManager.getGroupInfo(gid + ""));
		assertNull(IMApplication.historyDbManager.getHistoryMsg(gid + "", "group"));
		// The server also clears my history of the group.
		waitFor(() -> server.store().clearMarks.containsKey(me(main) + ":g:" + gid));
	}

	/**
	 * M12: private and group messages that came while offline become conversation summaries at the
	 * next start, a location shown as "【位置】"; a shielded group is skipped, not the groups after it.
	 * M4/M5: live messages then count on from the summaries' unread counts.
	 */
	@Test
	public void offlineMessagesAreSummedUpAtStart() throws Exception {
		Peer owner = peer().online();
		long gid = owner.createGroup("离线群");
		long shielded = owner.createGroup("屏蔽群");
		MainGroup main = newUserThroughApp();
		long me = me(main);
		joinThroughApp(owner, gid);
		joinThroughApp(owner, shielded);
		befriend(main, owner);
		// Shielded on the device only; the server still delivers its messages.
		IMApplication.shieldDbManager.insertRecord(shielded + "", "group");
		// With screens closed and no connection, the messages below wait on the server.
		closeScreens();	// the app is closed
		disconnect();
		String location = "{\"latitude\":28.0,\"longitude\":120.5,\"locationAddress\":\"五马街\"}";
		owner.chat(me, "你不在");
		// Type "5" carries a location in JSON; its preview reads "【位置】".
		owner.chat(me, "5", location, "", "0");
		owner.groupChat(gid, "你在吗");
		owner.groupChat(gid, "5", location);
		owner.groupChat(shielded, "屏蔽了");	// the newest: first in the summary list
		// The shielded group's message was sent last, so once it is stored the earlier ones are
		// too.
		waitFor(() -> server.store().conversation(me, owner.userId).size() == 2
				&& server.store().groupConversation(owner.userId, shielded).size() >= 1);
		assertNull(IMApplication.historyDbManager.getHistoryMsg(owner.userId + "", "friend"));
		launch(MainGroup.class);	// started again: the chat lists → PrivateChatReceiver, GroupChatReceiver
		// Two unread each, text and location, with the location as the last preview.
		waitFor(() -> unread(gid + "", "group", "【位置】") == 2 && unread(owner.userId + "", "friend", "【位置】") == 2);
		// A shielded group gets no conversation row.
		assertNull(IMApplication.historyDbManager.getHistoryMsg(shielded + "", "group"));

		owner.chat(me, "还在吗");
		owner.groupChat(gid, "还在吗");	// sender not in the member table yet: createGM
		// Live messages add to the offline counts: 3, then 4.
		waitFor(() -> unread(owner.userId + "", "friend", "还在吗") == 3 && unread(gid + "", "group", "还在吗") == 3);
		owner.chat(me, "5", location, "", "0");
		owner.groupChat(gid, "5", location);
		waitFor(() -> unread(owner.userId + "", "friend", "【位置】") == 4 && unread(gid + "", "group", "【位置】") == 4);
	}

	// ---- helpers ----

	/** D2: MainGroup → "我" tab → friends → "群" → GroupActivity. */
	private static GroupActivity openGroups(MainGroup main) {
		MainFriendActivity friends = myFriends(main);
		click(friends, R.id.group_layout);
		return follow(friends, GroupActivity.class);
	}

	/** D4: creates a group through GroupActivity's "建群" popup; returns it once the server has it. */
	private static Store.Group createGroup(GroupActivity groups, String name) {
		long me = me(groups);
		click(groups, R.id.title_save);
		typeInPopup(R.id.group_name, name);
		clickInPopup(R.id.sure);
		ListView list = groups.findViewById(R.id.group_list);
		// A row in the list means the app got the server's reply; the group is then found by
		// creator and name.
		waitFor(() -> list.getAdapter().getCount() > 0);
		synchronized (server.store()) {
			for (Store.Group g : server.store().groups.values()) {
				if (g.createUserId == me && g.groupName.equals(name)) return g;
			}
		}
		// No group of that name by this user on the server.
		throw new AssertionError("group not created");
	}

	/** D17 → D18 → M11: the app user asks to join the peer's group, the peer agrees, the app gets the group. */
	private static void joinThroughApp(Peer owner, long groupId) {
		long me = askToJoin(groupId);
		owner.apply(ApplyExt.ApplyMethod.groupApply, ApplyExt.ApplyStatus.agree,
				"groupId", groupId + "", "askMark", "", "userId", me + "");
		// Waits until the group is saved on the device after the owner agrees.
		waitFor(() -> IMApplication.groupDbManager.getGroupInfo(groupId + "") != null);
	}

	/** D17 → D18: the app user asks to join from the group's card; returns the app user's id. */
	private static long askToJoin(long groupId) {
		// Opened from the application, with no screen to start it from.
		Intent card = new Intent(RuntimeEnvironment.getApplication(), GroupCardActivity.class);
		card.putExtra("groupInfoId", groupId);
		GroupCardActivity c = open(GroupCardActivity.class, card).get();
		click(c, R.id.add_group);
		typeInPopup(R.id.adk_mark_edit, "我想加入");
		clickInPopup(R.id.sure);
		long me = me(c);
		// Returns only once the server stored the application, so the owner has one to answer.
		waitFor(() -> {
			synchronized (server.store()) {
				return server.store().groupApplies.stream().anyMatch(a -> a.groupId == groupId && a.applyUserId == me);
			}
		});
		return me;
	}

	/** D3 then D6: row i of my groups → its chat → head_info → GroupInfoActivity. */
	private static GroupInfoActivity openInfo(GroupActivity groups, int i) {
		tapRow(groups.findViewById(R.id.group_list), i);
		PrivateChatActivity chat = follow(groups, PrivateChatActivity.class);
		click(chat, R.id.head_info);
		GroupInfoActivity info = follow(chat, GroupInfoActivity.class);
		// The screen is ready once my group nickname is filled in.
		waitFor(() -> text(info, R.id.group_nick).length() > 0);
		return info;
	}

	/** Position of the grid cell whose image (members: their avatar; "0" invite, "1" remove) or user id matches. */
	private static int cell(GridView grid, String image, long userId) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			GroupMember m = (GroupMember) grid.getAdapter().getItem(i);
			// With an image given, cells match by image; without one, by user id.
			if (image != null ? image.equals(m.image) : m.userId == userId) return i;
		}
		throw new AssertionError("no cell " + image + "/" + userId);
	}

	/** The pending invitation of invitee to the group, or null. */
	private static Store.GroupInvite invite(long groupId, long invitee) {
		// The store's invitations are read under its lock.
		synchronized (server.store()) {
			for (Store.GroupInvite v : server.store().groupInvites) {
				if (v.groupId == groupId && v.invitee == invitee) return v;
			}
		}
		return null;
	}

	/** The conversation row's unread count while its preview reads stanza, else -1. */
	private static int unread(String mainId, String recordType, String stanza) {
		HistoryMsg h = IMApplication.historyDbManager.getHistoryMsg(mainId, recordType);
		// -1 also when no row exists, so waits keep polling until the preview matches.
		return h != null && stanza.equals(h.stanza) ? h.noReadNum : -1;
	}

	private static boolean shows(ListView chatList, String stanza) {
		for (int i = 0; i < chatList.getAdapter().getCount(); i++) {
			if (stanza.equals(((ChatMsg) chatList.getAdapter().getItem(i)).stanza)) return true;
		}
		return false;
	}
}
