package com.pelvano.palmwenzhou;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import standin.StandInServer;

/**
 * The other user in a test: a second device, driven over the stand-in's HTTP API and a plain Smack
 * connection, the way another copy of the app would talk to the backend.
 */
public class Peer {

	public final long userId;
	public final String sessionId;
	public final String phone;
	public XMPPConnection xmpp;
	private final StandInServer server;

	/** Registers (captcha, register, login) over HTTP. */
	public Peer(StandInServer server, String phone, String password) throws Exception {
		this.server = server;
		this.phone = phone;
		post("api/Login_registCaptcha", "userName", phone);
		// The captcha is read from the server's store, not from an SMS.
		post("api/Login_regist", "userName", phone, "passWord", password, "captcha", server.store().captcha(phone));
		String login = post("api/Login_login", "userName", phone, "passWord", password);
		// (?s) lets .* span line breaks. If "id" is missing the whole reply is left, and parseLong
		// throws.
		this.userId = Long.parseLong(login.replaceAll("(?s).*\"id\":(\\d+).*", "$1"));
		this.sessionId = login.replaceAll("(?s).*\"sessionId\":\"([^\"]*)\".*", "$1");
	}

	/** Logs this user in to the XMPP server; packets it receives are read with collect(). */
	public Peer online() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.xmppPort(), "127.0.0.1");
		config.setSASLAuthenticationEnabled(false);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// No reconnection, so a connection dropped during a test stays down.
		config.setReconnectionAllowed(false);
		xmpp = new XMPPConnection(config);
		xmpp.connect();
		// The user name is the numeric user id and the password is the session id from login. The
		// resource is "peer".
		xmpp.login(String.valueOf(userId), sessionId, "peer");
		return this;
	}

	public PacketCollector collect(PacketFilter filter) {
		return xmpp.createPacketCollector(filter);
	}

	public void send(Packet packet) {
		xmpp.sendPacket(packet);
	}

	/** An ApplyExt IQ (params: name, value, ...) as the other device's XmppConnection sends it. */
	public void apply(ApplyExt.ApplyMethod method, ApplyExt.ApplyStatus status, String... params) {
		ApplyExt e = new ApplyExt();
		e.setType(IQ.Type.SET);
		e.setApplyMethod(method);
		e.setApplyStatus(status);
		// params come in name/value pairs. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			e.putParam(params[i], params[i + 1]);
		}
		send(e);
	}

	/** A chat message to a user, one body per field, as the app's XmppConnection sends it. */
	public void chat(long to, String msgType, String stanza, String resLink, String resTime) {
		send(message(to + "@127.0.0.1", Message.Type.chat, msgType, stanza, resLink, resTime));
	}

	/** A text message to a user. */
	public void chat(long to, String stanza) {
		// Type "1" is text, with no resource link and a resource time of "0".
		chat(to, "1", stanza, "", "0");
	}

	/** A text message to a group. */
	public void groupChat(long groupId, String stanza) {
		groupChat(groupId, "1", stanza);
	}

	/** A message of this type (1 text, 5 location ...) to a group. */
	public void groupChat(long groupId, String msgType, String stanza) {
		Message m = message(groupId + "@group.127.0.0.1", Message.Type.groupchat, msgType, stanza, "", "0");
		// Group messages also carry the group id as a body of their own.
		m.addBody("groupId", groupId + "");
		send(m);
	}

	private static Message message(String to, Message.Type type, String msgType, String stanza, String resLink, String resTime) {
		Message m = new Message(to, type);
		m.addBody("msgType", msgType);
		m.addBody("stanza", stanza);
		m.addBody("resLink", resLink);
		m.addBody("resTime", resTime);
		m.addBody("title", "");
		return m;
	}

	/** A group this user creates (as the app's CreateGroupPW does over HTTP); returns its id. */
	public long createGroup(String name) throws Exception {
		return AppTestBase.result(call("api/Group_createGroup", "groupName", name)).getLong("groupId");
	}

	/** Publishes a forum post over HTTP; returns its id. */
	public long publishPost(String subject, String image) throws Exception {
		call("api/BbsPost_pubPost", "subject", subject, "content", subject + "的内容", "image", image);
		// Takes the first row of this user's own posts as the one just published.
		return AppTestBase.resultRows(call("api/BbsPost_getMyPostList", "themeId", "0", "pageNumber", "1",
				"pageSize", "1")).getJSONObject(0).getLong("id");
	}

	public String jid() {
		return userId + "@127.0.0.1";
	}

	/** POSTs form fields (with this user's userId and sessionId once logged in); returns the reply body. */
	public String call(String path, String... fields) throws Exception {
		// userId and sessionId are appended after the caller's fields. Before login these are only
		// filled by the constructor, which uses post() directly.
		String[] all = new String[fields.length + 4];
		System.arraycopy(fields, 0, all, 0, fields.length);
		all[fields.length] = "userId";
		all[fields.length + 1] = String.valueOf(userId);
		all[fields.length + 2] = "sessionId";
		all[fields.length + 3] = sessionId;
		return post(path, all);
	}

	private String post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			// Only values are URL-encoded, so field names must need no encoding.
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.httpBase() + "/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// HttpURLConnection throws an IOException here on an error status, so a refused request
		// fails the test.
		try (InputStream in = c.getInputStream()) {
			in.transferTo(reply);
		}
		return reply.toString("UTF-8");
	}

	public void offline() {
		// offline() may be called whether or not online() ever ran.
		if (xmpp != null) {
			AppTestBase.close(xmpp, xmpp::disconnect);
		}
	}
}
