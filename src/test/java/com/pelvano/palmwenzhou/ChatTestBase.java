package com.pelvano.palmwenzhou;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelvano.palmwenzhou.activity.FriendInfoActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.PrivateChatActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

/** The app user and a Peer who became friends through the rosterApply flow. */
public abstract class ChatTestBase extends AppTestBase {

	protected MainGroup main;
	protected long me;
	protected Peer peer;

	/** The app asks the peer (ApplyExt rosterApply apply), the peer agrees; the roster push saves the friend. */
	protected void friends() throws Exception {
		main = newUserThroughApp();
		me = PreferenceUtil.readLongValue(main, "userId");
		peer = new Peer(server, newPhone(), "secret1").online();
		XmppConnection.getInstance().rosterApply(main, peer.userId + "", "", ApplyExt.ApplyStatus.apply);
		waitFor(() -> !server.store().friendRequestsTo(peer.userId).isEmpty());
		ApplyExt agree = new ApplyExt();
		agree.setApplyMethod(ApplyExt.ApplyMethod.rosterApply);
		agree.setApplyStatus(ApplyExt.ApplyStatus.agree);
		agree.putParam("userId", me + "");
		agree.putParam("askMark", "");
		agree.setType(IQ.Type.SET);
		peer.send(agree);
		waitFor(() -> IMApplication.friendDbManager.getFriendInfo(peer.userId + "") != null);
	}

	/** C17's way back: the friend's profile, "send message" → the chat screen, history loaded. */
	protected PrivateChatActivity openChat() {
		Intent i = new Intent(main, FriendInfoActivity.class);
		i.putExtra("friendId", peer.userId + "");
		FriendInfoActivity info = open(FriendInfoActivity.class, i).get();
		waitFor(() -> info.findViewById(R.id.send_sms).getVisibility() == View.VISIBLE);
		click(info, R.id.send_sms);
		PrivateChatActivity chat = follow(info, PrivateChatActivity.class);
		waitFor(() -> chat.findViewById(R.id.pro_bar_layout) != null && !progressShowing(chat));
		return chat;
	}

	protected static boolean progressShowing(PrivateChatActivity chat) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	/** The peer sends one chat message the way the app's XmppConnection does. */
	protected void peerSends(String msgType, String stanza, String resLink, String resTime) {
		Message m = new Message(me + "@127.0.0.1", Message.Type.chat);
		m.addBody("msgType", msgType);
		m.addBody("stanza", stanza);
		m.addBody("resLink", resLink);
		m.addBody("resTime", resTime);
		m.addBody("title", "");
		peer.send(m);
	}

	protected static ListView list(PrivateChatActivity chat) {
		return (ListView) chat.findViewById(R.id.chat_msg_list);
	}

	/** The row the chat list shows at position, built by its adapter. */
	protected static View row(PrivateChatActivity chat, int position) {
		ListView l = list(chat);
		return l.getAdapter().getView(position, null, l);
	}
}
