package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the app's backend data store, not the real backend: one in-memory store shared by
 * the stand-in HTTP API (HttpApi and the *Api files) and the stand-in XMPP server (XmppServer).
 * Nothing is persisted. Every method is synchronized on the store; callers that read the public
 * fields of the records or combine several calls synchronize on the store themselves.
 */
public class Store {

	// ---- records ----

	public static class User {
		public long id;
		public String userName;	// phone number
		public String password;
		public String nick = "";
		public String image = "";
		public String personalitySign = "";
		public String birthday = "";
		public int sex;
		public String job = "";
		public int education;
		public long provinceId;
		public long cityId;
		public String shopUrl = "";
		public String longitude = "";	// "" = no fix yet
		public String latitude = "";
		public String coordTime = "";
		public String joinTime;
		public String channelId = "";
	}

	public static class FriendRequest {
		public long from, to;
		public String askMark, creationDate;
	}

	public static class Member {
		public long userId;
		public String groupNick = "";
		public int isManager, isMaster;
		public String joined;
	}

	public static class Group {
		public long groupId, createUserId;
		public String groupImage = "", groupName = "", creationDate, description = "", subject = "";
		public int gstatus, maxUser = 200;
		/** userId → membership, in joining order */
		public final LinkedHashMap<Long, Member> members = new LinkedHashMap<Long, Member>();
	}

	public static class GroupApply {
		public long groupId, applyUserId;
		public String askMark, creationDate;
	}

	public static class GroupInvite {
		public long groupId, inviter, invitee;
		public String askMark, creationDate;
	}

	/** What private and group chat messages have in common; ids come from one sequence. */
	public static class Msg {
		public long id, fromId;
		public String creationDate, stanza, title, resLink;
		public int msgType, resTime;
	}

	public static class PrivateMsg extends Msg {
		public long toId;
	}

	public static class GroupMsg extends Msg {
		public long groupId;
		public int isDelete;
	}

	/** Latest message first. */
	public static final Comparator<Msg> NEWEST_FIRST = new Comparator<Msg>() {
		public int compare(Msg a, Msg b) {
			return Long.compare(b.id, a.id);
		}
	};

	public static class Complaint {
		public long userId, complainTypeId, targetId;
		public int type;	// 0 user, 1 group
		public String text, creationDate;
	}

	public static class StoredFile {
		public String contentType;
		public byte[] bytes;
	}

	// ---- state ----

	public final LinkedHashMap<Long, User> users = new LinkedHashMap<Long, User>();
	private long nextUserId = 10001;
	/** sessionId → userId (several live sessions per user) */
	public final Map<String, Long> sessions = new HashMap<String, Long>();
	/** phone → last code issued */
	private final Map<String, String> captchas = new HashMap<String, String>();
	/** owner → (friend → owner's remark for the friend); symmetric */
	public final Map<Long, LinkedHashMap<Long, String>> friends = new HashMap<Long, LinkedHashMap<Long, String>>();
	public final List<FriendRequest> friendRequests = new ArrayList<FriendRequest>();
	public final LinkedHashMap<Long, Group> groups = new LinkedHashMap<Long, Group>();
	private long nextGroupId = 1;
	public final List<GroupApply> groupApplies = new ArrayList<GroupApply>();
	public final List<GroupInvite> groupInvites = new ArrayList<GroupInvite>();
	public final List<PrivateMsg> privateMsgs = new ArrayList<PrivateMsg>();
	public final List<GroupMsg> groupMsgs = new ArrayList<GroupMsg>();
	private long nextMsgId = 1;
	/** "user:peer" / "user:g:groupId" → history id up to which the user has read / cleared */
	public final Map<String, Long> readMarks = new HashMap<String, Long>();
	public final Map<String, Long> clearMarks = new HashMap<String, Long>();
	/** the same keys → newest history id the user's device has marked read, and so holds */
	public final Map<String, Long> heldMarks = new HashMap<String, Long>();
	/** file name (with the YM0000 token for images) → file */
	public final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	/** complaints received (write-only) */
	public final List<Complaint> complaints = new ArrayList<Complaint>();
	private final Random random = new Random();

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- users, sessions, captchas ----

	public synchronized User user(long id) {
		return users.get(id);
	}

	public synchronized User userByName(String userName) {
		for (User u : users.values()) {
			if (u.userName.equals(userName)) return u;
		}
		return null;
	}

	public synchronized User addUser(String userName, String password) {
		User u = new User();
		u.id = nextUserId++;
		u.userName = userName;
		u.password = password;
		u.joinTime = now();
		users.put(u.id, u);
		return u;
	}

	public synchronized String newSession(long userId) {
		String s = UUID.randomUUID().toString().replace("-", "");
		sessions.put(s, userId);
		return s;
	}

	public synchronized void endSession(String sessionId) {
		sessions.remove(sessionId);
	}

	/** The user id when sessionId is a live session of userId (decimal text), else null. */
	public synchronized Long userOf(String userId, String sessionId) {
		if (userId == null || sessionId == null) return null;
		Long u = sessions.get(sessionId);
		if (u == null || !String.valueOf(u).equals(userId.trim())) return null;
		return u;
	}

	/** XMPP login check: userId with one of its live sessionIds or its account password. */
	public synchronized boolean authenticate(String userId, String sessionIdOrPassword) {
		if (userOf(userId, sessionIdOrPassword) != null) return true;
		try {
			User u = users.get(Long.parseLong(userId.trim()));
			return u != null && u.password.equals(sessionIdOrPassword);
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** The stand-in sends no SMS: the code is recorded, printed on the console and checked. */
	public synchronized String issueCaptcha(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(phone, code);
		System.out.println("captcha for " + phone + ": " + code);
		return code;
	}

	/** The last code issued for phone (for tests), or null. */
	public synchronized String captcha(String phone) {
		return captchas.get(phone);
	}

	/** True (and the code is used up) when code is the one issued for phone. */
	public synchronized boolean checkCaptcha(String phone, String code) {
		String c = captchas.get(phone);
		if (c == null || !c.equals(code)) return false;
		captchas.remove(phone);
		return true;
	}

	// ---- friends ----

	public synchronized boolean areFriends(long a, long b) {
		LinkedHashMap<Long, String> f = friends.get(a);
		return f != null && f.containsKey(b);
	}

	public synchronized void addFriendship(long a, long b) {
		if (areFriends(a, b)) return;
		friendsMap(a).put(b, "");
		friendsMap(b).put(a, "");
	}

	public synchronized void removeFriendship(long a, long b) {
		friendsMap(a).remove(b);
		friendsMap(b).remove(a);
	}

	/** Friend ids of userId, in the order they were added. */
	public synchronized List<Long> friendsOf(long userId) {
		return new ArrayList<Long>(friendsMap(userId).keySet());
	}

	/** owner's remark for friend ("" when none or not friends) */
	public synchronized String remark(long owner, long friend) {
		String r = friendsMap(owner).get(friend);
		return r == null ? "" : r;
	}

	public synchronized void setRemark(long owner, long friend, String remark) {
		if (areFriends(owner, friend)) friendsMap(owner).put(friend, remark);
	}

	private LinkedHashMap<Long, String> friendsMap(long userId) {
		LinkedHashMap<Long, String> f = friends.get(userId);
		if (f == null) {
			f = new LinkedHashMap<Long, String>();
			friends.put(userId, f);
		}
		return f;
	}

	/** Pending request from → to (an earlier one between the same two is replaced). */
	public synchronized void addFriendRequest(long from, long to, String askMark) {
		removeFriendRequest(from, to);
		FriendRequest r = new FriendRequest();
		r.from = from;
		r.to = to;
		r.askMark = askMark == null ? "" : askMark;
		r.creationDate = now();
		friendRequests.add(r);
	}

	public synchronized void removeFriendRequest(long from, long to) {
		for (int i = friendRequests.size() - 1; i >= 0; i--) {
			FriendRequest r = friendRequests.get(i);
			if (r.from == from && r.to == to) friendRequests.remove(i);
		}
	}

	/** Pending requests to userId, newest first. */
	public synchronized List<FriendRequest> friendRequestsTo(long userId) {
		List<FriendRequest> l = new ArrayList<FriendRequest>();
		for (int i = friendRequests.size() - 1; i >= 0; i--) {
			if (friendRequests.get(i).to == userId) l.add(friendRequests.get(i));
		}
		return l;
	}

	// ---- groups ----

	public synchronized Group group(long groupId) {
		return groups.get(groupId);
	}

	/** New group owned by creator, who is its first member (isMaster 1, isManager 1). */
	public synchronized Group createGroup(long creator, String groupName) {
		Group g = new Group();
		g.groupId = nextGroupId++;
		g.createUserId = creator;
		g.groupName = groupName;
		g.creationDate = now();
		groups.put(g.groupId, g);
		addGroupMember(g.groupId, creator);
		g.members.get(creator).isMaster = 1;
		g.members.get(creator).isManager = 1;	// the owner manages too (GroupInfoActivity shows the remove cell only to isManager 1)
		return g;
	}

	/** Member ids of the group in joining order (empty if no such group). */
	public synchronized List<Long> groupMembers(long groupId) {
		Group g = groups.get(groupId);
		return g == null ? new ArrayList<Long>() : new ArrayList<Long>(g.members.keySet());
	}

	/** Owner and managers of the group. */
	public synchronized List<Long> groupManagers(long groupId) {
		List<Long> l = new ArrayList<Long>();
		Group g = groups.get(groupId);
		if (g == null) return l;
		for (Member m : g.members.values()) {
			if (m.isMaster == 1 || m.isManager == 1) l.add(m.userId);
		}
		return l;
	}

	public synchronized Member member(long groupId, long userId) {
		Group g = groups.get(groupId);
		return g == null ? null : g.members.get(userId);
	}

	public synchronized boolean isMember(long groupId, long userId) {
		return member(groupId, userId) != null;
	}

	/** Adds userId as a plain member (no-op if already one or no such group). */
	public synchronized boolean addGroupMember(long groupId, long userId) {
		Group g = groups.get(groupId);
		if (g == null) return false;
		if (!g.members.containsKey(userId)) {
			Member m = new Member();
			m.userId = userId;
			m.joined = now();
			g.members.put(userId, m);
		}
		return true;
	}

	public synchronized void removeGroupMember(long groupId, long userId) {
		Group g = groups.get(groupId);
		if (g != null) g.members.remove(userId);
	}

	public synchronized void setManager(long groupId, long userId, boolean manager) {
		Member m = member(groupId, userId);
		if (m != null) m.isManager = manager ? 1 : 0;
	}

	/** Deletes the group with its applications and invitations; returns its former member ids. */
	public synchronized List<Long> dismissGroup(long groupId) {
		List<Long> members = groupMembers(groupId);
		groups.remove(groupId);
		for (int i = groupApplies.size() - 1; i >= 0; i--) {
			if (groupApplies.get(i).groupId == groupId) groupApplies.remove(i);
		}
		for (int i = groupInvites.size() - 1; i >= 0; i--) {
			if (groupInvites.get(i).groupId == groupId) groupInvites.remove(i);
		}
		return members;
	}

	/** Pending request of userId to join groupId (an earlier one is replaced). */
	public synchronized void addGroupApply(long groupId, long userId, String askMark) {
		removeGroupApply(groupId, userId);
		GroupApply a = new GroupApply();
		a.groupId = groupId;
		a.applyUserId = userId;
		a.askMark = askMark == null ? "" : askMark;
		a.creationDate = now();
		groupApplies.add(a);
	}

	public synchronized void removeGroupApply(long groupId, long userId) {
		for (int i = groupApplies.size() - 1; i >= 0; i--) {
			GroupApply a = groupApplies.get(i);
			if (a.groupId == groupId && a.applyUserId == userId) groupApplies.remove(i);
		}
	}

	/** Pending invitation of invitee to groupId by inviter (an earlier one is replaced). */
	public synchronized void addGroupInvite(long groupId, long inviter, long invitee, String askMark) {
		removeGroupInvite(groupId, invitee);
		GroupInvite v = new GroupInvite();
		v.groupId = groupId;
		v.inviter = inviter;
		v.invitee = invitee;
		v.askMark = askMark == null ? "" : askMark;
		v.creationDate = now();
		groupInvites.add(v);
	}

	/** Drops every pending invitation of invitee to groupId. */
	public synchronized void removeGroupInvite(long groupId, long invitee) {
		for (int i = groupInvites.size() - 1; i >= 0; i--) {
			GroupInvite v = groupInvites.get(i);
			if (v.groupId == groupId && v.invitee == invitee) groupInvites.remove(i);
		}
	}

	// ---- messages ----

	public synchronized PrivateMsg storePrivateMessage(long from, long to, int msgType, String stanza,
			String title, String resLink, int resTime) {
		PrivateMsg m = fill(new PrivateMsg(), from, msgType, stanza, title, resLink, resTime);
		m.toId = to;
		privateMsgs.add(m);
		return m;
	}

	public synchronized GroupMsg storeGroupMessage(long from, long groupId, int msgType, String stanza,
			String title, String resLink, int resTime) {
		GroupMsg m = fill(new GroupMsg(), from, msgType, stanza, title, resLink, resTime);
		m.groupId = groupId;
		groupMsgs.add(m);
		return m;
	}

	/** A new message's id, sender, time and content (a null text is stored as ""). */
	private <M extends Msg> M fill(M m, long from, int msgType, String stanza, String title, String resLink,
			int resTime) {
		m.id = nextMsgId++;
		m.fromId = from;
		m.creationDate = now();
		m.msgType = msgType;
		m.stanza = stanza == null ? "" : stanza;
		m.title = title == null ? "" : title;
		m.resLink = resLink == null ? "" : resLink;
		m.resTime = resTime;
		return m;
	}

	/** Messages between user and peer after the user's clear mark, newest first. */
	public synchronized List<PrivateMsg> conversation(long user, long peer) {
		long clear = mark(clearMarks, privateKey(user, peer));
		List<PrivateMsg> l = new ArrayList<PrivateMsg>();
		for (int i = privateMsgs.size() - 1; i >= 0; i--) {
			PrivateMsg m = privateMsgs.get(i);
			if (m.id > clear && ((m.fromId == user && m.toId == peer) || (m.fromId == peer && m.toId == user))) l.add(m);
		}
		return l;
	}

	/** Messages of the group after the user's clear mark, newest first. */
	public synchronized List<GroupMsg> groupConversation(long user, long groupId) {
		long clear = mark(clearMarks, groupKey(user, groupId));
		List<GroupMsg> l = new ArrayList<GroupMsg>();
		for (int i = groupMsgs.size() - 1; i >= 0; i--) {
			GroupMsg m = groupMsgs.get(i);
			if (m.id > clear && m.groupId == groupId) l.add(m);
		}
		return l;
	}

	/** The conversation with peer after what user's device has marked read (or cleared), newest first. */
	public synchronized List<PrivateMsg> newHistory(long user, long peer) {
		long read = heldUpTo(privateKey(user, peer));
		List<PrivateMsg> l = conversation(user, peer);
		l.removeIf(m -> m.id <= read);
		return l;
	}

	/** The group's messages after what user's device has marked read (or cleared), newest first. */
	public synchronized List<GroupMsg> newGroupHistory(long user, long groupId) {
		long read = heldUpTo(groupKey(user, groupId));
		List<GroupMsg> l = groupConversation(user, groupId);
		l.removeIf(m -> m.id <= read);
		return l;
	}

	/** Messages from peer to user not yet read (and not cleared) by user. */
	public synchronized int unreadFrom(long user, long peer) {
		long read = seenUpTo(privateKey(user, peer));
		int n = 0;
		for (PrivateMsg m : privateMsgs) {
			if (m.id > read && m.fromId == peer && m.toId == user) n++;
		}
		return n;
	}

	/** Group messages from others not yet read (and not cleared) by user. */
	public synchronized int unreadInGroup(long user, long groupId) {
		long read = seenUpTo(groupKey(user, groupId));
		int n = 0;
		for (GroupMsg m : groupMsgs) {
			if (m.id > read && m.groupId == groupId && m.fromId != user) n++;
		}
		return n;
	}

	public synchronized void readPrivate(long user, long peer, long upToId) {
		read(privateKey(user, peer), upToId);
	}

	public synchronized void readGroup(long user, long groupId, long upToId) {
		read(groupKey(user, groupId), upToId);
	}

	/** Counts the group read up to upToId for user, whose device doesn't hold it (a notice about the user). */
	public synchronized void countRead(long user, long groupId, long upToId) {
		raise(readMarks, groupKey(user, groupId), upToId);
	}

	/** Hides the existing history with peer for user only. */
	public synchronized void clearPrivate(long user, long peer) {
		clearMarks.put(privateKey(user, peer), nextMsgId - 1);
	}

	/** Hides the existing history of the group for user only. */
	public synchronized void clearGroup(long user, long groupId) {
		clearMarks.put(groupKey(user, groupId), nextMsgId - 1);
	}

	/** Key of readMarks / clearMarks for user's conversation with peer. */
	private static String privateKey(long user, long peer) {
		return user + ":" + peer;
	}

	/** Key of readMarks / clearMarks for user's view of the group. */
	private static String groupKey(long user, long groupId) {
		return user + ":g:" + groupId;
	}

	private void read(String key, long upToId) {
		raise(readMarks, key, upToId);
		raise(heldMarks, key, upToId);
	}

	private static void raise(Map<String, Long> marks, String key, long upToId) {
		marks.put(key, Math.max(mark(marks, key), upToId));
	}

	/** The id up to which the conversation of key is read or cleared. */
	private long seenUpTo(String key) {
		return Math.max(mark(readMarks, key), mark(clearMarks, key));
	}

	/** The id up to which the user's device holds the conversation of key, or has cleared it. */
	private long heldUpTo(String key) {
		return Math.max(mark(heldMarks, key), mark(clearMarks, key));
	}

	private static long mark(Map<String, Long> marks, String key) {
		Long v = marks.get(key);
		return v == null ? 0 : v;
	}

	// ---- complaints ----

	public synchronized void addComplaint(long userId, long complainTypeId, long targetId, int type, String text) {
		Complaint c = new Complaint();
		c.userId = userId;
		c.complainTypeId = complainTypeId;
		c.targetId = targetId;
		c.type = type;
		c.text = text;
		c.creationDate = now();
		complaints.add(c);
	}

	// ---- uploaded files ----

	public synchronized void putFile(String name, String contentType, byte[] bytes) {
		StoredFile f = new StoredFile();
		f.contentType = contentType;
		f.bytes = bytes;
		files.put(name, f);
	}

	public synchronized StoredFile file(String name) {
		return files.get(name);
	}
}
