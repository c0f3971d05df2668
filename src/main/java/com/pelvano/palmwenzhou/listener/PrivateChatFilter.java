/*
 * A Smack packet filter that passes only Message packets whose type is chat or groupchat; other
 * message types and every non-message packet are rejected.
 */
package com.pelvano.palmwenzhou.listener;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 聊天消息过滤：只放行单聊（chat）和群聊（groupchat）消息
 */
public class PrivateChatFilter implements PacketFilter {

	@Override
	public boolean accept(Packet packet) {
		if (packet instanceof Message) {
			Message.Type type = ((Message) packet).getType();
			return type == Message.Type.chat || type == Message.Type.groupchat;
		}
		return false;
	}
}
