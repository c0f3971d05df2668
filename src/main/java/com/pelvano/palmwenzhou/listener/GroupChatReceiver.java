/*
 * Turns a batch of group-chat summaries delivered in a broadcast into conversation-list history
 * rows. Each summary is skipped if its group is shielded or has no stored GroupInfo; otherwise its
 * name and image are taken from the stored group, and its text is turned into a preview.
 */
package com.pelvano.palmwenzhou.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.GroupChat;
import com.pelvano.palmwenzhou.model.GroupInfo;
import com.pelvano.palmwenzhou.model.HistoryMsg;

import java.util.ArrayList;
import java.util.List;

public class GroupChatReceiver extends BroadcastReceiver {

	private List<GroupChat> groupChats = new ArrayList<GroupChat>();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The list comes from the "groupChats" serializable extra and replaces the field on each
		// broadcast.
		groupChats = (List<GroupChat>) intent.getSerializableExtra("groupChats");
		for (GroupChat groupChat : groupChats) {
			// Only a group for which isShield returns 0 gets a row.
			int isShield = IMApplication.shieldDbManager.isShield(groupChat.groupId+"", "group");
			if (isShield==0) {
				GroupInfo groupInfo = IMApplication.groupDbManager.getGroupInfo(groupChat.groupId+"");
				if (groupInfo!=null) {
					String stanza = "";
					// Types other than 1 to 5 are saved with an empty preview.
					if (groupChat.msgType.equals("1")) {
						stanza = groupChat.stanza;
					} else if (groupChat.msgType.equals("2")) {
						stanza = "【图片】";
					} else if (groupChat.msgType.equals("3")) {
						stanza = "【语音】";
					} else if (groupChat.msgType.equals("4")) {
						stanza = "【视频】";
					} else if (groupChat.msgType.equals("5")) {
						stanza = "【位置】";
					}
					
					// The unread count is taken as given in the summary rather than counted here;
					// the two fixed arguments are 1 and the kind "group".
					HistoryMsg historyMsg = new HistoryMsg(groupChat.groupId, groupInfo.groupName, groupInfo.groupImage, groupChat.creationDate, stanza, groupChat.msgType, groupChat.noReadNum, 1, "group");
					IMApplication.historyDbManager.saveTalking(historyMsg);
				}
			}
		}
	}
}
