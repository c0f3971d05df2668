package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.HttpApi.Fail;
import standin.HttpApi.Req;

/**
 * Stand-in for the app's backend (topics: Topic_*), not the real backend. Topics are seeded (the
 * topic home needs seven, the first three with images, and no screen creates one except by
 * publishing under a new word); their images are a blank placeholder on the server's own file
 * path. Topic dynamics and likes are built by the requests. All state is guarded by the store's
 * lock.
 */
public class TopicApi {

	static class Topic {
		long topicId;
		String word, imageFile = "", intro = "";
		int sayNum, isHot, isNew;
	}

	static class Dyn {
		long id, topicId, userId;
		String text, images, createTime;
		int floor, goodNum;
	}

	private static final int PAGE = 10;
	/** A 1x1 PNG: the seeded topics' picture. */
	private static final String BLANK_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	private final HttpApi api;
	private final Store store;
	private final List<Topic> topics = new ArrayList<Topic>();
	private final List<Dyn> dyns = new ArrayList<Dyn>();
	/** "topicDynamicId:userId" of every like given */
	private final Set<String> likes = new HashSet<String>();
	private long nextTopicId = 1, nextDynId = 1;

	private TopicApi(HttpApi api, Store store) {
		this.api = api;
		this.store = store;
		String[] words = { "温州美食", "周末去哪儿", "随手拍", "今日心情", "老城记忆", "运动打卡", "读书分享", "萌宠日记" };
		byte[] png = Base64.getDecoder().decode(BLANK_PNG);
		for (String w : words) {
			Topic t = addTopic(w);
			t.imageFile = "seed_topic" + t.topicId + "_YM0000.png";
			store.putFile(t.imageFile, "image/png", png);
			t.intro = "一起来聊聊" + w;
			t.isHot = 1;
			t.isNew = 0;
		}
	}

	public static void register(HttpApi api, Store store) {
		TopicApi t = new TopicApi(api, store);
		ForumApi.route(api, store, "Topic_indexTopicList", t::indexTopicList);
		ForumApi.route(api, store, "Topic_indexDynamicList", t::indexDynamicList);
		ForumApi.route(api, store, "Topic_plazaList", t::plazaList);
		ForumApi.route(api, store, "Topic_singleInfo", t::singleInfo);
		ForumApi.route(api, store, "Topic_dynamicNewList", t::dynamicNewList);
		ForumApi.route(api, store, "Topic_publishDyn", t::publishDyn);
		ForumApi.route(api, store, "Topic_dynamicDoLike", t::dynamicDoLike);
		ForumApi.route(api, store, "Topic_searchTopic", t::searchTopic);
		ForumApi.route(api, store, "Topic_myDynamicList", t::myDynamicList);
		ForumApi.route(api, store, "mobile/topics", t::topicHtml);
	}

	private Topic addTopic(String word) {
		Topic t = new Topic();
		t.topicId = nextTopicId++;
		t.word = word;
		t.isNew = 1;
		topics.add(t);
		return t;
	}

	private Topic topic(long id) throws Fail {
		for (Topic t : topics) {
			if (t.topicId == id) return t;
		}
		throw new Fail("话题不存在");
	}

	private Map<String, Object> topicObj(Topic t) {
		return HttpApi.obj("topicId", t.topicId, "topicWord", t.word, "topicImage",
				t.imageFile.isEmpty() ? "" : api.fileUrl(t.imageFile), "topicIntr", t.intro, "sayNum", t.sayNum,
				"isHot", t.isHot, "isNew", t.isNew, "isEdit", 0);
	}

	private Map<String, Object> dynObj(Dyn d) throws Fail {
		Store.User u = store.user(d.userId);
		int imageSize = d.images.isEmpty() ? 0 : d.images.split(",").length;
		return HttpApi.obj("topicDynamicId", d.id, "topicId", d.topicId, "topicWord", topic(d.topicId).word,
				"userId", d.userId, "userNick", u == null ? "" : u.nick, "userImage", u == null ? "" : u.image,
				"text", d.text, "images", d.images, "imageSize", imageSize, "createTime", d.createTime,
				"dynfloor", d.floor, "dycType", imageSize > 0 ? 4 : 1, "pageviews", 0, "goodNum", d.goodNum,
				"reviews", 0, "shareNum", 0);
	}

	private Object topicList(List<Topic> l) {
		List<Object> rows = new ArrayList<Object>();
		for (Topic t : l) rows.add(topicObj(t));
		return HttpApi.list(rows);
	}

	/** Page pageNo of the dynamics of topicId (0 = any) by userId (0 = anyone), newest first. */
	private Object dynList(long topicId, long userId, Req r) throws Fail {
		List<Dyn> l = new ArrayList<Dyn>();
		for (int i = dyns.size() - 1; i >= 0; i--) {
			Dyn d = dyns.get(i);
			if ((topicId == 0 || d.topicId == topicId) && (userId == 0 || d.userId == userId)) l.add(d);
		}
		List<Object> rows = new ArrayList<Object>();
		for (Dyn d : HttpApi.page(l, r.page(), PAGE)) rows.add(dynObj(d));
		return HttpApi.list(rows);
	}

	// ---- routes ----

	/** Every topic in creation order: the seeded ones (with images) fill the home's slots. */
	Object indexTopicList(Req r) {
		return topicList(topics);
	}

	Object indexDynamicList(Req r) throws Fail {
		return dynList(0, 0, r);
	}

	Object plazaList(Req r) {
		return topicList(HttpApi.page(topics, r.page(), PAGE));
	}

	Object singleInfo(Req r) throws Fail {
		return HttpApi.ok(topicObj(topic(r.l("topicId"))));
	}

	/** GET mobile/topics/<id>.html: the topic's page (opened from a topic tag, shared as the topic's link). */
	Object topicHtml(Req r) throws Fail {
		Topic t = topic(r.l("id"));
		String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + ForumApi.html(t.word)
				+ "</title></head><body><h3>话题：" + ForumApi.html(t.word) + "</h3><p>" + ForumApi.html(t.intro)
				+ "</p><p>已经有" + t.sayNum + "个人参与话题</p></body></html>";
		return new HttpApi.Raw("text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	Object dynamicNewList(Req r) throws Fail {
		return dynList(topic(r.l("topicId")).topicId, 0, r);
	}

	/** Without topicId, the topic is found by topicWord or made. sayNum counts distinct authors. */
	Object publishDyn(Req r) throws Fail {
		long userId = r.auth();
		Topic t = null;
		if (r.has("topicId")) {
			t = topic(r.l("topicId"));
		} else {
			String word = r.p("topicWord").trim();
			if (word.isEmpty()) throw new Fail("请输入话题");
			for (Topic x : topics) {
				if (x.word.equals(word)) t = x;
			}
			if (t == null) t = addTopic(word);
		}
		if (r.p("text").trim().isEmpty() && r.p("images").trim().isEmpty()) throw new Fail("请输入内容");
		boolean joined = false;
		int floor = 1;
		for (Dyn d : dyns) {
			if (d.topicId == t.topicId) {
				floor++;
				joined |= d.userId == userId;
			}
		}
		if (!joined) t.sayNum++;
		Dyn d = new Dyn();
		d.id = nextDynId++;
		d.topicId = t.topicId;
		d.userId = userId;
		d.text = r.p("text");
		d.images = r.p("images");
		d.createTime = Store.now();
		d.floor = floor;
		dyns.add(d);
		return HttpApi.ok();
	}

	Object dynamicDoLike(Req r) throws Fail {
		long userId = r.auth();
		long id = r.l("topicDynamicId");
		for (Dyn d : dyns) {
			if (d.id == id) {
				if (!likes.add(id + ":" + userId)) throw new Fail("您已经赞过了");
				d.goodNum++;
				return HttpApi.ok();
			}
		}
		throw new Fail("动态不存在");
	}

	Object searchTopic(Req r) throws Fail {
		r.auth();
		String key = r.p("keyWord").trim();
		List<Topic> l = new ArrayList<Topic>();
		for (Topic t : topics) {
			if (t.word.contains(key)) l.add(t);
		}
		return topicList(l);
	}

	Object myDynamicList(Req r) throws Fail {
		return dynList(0, r.auth(), r);
	}
}
