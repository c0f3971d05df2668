package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pelvano.palmwenzhou.activity.GroupActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.PrivateChatActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.ChatMsg;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** D1 group chat, M5 incoming group messages and notices, M8 applications/invitations, M11 joined/left, M12 offline group summaries. */
public class GroupChatTest extends GroupTestBase {

	/** A group text message from the peer, as another copy of the app sends it. */
	static void peerSays(Peer p, long groupId, String text) {
		Message m = new Message(groupId + "@group.127.0.0.1", Message.Type.groupchat);
		m.addBody("msgType", "1");
		m.addBody("stanza", text);
		m.addBody("resLink", "");
		m.addBody("resTime", "0");
		m.addBody("title", "");
		m.addBody("groupId", groupId + "");
		p.send(m);
	}

	static boolean shows(ListView chatList, String stanza) {
		for (int i = 0; i < chatList.getAdapter().getCount(); i++) {
			if (stanza.equals(((ChatMsg) chatList.getAdapter().getItem(i)).stanza)) return true;
		}
		return false;
	}

	@Test
	public void chatInAGroup() throws Exception {
		Peer owner = peer();
		long gid = peerGroup(owner, "聊天群");
		peerSays(owner, gid, "早上好");
		waitFor(() -> !server.store().groupConversation(owner.userId, gid).isEmpty());
		MainGroup main = newUserThroughApp();
		joinThroughApp(owner, gid);
		GroupActivity groups = openGroups(main);
		tapRow(groups.findViewById(R.id.group_list), 0, false);
		PrivateChatActivity chat = follow(groups, PrivateChatActivity.class);
		ListView list = chat.findViewById(R.id.chat_msg_list);
		// history (api/Group_historyMsgList) from a sender not known yet → members and their profiles loaded
		waitFor(() -> IMApplication.groupMemberDbManager.getGroupMember(gid, owner.userId) != null);
		PacketCollector got = owner.collect(new PacketTypeFilter(Message.class));
		type(chat, R.id.chat_edit, "大家好");
		click(chat, R.id.chat_send);
		Message m = (Message) got.nextResult(5000);
		assertEquals(gid + "", m.getBody("groupId"));
		assertEquals("大家好", m.getBody("stanza"));
		waitFor(() -> shows(list, "大家好"));
		assertEquals("大家好", server.store().groupConversation(owner.userId, gid).get(0).stanza);
		click(chat, R.id.chat_send);
		assertEquals("请输入聊天内容！", toast());
		// opened again, the history shows the earlier sender's message too (its profile is now known)
		tapRow(groups.findViewById(R.id.group_list), 0, false);
		ListView again = follow(groups, PrivateChatActivity.class).findViewById(R.id.chat_msg_list);
		waitFor(() -> again.getAdapter() != null && shows(again, "早上好") && shows(again, "大家好"));
	}

	@Test
	public void receiveAGroupMessageAndASystemNotice() throws Exception {
		Peer owner = peer();
		long gid = peerGroup(owner, "消息群");
		MainGroup main = newUserThroughApp();
		joinThroughApp(owner, gid);
		// M5: live message from a member the app does not know yet (createGM → Contact_otherInfo)
		peerSays(owner, gid, "开会了");
		waitFor(() -> {
			HistoryMsg h = IMApplication.historyDbManager.getHistoryMsg(gid + "", "group");
			return h != null && "开会了".equals(h.stanza);
		});
		ChatMsg got = IMApplication.AllMessageMapData.get("group" + gid).chatMsgs.get(0);
		assertEquals(owner.userId, got.fromId);
		assertEquals("开会了", got.stanza);
		assertEquals(1, IMApplication.historyDbManager.getHistoryMsg(gid + "", "group").noReadNum);
		// a third user joins: the server's system notice (msgType 100)
		Peer third = peer();
		peerApply(third, ApplyExt.ApplyMethod.groupApply, ApplyExt.ApplyStatus.apply, "groupId", gid + "", "askMark", "hi", "userId", "");
		waitFor(() -> {
			synchronized (server.store()) {
				return server.store().groupApplies.stream().anyMatch(a -> a.applyUserId == third.userId);
			}
		});
		peerApply(owner, ApplyExt.ApplyMethod.groupApply, ApplyExt.ApplyStatus.agree, "groupId", gid + "", "askMark", "", "userId", third.userId + "");
		waitFor(() -> (third.userId + " 加入了群").equals(IMApplication.historyDbManager.getHistoryMsg(gid + "", "group").stanza));
		assertEquals("100", IMApplication.historyDbManager.getHistoryMsg(gid + "", "group").msgType);
		assertTrue(IMApplication.userDbManager.hasUser("10000"));	// sender 10000 "系统"
	}

	@Test
	public void groupApplicationInvitationAndRefusal() throws Exception {
		MainGroup main = newUserThroughApp();
		Store.Group mine = createGroup(openGroups(main), "我的群");
		Peer other = peer();
		long theirs = peerGroup(other, "他的群");
		// someone asks to join my group
		peerApply(other, ApplyExt.ApplyMethod.groupApply, ApplyExt.ApplyStatus.apply, "groupId", mine.groupId + "", "askMark", "让我进", "userId", "");
		waitFor(() -> "您收到一条群申请/邀请！".equals(toast()));
		assertEquals(1, com.pelvano.palmwenzhou.utils.PreferenceUtil.readIntValue(main, me(main) + "@127.0.0.1subscribe"));
		// someone invites me to theirs
		ShadowToast.reset();
		peerApply(other, ApplyExt.ApplyMethod.groupInvite, ApplyExt.ApplyStatus.apply, "groupId", theirs + "", "userId", me(main) + "");
		waitFor(() -> "您收到一条群申请/邀请！".equals(toast()));
		// my request to join theirs is refused
		askToJoin(theirs);
		ShadowToast.reset();
		peerApply(other, ApplyExt.ApplyMethod.groupApply, ApplyExt.ApplyStatus.refuse, "groupId", theirs + "", "askMark", "", "userId", me(main) + "");
		waitFor(() -> ("抱歉，【群ID：" + theirs + "】拒绝了您的好友请求！").equals(toast()));
	}

	@Test
	public void joinedThenRemovedFromAGroup() throws Exception {
		Peer owner = peer();
		long gid = peerGroup(owner, "进出群");
		MainGroup main = newUserThroughApp();
		joinThroughApp(owner, gid);	// roster push both → Group_groupInfo → saved
		assertEquals("进出群", IMApplication.groupDbManager.getGroupInfo(gid + "").groupName);
		GroupActivity groups = openGroups(main);
		ListView list = groups.findViewById(R.id.group_list);
		assertEquals(1, list.getAdapter().getCount());
		tapRow(list, 0, false);
		PrivateChatActivity chat = follow(groups, PrivateChatActivity.class);
		// the owner removes me: roster push remove → local purge, chat closes, list reloads
		peerApply(owner, ApplyExt.ApplyMethod.group, ApplyExt.ApplyStatus.kicking, "groupId", gid + "", "userId", me(main) + "");
		waitFor(() -> chat.isFinishing() && list.getAdapter().getCount() == 0);
		assertNull(IMApplication.groupDbManager.getGroupInfo(gid + ""));
		assertNull(IMApplication.historyDbManager.getHistoryMsg(gid + "", "group"));
		waitFor(() -> server.store().clearMarks.containsKey(me(main) + ":g:" + gid));
	}

	@Test
	public void offlineGroupMessagesAreSummedUpAtStart() throws Exception {
		Peer owner = peer();
		long gid = peerGroup(owner, "离线群");
		newUserThroughApp();
		joinThroughApp(owner, gid);
		XmppConnection.getInstance().closeConnection();	// the app is closed
		peerSays(owner, gid, "你在吗");
		peerSays(owner, gid, "回个话");
		waitFor(() -> server.store().groupConversation(owner.userId, gid).size() >= 2);
		launch(MainGroup.class);	// started again: Group_groupChatList → GroupChatReceiver
		waitFor(() -> {
			HistoryMsg h = IMApplication.historyDbManager.getHistoryMsg(gid + "", "group");
			return h != null && "回个话".equals(h.stanza);
		});
		assertEquals(2, IMApplication.historyDbManager.getHistoryMsg(gid + "", "group").noReadNum);
	}
}
