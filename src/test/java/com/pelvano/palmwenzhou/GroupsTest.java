package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pelvano.palmwenzhou.model.GroupMember;

import com.pelvano.palmwenzhou.activity.GroupActivity;
import com.pelvano.palmwenzhou.activity.GroupAddMemActivity;
import com.pelvano.palmwenzhou.activity.GroupCardActivity;
import com.pelvano.palmwenzhou.activity.GroupInfoActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.PrivateChatActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.views.ApplyPW;
import com.pelvano.palmwenzhou.views.ImagePW;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import standin.Store;

/** D2-D18: groups through the app's screens. */
public class GroupsTest extends GroupTestBase {

	@Test
	public void createGroupShowsItInMyGroups() {
		GroupActivity groups = openGroups(newUserThroughApp());
		assertEquals("群", text(groups, R.id.title_name));
		Store.Group g = createGroup(groups, "温州老乡");
		assertEquals("创建成功！", toast());
		assertEquals(1, server.store().member(g.groupId, me(groups)).isMaster);
		ListView list = groups.findViewById(R.id.group_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("温州老乡", ((android.widget.TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.group_name)).getText().toString());
	}

	@Test
	public void createGroupNeedsAName() {
		GroupActivity groups = openGroups(newUserThroughApp());
		click(groups, R.id.title_save);
		popupClick(R.id.sure);
		assertEquals("请输入群名称！", toast());
		assertTrue(server.store().groups.values().stream().noneMatch(g -> g.createUserId == me(groups)));
	}

	@Test
	public void openGroupChatFromTheList() {
		GroupActivity groups = openGroups(newUserThroughApp());
		Store.Group g = createGroup(groups, "聊天群");
		tapRow(groups.findViewById(R.id.group_list), 0, false);
		PrivateChatActivity chat = follow(groups, PrivateChatActivity.class);
		assertEquals(g.groupId + "", chat.getIntent().getStringExtra("groupId"));
		assertTrue(IMApplication.historyDbManager.getHistoryMsg(g.groupId + "", "group") != null);
	}

	@Test
	public void groupInfoFromTheListPopupShowsTheGroupAndItsMembers() {
		GroupActivity groups = openGroups(newUserThroughApp());
		Store.Group g = createGroup(groups, "资料群");
		tapRow(groups.findViewById(R.id.group_list), 0, true);
		waitFor(GroupTestBase::popupShowing);
		popupClick(R.id.read_group_info);
		GroupInfoActivity info = follow(groups, GroupInfoActivity.class);
		waitFor(() -> text(info, R.id.group_nick).length() > 0);
		assertEquals("资料群", text(info, R.id.title_name));
		assertEquals(g.groupId + "", text(info, R.id.group_id));
		assertEquals(me(info) + "", text(info, R.id.group_nick));
		GridView grid = info.findViewById(R.id.group_member_grid);
		// me, the invite cell and (owner manages) the remove cell
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void ownerDismissesTheGroup() {
		GroupActivity groups = openGroups(newUserThroughApp());
		Store.Group g = createGroup(groups, "解散群");
		tapRow(groups.findViewById(R.id.group_list), 0, true);
		waitFor(GroupTestBase::popupShowing);
		popupClick(R.id.delete_group);
		popupClick(R.id.sure);
		ListView list = groups.findViewById(R.id.group_list);
		waitFor(() -> server.store().group(g.groupId) == null && list.getAdapter().getCount() == 0);
		assertNull(IMApplication.groupDbManager.getGroupInfo(g.groupId + ""));
	}

	@Test
	public void memberLeavesTheGroup() throws Exception {
		Peer owner = peer();
		long gid = peerGroup(owner, "退群群");
		MainGroup main = newUserThroughApp();
		joinThroughApp(owner, gid);
		GroupInfoActivity info = openInfo(openGroups(main), 0);
		click(info, R.id.exit_group);
		waitFor(info::isFinishing);
		assertFalse(server.store().isMember(gid, me(main)));
		assertNull(IMApplication.groupDbManager.getGroupInfo(gid + ""));
	}

	@Test
	public void ownerChangesTheLogo() throws Exception {
		GroupActivity groups = openGroups(newUserThroughApp());
		Store.Group g = createGroup(groups, "头像群");
		GroupInfoActivity info = openInfo(groups, 0);
		click(info, R.id.group_image_layout);
		popupClick(R.id.item_popupwindows_camera);
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		File photo = new File(ImagePW.path);
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		}
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> server.store().group(g.groupId).groupImage.contains("YM0000")
				&& IMApplication.groupDbManager.getGroupInfo(g.groupId + "").groupImage.equals(server.store().group(g.groupId).groupImage));
		assertEquals("头像上传成功！", toast());
	}

	@Test
	public void editNameSubjectAndDescription() {
		GroupActivity groups = openGroups(newUserThroughApp());
		Store.Group g = createGroup(groups, "旧名");
		GroupInfoActivity info = openInfo(groups, 0);
		click(info, R.id.group_name_layout);
		popupType(R.id.group_content_edit, "新名");
		popupClick(R.id.sure);
		waitFor(() -> "新名".equals(text(info, R.id.title_name)));
		click(info, R.id.group_subject_layout);
		popupType(R.id.group_content_edit, "美食");
		popupClick(R.id.sure);
		waitFor(() -> "美食".equals(text(info, R.id.group_subject)));
		click(info, R.id.group_description_layout);
		popupType(R.id.group_content_edit, "一起吃饭");
		popupClick(R.id.sure);
		waitFor(() -> "一起吃饭".equals(text(info, R.id.group_description)));
		assertEquals("新名", server.store().group(g.groupId).groupName);
		assertEquals("美食", server.store().group(g.groupId).subject);
		assertEquals("一起吃饭", server.store().group(g.groupId).description);
		assertEquals("新名", IMApplication.groupDbManager.getGroupInfo(g.groupId + "").groupName);
	}

	@Test
	public void groupContentChecksItsInput() {
		GroupActivity groups = openGroups(newUserThroughApp());
		Store.Group g = createGroup(groups, "校验群");
		GroupInfoActivity info = openInfo(groups, 0);
		String[][] cases = {
				{ "1", "", "请输入群名称！" }, { "1", "一二三四五六七八九十一", "群名称不能多于10个字！" },
				{ "2", "", "请输入群主题！" }, { "2", "一二三四五六七八九十一", "群主题不能多于10个字！" },
				{ "3", "", "请输入群描述！" } };
		int[] layouts = { 0, R.id.group_name_layout, R.id.group_subject_layout, R.id.group_description_layout };
		for (String[] c : cases) {
			click(info, layouts[Integer.parseInt(c[0])]);
			popupType(R.id.group_content_edit, c[1]);
			popupClick(R.id.sure);
			assertEquals(c[2], toast());
			assertTrue(popupShowing());
			popupClick(R.id.cancle);
		}
		assertEquals("校验群", server.store().group(g.groupId).groupName);
	}

	@Test
	public void myNicknameInTheGroup() {
		GroupActivity groups = openGroups(newUserThroughApp());
		Store.Group g = createGroup(groups, "昵称群");
		GroupInfoActivity info = openInfo(groups, 0);
		click(info, R.id.group_nick);
		popupClick(R.id.sure);
		assertEquals("您还没填写备注！", toast());
		popupType(R.id.friend_mark_edit, "一二三四五六七八九十一");
		popupClick(R.id.sure);
		assertEquals("备注不能超过10个文字！", toast());
		popupType(R.id.friend_mark_edit, "小王");
		popupClick(R.id.sure);
		assertEquals("小王", text(info, R.id.group_nick));
		waitFor(() -> "小王".equals(server.store().member(g.groupId, me(info)).groupNick));
		waitFor(() -> "小王".equals(IMApplication.groupMemberDbManager.getGroupMember(g.groupId, me(info)).groupNick));
	}

	@Test
	public void pinNotifyShieldAndClearHistory() {
		GroupActivity groups = openGroups(newUserThroughApp());
		Store.Group g = createGroup(groups, "开关群");
		GroupInfoActivity info = openInfo(groups, 0);
		String gid = g.groupId + "";
		// D10 pin
		click(info, R.id.group_top_layout);
		assertEquals(0, IMApplication.historyDbManager.getHistoryMsg(gid, "group").orderNum);
		assertTrue(info.findViewById(R.id.group_top).isSelected());
		click(info, R.id.group_top_layout);
		assertEquals(1, IMApplication.historyDbManager.getHistoryMsg(gid, "group").orderNum);
		// D11 notifications
		click(info, R.id.group_notify_layout);
		assertEquals(1, PreferenceUtil.readIntValue(info, gid));
		click(info, R.id.group_notify_layout);
		assertEquals(0, PreferenceUtil.readIntValue(info, gid));
		// D12 shield
		click(info, R.id.group_shield_layout);
		assertTrue(IMApplication.shieldDbManager.isShield(gid, "group") != 0);
		click(info, R.id.group_shield_layout);
		assertEquals(0, IMApplication.shieldDbManager.isShield(gid, "group"));
		// D13 clear history
		click(info, R.id.group_clean_layout);
		waitFor(() -> "清除成功".equals(toast()));
		assertTrue(server.store().clearMarks.containsKey(me(info) + ":g:" + g.groupId));
	}

	@Test
	public void inviteAFriend() throws Exception {
		MainGroup main = newUserThroughApp();
		Peer friend = peer();
		befriend(main, friend);
		GroupActivity groups = openGroups(main);
		Store.Group g = createGroup(groups, "邀请群");
		GroupAddMemActivity add = inviteFromGrid(openInfo(groups, 0));
		assertEquals("添加群成员", text(add, R.id.title_name));
		click(add, R.id.title_save);
		assertEquals("请选择好友", toast());
		PacketCollector presences = friend.collect(new PacketTypeFilter(Presence.class));
		tapRow(add.findViewById(R.id.friend_select_list), 0, false);
		click(add, R.id.title_save);
		assertEquals("邀请成功", toast());
		Presence p = (Presence) presences.nextResult(5000);
		assertEquals("groupInvite", p.getProperty("applyMethod"));
		assertEquals(g.groupId + "", p.getProperty("groupId"));
		assertEquals(me(add), invite(g.groupId, friend.userId).inviter);
	}

	@Test
	public void removeAMember() throws Exception {
		MainGroup main = newUserThroughApp();
		Peer friend = peer();
		befriend(main, friend);
		GroupActivity groups = openGroups(main);
		Store.Group g = createGroup(groups, "踢人群");
		peerJoinsByInvite(openInfo(groups, 0), friend, g.groupId);
		PacketCollector pushes = friend.collect(new PacketTypeFilter(RosterPacket.class));
		GroupInfoActivity info = openInfo(groups, 0);
		GridView grid = info.findViewById(R.id.group_member_grid);
		waitFor(() -> grid.getAdapter().getCount() == 4);	// me, friend, invite, remove
		tapRow(grid, cell(grid, "1", 0), false);
		int pos = cell(grid, null, friend.userId);
		grid.getAdapter().getView(pos, null, grid).findViewById(R.id.group_mem_tag).performClick();
		waitFor(() -> !server.store().isMember(g.groupId, friend.userId));
		RosterPacket push;
		do {	// skip the earlier push "both" of the friend's joining
			push = (RosterPacket) pushes.nextResult(5000);
		} while (push.getRosterItems().iterator().next().getItemType() != RosterPacket.ItemType.remove);
		assertEquals(g.groupId + "", push.getRosterItems().iterator().next().getGroupNames().iterator().next());
		waitFor(() -> IMApplication.groupMemberDbManager.getGroupMember(g.groupId, friend.userId) == null);
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void ownerPromotesAndDemotesAManager() throws Exception {
		MainGroup main = newUserThroughApp();
		Peer friend = peer();
		befriend(main, friend);
		GroupActivity groups = openGroups(main);
		Store.Group g = createGroup(groups, "管理群");
		peerJoinsByInvite(openInfo(groups, 0), friend, g.groupId);
		GroupInfoActivity info = openInfo(groups, 0);
		GridView grid = info.findViewById(R.id.group_member_grid);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		tapRow(grid, cell(grid, null, friend.userId), true);
		popupClick(R.id.group_set_member);
		assertEquals("已是成员", toast());
		popupClick(R.id.group_set_manager);
		waitFor(() -> server.store().member(g.groupId, friend.userId).isManager == 1);
		waitFor(() -> ((GroupMember) grid.getAdapter().getItem(cell(grid, null, friend.userId))).isManager == 1);
		tapRow(grid, cell(grid, null, friend.userId), true);
		popupClick(R.id.group_set_manager);
		assertEquals("已是管理员", toast());
		popupClick(R.id.group_set_member);
		waitFor(() -> server.store().member(g.groupId, friend.userId).isManager == 0
				&& IMApplication.groupMemberDbManager.getGroupMember(g.groupId, friend.userId).isManager == 0);
	}

	@Test
	public void plainMemberCannotChangeTheGroup() throws Exception {
		Peer owner = peer();
		long gid = peerGroup(owner, "别人的群");
		MainGroup main = newUserThroughApp();
		joinThroughApp(owner, gid);
		GroupInfoActivity info = openInfo(openGroups(main), 0);
		GridView grid = info.findViewById(R.id.group_member_grid);
		assertEquals(0, grid.getAdapter().getCount() - 1 - cell(grid, "0", 0));	// the invite cell is last: no remove cell
		assertNull(grid.getOnItemLongClickListener());
		click(info, R.id.group_image_layout);
		assertFalse(popupShowing());
		click(info, R.id.group_name_layout);
		popupType(R.id.group_content_edit, "我改的");
		popupClick(R.id.sure);
		waitFor(() -> "只有群主或管理员可以修改群资料".equals(toast()));
		assertEquals("别人的群", server.store().group(gid).groupName);
		assertEquals("别人的群", text(info, R.id.group_name));
	}

	@Test
	public void groupCardAndAskToJoin() throws Exception {
		Peer owner = peer();
		long gid = peerGroup(owner, "名片群");
		owner.call("api/Group_modifyGroupInfo", "groupId", gid + "", "description", "欢迎加入");
		PacketCollector presences = owner.collect(new PacketTypeFilter(Presence.class));
		MainGroup main = newUserThroughApp();
		Intent i = new Intent(main, GroupCardActivity.class);
		i.putExtra("groupInfoId", gid);
		GroupCardActivity card = open(GroupCardActivity.class, i).get();
		waitFor(() -> text(card, R.id.group_name).equals("名片群"));
		assertEquals("群ID：" + gid, text(card, R.id.group_id));
		assertEquals("本群创建于" + server.store().group(gid).creationDate.substring(0, 10), text(card, R.id.group_create_date));
		assertEquals("欢迎加入", text(card, R.id.group_intro));
		click(card, R.id.add_group);
		popupClick(R.id.sure);
		assertEquals("请填写申请信息", toast());
		popupType(R.id.adk_mark_edit, "我是老乡");
		popupClick(R.id.sure);
		assertEquals("申请已提交", toast());
		Presence p = (Presence) presences.nextResult(5000);
		assertEquals("groupApply", p.getProperty("applyMethod"));
		assertEquals(gid + "", p.getProperty("groupId"));
		synchronized (server.store()) {
			assertTrue(server.store().groupApplies.stream().anyMatch(a -> a.groupId == gid && a.applyUserId == me(main) && a.askMark.equals("我是老乡")));
		}
	}
}
