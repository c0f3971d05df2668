package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.HttpApi.Fail;
import standin.HttpApi.Req;

/**
 * Stand-in for the app's backend (forum: Bbs_* / BbsPost_* and the mobile/Bbs_postHtml page), not
 * the real backend. Boards (themes) are seeded, since no screen creates them; posts, replies,
 * reply likes and collections are built by the requests. The stand-in approves every new post at
 * once (isPass 1, shown on the home page), as no moderator exists here. All state is guarded by
 * the store's lock.
 */
public class ForumApi {

	static class Theme {
		long id;
		String name, introduction;
		int orderNum;
	}

	static class Post {
		long id, userId, themeId;
		String subject, content, image, creationDate, modifyDate, publictDate, replayDate = "";
		int isDlete, isPass, isTop, homepageShow, pageView, replayView;
	}

	static class Reply {
		long id, postId, userId;
		String reContent, publictDate;
		int supportView, isDelete, isShow = 1;
	}

	static class Collect {
		long id, userId, postId;
		String creationDate;
		int isDelete;
	}

	private final Store store;
	private final List<Theme> themes = new ArrayList<Theme>();
	private final List<Post> posts = new ArrayList<Post>();
	private final List<Reply> replies = new ArrayList<Reply>();
	/** "replyId:userId" of every light (like) given */
	private final Set<String> lights = new HashSet<String>();
	private final List<Collect> collections = new ArrayList<Collect>();
	private long nextPostId = 1, nextReplyId = 1, nextCollectId = 1;

	private ForumApi(Store store) {
		this.store = store;
		String[][] seed = { { "综合讨论", "温州大小事，随便聊" }, { "生活服务", "吃喝玩乐，生活信息" },
				{ "情感交流", "说说心里话" } };
		for (int i = 0; i < seed.length; i++) {
			Theme t = new Theme();
			t.id = i + 1;
			t.name = seed[i][0];
			t.introduction = seed[i][1];
			t.orderNum = i + 1;
			themes.add(t);
		}
	}

	public static ForumApi register(HttpApi api, final Store store) {
		final ForumApi f = new ForumApi(store);
		route(api, store, "Bbs_findThemeList", f::findThemeList);
		route(api, store, "Bbs_getTheme", f::getTheme);
		route(api, store, "Bbs_homePagePostList", f::homePagePostList);
		route(api, store, "Bbs_findPostListByThemeId", f::findPostListByThemeId);
		route(api, store, "Bbs_addPageViews", f::addPageViews);
		route(api, store, "Bbs_getPostDetail", f::getPostDetail);
		route(api, store, "Bbs_getPostSupReplays", f::getPostSupReplays);
		route(api, store, "Bbs_getPostReplayList", f::getPostReplayList);
		route(api, store, "Bbs_countPostByThemeId", f::countPostByThemeId);
		route(api, store, "Bbs_getUserFirstPost", f::getUserFirstPost);
		route(api, store, "Bbs_getUserPostList", f::getUserPostList);
		route(api, store, "Bbs_findPostList", f::findPostList);
		route(api, store, "BbsPost_pubPost", f::pubPost);
		route(api, store, "BbsPost_deletePost", f::deletePost);
		route(api, store, "BbsPost_subPostReplay", f::subPostReplay);
		route(api, store, "BbsPost_lightReplay", f::lightReplay);
		route(api, store, "BbsPost_collectPost", f::collectPost);
		route(api, store, "BbsPost_collectPostList", f::collectPostList);
		route(api, store, "BbsPost_cancelPostCollect", f::cancelPostCollect);
		route(api, store, "BbsPost_getMyPostCount", f::getMyPostCount);
		route(api, store, "BbsPost_getMyPostList", f::getMyPostList);
		route(api, store, "BbsPost_getMyReplayList", f::getMyReplayList);
		route(api, store, "BbsPost_collectPostIds", f::collectPostIds);
		route(api, store, "mobile/Bbs_postHtml", f::postHtml);
		return f;
	}

	/**
	 * The moderator's verdict (isPass 1 passed, 0 pending, 2 rejected) on the newest post with this
	 * subject. Moderation has no screen or API in the app, so tests give it here.
	 */
	public void review(String subject, int isPass) {
		synchronized (store) {
			for (int i = posts.size() - 1; i >= 0; i--) {
				if (posts.get(i).subject.equals(subject)) {
					posts.get(i).isPass = isPass;
					return;
				}
			}
			throw new IllegalArgumentException("no post " + subject);
		}
	}

	/** Registers r so that it runs under the store's lock. */
	static void route(HttpApi api, final Store store, String name, final HttpApi.Route r) {
		api.register(name, new HttpApi.Route() {
			@Override
			public Object handle(Req req) throws Fail {
				synchronized (store) {
					return r.handle(req);
				}
			}
		});
	}

	/** Page size from "pageSize" or "row", 10 when missing. */
	static int size(Req r) {
		int s = r.has("row") ? r.i("row", 10) : r.i("pageSize", 10);
		return s > 0 ? s : 10;
	}

	/** The nested YmUserInfo object of a user. */
	static Map<String, Object> userInfo(Store store, long id) {
		Store.User u = store.user(id);
		if (u == null) {
			u = new Store.User();
			u.id = id;
		}
		return HttpApi.obj("id", u.id, "nick", u.nick, "image", u.image, "personalitySign", u.personalitySign,
				"birthday", u.birthday, "sex", u.sex, "height", 0, "weight", 0, "constellation", 0, "bloodType", 0,
				"job", u.job, "education", u.education, "provinceId", u.provinceId, "cityId", u.cityId,
				"longitude", u.longitude, "latitude", u.latitude);
	}

	// ---- JSON shapes ----

	private Map<String, Object> themeObj(Theme t) {
		return HttpApi.obj("id", t.id, "parentId", 0, "name", t.name, "path", "/" + t.id, "introduction",
				t.introduction, "enable", 1, "orderNum", t.orderNum);
	}

	private Map<String, Object> postObj(Post p) {
		return HttpApi.obj("id", p.id, "subject", p.subject, "content", p.content, "image", p.image, "themeId",
				p.themeId, "path", "/" + p.themeId, "isDlete", p.isDlete, "isPass", p.isPass, "isTop", p.isTop,
				"homepageShow", p.homepageShow, "pageView", p.pageView, "replayView", p.replayView,
				"creationDate", p.creationDate, "modifyDate", p.modifyDate, "publictDate", p.publictDate,
				"replayDate", p.replayDate, "user", userInfo(store, p.userId));
	}

	private Map<String, Object> commentObj(Reply c) {
		return HttpApi.obj("id", c.id, "reContent", c.reContent, "supportView", c.supportView, "isDelete",
				c.isDelete, "isShow", c.isShow, "publictDate", c.publictDate, "user", userInfo(store, c.userId));
	}

	private Object postList(List<Post> l, Req r) {
		return HttpApi.listPage(l, r.page(), size(r), this::postObj);
	}

	// ---- lookups ----

	private Theme theme(long id) {
		for (Theme t : themes) {
			if (t.id == id) return t;
		}
		return null;
	}

	private Post post(long id) throws Fail {
		Post p = anyPost(id);
		if (p == null || p.isDlete != 0) throw new Fail("帖子不存在");
		return p;
	}

	/** The post with this id, deleted or not; null when none. */
	private Post anyPost(long id) {
		for (Post p : posts) {
			if (p.id == id) return p;
		}
		return null;
	}

	/** Passed, not deleted posts, newest first. */
	private List<Post> passed() {
		List<Post> l = new ArrayList<Post>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			Post p = posts.get(i);
			if (p.isDlete == 0 && p.isPass == 1) l.add(p);
		}
		return l;
	}

	/** Sorts newest-first rows by orderBy: rView_desc (replies), pView_desc (views), else newest. */
	private static List<Post> order(List<Post> l, String orderBy) {
		if ("rView_desc".equals(orderBy)) {
			Collections.sort(l, Comparator.comparingInt((Post p) -> p.replayView).reversed());
		} else if ("pView_desc".equals(orderBy)) {
			Collections.sort(l, Comparator.comparingInt((Post p) -> p.pageView).reversed());
		}
		return l;
	}

	/** The caller's posts, newest first, filtered by themeId (0 = all) and the optional isPass. */
	private List<Post> mine(long userId, Req r) throws Fail {
		long themeId = r.has("themeId") ? r.l("themeId") : 0;
		List<Post> l = new ArrayList<Post>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			Post p = posts.get(i);
			if (p.userId == userId && p.isDlete == 0 && (themeId == 0 || p.themeId == themeId)
					&& (!r.has("isPass") || p.isPass == r.i("isPass", -1))) l.add(p);
		}
		return l;
	}

	// ---- routes ----

	Object findThemeList(Req r) {
		List<Object> rows = new ArrayList<Object>();
		for (Theme t : themes) rows.add(themeObj(t));
		return HttpApi.list(rows);
	}

	Object getTheme(Req r) throws Fail {
		Theme t = theme(r.l("themeId"));
		if (t == null) throw new Fail("版块不存在");
		return HttpApi.ok(themeObj(t));
	}

	Object homePagePostList(Req r) {
		List<Post> l = new ArrayList<Post>();
		for (Post p : passed()) {
			if (p.homepageShow == 1) l.add(p);
		}
		return postList(order(l, r.p("orderBy")), r);
	}

	Object findPostListByThemeId(Req r) throws Fail {
		long themeId = r.l("themeId");
		List<Post> l = new ArrayList<Post>();
		for (Post p : passed()) {
			if (p.themeId == themeId) l.add(p);
		}
		return postList(order(l, r.p("orderBy")), r);
	}

	Object addPageViews(Req r) throws Fail {
		post(r.l("postId")).pageView++;
		return HttpApi.ok();
	}

	Object getPostDetail(Req r) throws Fail {
		return HttpApi.ok(postObj(post(r.l("postId"))));
	}

	/** Replies of a post still shown, oldest first. */
	private List<Reply> repliesOf(long postId) {
		List<Reply> l = new ArrayList<Reply>();
		for (Reply c : replies) {
			if (c.postId == postId && c.isDelete == 0) l.add(c);
		}
		return l;
	}

	Object getPostSupReplays(Req r) throws Fail {
		List<Reply> l = repliesOf(post(r.l("postId")).id);
		Collections.sort(l, Comparator.comparingInt((Reply c) -> c.supportView).reversed());
		return HttpApi.listPage(l, r.page(), size(r), this::commentObj);
	}

	Object getPostReplayList(Req r) throws Fail {
		return HttpApi.listPage(repliesOf(post(r.l("postId")).id), r.page(), size(r), this::commentObj);
	}

	Object countPostByThemeId(Req r) throws Fail {
		long themeId = r.l("themeId");
		int n = 0;
		for (Post p : passed()) {
			if (p.themeId == themeId) n++;
		}
		return HttpApi.ok(n);
	}

	/** The profile owner's latest passed post; success without a result when there is none. */
	Object getUserFirstPost(Req r) throws Fail {
		long userId = r.l("userId");
		for (Post p : passed()) {
			if (p.userId == userId) return HttpApi.ok(postObj(p));
		}
		return HttpApi.ok();
	}

	Object getUserPostList(Req r) throws Fail {
		long userId = r.l("userId");
		List<Post> l = new ArrayList<Post>();
		for (Post p : passed()) {
			if (p.userId == userId) l.add(p);
		}
		return postList(l, r);
	}

	Object findPostList(Req r) {
		return postList(order(passed(), r.p("orderBy")), r);
	}

	Object pubPost(Req r) throws Fail {
		long userId = r.auth();
		String subject = r.p("subject"), content = r.p("content");
		if (subject.length() > 125) throw new Fail("标题最大长度为125个字符");
		if (content.trim().isEmpty()) throw new Fail("请输入内容");
		if (content.length() > 1000) throw new Fail("帖子内容最大长度为1000个字符");
		Post p = new Post();
		p.id = nextPostId++;
		p.userId = userId;
		p.themeId = themes.get(0).id;	// no themeId is sent: the first board
		p.subject = subject;
		p.content = content;
		p.image = r.p("image");
		p.creationDate = p.modifyDate = p.publictDate = Store.now();
		p.isPass = 1;
		p.homepageShow = 1;
		posts.add(p);
		return HttpApi.ok();
	}

	Object deletePost(Req r) throws Fail {
		long userId = r.auth();
		Post p = post(r.l("postId"));
		if (p.userId != userId) throw new Fail("只能删除自己的帖子");
		p.isDlete = 1;
		return HttpApi.ok();
	}

	Object subPostReplay(Req r) throws Fail {
		long userId = r.auth();
		Post p = post(r.l("postId"));
		String text = r.p("reContent");
		if (text.trim().isEmpty()) throw new Fail("请输入评论内容");
		if (text.length() > 250) throw new Fail("评论内容最多250字");
		Reply c = new Reply();
		c.id = nextReplyId++;
		c.postId = p.id;
		c.userId = userId;
		c.reContent = text;
		c.publictDate = Store.now();
		replies.add(c);
		p.replayView++;
		p.replayDate = c.publictDate;
		return HttpApi.ok();
	}

	Object lightReplay(Req r) throws Fail {
		long userId = r.auth();
		long id = r.l("replayId");
		for (Reply c : replies) {
			if (c.id == id && c.isDelete == 0) {
				if (!lights.add(id + ":" + userId)) throw new Fail("您已经赞过了");
				c.supportView++;
				return HttpApi.ok();
			}
		}
		throw new Fail("评论不存在");
	}

	/** Collecting a post already collected keeps the one record and succeeds. */
	Object collectPost(Req r) throws Fail {
		long userId = r.auth();
		Post p = post(r.l("postId"));
		for (Collect c : collections) {
			if (c.userId == userId && c.postId == p.id && c.isDelete == 0) return HttpApi.ok();
		}
		Collect c = new Collect();
		c.id = nextCollectId++;
		c.userId = userId;
		c.postId = p.id;
		c.creationDate = Store.now();
		collections.add(c);
		return HttpApi.ok();
	}

	/** The caller's collections, newest first. */
	private List<Collect> collectsOf(long userId) {
		List<Collect> l = new ArrayList<Collect>();
		for (int i = collections.size() - 1; i >= 0; i--) {
			Collect c = collections.get(i);
			if (c.userId == userId && c.isDelete == 0) l.add(c);
		}
		return l;
	}

	Object collectPostList(Req r) throws Fail {
		long userId = r.auth();
		return HttpApi.listPage(collectsOf(userId), r.page(), size(r), c -> HttpApi.obj("id", c.id, "userId",
				c.userId, "isDelete", c.isDelete, "creationDate", c.creationDate, "post", postObj(anyPost(c.postId))));
	}

	Object cancelPostCollect(Req r) throws Fail {
		long userId = r.auth();
		long id = r.l("collectId");
		for (Collect c : collectsOf(userId)) {
			if (c.id == id) {
				c.isDelete = 1;
				return HttpApi.ok();
			}
		}
		throw new Fail("收藏不存在");
	}

	Object getMyPostCount(Req r) throws Fail {
		return HttpApi.ok(mine(r.auth(), r).size());
	}

	Object getMyPostList(Req r) throws Fail {
		return postList(mine(r.auth(), r), r);
	}

	Object getMyReplayList(Req r) throws Fail {
		long userId = r.auth();
		List<Reply> l = new ArrayList<Reply>();
		for (int i = replies.size() - 1; i >= 0; i--) {
			Reply c = replies.get(i);
			if (c.userId == userId && c.isDelete == 0) l.add(c);
		}
		return HttpApi.listPage(l, r.page(), size(r), c -> {
			Post p = anyPost(c.postId);
			return HttpApi.obj("id", c.id, "reContent", c.reContent, "supportView", c.supportView, "publictDate",
					c.publictDate, "postId", c.postId, "subject", p == null ? "" : p.subject);
		});
	}

	Object collectPostIds(Req r) throws Fail {
		List<Object> rows = new ArrayList<Object>();
		for (Collect c : collectsOf(r.auth())) rows.add(HttpApi.obj("id", c.postId));
		return HttpApi.list(rows);
	}

	/** GET mobile/Bbs_postHtml?postId=: the post body and its images as an HTML page. */
	Object postHtml(Req r) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"></head><body>");
		Post p = null;
		try {
			p = post(r.l("postId"));
		} catch (Fail e) {
			sb.append("<p>帖子不存在</p>");
		}
		if (p != null) {
			sb.append("<div>").append(html(p.content).replace("\n", "<br>")).append("</div>");
			for (String url : p.image.split(",")) {
				if (!url.trim().isEmpty()) {
					sb.append("<p><img style=\"max-width:100%\" src=\"")
							.append(html(url.trim().replace("YM0000", "430X430"))).append("\"></p>");
				}
			}
		}
		sb.append("</body></html>");
		return new HttpApi.Raw("text/html;charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
