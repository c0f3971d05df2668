/*
 * Handles incoming XMPP packets. Chat and groupchat messages go to privateChat and groupChat; an
 * Authentication packet carrying an error is rebroadcast as "ReLogin" with its error code. Both
 * message paths reject non-numeric ids and types before any parsing. Each builds a ChatMsg,
 * appends it to the shared IMApplication.AllMessageMapData list for "friend"+id or "group"+id, and
 * sets the unread count to the stored history count plus one. It then saves a history row with a
 * preview, broadcasts "newMsg" and "upMessage/...", and shows a notification when the app is in
 * the background or plays a sound when it is not. The context, nowMessage and mOneMessages fields
 * are overwritten on every packet.
 */
package com.pelvano.palmwenzhou.listener;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.ChatMsg;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.model.GroupInfo;
import com.pelvano.palmwenzhou.model.GroupMember;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.model.OneMessages;

import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Authentication;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class MessageListener implements PacketListener {
	/** 上下文 */
	private Context context; 
	
	/** 当前会话 */
	private Message nowMessage;
    
	/** 会话消息 */
	private OneMessages mOneMessages;

	@Override
	public void processPacket(Packet packet) {
		// The context is set before the type check because the Authentication branch sends its
		// broadcast through it.
		context = IMApplication.imApplication.getApplicationContext();
		if(packet instanceof Message) {
			nowMessage = (Message) packet;
			Message.Type type = nowMessage.getType();

			if (type == Message.Type.chat) {
				privateChat(nowMessage);
			} else if (type == Message.Type.groupchat) {
				groupChat(nowMessage);
			}
		}else if(packet instanceof Authentication) {
			Authentication auth = (Authentication)packet;
			XMPPError error = auth.getError();
			if(error != null) {
				Intent intent = new Intent("ReLogin");
				intent.putExtra("code", error.getCode());
				context.sendBroadcast(intent);
			}
		}
	}
	
	
	/**
	 * 验证后台运行
	 * @param context
	 * @return
	 */
	private boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// The result comes from the first process whose name equals the package name. It is true
		// only when that process's importance is IMPORTANCE_BACKGROUND, and false when no such
		// process is listed.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 个人会话
	 * @param nowMessage
	 */
	private void privateChat(Message nowMessage) {
		String msgType = nowMessage.getBody("msgType");
		// A missing or non-numeric msgType is dropped here, so Integer.valueOf(msgType) below
		// cannot throw. Type "100" is also dropped for private chats.
		if (!isInt(msgType)) {
			return;
		}
		if (msgType.equals("100")) {
			return;
		}
		
		String friendJID = nowMessage.getFrom();
		// The resource is cut from the sender JID, e.g. "42@host/phone" becomes "42@host", before
		// the user name is taken from it.
		if(friendJID.contains("/")){
			friendJID = friendJID.substring(0 , friendJID.indexOf("/"));
		}
		String friendId = BaseActivity.getUserName(friendJID);
		if (!isLong(friendId)) {
			return;
		}
		
		String resLink = nowMessage.getBody("resLink");
		String resTime = nowMessage.getBody("resTime");
		String stanza = nowMessage.getBody("stanza");
		String title = nowMessage.getBody("title");
		
		// The message is stored and announced only when isShield returns 0 for this friend.
		int isShield =  IMApplication.shieldDbManager.isShield(friendId, "friend");
		if (isShield==0) {
			FriendInfo friendInfo = IMApplication.friendDbManager.getFriendInfo(friendId);
			// Fields a type does not use are blanked. Type 1 keeps only the text, type 2 keeps
			// only the link, and types 3 and 4 keep link and time. Any other type keeps all the
			// fields as received.
			if (msgType.equals("1")) {
				resLink = "";
				resTime = "0";
			} else if (msgType.equals("2")) {
				stanza = "";
				resTime = "0";
			} else if (msgType.equals("3")) {
				stanza = "";
			} else if (msgType.equals("4")) {
				stanza = "";
			}
			// The check comes after the blanking, so types 1 and 2 pass even without a resTime
			// body, while for example a type 3 message with none is dropped and nothing is stored.
			if (!isInt(resTime)) {
				return;
			}
			
			ChatMsg chatMsg = new ChatMsg( Long.MAX_VALUE, Long.valueOf(friendId), 
			                              DateUtil.now_yyyy_MM_dd_HH_mm_ss(), stanza , Integer.valueOf(msgType) , title, 
			                              resLink, Integer.valueOf(resTime), Long.valueOf(friendId), "friend",friendInfo.image);
			
			mOneMessages = IMApplication.AllMessageMapData.get("friend" + friendId);
			if (mOneMessages == null) {
				mOneMessages = new OneMessages();
				IMApplication.AllMessageMapData.put("friend" + friendId, mOneMessages);
			}
			mOneMessages.chatMsgs.add(chatMsg);
			// The unread count goes on from the stored history row (offline summaries write only
			// the table) and is copied into it below.
			HistoryMsg stored = IMApplication.historyDbManager.getHistoryMsg(friendId, "friend");
			mOneMessages.NewMessageCount = (stored == null ? 0 : stored.noReadNum) + 1;
			
			// The display name prefers the remark, then the nick, then the bare id. For example,
			// with remark "" and nick "Li" the name is "Li".
			String name = friendId;
			if (!friendInfo.remark.equals("")) {
				name = friendInfo.remark;
			} else {
				if (!friendInfo.nick.equals("")) {
					name = friendInfo.nick; 
				}
			}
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
			HistoryMsg historyMsg = new HistoryMsg(friendInfo.userId, name, friendInfo.image, DateUtil.now_yyyy_MM_dd_HH_mm_ss(),
	                megStanza, msgType, mOneMessages.NewMessageCount, 1, "friend");
			// The new row carries the recomputed unread count, e.g. a stored count of 2 saves 3.
			IMApplication.historyDbManager.saveTalking(historyMsg);
			
			
			// "newMsg" is a general signal. The second action embeds the id, e.g.
			// "upMessage/friend=42", so only a receiver registered for that conversation reacts.
			IMApplication.imApplication.sendBroadcast(new Intent("newMsg"));
			IMApplication.imApplication.sendBroadcast(new Intent("upMessage/friend="+friendId));
			
			if (isBackground(context)) {
				NotiUtil.notiFriend(context, R.drawable.ic_launcher, friendInfo.userId+"", name+":发来一条新消息！");
			} else {
				IMApplication.appSound(context);
			}
		}
	}
	
	/**
	 * 群会话
	 * @param nowMessage
	 */
	private void groupChat(Message nowMessage) {
		String friendJid = nowMessage.getFrom();
		String msgType = nowMessage.getBody("msgType");
		String resLink = nowMessage.getBody("resLink");
		String resTime = nowMessage.getBody("resTime");
		String stanza = nowMessage.getBody("stanza");
		String title = nowMessage.getBody("title");
		String groupId = nowMessage.getBody("groupId");
		
		// Both values must parse before any lookup, since Long.valueOf(groupId) is used
		// throughout.
		if (!isInt(msgType) || !isLong(groupId)) {
			return;
		}
		GroupInfo groupInfo = IMApplication.groupDbManager.getGroupInfo(groupId);
		if (groupInfo == null) {
			// A group not stored yet (just joined) is named by its id, as a friend is.
			groupInfo = new GroupInfo(Long.valueOf(groupId), 0, "", groupId, "", "", 0, 0, "", 0, 0, 0);
		}
		
		// System notices are handled before the sender is parsed and before the shield check, so
		// they are stored for any sender and even for a shielded group.
		if (msgType.equals("100")) {//系统提示
			resLink = "";
			resTime = "0";
			
			// Sender 10000 is the same id saved just below as the user named "系统", so the chat
			// screen can resolve a name for it.
			ChatMsg chatMsg = new ChatMsg( Long.MAX_VALUE, 10000L, 
                    DateUtil.now_yyyy_MM_dd_HH_mm_ss(), stanza , Integer.valueOf(msgType) , title,
                    resLink, Integer.valueOf(resTime), Long.valueOf(groupId), "group","");
			
			//保存系统用户
			FriendInfo friendInfoSys = new FriendInfo();
			friendInfoSys.userId = 10000L;
			friendInfoSys.nick = "系统";
			IMApplication.userDbManager.saveUser(friendInfoSys);
			
			receiveMsg("0", groupId, chatMsg, groupInfo);
		} else {
			if(friendJid.contains("/")){
				friendJid = friendJid.substring(0 , friendJid.indexOf("/"));
			}
			String friendId = BaseActivity.getUserName(friendJid);
			if (!isLong(friendId)) {
				return;
			}
			
			// Apart from system notices, nothing is stored or announced for a group unless
			// isShield returns 0.
			int isShield =  IMApplication.shieldDbManager.isShield(groupId, "group");
			if (isShield==0) {
				GroupMember groupMember = IMApplication.groupMemberDbManager.getGroupMember(Long.valueOf(groupId), Long.valueOf(friendId));
				
				if (msgType.equals("1")) {
					resLink = "";
					resTime = "0";
				} else if (msgType.equals("2")) {
					stanza = "";
					resTime = "0";
				} else if (msgType.equals("3")) {
					stanza = "";
				} else if (msgType.equals("4")) {
					stanza = "";
				} else if (msgType.equals("100")) {//系统提示
				    resLink = "";
					resTime = "0";
				}
				if (!isInt(resTime)) {
					return;
				}
				
				// A known member's message is stored here with that member's image. For an unknown
				// sender the ChatMsg is broadcast as "createGM" with the friend and group ids, and
				// it is not stored by this method.
				if (groupMember!=null) {
					ChatMsg chatMsg = new ChatMsg( Long.MAX_VALUE, Long.valueOf(friendId), 
		                    DateUtil.now_yyyy_MM_dd_HH_mm_ss(), stanza , Integer.valueOf(msgType) , title,
		                    resLink, Integer.valueOf(resTime), Long.valueOf(groupId), "group",groupMember.image);
					
					receiveMsg(friendId, groupId, chatMsg, groupInfo);
				} else {
					ChatMsg chatMsg = new ChatMsg( Long.MAX_VALUE, Long.valueOf(friendId), 
		                    DateUtil.now_yyyy_MM_dd_HH_mm_ss(), stanza , Integer.valueOf(msgType) , title,
		                    resLink, Integer.valueOf(resTime), Long.valueOf(groupId), "group","");
					
					Intent intent = new Intent("createGM");
					intent.putExtra("friendId", friendId);
					intent.putExtra("groupId", groupId);
					intent.putExtra("chatMsg", chatMsg);
					IMApplication.imApplication.sendBroadcast(intent);
				}
				
				// The notification or sound runs for both known and unknown senders.
				if (isBackground(context)) {
					NotiUtil.notiGroup(context, R.drawable.ic_launcher, groupInfo.groupId+"", groupInfo.groupName+":发来一条新消息！");
				} else {
					IMApplication.appSound(context);
				}
			}
		}
	}
	
	/**
	 * 消息存入本地
	 * @param friendId
	 * @param groupId
	 * @param chatMsg
	 * @param groupInfo
	 */
	private void receiveMsg(String friendId, String groupId, ChatMsg chatMsg, GroupInfo groupInfo) {
		// Group messages share this path, keyed "group"+groupId. The unread count is recomputed
		// from the stored row, e.g. no stored row gives 1.
		mOneMessages = IMApplication.AllMessageMapData.get("group" + groupId);
		if (mOneMessages == null) {
			mOneMessages = new OneMessages();
			IMApplication.AllMessageMapData.put("group" + groupId, mOneMessages);
		}
		mOneMessages.chatMsgs.add(chatMsg);
		HistoryMsg stored = IMApplication.historyDbManager.getHistoryMsg(groupId, "group");
		mOneMessages.NewMessageCount = (stored == null ? 0 : stored.noReadNum) + 1;
		
		String megStanza = "";
		// The preview is the same as for private chats, plus system notices (100), which show
		// their own text.
		if (chatMsg.msgType==1) {
			megStanza = chatMsg.stanza;
		} else if (chatMsg.msgType==2) {
			megStanza = "【图片】";
		} else if (chatMsg.msgType==3) {
			megStanza = "【语音】";
		} else if (chatMsg.msgType==4) {
			megStanza = "【视频】";
		} else if (chatMsg.msgType==5) {
			megStanza = "【位置】";
		} else if (chatMsg.msgType==100) {
			megStanza = chatMsg.stanza;
		}
		//存入历史记录
		HistoryMsg historyMsg = new HistoryMsg(groupInfo.groupId, groupInfo.groupName, groupInfo.groupImage, DateUtil.now_yyyy_MM_dd_HH_mm_ss(),
				megStanza, chatMsg.msgType+"", mOneMessages.NewMessageCount, 1, "group");
		// The row uses groupInfo's id, name and image. For a group not yet stored, the name is the
		// id itself.
		IMApplication.historyDbManager.saveTalking(historyMsg);
		
		IMApplication.imApplication.sendBroadcast(new Intent("newMsg"));
		IMApplication.imApplication.sendBroadcast(new Intent("upMessage/group="+groupId));
	}
	
	/**
	 * Null or anything Integer.parseInt rejects gives false, e.g. "12a", " 1" (no trimming) or
	 * "2147483648" (out of int range).
	 */
	private static boolean isInt(String value) {
		if (value == null) {
			return false;
		}
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * The same check against the long range; the ids it guards are later passed to Long.valueOf.
	 */
	private static boolean isLong(String value) {
		if (value == null) {
			return false;
		}
		try {
			Long.parseLong(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
