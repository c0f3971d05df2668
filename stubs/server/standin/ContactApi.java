package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.HttpApi.Fail;
import standin.HttpApi.Req;
import standin.HttpApi.Route;

/**
 * Stand-in for the app's backend, not the real backend: HTTP routes of the friends and private
 * chat area (Contact_*), read from the friendships, requests and messages the XMPP side writes.
 */
public class ContactApi {

	static final int PAGE_SIZE = 20;

	public static void register(HttpApi api, final Store store) {

		api.register("Contact_friendList", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					return HttpApi.listPage(store.friendsOf(me), r.page(), PAGE_SIZE,
							f -> friendInfo(store, me, store.user(f)));
				}
			}
		});
		api.register("Contact_otherInfo", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					Store.User u = store.user(r.l("otherUserId"));
					if (u == null) throw new Fail("用户不存在");
					return HttpApi.ok(friendInfo(store, me, u));
				}
			}
		});
		api.register("Contact_modifyFriendMark", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				long other = r.l("otherUserId");
				synchronized (store) {
					if (!store.areFriends(me, other)) throw new Fail("对方不是您的好友");
					store.setRemark(me, other, r.p("reMark"));
				}
				return HttpApi.ok();
			}
		});
		api.register("Contact_searchFriend", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				Long id = r.searchId("searchKey");
				synchronized (store) {
					Store.User u = id == null ? null : store.user(id);
					if (u != null) rows.add(friendInfo(store, me, u));
				}
				return HttpApi.list(rows);
			}
		});
		api.register("Contact_chatList", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					// one row per current friend with a (not cleared) conversation, latest first
					final List<Store.PrivateMsg> last = new ArrayList<Store.PrivateMsg>();
					for (Long f : store.friendsOf(me)) {
						List<Store.PrivateMsg> c = store.conversation(me, f);
						if (!c.isEmpty()) last.add(c.get(0));
					}
					Collections.sort(last, Store.NEWEST_FIRST);
					return HttpApi.listPage(last, r.page(), PAGE_SIZE, m -> {
						Store.User peer = store.user(m.fromId == me ? m.toId : m.fromId);
						return HttpApi.obj("userId", peer.id, "nick", peer.nick, "image", peer.image,
								"creationDate", m.creationDate, "stanza", m.stanza, "msgType", String.valueOf(m.msgType),
								"noReadNum", store.unreadFrom(me, peer.id));
					});
				}
			}
		});
		api.register("Contact_historyMsgList", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				long other = r.l("otherUserId");
				synchronized (store) {
					return HttpApi.listPage(store.newHistory(me, other), r.page(), PAGE_SIZE,
							m -> HttpApi.obj("id", m.id, "fromId", m.fromId, "toId", m.toId,
									"creationDate", m.creationDate, "stanza", m.stanza, "msgType", m.msgType,
									"title", m.title, "resLink", m.resLink, "resTime", m.resTime));
				}
			}
		});
		api.register("Contact_rosterApplayList", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				synchronized (store) {
					return HttpApi.listPage(store.friendRequestsTo(me), r.page(), PAGE_SIZE, q -> {
						Store.User u = store.user(q.from);
						return HttpApi.obj("userId", u.id, "nick", u.nick, "image", u.image,
								"creationDate", q.creationDate, "askMark", q.askMark);
					});
				}
			}
		});
		api.register("Contact_clearHistoryMsg", new Route() {
			public Object handle(Req r) throws Fail {
				store.clearPrivate(r.auth(), r.l("otherUserId"));
				return HttpApi.ok();
			}
		});
		api.register("Contact_readOverHistoryMsg", new Route() {
			public Object handle(Req r) throws Fail {
				store.readPrivate(r.auth(), r.l("otherUserId"), r.l("messageId"));
				return HttpApi.ok();
			}
		});
	}

	/** FriendInfo as seen by me (remark = my note, rstatus 1 = friends). */
	static Map<String, Object> friendInfo(Store store, long me, Store.User u) {
		return HttpApi.obj("userId", u.id, "nick", u.nick, "remark", store.remark(me, u.id), "image", u.image,
				"personalitySign", u.personalitySign, "birthday", u.birthday, "sex", u.sex, "job", u.job,
				"education", u.education, "provinceId", u.provinceId, "cityId", u.cityId,
				"rstatus", store.areFriends(me, u.id) ? 1 : 0, "shopUrl", u.shopUrl);
	}
}
