package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.pelvano.palmwenzhou.activity.LoginActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.listener.MessageListener;
import com.pelvano.palmwenzhou.model.OneMessages;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The stand-in's XMPP server through the app's XmppConnection and a Peer. */
public class XmppTest extends AppTestBase {

	@Test
	public void loginAcceptsSessionOrPasswordAndRefusesOthers() throws Exception {
		launch(LoginActivity.class);
		Peer peer = new Peer(server, newPhone(), "secret1");
		Context ctx = RuntimeEnvironment.getApplication();
		XmppConnection xmpp = XmppConnection.getInstance();
		xmpp.getConnection().addPacketListener(new MessageListener(), new PacketTypeFilter(Packet.class));
		assertFalse(xmpp.login(peer.userId + "", "wrong", ctx));
		waitFor(() -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ("ReLogin".equals(i.getAction()) && i.getIntExtra("code", 0) == 401) return true;
			}
			return false;
		});
		xmpp.closeConnection();
		assertTrue(xmpp.login(peer.userId + "", peer.sessionId, ctx));
		xmpp.closeConnection();
		assertTrue(xmpp.login(peer.userId + "", "secret1", ctx));
		assertTrue(xmpp.login(peer.userId + "", "anything", ctx)); // already logged in
	}

	@Test
	public void friendsChatBothWaysAndHistoryKeepsIt() throws Exception {
		MainGroup main = newUserThroughApp();
		long me = PreferenceUtil.readLongValue(main, "userId");
		Peer peer = new Peer(server, newPhone(), "secret1").online();
		PacketCollector presences = peer.collect(new PacketTypeFilter(Presence.class));

		// rosterApply: the app asks, the peer agrees; both get the roster push, the app saves the friend
		XmppConnection.getInstance().rosterApply(main, peer.userId + "", "hi <&>", ApplyExt.ApplyStatus.apply);
		Presence ask = (Presence) presences.nextResult(5000);
		assertEquals(Presence.Type.subscribe, ask.getType());
		assertEquals("rosterApply", ask.getProperty("applyMethod"));
		assertEquals(me, (long) Long.valueOf(ask.getFrom().split("@")[0]));
		assertTrue(peer.call("api/Contact_rosterApplayList").contains("hi <&>"));
		ApplyExt agree = new ApplyExt();
		agree.setApplyMethod(ApplyExt.ApplyMethod.rosterApply);
		agree.setApplyStatus(ApplyExt.ApplyStatus.agree);
		agree.putParam("userId", me + "");
		agree.putParam("askMark", "");
		agree.setType(IQ.Type.SET);
		peer.send(agree);
		waitFor(() -> IMApplication.friendDbManager.getFriendInfo(peer.userId + "") != null);
		assertTrue(server.store().areFriends(me, peer.userId));

		// peer → app: MessageListener files it under the conversation
		Message hi = new Message(me + "@127.0.0.1", Message.Type.chat);
		hi.addBody("msgType", "1");
		hi.addBody("stanza", "你好 <b>");
		hi.addBody("resLink", "");
		hi.addBody("resTime", "0");
		hi.addBody("title", "");
		peer.send(hi);
		waitFor(() -> IMApplication.AllMessageMapData.get("friend" + peer.userId) != null);
		OneMessages got = IMApplication.AllMessageMapData.get("friend" + peer.userId);
		assertEquals("你好 <b>", got.chatMsgs.get(0).stanza);

		// app → peer
		PacketCollector messages = peer.collect(new PacketTypeFilter(Message.class));
		XmppConnection.getInstance().sendMsgByType(main, peer.jid(), "back", "1", "0", Message.Type.chat, null);
		Message back = (Message) messages.nextResult(5000);
		assertEquals("back", back.getBody("stanza"));
		assertEquals(me + "@127.0.0.1/Smark-Android", back.getFrom());

		String history = peer.call("api/Contact_historyMsgList", "otherUserId", me + "", "pageNo", "1");
		assertTrue(history, history.contains("你好 <b>") && history.contains("back"));
	}

	@Test
	public void groupchatGoesToEveryOtherMember() throws Exception {
		MainGroup main = newUserThroughApp();
		long me = PreferenceUtil.readLongValue(main, "userId");
		Peer owner = new Peer(server, newPhone(), "secret1").online();
		Peer other = new Peer(server, newPhone(), "secret1").online();
		String created = owner.call("api/Group_createGroup", "groupName", "g1");
		long gid = Long.parseLong(created.replaceAll("(?s).*\"groupId\":(\\d+).*", "$1"));
		server.store().addGroupMember(gid, other.userId);

		// groupInvite: the owner invites the app user, the app agrees; the roster push adds the group
		ApplyExt invite = new ApplyExt();
		invite.setApplyMethod(ApplyExt.ApplyMethod.groupInvite);
		invite.setApplyStatus(ApplyExt.ApplyStatus.apply);
		invite.putParam("groupId", gid + "");
		invite.putParam("userId", me + "");
		invite.setType(IQ.Type.SET);
		owner.send(invite);
		waitFor(() -> !server.store().groupInvites.isEmpty());
		XmppConnection.getInstance().groupInvite(main, gid + "", owner.userId + "", ApplyExt.ApplyStatus.agree);
		waitFor(() -> IMApplication.groupDbManager.getGroupInfo(gid + "") != null);
		assertTrue(server.store().isMember(gid, me));

		PacketCollector toOwner = owner.collect(new PacketTypeFilter(Message.class));
		PacketCollector toOther = other.collect(new PacketTypeFilter(Message.class));
		Message m = new Message(gid + "@group.127.0.0.1", Message.Type.groupchat);
		m.addBody("msgType", "1");
		m.addBody("stanza", "大家好");
		m.addBody("resLink", "");
		m.addBody("resTime", "0");
		m.addBody("title", "");
		m.addBody("groupId", gid + "");
		owner.send(m);
		Message copy = (Message) toOther.nextResult(5000);
		assertNotNull(copy);
		assertEquals(owner.userId + "@127.0.0.1/peer", copy.getFrom());
		assertEquals(gid + "", copy.getBody("groupId"));
		waitFor(() -> IMApplication.AllMessageMapData.get("group" + gid) != null);
		assertEquals("大家好", IMApplication.AllMessageMapData.get("group" + gid).chatMsgs.get(0).stanza);
		assertNull(toOwner.nextResult(500));
		String history = other.call("api/Group_historyMsgList", "groupId", gid + "", "pageNo", "1");
		assertTrue(history, history.contains("大家好"));
	}
}
