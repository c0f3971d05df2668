package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.HttpApi.Fail;
import standin.HttpApi.Req;

/**
 * Stand-in for the app's backend (friends' feed: Interactive_*), not the real backend. Dynamics,
 * likes and reviews are built by the requests; friendships come from the {@link Store}. The
 * stand-in reads authority as 0 everyone, 1 the author's friends, 2 the author only (the author
 * always sees their own). All state is guarded by the store's lock.
 */
public class InteractiveApi {

	static class Dyn {
		long id, userId;
		String text, images, createTime;
		int authority, pageviews, goodNum, reviews, isDelete;
	}

	static class Review {
		long id, dynId, userId;
		String text, createTime;
		int floor, isDelete;
	}

	private final Store store;
	private final List<Dyn> dyns = new ArrayList<Dyn>();
	/** "friendDynId:userId" of every like given */
	private final Set<String> likes = new HashSet<String>();
	private final List<Review> reviews = new ArrayList<Review>();
	private long nextDynId = 1, nextReviewId = 1;

	private InteractiveApi(Store store) {
		this.store = store;
	}

	public static void register(HttpApi api, Store store) {
		InteractiveApi a = new InteractiveApi(store);
		ForumApi.route(api, store, "Interactive_publishDyn", a::publishDyn);
		ForumApi.route(api, store, "Interactive_deleteDyn", a::deleteDyn);
		ForumApi.route(api, store, "Interactive_showing", a::showing);
		ForumApi.route(api, store, "Interactive_dynDetail", a::dynDetail);
		ForumApi.route(api, store, "Interactive_dynDoLike", a::dynDoLike);
		ForumApi.route(api, store, "Interactive_dynCancelLike", a::dynCancelLike);
		ForumApi.route(api, store, "Interactive_dynDoReview", a::dynDoReview);
		ForumApi.route(api, store, "Interactive_seeReviews", a::seeReviews);
		ForumApi.route(api, store, "Interactive_deleteReview", a::deleteReview);
		ForumApi.route(api, store, "Interactive_personNewDyn", a::personNewDyn);
	}

	private boolean visible(Dyn d, long viewer) {
		return d.userId == viewer || d.authority == 0 || (d.authority == 1 && store.areFriends(d.userId, viewer));
	}

	/** The dynamic friendDynId, when it exists and viewer may see it. */
	private Dyn dyn(Req r, long viewer) throws Fail {
		long id = r.l("friendDynId");
		for (Dyn d : dyns) {
			if (d.id == id && d.isDelete == 0 && visible(d, viewer)) return d;
		}
		throw new Fail("动态不存在");
	}

	private static int imageSize(String images) {
		return images.isEmpty() ? 0 : images.split(",").length;
	}

	/** As the feed's rows read it: 1 text, 2 images, 3 text with images. */
	private static int dycType(Dyn d) {
		if (imageSize(d.images) == 0) return 1;
		return d.text.trim().isEmpty() ? 2 : 3;
	}

	private Map<String, Object> dynObj(Dyn d, long viewer) {
		Store.User u = store.user(d.userId);
		return HttpApi.obj("id", d.id, "userId", d.userId, "image", u == null ? "" : u.image, "nick",
				u == null ? "" : u.nick, "birthday", u == null ? "" : u.birthday, "sex", u == null ? 0 : u.sex,
				"text", d.text, "images", d.images, "imageSize", imageSize(d.images), "isDoGood",
				likes.contains(d.id + ":" + viewer) ? 1 : 0, "dycType", dycType(d),
				"createTime", d.createTime, "pageviews", d.pageviews, "goodNum", d.goodNum, "reviews", d.reviews,
				"shareNum", 0, "authority", d.authority);
	}

	// ---- routes ----

	Object publishDyn(Req r) throws Fail {
		long userId = r.auth();
		if (r.p("text").trim().isEmpty() && r.p("images").trim().isEmpty()) throw new Fail("说点什么吧...");
		Dyn d = new Dyn();
		d.id = nextDynId++;
		d.userId = userId;
		d.text = r.p("text");
		d.images = r.p("images");
		d.authority = r.i("authority", 0);
		d.createTime = Store.now();
		dyns.add(d);
		return HttpApi.ok();
	}

	Object deleteDyn(Req r) throws Fail {
		long userId = r.auth();
		Dyn d = dyn(r, userId);
		if (d.userId != userId) throw new Fail("只能删除自己的动态");
		d.isDelete = 1;
		return HttpApi.ok();
	}

	/** The caller's and their friends' dynamics the caller may see, newest first. */
	Object showing(Req r) throws Fail {
		long userId = r.auth();
		List<Long> friends = store.friendsOf(userId);
		List<Dyn> l = new ArrayList<Dyn>();
		for (int i = dyns.size() - 1; i >= 0; i--) {
			Dyn d = dyns.get(i);
			if (d.isDelete == 0 && (d.userId == userId || friends.contains(d.userId)) && visible(d, userId)) l.add(d);
		}
		return HttpApi.listPage(l, r.page(), ForumApi.size(r), d -> dynObj(d, userId));
	}

	Object dynDetail(Req r) throws Fail {
		long userId = r.auth();
		Dyn d = dyn(r, userId);
		d.pageviews++;
		return HttpApi.ok(dynObj(d, userId));
	}

	Object dynDoLike(Req r) throws Fail {
		long userId = r.auth();
		Dyn d = dyn(r, userId);
		if (!likes.add(d.id + ":" + userId)) throw new Fail("您已经赞过了");
		d.goodNum++;
		return HttpApi.ok();
	}

	Object dynCancelLike(Req r) throws Fail {
		long userId = r.auth();
		Dyn d = dyn(r, userId);
		if (!likes.remove(d.id + ":" + userId)) throw new Fail("您还没有赞过");
		d.goodNum--;
		return HttpApi.ok();
	}

	Object dynDoReview(Req r) throws Fail {
		long userId = r.auth();
		Dyn d = dyn(r, userId);
		if (r.p("text").trim().isEmpty()) throw new Fail("说点什么吧...");
		int floor = 1;
		for (Review v : reviews) {
			if (v.dynId == d.id) floor = Math.max(floor, v.floor + 1);
		}
		Review v = new Review();
		v.id = nextReviewId++;
		v.dynId = d.id;
		v.userId = userId;
		v.text = r.p("text");
		v.createTime = Store.now();
		v.floor = floor;
		reviews.add(v);
		d.reviews++;
		return HttpApi.ok();
	}

	/** Reviews of the dynamic, by floor. */
	Object seeReviews(Req r) throws Fail {
		Dyn d = dyn(r, r.auth());
		List<Review> l = new ArrayList<Review>();
		for (Review v : reviews) {
			if (v.dynId == d.id && v.isDelete == 0) l.add(v);
		}
		return HttpApi.listPage(l, r.page(), ForumApi.size(r), v -> {
			Store.User u = store.user(v.userId);
			return HttpApi.obj("id", v.id, "userId", v.userId, "floor", v.floor, "text", v.text, "createTime",
					v.createTime, "image", u == null ? "" : u.image, "nick", u == null ? "" : u.nick);
		});
	}

	/** The review's author or the dynamic's author may delete it. */
	Object deleteReview(Req r) throws Fail {
		long userId = r.auth();
		Dyn d = dyn(r, userId);
		long id = r.l("reviewId");
		for (Review v : reviews) {
			if (v.id == id && v.dynId == d.id && v.isDelete == 0) {
				if (v.userId != userId && d.userId != userId) throw new Fail("只能删除自己的评论");
				v.isDelete = 1;
				d.reviews--;
				return HttpApi.ok();
			}
		}
		throw new Fail("评论不存在");
	}

	/** That user's latest text and latest images the caller may see ("" when none). */
	Object personNewDyn(Req r) throws Fail {
		long userId = r.auth();
		long other = r.l("otherUserId");
		Dyn text = null, image = null;
		for (int i = dyns.size() - 1; i >= 0; i--) {
			Dyn d = dyns.get(i);
			if (d.userId != other || d.isDelete != 0 || !visible(d, userId)) continue;
			if (text == null && !d.text.trim().isEmpty()) text = d;
			if (image == null && !d.images.isEmpty()) image = d;
		}
		return HttpApi.ok(HttpApi.obj("id", other, "newImages", image == null ? "" : image.images, "imageNewTime",
				image == null ? "" : image.createTime, "newText", text == null ? "" : text.text, "textNewTime",
				text == null ? "" : text.createTime, "authority", 0, "isDelete", 0));
	}
}
