/*
 * Takes a serialized list of private chat summaries from a broadcast and stores one friend history
 * row per chat through the history database manager, skipping shielded users. For each entry it
 * picks a display name from the stored friend record: remark first, then nick, then the numeric
 * user id. It then turns the message type into preview text before calling saveTalking.
 */
package com.pelvano.palmwenzhou.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.model.PrivateChat;

import java.util.ArrayList;
import java.util.List;

public class PrivateChatReceiver extends BroadcastReceiver{

	private List<PrivateChat> privateChats = new ArrayList<PrivateChat>();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Each broadcast replaces the field with its own list, so nothing carries over between
		// receptions.
		privateChats = (List<PrivateChat>) intent.getSerializableExtra("privateChats");
		for(PrivateChat privateChat : privateChats){
			// Any nonzero isShield result for this id under the "friend" type skips the entry, so
			// no history row is written for it.
			if(IMApplication.shieldDbManager.isShield(privateChat.userId+"", "friend")!=0){
				continue;
			}
			String name = privateChat.userId+"";
			FriendInfo friendInfo = IMApplication.friendDbManager.getFriendInfo(privateChat.userId+"");
			// Example: remark "" and nick "Li" gives "Li"; if both are empty, the id string such
			// as "42" stays.
			if(!friendInfo.remark.equals("")){
				name = friendInfo.remark;
			}else if(!friendInfo.nick.equals("")){
				name = friendInfo.nick;
			}
			String stanza = "";
			// msgType is a string code: 1 keeps the text, 2 to 5 become placeholder labels,
			// and any other code leaves the stanza empty.
			if(privateChat.msgType.equals("1")){
				stanza = privateChat.stanza;
			}else if(privateChat.msgType.equals("2")){
				stanza = "【图片】";
			}else if(privateChat.msgType.equals("3")){
				stanza = "【语音】";
			}else if(privateChat.msgType.equals("4")){
				stanza = "【视频】";
			}else if(privateChat.msgType.equals("5")){
				stanza = "【位置】";
			}
			// The user id and image come from the stored FriendInfo, and the time, text, type and
			// unread count come from the chat entry; the 1 and "friend" are the same for every
			// private row.
			HistoryMsg history = new HistoryMsg(friendInfo.userId, name, friendInfo.image, privateChat.creationDate, stanza, privateChat.msgType, 
					privateChat.noReadNum, 1, "friend");
			IMApplication.historyDbManager.saveTalking(history);
		}
	}

}
