package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.HttpApi.Fail;
import standin.HttpApi.Req;
import standin.HttpApi.Route;

/**
 * Stand-in for the app's backend, not the real backend: HTTP routes of the group area (Group_*,
 * Group_allGroup included). Joining, leaving, kicking, dismissing, applying and inviting happen
 * over XMPP (XmppServer); these routes read that shared state and create/modify groups.
 */
public class GroupApi {

	static final int PAGE_SIZE = 20;

	public static void register(HttpApi api, final Store store) {

		api.register("Group_createGroup", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				String name = r.p("groupName").trim();
				if (name.isEmpty()) throw new Fail("请输入群名称");
				synchronized (store) {
					return HttpApi.ok(groupInfo(store, me, store.createGroup(me, name)));
				}
			}
		});
		api.register("Group_applyJoinGroupList", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					// requests to groups I own or manage, newest first
					List<Store.GroupApply> mine = new ArrayList<Store.GroupApply>();
					for (int i = store.groupApplies.size() - 1; i >= 0; i--) {
						Store.GroupApply a = store.groupApplies.get(i);
						if (store.groupManagers(a.groupId).contains(me)) mine.add(a);
					}
					return HttpApi.listPage(mine, r.page(), PAGE_SIZE, a -> {
						Store.Group g = store.group(a.groupId);
						Store.User u = store.user(a.applyUserId);
						return HttpApi.obj("groupId", g.groupId, "groupName", g.groupName, "groupImage", g.groupImage,
								"applyUserId", u.id, "applyNick", u.nick, "applyImage", u.image,
								"creationDate", a.creationDate, "askMark", a.askMark);
					});
				}
			}
		});
		api.register("Group_inviteJoinGroupList", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					List<Store.GroupInvite> mine = new ArrayList<Store.GroupInvite>();
					for (int i = store.groupInvites.size() - 1; i >= 0; i--) {
						if (store.groupInvites.get(i).invitee == me) mine.add(store.groupInvites.get(i));
					}
					return HttpApi.listPage(mine, r.page(), PAGE_SIZE, v -> {
						Store.Group g = store.group(v.groupId);
						Store.User u = store.user(v.inviter);
						return HttpApi.obj("groupId", g.groupId, "groupName", g.groupName, "groupImage", g.groupImage,
								"inviteUserId", u.id, "inviteNick", u.nick, "inviteImage", u.image,
								"creationDate", v.creationDate, "askMark", v.askMark);
					});
				}
			}
		});
		api.register("Group_groupChatList", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					// one row per group of mine with a (not cleared) message, latest first
					List<Store.GroupMsg> last = new ArrayList<Store.GroupMsg>();
					for (Store.Group g : store.groups.values()) {
						if (!g.members.containsKey(me)) continue;
						List<Store.GroupMsg> c = store.groupConversation(me, g.groupId);
						if (!c.isEmpty()) last.add(c.get(0));
					}
					Collections.sort(last, Store.NEWEST_FIRST);
					return HttpApi.listPage(last, r.page(), PAGE_SIZE, m -> {
						Store.Group g = store.group(m.groupId);
						return HttpApi.obj("groupId", g.groupId, "groupName", g.groupName, "groupImage", g.groupImage,
								"creationDate", m.creationDate, "msgType", String.valueOf(m.msgType), "stanza", m.stanza,
								"noReadNum", store.unreadInGroup(me, g.groupId));
					});
				}
			}
		});
		api.register("Group_myGroupList", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					List<Store.Group> mine = new ArrayList<Store.Group>();
					for (Store.Group g : store.groups.values()) {
						if (g.members.containsKey(me)) mine.add(g);
					}
					return HttpApi.listPage(mine, r.page(), PAGE_SIZE, g -> groupInfo(store, me, g));
				}
			}
		});
		api.register("Group_groupInfo", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					return HttpApi.ok(groupInfo(store, me, group(store, r)));
				}
			}
		});
		api.register("Group_historyMsgList", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					Store.Group g = group(store, r);
					if (!g.members.containsKey(me)) throw new Fail("您不是该群成员");
					return HttpApi.listPage(store.newGroupHistory(me, g.groupId), r.page(), PAGE_SIZE,
							m -> HttpApi.obj("id", m.id, "fromId", m.fromId, "groupId", m.groupId,
									"creationDate", m.creationDate, "msgType", m.msgType, "stanza", m.stanza,
									"title", m.title, "resLink", m.resLink, "resTime", m.resTime, "isDelete", m.isDelete));
				}
			}
		});
		api.register("Group_readOverHistoryMsg", new Route() {
			public Object handle(Req r) throws Fail {
				store.readGroup(r.auth(), r.l("groupId"), r.l("messageId"));
				return HttpApi.ok();
			}
		});
		api.register("Group_clearHistoryMsg", new Route() {
			public Object handle(Req r) throws Fail {
				store.clearGroup(r.auth(), r.l("groupId"));
				return HttpApi.ok();
			}
		});
		api.register("Group_groupUserList", new Route() {
			public Object handle(Req r) throws Fail {
				r.auth();
				synchronized (store) {
					Store.Group g = group(store, r);
					return HttpApi.listPage(new ArrayList<Store.Member>(g.members.values()), r.page(), PAGE_SIZE, m -> {
						Store.User u = store.user(m.userId);
						return HttpApi.obj("userId", u.id, "nick", u.nick, "image", u.image,
								"groupNick", m.groupNick, "isManager", m.isManager, "isMaster", m.isMaster);
					});
				}
			}
		});
		api.register("Group_searchGroup", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				Long id = r.searchId("groupId");
				synchronized (store) {
					Store.Group g = id == null ? null : store.group(id);
					if (g != null) rows.add(groupInfo(store, me, g));
				}
				return HttpApi.list(rows);
			}
		});
		api.register("Group_modifyGroupInfo", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					Store.Group g = group(store, r);
					if (!store.groupManagers(g.groupId).contains(me)) throw new Fail("只有群主或管理员可以修改群资料");
					if (r.has("groupName")) g.groupName = r.p("groupName");
					if (r.has("groupImage")) g.groupImage = r.p("groupImage");
					if (r.has("subject")) g.subject = r.p("subject");
					if (r.has("description")) g.description = r.p("description");
				}
				return HttpApi.ok();
			}
		});
		api.register("Group_userChangeManager", new Route() {
			public Object handle(Req r) throws Fail {
				setManager(store, r, true);
				return HttpApi.ok();
			}
		});
		api.register("Group_managerChangeUser", new Route() {
			public Object handle(Req r) throws Fail {
				setManager(store, r, false);
				return HttpApi.ok();
			}
		});
		api.register("Group_modifyGroupNick", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					Store.Member m = store.member(group(store, r).groupId, me);
					if (m == null) throw new Fail("您不是该群成员");
					m.groupNick = r.p("groupNick");
				}
				return HttpApi.ok();
			}
		});
		api.register("Group_allGroup", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					return HttpApi.listPage(new ArrayList<Store.Group>(store.groups.values()), r.page(), PAGE_SIZE,
							g -> groupInfo(store, me, g));
				}
			}
		});
	}

	/** The owner makes a member manager (or demotes one). */
	private static void setManager(Store store, Req r, boolean manager) throws Fail {
		long me = r.auth();
		long other = r.l("otherUserId");
		synchronized (store) {
			Store.Group g = group(store, r);
			Store.Member owner = g.members.get(me);
			if (owner == null || owner.isMaster != 1) throw new Fail("只有群主可以设置管理员");
			if (!g.members.containsKey(other)) throw new Fail("对方不是该群成员");
			store.setManager(g.groupId, other, manager);
		}
	}

	private static Store.Group group(Store store, Req r) throws Fail {
		Store.Group g = store.group(r.l("groupId"));
		if (g == null) throw new Fail("群不存在");
		return g;
	}

	/** GroupInfo with joinStatus/isManager/isMaster relative to me (joinStatus 1 = member). */
	static Map<String, Object> groupInfo(Store store, long me, Store.Group g) {
		Store.Member m = g.members.get(me);
		return HttpApi.obj("groupId", g.groupId, "createUserId", g.createUserId, "groupImage", g.groupImage,
				"groupName", g.groupName, "creationDate", g.creationDate, "description", g.description,
				"gstatus", g.gstatus, "maxUser", g.maxUser, "subject", g.subject,
				"joinStatus", m == null ? 0 : 1, "isManager", m == null ? 0 : m.isManager,
				"isMaster", m == null ? 0 : m.isMaster);
	}
}
