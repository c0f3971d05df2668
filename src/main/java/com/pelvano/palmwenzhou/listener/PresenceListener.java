/*
 * Turns incoming XMPP presence and roster packets into Android broadcasts, sent through the shared
 * IMApplication instance. processPacket sorts packets by class. A presence carrying an applyMethod
 * property becomes a friend-request broadcast or a group apply/invite broadcast. A roster push
 * becomes a friend add/remove broadcast or a group join/leave broadcast, depending on whether the
 * roster item has group names. Receivers listen on the action strings used here and read the
 * extras set in each branch; packets of any other class cause no broadcast.
 */
package com.pelvano.palmwenzhou.listener;

import android.content.Intent;
import android.util.Log;

import com.pelvano.palmwenzhou.application.IMApplication;

import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

public class PresenceListener implements PacketListener{

	@Override
	public void processPacket(Packet packet) {//presence和rosterPacket两种包才处理
		// Presence is tested first, then RosterPacket.
		if(packet instanceof Presence){
			presenceClass((Presence)packet);
		}else if(packet instanceof RosterPacket){
			rosterPacketClass((RosterPacket)packet);
		}
	}
	
	//加好友请求 ,邀请加群
	private void presenceClass(Presence packet){
		String presenceTypeName=packet.getType().name();//available
		// Only this fixed resource suffix is removed, so receivers get a bare JID for senders on
		// that resource; for example "alice@host/Smark-Android" becomes "alice@host", while any
		// other resource stays attached.
		String presenceFrom=packet.getFrom().replace("/Smark-Android", "");//对方jid
		// A presence without the applyMethod property (an ordinary available or unavailable one)
		// leaves this null, and it matches no branch below.
		String applyMethod=(String)packet.getProperty("applyMethod");
		Log.e("PresenceListener", "presenceTypeName == "+presenceTypeName+",presenceFrom == "+presenceFrom+",applyMethod == "+applyMethod);
		
		// Calling equals on the constant means a null applyMethod fails every test instead of
		// throwing.
		if(ApplyExt.ApplyMethod.rosterApply.toString().equals(applyMethod)){
			Intent intent = new Intent("newFriend");//加好友刷新界面
			intent.putExtra("presenceType", presenceTypeName);
			intent.putExtra("presenceFrom", presenceFrom);
			IMApplication.imApplication.sendBroadcast(intent);
		}else if(ApplyExt.ApplyMethod.groupApply.toString().equals(applyMethod)){
			String groupId=(String)packet.getProperty("groupId");
			Intent intent = new Intent("groupApplyInvite");//加群刷新界面
			intent.putExtra("presenceType", presenceTypeName);
			intent.putExtra("presenceFrom", presenceFrom);
			intent.putExtra("groupId", groupId);
			IMApplication.imApplication.sendBroadcast(intent);
		}else if(ApplyExt.ApplyMethod.groupInvite.toString().equals(applyMethod)){
			String groupId=(String)packet.getProperty("groupId");
			Intent intent = new Intent("groupApplyInvite");//邀请入群刷新界面
			intent.putExtra("presenceType", presenceTypeName);
			intent.putExtra("presenceFrom", presenceFrom);
			intent.putExtra("groupId", groupId);
			IMApplication.imApplication.sendBroadcast(intent);
		}
	}
	
	//同意加好友,同意加群,移除好友
	private void rosterPacketClass(RosterPacket packet){
		Collection<RosterPacket.Item> collection = packet.getRosterItems();
		// An empty roster push sends no broadcast at all.
		if (collection.size() > 0) {
			Iterator<RosterPacket.Item> iter = collection.iterator();
			while (iter.hasNext()) {
				RosterPacket.Item item=iter.next();
				String fromJid=item.getUser();
				// Everything from the first slash on is cut off, e.g. "bob@host/phone" becomes
				// "bob@host"; a JID without a slash is kept whole.
				if(fromJid.contains("/")){//去掉jid后面的资源名
					fromJid=fromJid.substring(0, fromJid.indexOf("/"));
				}
				Collection<String> groups = item.getGroupNames();
				// Group names decide the meaning: no names means a friend entry, and any names
				// mean group membership changes.
				if(groups.size()==0){//没有分组,是好友
					// Only the both and remove item types trigger a broadcast; none, to and from
					// pass through silently.
					if(item.getItemType()==RosterPacket.ItemType.both){//好友添加
						Intent intent = new Intent("entriesAdded");//加了新好友刷新界面
						intent.putExtra("fromJid", fromJid);
						IMApplication.imApplication.sendBroadcast(intent);
					}else if(item.getItemType()==RosterPacket.ItemType.remove){//好友移除
						Intent intent = new Intent("entriesDeleted");//删除好友会刷新界面
						intent.putExtra("fromJid", fromJid);
						IMApplication.imApplication.sendBroadcast(intent);
					}
				}else{
					Iterator<String> groupNames = groups.iterator();
					while(groupNames.hasNext()){
						// Each group name is used as the groupId extra, so an item listed under
						// two names yields two addGroup or deleteGroup broadcasts.
						String groupId=groupNames.next();
						if(item.getItemType()==RosterPacket.ItemType.both){//有分组,是同意加群(把群加入分组)
							Intent intent = new Intent("addGroup");//加群成功
							intent.putExtra("fromJid", fromJid);
							intent.putExtra("groupId", groupId);
							IMApplication.imApplication.sendBroadcast(intent);
						}else if(item.getItemType()==RosterPacket.ItemType.remove){//有分组,踢出、退出群
							Intent intent = new Intent("deleteGroup");
							intent.putExtra("fromJid", fromJid);
							intent.putExtra("groupId", groupId);
							IMApplication.imApplication.sendBroadcast(intent);
						}
					}
				}
			}
		}
	}
	
}
