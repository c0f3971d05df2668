/*
 * Records messages this client sends, before they go out on the XMPP connection, so the local chat
 * list and history show them. A chat packet is filed under "friend" plus the recipient id and a
 * groupchat packet under "group" plus the groupId body. In each case the new ChatMsg is appended
 * to the shared IMApplication.AllMessageMapData list, the stored history row's preview, type and
 * date are updated, and an "upMessage/..." broadcast tells the open screen to refresh.
 */
package com.pelvano.palmwenzhou.listener;

import android.content.Context;
import android.content.Intent;

import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.ChatMsg;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.model.OneMessages;
import com.pelvano.palmwenzhou.model.UserInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MessageInterceptor implements PacketInterceptor {
	private Context context;

	private OneMessages mOneMessages;
	
	private UserInfo userInfo;
	
	@Override
	public void interceptPacket(Packet packet) {
		// The context is refreshed on every packet, and the stored user is read for every Message,
		// because both private and group paths need the sender's own image.
		context = IMApplication.imApplication.getApplicationContext();
		if(packet instanceof Message) {
			Message nowMessage = (Message) packet;
			Message.Type type = nowMessage.getType();
			userInfo = (UserInfo) PreferenceUtil.readObject(context, "userInfo").get("userInfo");
			
			if (type == Message.Type.chat) {
				privateChat(nowMessage);
			} else if (type == Message.Type.groupchat) {
				groupChat(nowMessage);
			}
		}
	}

	private void privateChat(Message nowMessage) {
		// The recipient is taken from getTo because the packet is outgoing. A resource suffix is
		// cut off first, so "42@host/phone" becomes "42@host".
		String friendJID = nowMessage.getTo();
		if(friendJID.contains("/")){
			friendJID = friendJID.substring(0 , friendJID.indexOf("/"));
		}
		String friendId = BaseActivity.getUserName(friendJID);
		String msgType = nowMessage.getBody("msgType");
		String resLink = nowMessage.getBody("resLink");
		String resTime = nowMessage.getBody("resTime");
		String stanza = nowMessage.getBody("stanza");
		String title = nowMessage.getBody("title");
		
		// The sender is the stored own userId and the image is the own userInfo image. msgType,
		// resTime and friendId must be numeric strings, or the Integer.valueOf and Long.valueOf
		// calls throw.
		ChatMsg chatMsg = new ChatMsg(Long.MAX_VALUE, PreferenceUtil.readLongValue(context, "userId"), 
		                              DateUtil.now_yyyy_MM_dd_HH_mm_ss(), stanza , Integer.valueOf(msgType) , title, 
		                              resLink, Integer.valueOf(resTime), Long.valueOf(friendId), "friend",userInfo.image);
		
		// The map is keyed by kind plus id, e.g. "friend42". A list missing for that conversation
		// is created and registered, so later messages append to the same OneMessages.
		mOneMessages = IMApplication.AllMessageMapData.get("friend" + friendId);
		if (mOneMessages == null) {
			mOneMessages = new OneMessages();
			IMApplication.AllMessageMapData.put("friend" + friendId, mOneMessages);
		}
		mOneMessages.chatMsgs.add(chatMsg);
		
		// The preview is the text itself for type 1 and a bracketed label for types 2 to 5; any
		// other type leaves it empty.
		String megStanza = "";
		if (msgType.equals("1")) {
			megStanza = stanza;
		} else if (msgType.equals("2")) {
			megStanza = "【图片】";
		} else if (msgType.equals("3")) {
			megStanza = "【语音】";
		} else if (msgType.equals("4")) {
			megStanza = "【视频】";
		} else if (msgType.equals("5")) {
			megStanza = "【位置】";
		}
		//存入历史记录
		HistoryMsg historyMsg = IMApplication.historyDbManager.getHistoryMsg(friendId, "friend");
		// Unlike incoming messages, the existing history row is edited in place: type, preview and
		// date change, and its unread count is left as stored.
		historyMsg.msgType = msgType;
		historyMsg.stanza = megStanza;
		historyMsg.date = DateUtil.now_yyyy_MM_dd_HH_mm_ss();
		IMApplication.historyDbManager.updateMsg(historyMsg);
		
		IMApplication.imApplication.sendBroadcast(new Intent("upMessage/friend="+friendId));
	}
	
	private void groupChat(Message nowMessage) {
		String groupId = nowMessage.getBody("groupId");
		String msgType = nowMessage.getBody("msgType");
		String resLink = nowMessage.getBody("resLink");
		String resTime = nowMessage.getBody("resTime");
		String stanza = nowMessage.getBody("stanza");
		String title = nowMessage.getBody("title");
		
		// The target id passed here is the groupId body, not the packet's addressee.
		ChatMsg chatMsg = new ChatMsg( Long.MAX_VALUE, PreferenceUtil.readLongValue(context, "userId"), 
                DateUtil.now_yyyy_MM_dd_HH_mm_ss(), stanza , Integer.valueOf(msgType) , title, 
                resLink, Integer.valueOf(resTime), Long.valueOf(groupId), "group",userInfo.image);
		
		mOneMessages = IMApplication.AllMessageMapData.get("group" + groupId);
		if (mOneMessages == null) {
			mOneMessages = new OneMessages();
			IMApplication.AllMessageMapData.put("group" + groupId, mOneMessages);
		}
		mOneMessages.chatMsgs.add(chatMsg);
		
		String megStanza = "";
		if (msgType.equals("1")) {
			megStanza = stanza;
		} else if (msgType.equals("2")) {
			megStanza = "【图片】";
		} else if (msgType.equals("3")) {
			megStanza = "【语音】";
		} else if (msgType.equals("4")) {
			megStanza = "【视频】";
		} else if (msgType.equals("5")) {
			megStanza = "【位置】";
		}
		//存入历史记录
		HistoryMsg historyMsg = IMApplication.historyDbManager.getHistoryMsg(groupId, "group");
		// The date is refreshed so that the group conversation sorts by its latest sent message.
		historyMsg.msgType = msgType;
		historyMsg.stanza = megStanza;
		historyMsg.date = DateUtil.now_yyyy_MM_dd_HH_mm_ss();
		IMApplication.historyDbManager.updateMsg(historyMsg);
		
		IMApplication.imApplication.sendBroadcast(new Intent("upMessage/group="+groupId));
	}
}
