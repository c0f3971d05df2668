package standin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the app's backend XMPP server, not the real one: a minimal client-to-server XMPP
 * server on 127.0.0.1 over the shared {@link Store}.
 * <ul>
 * <li>Stream without TLS; legacy jabber:iq:auth (plain password, no digest) with userId and the
 * HTTP sessionId or the account password; errors carry the legacy code (401 bad login, 406
 * missing field). A second login of the same user ends the older stream with a conflict error.
 * <li>Empty roster at login; presences from clients are ignored and none is broadcast.
 * <li>type="chat" messages go between friends, type="groupchat" (body xml:lang="groupId") to
 * every other member; both are stored in the Store (the HTTP history reads them); nothing is
 * replayed to users who were offline.
 * <li>jabber:iq:rosterext IQs (ApplyExt) change friendships, requests, memberships, applications
 * and invitations in the Store and are answered with presences carrying applyMethod/groupId
 * properties and roster pushes (subscription both/remove, a &lt;group&gt; for groups). Users who
 * are offline get no notification: the app reloads these lists over HTTP.
 * </ul>
 * One thread per connection, parsed with the XmlPull parser bundled in the Smack jar.
 */
public class XmppServer {

	private static final String NS_CLIENT = "jabber:client";
	private static final String NS_STREAM = "http://etherx.jabber.org/streams";
	private static final String NS_AUTH = "jabber:iq:auth";
	private static final String NS_ROSTER = "jabber:iq:roster";
	private static final String NS_ROSTEREXT = "jabber:iq:rosterext";
	private static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
	private static final String NS_PROPERTIES = "http://www.jivesoftware.com/xmlns/xmpp/properties";

	private final Store store;
	private ServerSocket serverSocket;
	/** userId → its authenticated session */
	private final Map<Long, Session> online = new HashMap<Long, Session>();
	/** every open connection, for stop() */
	private final List<Session> sessions = new ArrayList<Session>();
	private final AtomicLong ids = new AtomicLong();

	public XmppServer(Store store) {
		this.store = store;
	}

	/** Listens on 127.0.0.1:port (0 = any free port); returns the bound port. */
	public int start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "xmpp-accept");
		t.setDaemon(true);
		t.start();
		return serverSocket.getLocalPort();
	}

	public void stop() {
		try {
			if (serverSocket != null) serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		List<Session> l;
		synchronized (sessions) {
			l = new ArrayList<Session>(sessions);
		}
		for (Session s : l) s.close();
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Session s = new Session(socket);
				synchronized (sessions) {
					sessions.add(s);
				}
				Thread t = new Thread(s, "xmpp-session-" + socket.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// socket closed by stop(), or a failed accept
			}
		}
	}

	// ---- element tree ----

	/** One XML element of a stanza: name, namespace, attributes (qualified names), text, children. */
	static final class El {
		final String name;
		final String ns;
		final LinkedHashMap<String, String> attrs = new LinkedHashMap<String, String>();
		final List<El> children = new ArrayList<El>();
		final StringBuilder text = new StringBuilder();

		El(String name, String ns) {
			this.name = name;
			this.ns = ns == null ? "" : ns;
		}

		El attr(String key, String value) {
			if (value != null) attrs.put(key, value);
			return this;
		}

		String attr(String key) {
			return attrs.get(key);
		}

		/** Adds child and returns this. */
		El add(El child) {
			children.add(child);
			return this;
		}

		El text(String s) {
			text.append(s);
			return this;
		}

		El child(String name) {
			for (El c : children) {
				if (c.name.equals(name)) return c;
			}
			return null;
		}

		/** Same element with its own attribute map (children shared). */
		El copy() {
			El c = new El(name, ns);
			c.attrs.putAll(attrs);
			c.children.addAll(children);
			c.text.append(text);
			return c;
		}

		String toXml() {
			StringBuilder sb = new StringBuilder();
			write(sb, NS_CLIENT);
			return sb.toString();
		}

		void write(StringBuilder sb, String parentNs) {
			sb.append('<').append(name);
			if (!ns.equals(parentNs)) sb.append(" xmlns=\"").append(escape(ns)).append('"');
			for (Map.Entry<String, String> a : attrs.entrySet()) {
				sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
			}
			String t = text.toString();
			if (!children.isEmpty() && t.trim().length() == 0) t = "";
			if (children.isEmpty() && t.length() == 0) {
				sb.append("/>");
				return;
			}
			sb.append('>').append(escape(t));
			for (El c : children) c.write(sb, ns);
			sb.append("</").append(name).append('>');
		}
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Reads the element whose START_TAG the parser is on, up to its END_TAG. */
	static El readElement(XmlPullParser p) throws XmlPullParserException, IOException {
		El e = new El(p.getName(), p.getNamespace());
		for (int i = 0; i < p.getAttributeCount(); i++) {
			String prefix = p.getAttributePrefix(i);
			String name = p.getAttributeName(i);
			e.attrs.put(prefix == null || prefix.length() == 0 ? name : prefix + ":" + name, p.getAttributeValue(i));
		}
		while (true) {
			int ev = p.next();
			if (ev == XmlPullParser.START_TAG) {
				e.children.add(readElement(p));
			} else if (ev == XmlPullParser.TEXT) {
				e.text.append(p.getText());
			} else if (ev == XmlPullParser.END_TAG) {
				return e;
			} else if (ev == XmlPullParser.END_DOCUMENT) {
				throw new EOFException();
			}
		}
	}

	// ---- helpers ----

	/** Numeric local part of a JID ("12@host/res" → 12), or null. */
	static Long localPart(String jid) {
		if (jid == null) return null;
		int at = jid.indexOf('@');
		return num(at < 0 ? jid : jid.substring(0, at));
	}

	static Long num(String s) {
		if (s == null) return null;
		try {
			return Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Text of the message's &lt;body xml:lang="lang"&gt;, or null. */
	static String body(El message, String lang) {
		for (El c : message.children) {
			if (c.name.equals("body") && lang.equals(c.attr("xml:lang"))) return c.text.toString();
		}
		return null;
	}

	/** &lt;error code=".." type=".."&gt;&lt;condition xmlns="urn:...stanzas"/&gt;&lt;/error&gt; */
	static El error(int code, String type, String condition) {
		return new El("error", NS_CLIENT).attr("code", String.valueOf(code)).attr("type", type)
				.add(new El(condition, NS_STANZAS));
	}

	/** Presence of type from the user `from`, with the applyMethod (and groupId) properties. */
	El applyPresence(String fromJid, String type, String applyMethod, String groupId) {
		El props = new El("properties", NS_PROPERTIES);
		props.add(property("applyMethod", applyMethod));
		if (groupId != null) props.add(property("groupId", groupId));
		return new El("presence", NS_CLIENT).attr("from", fromJid).attr("type", type).add(props);
	}

	static El property(String name, String value) {
		El p = new El("property", NS_PROPERTIES);
		p.add(new El("name", NS_PROPERTIES).text(name));
		p.add(new El("value", NS_PROPERTIES).attr("type", "string").text(value));
		return p;
	}

	/** Roster push of one item; groupId non-null for a group. */
	El rosterPush(String itemJid, String subscription, String groupId) {
		El item = new El("item", NS_ROSTER).attr("jid", itemJid).attr("subscription", subscription);
		if (groupId != null) item.add(new El("group", NS_ROSTER).text(groupId));
		return new El("iq", NS_CLIENT).attr("type", "set").attr("id", "push-" + ids.incrementAndGet())
				.add(new El("query", NS_ROSTER).add(item));
	}

	/** Sends stanza to userId's session, if online, addressed to it; otherwise drops it. */
	void deliver(long userId, El stanza) {
		Session s;
		synchronized (online) {
			s = online.get(userId);
		}
		if (s == null) return;
		El c = stanza.copy();
		c.attrs.remove("to");
		// The copy is readdressed to the recipient: an IQ to its full JID, anything else to its
		// bare JID. Because of this, a groupchat copy carries the member's own JID in "to", not a
		// group JID.
		c.attrs.put("to", c.name.equals("iq") ? s.fullJid() : s.bareJid());
		s.send(c.toXml());
	}

	/** A notification to send once the store has been changed. */
	static final class Out {
		final long to;
		final El stanza;

		Out(long to, El stanza) {
			this.to = to;
			this.stanza = stanza;
		}
	}

	// ---- one connection ----

	final class Session implements Runnable {
		final Socket socket;
		private Writer out;
		private volatile boolean closed;
		String domain = "127.0.0.1";
		Long userId;
		String resource = "";

		Session(Socket socket) {
			this.socket = socket;
		}

		String bareJid() {
			return userId + "@" + domain;
		}

		String fullJid() {
			return bareJid() + "/" + resource;
		}

		String jid(long user) {
			return user + "@" + domain;
		}

		String groupJid(long groupId) {
			return groupId + "@group." + domain;
		}

		public void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				XmlPullParser p = new MXParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				p.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				while (!closed) {
					int ev = p.next();
					if (ev == XmlPullParser.START_TAG) {
						if (p.getDepth() == 1) {
							openStream(p);
						} else {
							handle(readElement(p));
						}
					} else if (ev == XmlPullParser.END_TAG && p.getDepth() == 1) {
						send("</stream:stream>");
						break;
					} else if (ev == XmlPullParser.END_DOCUMENT) {
						break;
					}
				}
			} catch (Exception e) {
				// connection lost or unreadable input: the session ends
			} finally {
				close();
			}
		}

		private void openStream(XmlPullParser p) {
			String to = p.getAttributeValue(null, "to");
			if (to != null && to.length() > 0) domain = to;
			send("<?xml version='1.0'?><stream:stream xmlns=\"" + NS_CLIENT + "\" xmlns:stream=\"" + NS_STREAM
					+ "\" id=\"" + UUID.randomUUID().toString().substring(0, 8) + "\" from=\"" + escape(domain)
					+ "\" version=\"1.0\"><stream:features><auth xmlns=\"http://jabber.org/features/iq-auth\"/>"
					+ "</stream:features>");
		}

		synchronized void send(String xml) {
			if (closed) return;
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			closed = true;
			synchronized (online) {
				if (userId != null && online.get(userId) == this) online.remove(userId);
			}
			synchronized (sessions) {
				sessions.remove(this);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		/** Ends this session because the user logged in again elsewhere. */
		void conflict() {
			send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
			close();
		}

		private void handle(El st) {
			if (st.name.equals("iq")) {
				handleIq(st);
			} else if (st.name.equals("message")) {
				// Before login, a message is dropped without any reply. A standard XMPP server
				// would refuse such a stanza with a not-authorized error rather than ignore it.
				if (userId != null) handleMessage(st);
			}
			// presence: ignored (no broadcast, subscription answers are not used)
		}

		private void reply(El iq, El child) {
			El r = new El("iq", NS_CLIENT).attr("type", "result").attr("id", iq.attr("id"));
			if (child != null) r.add(child);
			send(r.toXml());
		}

		private void replyError(El iq, El query, El error) {
			El r = new El("iq", NS_CLIENT).attr("type", "error").attr("id", iq.attr("id"));
			if (query != null) r.add(new El(query.name, query.ns));
			r.add(error);
			send(r.toXml());
		}

		private void handleIq(El iq) {
			String type = iq.attr("type") == null ? "" : iq.attr("type").toLowerCase();
			if (!type.equals("get") && !type.equals("set")) return; // results and errors from clients
			// Every get or set IQ is answered here, whatever its "to" says. A full XMPP server
			// would instead route an IQ addressed to another user's JID to that user, so
			// client-to-client IQs never arrive in this stub.
			El query = iq.children.isEmpty() ? null : iq.children.get(0);
			String ns = query == null ? "" : query.ns;
			if (ns.equals(NS_AUTH)) {
				handleAuth(iq, type, query);
			} else if (userId == null) {
				replyError(iq, query, error(401, "auth", "not-authorized"));
			} else if (ns.equals(NS_ROSTER)) {
				// friends and groups are loaded over HTTP: the roster is always empty
				reply(iq, type.equals("get") ? new El("query", NS_ROSTER) : null);
			} else if (ns.equals(NS_ROSTEREXT)) {
				reply(iq, null);
				handleApply(query);
			} else {
				replyError(iq, query, error(503, "cancel", "service-unavailable"));
			}
		}

		private void handleAuth(El iq, String type, El query) {
			String username = query.child("username") == null ? null : query.child("username").text.toString().trim();
			if (type.equals("get")) {
				reply(iq, new El("query", NS_AUTH).add(new El("username", NS_AUTH).text(username == null ? "" : username)).add(new El("password", NS_AUTH))
						.add(new El("resource", NS_AUTH)));
				return;
			}
			String password = query.child("password") == null ? null : query.child("password").text.toString();
			String res = query.child("resource") == null ? null : query.child("resource").text.toString().trim();
			if (username == null || username.length() == 0 || password == null || password.length() == 0
					|| res == null || res.length() == 0) {
				replyError(iq, query, error(406, "modify", "not-acceptable"));
				return;
			}
			if (!store.authenticate(username, password)) {
				replyError(iq, query, error(401, "auth", "not-authorized"));
				return;
			}
			long uid = Long.parseLong(username);
			Session old;
			synchronized (online) {
				if (userId != null && online.get(userId) == this) online.remove(userId);
				userId = uid;
				resource = res;
				old = online.put(uid, this);
			}
			if (old != null && old != this) old.conflict();
			send(new El("iq", NS_CLIENT).attr("type", "result").attr("id", iq.attr("id")).attr("to", fullJid()).toXml());
		}

		private void handleMessage(El msg) {
			String type = msg.attr("type");
			Integer msgType;
			int resTime;
			try {
				msgType = Integer.valueOf(body(msg, "msgType").trim());
			} catch (RuntimeException e) {
				return; // the app cannot show a message without a numeric msgType
			}
			try {
				resTime = Integer.parseInt(body(msg, "resTime").trim());
			} catch (RuntimeException e) {
				resTime = 0;
			}
			El fwd = msg.copy();
			fwd.attrs.put("from", fullJid());
			if ("chat".equals(type)) {
				Long to = localPart(msg.attr("to"));
				if (to == null || !store.areFriends(userId, to)) return;
				store.storePrivateMessage(userId, to, msgType, body(msg, "stanza"), body(msg, "title"),
						body(msg, "resLink"), resTime);
				deliver(to, fwd);
			} else if ("groupchat".equals(type)) {
				Long groupId = num(body(msg, "groupId"));
				if (groupId == null || !store.isMember(groupId, userId)) return;
				store.storeGroupMessage(userId, groupId, msgType, body(msg, "stanza"), body(msg, "title"),
						body(msg, "resLink"), resTime);
				for (long member : store.groupMembers(groupId)) {
					if (member != userId) deliver(member, fwd);
				}
			}
		}

		/** ApplyExt: &lt;query xmlns="jabber:iq:rosterext" applyMethod=".." applyStatus=".."&gt;params&lt;/query&gt; */
		private void handleApply(El query) {
			String method = query.attr("applyMethod");
			String status = query.attr("applyStatus");
			Map<String, String> param = new HashMap<String, String>();
			for (El c : query.children) param.put(c.name, c.text.toString());
			List<Out> outs = new ArrayList<Out>();
			synchronized (store) {
				if ("rosterApply".equals(method) || "roster".equals(method)) {
					roster(status, param, outs);
				} else if ("groupApply".equals(method)) {
					groupApply(status, param, outs);
				} else if ("groupInvite".equals(method)) {
					groupInvite(status, param, outs);
				} else if ("group".equals(method)) {
					group(status, param, outs);
				}
			}
			for (Out o : outs) deliver(o.to, o.stanza);
		}

		private void roster(String status, Map<String, String> param, List<Out> outs) {
			long me = userId;
			Long other = num(param.get("userId"));
			if (other == null || other == me) return;
			if ("delete".equals(status)) {
				boolean were = store.areFriends(me, other);
				store.removeFriendship(me, other);
				outs.add(new Out(me, rosterPush(jid(other), "remove", null)));
				if (were) outs.add(new Out(other, rosterPush(jid(me), "remove", null)));
			} else if ("apply".equals(status)) {
				if (store.user(other) == null) return;
				store.addFriendRequest(me, other, param.get("askMark"));
				outs.add(new Out(other, applyPresence(fullJid(), "subscribe", "rosterApply", null)));
			} else if ("agree".equals(status) || "refuse".equals(status) || "ignore".equals(status)) {
				// other is the applicant, me the one asked
				boolean pending = false;
				for (Store.FriendRequest r : store.friendRequestsTo(me)) {
					if (r.from == other) pending = true;
				}
				store.removeFriendRequest(other, me);
				if (!pending) return;
				if ("agree".equals(status)) {
					store.removeFriendRequest(me, other);
					store.addFriendship(me, other);
					outs.add(new Out(other, rosterPush(jid(me), "both", null)));
					outs.add(new Out(me, rosterPush(jid(other), "both", null)));
				} else if ("refuse".equals(status)) {
					outs.add(new Out(other, applyPresence(fullJid(), "unsubscribed", "rosterApply", null)));
				}
			}
		}

		/**
		 * Group system notice (msgType 100, sender 10000 "系统"): "<nick or id> what", stored in the
		 * history (already read by the user it is about) and sent from the domain to every member
		 * but that user.
		 */
		private void notice(long groupId, long about, String what, List<Out> outs) {
			Store.User u = store.user(about);
			String text = (u == null || u.nick.length() == 0 ? String.valueOf(about) : u.nick) + " " + what;
			store.countRead(about, groupId, store.storeGroupMessage(10000, groupId, 100, text, "", "", 0).id);
			El msg = new El("message", NS_CLIENT).attr("from", domain).attr("type", "groupchat")
					.attr("id", "notice-" + ids.incrementAndGet());
			msg.add(new El("body", NS_CLIENT).attr("xml:lang", "groupId").text(String.valueOf(groupId)));
			msg.add(new El("body", NS_CLIENT).attr("xml:lang", "msgType").text("100"));
			msg.add(new El("body", NS_CLIENT).attr("xml:lang", "stanza").text(text));
			for (long member : store.groupMembers(groupId)) {
				if (member != about) outs.add(new Out(member, msg));
			}
		}

		private boolean isManager(long groupId, long user) {
			Store.Member m = store.member(groupId, user);
			return m != null && (m.isMaster == 1 || m.isManager == 1);
		}

		private void groupApply(String status, Map<String, String> param, List<Out> outs) {
			long me = userId;
			Long groupId = num(param.get("groupId"));
			if (groupId == null || store.group(groupId) == null) return;
			String gid = String.valueOf(groupId);
			if ("apply".equals(status)) {
				if (store.isMember(groupId, me)) return;
				store.addGroupApply(groupId, me, param.get("askMark"));
				for (long manager : store.groupManagers(groupId)) {
					outs.add(new Out(manager, applyPresence(fullJid(), "subscribe", "groupApply", gid)));
				}
				return;
			}
			// agree / refuse / ignore by the owner or a manager; userId = the applicant
			Long applicant = num(param.get("userId"));
			if (applicant == null || !isManager(groupId, me)) return;
			boolean pending = false;
			for (Store.GroupApply a : store.groupApplies) {
				if (a.groupId == groupId && a.applyUserId == applicant) pending = true;
			}
			if (!pending) return;
			store.removeGroupApply(groupId, applicant);
			if ("agree".equals(status)) {
				store.addGroupMember(groupId, applicant);
				outs.add(new Out(applicant, rosterPush(groupJid(groupId), "both", gid)));
				notice(groupId, applicant, "加入了群", outs);
			} else if ("refuse".equals(status)) {
				outs.add(new Out(applicant, applyPresence(fullJid(), "unsubscribed", "groupApply", gid)));
			}
		}

		private void groupInvite(String status, Map<String, String> param, List<Out> outs) {
			long me = userId;
			Long groupId = num(param.get("groupId"));
			if (groupId == null || store.group(groupId) == null) return;
			String gid = String.valueOf(groupId);
			if ("apply".equals(status)) {
				// userId = the invitee
				Long invitee = num(param.get("userId"));
				if (invitee == null || store.user(invitee) == null || !store.isMember(groupId, me)
						|| store.isMember(groupId, invitee)) return;
				store.addGroupInvite(groupId, me, invitee, "");
				outs.add(new Out(invitee, applyPresence(fullJid(), "subscribe", "groupInvite", gid)));
				return;
			}
			// agree / refuse / ignore by the invitee; userId = the inviter
			Store.GroupInvite invite = null;
			for (Store.GroupInvite v : store.groupInvites) {
				if (v.groupId == groupId && v.invitee == me) invite = v;
			}
			if (invite == null) return;
			store.removeGroupInvite(groupId, me);
			if ("agree".equals(status)) {
				store.addGroupMember(groupId, me);
				outs.add(new Out(me, rosterPush(groupJid(groupId), "both", gid)));
				notice(groupId, me, "加入了群", outs);
			} else if ("refuse".equals(status)) {
				outs.add(new Out(invite.inviter, applyPresence(fullJid(), "unsubscribed", "groupInvite", gid)));
			}
		}

		private void group(String status, Map<String, String> param, List<Out> outs) {
			long me = userId;
			Long groupId = num(param.get("groupId"));
			if (groupId == null) return;
			String gid = String.valueOf(groupId);
			Store.Group g = store.group(groupId);
			if ("goin".equals(status)) {
				// the creator enters the group it has just created over HTTP
				if (g != null && g.createUserId == me) {
					store.addGroupMember(groupId, me);
					store.member(groupId, me).isMaster = 1;
				}
			} else if ("quitgroup".equals(status)) {
				store.removeGroupMember(groupId, me);
				outs.add(new Out(me, rosterPush(groupJid(groupId), "remove", gid)));
				notice(groupId, me, "退出了群", outs);
			} else if ("kicking".equals(status)) {
				Long member = num(param.get("userId"));
				if (member == null || member == me || !isManager(groupId, me)) return;
				Store.Member m = store.member(groupId, member);
				if (m == null || m.isMaster == 1) return;
				store.removeGroupMember(groupId, member);
				outs.add(new Out(member, rosterPush(groupJid(groupId), "remove", gid)));
			} else if ("dismiss".equals(status)) {
				Store.Member m = store.member(groupId, me);
				if (m == null || m.isMaster != 1) return;
				for (long member : store.dismissGroup(groupId)) {
					outs.add(new Out(member, rosterPush(groupJid(groupId), "remove", gid)));
				}
			}
		}
	}
}
