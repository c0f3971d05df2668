package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				synchronized (store) {
					for (Long f : HttpApi.page(store.friendsOf(me), r.page(), PAGE_SIZE)) {
						rows.add(friendInfo(store, me, store.user(f)));
					}
				}
				return HttpApi.list(rows);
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
				String key = r.p("searchKey").trim();
				synchronized (store) {
					if (key.matches("\\d{1,18}")) {
						Store.User u = store.user(Long.parseLong(key));
						if (u != null) rows.add(friendInfo(store, me, u));
					}
				}
				return HttpApi.list(rows);
			}
		});
		api.register("Contact_chatList", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				synchronized (store) {
					// one row per current friend with a (not cleared) conversation, latest first
					final List<Store.PrivateMsg> last = new ArrayList<Store.PrivateMsg>();
					for (Long f : store.friendsOf(me)) {
						List<Store.PrivateMsg> c = store.conversation(me, f);
						if (!c.isEmpty()) last.add(c.get(0));
					}
					Collections.sort(last, new Comparator<Store.PrivateMsg>() {
						public int compare(Store.PrivateMsg a, Store.PrivateMsg b) {
							return Long.compare(b.id, a.id);
						}
					});
					for (Store.PrivateMsg m : HttpApi.page(last, r.page(), PAGE_SIZE)) {
						Store.User peer = store.user(m.fromId == me ? m.toId : m.fromId);
						rows.add(HttpApi.obj("userId", peer.id, "nick", peer.nick, "image", peer.image,
								"creationDate", m.creationDate, "stanza", m.stanza, "msgType", String.valueOf(m.msgType),
								"noReadNum", store.unreadFrom(me, peer.id)));
					}
				}
				return HttpApi.list(rows);
			}
		});
		api.register("Contact_historyMsgList", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				long other = r.l("otherUserId");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				synchronized (store) {
					for (Store.PrivateMsg m : HttpApi.page(store.conversation(me, other), r.page(), PAGE_SIZE)) {
						rows.add(HttpApi.obj("id", m.id, "fromId", m.fromId, "toId", m.toId,
								"creationDate", m.creationDate, "stanza", m.stanza, "msgType", m.msgType,
								"title", m.title, "resLink", m.resLink, "resTime", m.resTime));
					}
				}
				return HttpApi.list(rows);
			}
		});
		api.register("Contact_rosterApplayList", new Route() {
			public Object handle(Req r) throws Fail {
				long me = r.auth();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				synchronized (store) {
					for (Store.FriendRequest q : HttpApi.page(store.friendRequestsTo(me), r.page(), PAGE_SIZE)) {
						Store.User u = store.user(q.from);
						rows.add(HttpApi.obj("userId", u.id, "nick", u.nick, "image", u.image,
								"creationDate", q.creationDate, "askMark", q.askMark));
					}
				}
				return HttpApi.list(rows);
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

	/** FriendInfo of api.md §4 as seen by me (remark = my note, rstatus 1 = friends). */
	static Map<String, Object> friendInfo(Store store, long me, Store.User u) {
		return HttpApi.obj("userId", u.id, "nick", u.nick, "remark", store.remark(me, u.id), "image", u.image,
				"personalitySign", u.personalitySign, "birthday", u.birthday, "sex", u.sex, "job", u.job,
				"education", u.education, "provinceId", u.provinceId, "cityId", u.cityId,
				"rstatus", store.areFriends(me, u.id) ? 1 : 0, "shopUrl", u.shopUrl);
	}
}
