/*
 * Drives the topic screens end to end under Robolectric. Each test first seeds the server through
 * API calls made by a second account (peer). It then signs a new user up through the app and
 * checks what the topic tab, a topic page, search, the plaza, the user's own dynamics and the tag
 * links show. Replies reach the activities asynchronously, so checks poll with waitFor on
 * adapters, texts and toasts. Screens opened by a tap are taken with follow from the activity that
 * started them. Texts and topic words carry System.nanoTime() so a test can tell its own rows from
 * others on the server.
 */
package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvano.palmwenzhou.activity.FriendInfoActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.MainMineActivity;
import com.pelvano.palmwenzhou.activity.MyTopicActivity;
import com.pelvano.palmwenzhou.activity.PhotoPreviewActivity;
import com.pelvano.palmwenzhou.activity.PublishTopicDynAcitivty;
import com.pelvano.palmwenzhou.activity.SearchTopicActivity;
import com.pelvano.palmwenzhou.activity.TopicActivity;
import com.pelvano.palmwenzhou.activity.TopicDetailActivity;
import com.pelvano.palmwenzhou.activity.TopicKeysActivity;
import com.pelvano.palmwenzhou.activity.WebActivity;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.Topic;
import com.pelvano.palmwenzhou.model.TopicDyn;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.views.KeywordsFlow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** G1-G9: the topic tab, a topic, likes, search, the plaza, publishing, sharing, my dynamics, tags. */
public class TopicTest extends AppTestBase {

	/** G1: seven topic slots, the dynamics list, load more at the bottom, pull to refresh at the top. */
	@Test
	public void topicHomeShowsSlotsAndPagesDynamics() throws Exception {
		Peer peer = peer();
		String tag = "g1-" + System.nanoTime();
		// Eleven is one more than the ten rows of the first page, so after loading more the oldest
		// of these, tag-1, is expected at index 10, right after tag-11 down to tag-2.
		for (int i = 1; i <= 11; i++) {
			peer.call("api/Topic_publishDyn", "topicId", "2", "topicWord", "", "images", "", "text", tag + "-" + i);
		}
		TopicActivity home = topicTab(newUserThroughApp());
		waitFor(() -> "[读书分享]".equals(text(home, R.id.tv_7)));
		assertEquals("[温州美食]", text(home, R.id.tv_1));
		assertEquals("[随手拍]", text(home, R.id.tv_3));
		assertEquals("[今日心情]", text(home, R.id.tv_4));
		ListView list = (ListView) home.findViewById(R.id.lv_topic);
		waitFor(() -> items(list, TopicDyn.class).size() == 10);
		// A row shows the topic word in brackets before the text, newest first; tag-11 was
		// published last, and topic 2's word is 周末去哪儿 as the prefix shows.
		assertEquals("[周末去哪儿]" + tag + "-11", text(shownRow(list, 0), R.id.tv_content));

		// The outer scroll view is sent to its end first, so the upward drag (negative distance)
		// asks for more rather than a refresh; the large offset only clamps to the bottom.
		home.findViewById(R.id.sv).scrollTo(0, 100000);
		drag(home.findViewById(R.id.globleLayout), -1500);
		waitFor(() -> items(list, TopicDyn.class).size() > 10);
		assertEquals(tag + "-1", items(list, TopicDyn.class).get(10).text);

		// Published before the refresh, so page 1 must now start with it, and the list drops back
		// to exactly ten rows, the loaded-more row gone.
		peer.call("api/Topic_publishDyn", "topicId", "2", "topicWord", "", "images", "", "text", tag + "-new");
		home.findViewById(R.id.sv).scrollTo(0, 0);
		drag(home.findViewById(R.id.globleLayout), 1500);
		waitFor(() -> items(list, TopicDyn.class).size() == 10
				&& (tag + "-new").equals(items(list, TopicDyn.class).get(0).text));
	}

	/** G1 rows: a long text expands and folds, the avatar opens the author, a picture its preview. */
	@Test
	public void dynamicRowExpandsAndOpensAuthorAndPicture() throws Exception {
		Peer peer = peer();
		// Topic 1's own image value is reused as the dynamic's picture, so the preview can be
		// checked against a known string.
		String image = result(peer.call("api/Topic_singleInfo", "topicId", "1")).getString("topicImage");
		StringBuilder longText = new StringBuilder();
		// Fifteen words of about nine characters each make the text long enough that the fold
		// button shows; folded, the content is capped at five lines, as asserted below.
		for (int i = 0; i < 15; i++) {
			longText.append("g1row-").append(i).append(' ');
		}
		peer.call("api/Topic_publishDyn", "topicId", "4", "topicWord", "", "images", image, "text", longText.toString());
		TopicActivity home = topicTab(newUserThroughApp());
		ListView list = (ListView) home.findViewById(R.id.lv_topic);
		waitFor(() -> !items(list, TopicDyn.class).isEmpty()
				&& longText.toString().equals(items(list, TopicDyn.class).get(0).text));
		View row = shownRow(list, 0);
		TextView explain = (TextView) row.findViewById(R.id.btn_explain);
		assertEquals(View.VISIBLE, explain.getVisibility());
		explain.performClick();
		assertEquals("点击收起", explain.getText().toString());
		// Expanded, the content has no line cap (Integer.MAX_VALUE); a second tap folds it back to
		// 5 lines and restores the 点击展开 label.
		assertEquals(Integer.MAX_VALUE, ((TextView) row.findViewById(R.id.tv_content)).getMaxLines());
		explain.performClick();
		assertEquals("点击展开", explain.getText().toString());
		assertEquals(5, ((TextView) row.findViewById(R.id.tv_content)).getMaxLines());

		row.findViewById(R.id.iv_head).performClick();
		FriendInfoActivity author = follow(home, FriendInfoActivity.class);
		// friend_user_id holds text, so the long userId is compared as a string built with an
		// empty-string prefix.
		waitFor(() -> ("" + peer.userId).equals(text(author, R.id.friend_user_id)));

		GridView pictures = (GridView) row.findViewById(R.id.gv_images);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		tapRow(pictures, 0);
		PhotoPreviewActivity preview = follow(home, PhotoPreviewActivity.class);
		// The preview receives the dynamic's images value exactly as it was published.
		assertEquals(image, preview.getIntent().getStringExtra(PhotoPreviewActivity.IMAGES));

		// refreshed, the row shows another author with the same (empty) avatar: a tap opens that author
		Peer other = peer();
		other.call("api/Topic_publishDyn", "topicId", "4", "topicWord", "", "images", "", "text", "g1-other");
		// The home was never scrolled in this test, so a downward drag is a refresh that brings
		// the other peer's dynamic to the top.
		drag(home.findViewById(R.id.globleLayout), 1500);
		waitFor(() -> !items(list, TopicDyn.class).isEmpty() && "g1-other".equals(items(list, TopicDyn.class).get(0).text));
		shownRow(list, 0).findViewById(R.id.iv_head).performClick();
		FriendInfoActivity second = follow(home, FriendInfoActivity.class);
		waitFor(() -> ("" + other.userId).equals(text(second, R.id.friend_user_id)));
	}

	/** G2, G3: a topic opened from its slot and from a dynamic; liking a dynamic there; G7 before the topic's info. */
	@Test
	public void openTopicAndLikeDynamic() throws Exception {
		Peer peer = peer();
		String word = "g2-" + System.nanoTime();
		// Only a new topic word is sent, no topicId, so the dynamic starts a topic of its own; its
		// page then reports one participant.
		peer.call("api/Topic_publishDyn", "topicWord", word, "images", "", "text", "hello");
		TopicActivity home = topicTab(newUserThroughApp());

		// The test treats a tag on iv_1 as the sign that slot 1 has data behind it before tapping
		// it.
		waitFor(() -> home.findViewById(R.id.iv_1).getTag() != null);
		click(home, R.id.iv_1);
		TopicDetailActivity slot = follow(home, TopicDetailActivity.class);
		waitFor(() -> "话题：温州美食".equals(text(slot, R.id.tv_topic_name)));
		assertEquals("话题专栏", text(slot, R.id.title_name));

		// Tapping the newest home row opens that dynamic's topic, here the one just made for word.
		TopicDetailActivity detail = openFirstDynamicsTopic(home);
		waitFor(() -> ("话题：" + word).equals(text(detail, R.id.tv_topic_name)));
		assertEquals("已经有1个人参与话题", text(detail, R.id.tv_topic_disc));
		ListView dyns = (ListView) detail.findViewById(R.id.lv_topics);
		waitFor(() -> items(dyns, TopicDyn.class).size() == 1);
		TextView praise = (TextView) shownRow(dyns, 0).findViewById(R.id.btn_praise);
		assertEquals("0", praise.getText().toString());
		praise.performClick();
		// The like counts as done once the button is disabled; the goodNum read back through
		// Topic_dynamicNewList checks the server, not only the label.
		waitFor(() -> !praise.isEnabled());
		assertEquals("1", praise.getText().toString());
		long topicId = items(dyns, TopicDyn.class).get(0).topicId;
		assertEquals(1, resultRows(peer.call("api/Topic_dynamicNewList", "topicId", "" + topicId, "pageNo", "1"))
				.getJSONObject(0).getInt("goodNum"));

		// G3: a second like of the same dynamic is refused, and the count stays
		TopicDetailActivity again = openFirstDynamicsTopic(home);
		ListView dyns2 = (ListView) again.findViewById(R.id.lv_topics);
		waitFor(() -> items(dyns2, TopicDyn.class).size() == 1);
		TextView praise2 = (TextView) shownRow(dyns2, 0).findViewById(R.id.btn_praise);
		assertEquals("1", praise2.getText().toString());
		praise2.performClick();
		waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", praise2.getText().toString());
		// After the refusal the button is still enabled and still shows 1, unlike after the first
		// like.
		assertTrue(praise2.isEnabled());

		// G2 with 20 dynamics: a second finger-up while page 2 loads asks for no page 3, which loads later
		for (int i = 2; i <= 20; i++) {
			peer.call("api/Topic_publishDyn", "topicId", "" + topicId, "images", "", "text", "hello" + i);
		}
		TopicDetailActivity paged = openFirstDynamicsTopic(home);
		pageByFingerUps(paged.findViewById(R.id.sv), (ListView) paged.findViewById(R.id.lv_topics),
				() -> peer.call("api/Topic_publishDyn", "topicId", "" + topicId, "images", "", "text", "hello21"));

		// G7 on a topic whose info never comes: share shows nothing
		TopicDetailActivity missing = open(TopicDetailActivity.class,
				new Intent(home, TopicDetailActivity.class).putExtra("topicId", "999999")).get();
		// The share tap follows only once settled holds, so the check sees the page after its
		// requests are done.
		waitFor(AppTestBase::settled);
		click(missing, R.id.share_btn);
		assertFalse(popupShowing());
	}

	/** G4: an empty word and a word that match nothing are refused; a search from the home's box opens a found topic. */
	@Test
	public void searchTopics() {
		TopicActivity home = topicTab(newUserThroughApp());
		click(home, R.id.search);
		SearchTopicActivity empty = follow(home, SearchTopicActivity.class);
		click(empty, R.id.btn_search);
		// The empty-word toast is read without waiting; the no-match toast below needs waitFor
		// because it follows a server reply.
		assertEquals("请输入搜索话题关键词", toast());
		type(empty, R.id.et_search, "没有这个话题" + System.nanoTime());
		click(empty, R.id.btn_search);
		waitFor(() -> "没有相关话题哦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) empty.findViewById(R.id.lv_topics)).getAdapter().getCount());

		// This time the word goes into the home's own search box, which is emptied once the search
		// page opens, as asserted next.
		type(home, R.id.et_search, "温州");
		click(home, R.id.search);
		SearchTopicActivity search = follow(home, SearchTopicActivity.class);
		assertEquals("", text(home, R.id.et_search));
		ListView list = (ListView) search.findViewById(R.id.lv_topics);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Every found topic must contain the searched word; row 0 is expected to be 温州美食.
		for (Topic t : items(list, Topic.class)) {
			assertTrue(t.topicWord.contains("温州"));
		}
		assertEquals("话题：温州美食", text(row(list, 0), R.id.tv_topic_name));
		tapRow(list, 0);
		TopicDetailActivity detail = follow(search, TopicDetailActivity.class);
		waitFor(() -> "话题：温州美食".equals(text(detail, R.id.tv_topic_name)));
	}

	/** G5: the topic plaza: a cloud of topic words, "换一批" for the next batch, a word opens its topic. */
	@Test
	public void topicPlaza() throws Exception {
		Peer peer = peer();
		TopicActivity home = topicTab(newUserThroughApp());
		click(home, R.id.topic_keys);
		TopicKeysActivity plaza = follow(home, TopicKeysActivity.class);
		assertEquals("话题集锦", text(plaza, R.id.title_name));
		assertEquals("换一批", text(plaza, R.id.title_save));
		KeywordsFlow cloud = (KeywordsFlow) plaza.findViewById(R.id.keys);
		// The expected cloud is read by the peer from the same plaza endpoint, so the check holds
		// for whatever words the server has.
		List<String> page1 = words(peer.call("api/Topic_plazaList", "pageNo", "1"));
		waitFor(() -> shown(cloud).equals(page1));

		JSONArray page2 = resultRows(peer.call("api/Topic_plazaList", "pageNo", "2"));
		// An empty page 2 means 换一批 is expected to leave page 1's words in place; otherwise the
		// cloud should show page 2's words in server order.
		List<String> next = page2.length() > 0 ? words(peer.call("api/Topic_plazaList", "pageNo", "2")) : page1;
		click(plaza, R.id.title_save);
		waitFor(() -> shown(cloud).equals(next));

		// shown and words both keep order, so the cloud's first child is the view for next.get(0).
		View word = cloud.getChildAt(0);
		word.performClick();
		TopicDetailActivity detail = follow(plaza, TopicDetailActivity.class);
		waitFor(() -> ("话题：" + next.get(0)).equals(text(detail, R.id.tv_topic_name)));
	}

	/** G8: my topic dynamics, reached through the "more" menu, with load more and refresh. */
	@Test
	public void myTopicDynamicsThroughMoreMenu() throws Exception {
		Peer peer = peer();
		MainGroup main = newUserThroughApp();
		// The one dynamic by someone else; if the list showed it, loading more would give 12 rows
		// instead of 11.
		peer.call("api/Topic_publishDyn", "topicId", "3", "topicWord", "", "images", "", "text", "not mine");
		// The new user's id and session come from the app's preferences so the DAO can publish as
		// that user without the publish screen.
		long userId = PreferenceUtil.readLongValue(main, "userId");
		String sessionId = PreferenceUtil.readStringValue(main, "sessionId");
		AtomicInteger published = new AtomicInteger();
		for (int i = 1; i <= 11; i++) {
			// Each publish counts only a message with what == 1, and the loop waits for that count
			// before the next call, so the dynamics arrive in order and mine-11 is newest.
			CollectionHelper.getInstance().getTopicDao().publishDyn(userId, sessionId, 3, "", "", "mine-" + i,
					new CallBackHandler(RuntimeEnvironment.getApplication()) {
						@Override
						public void handleMessage(android.os.Message msg) {
							if (msg.what == 1) {
								published.incrementAndGet();
							}
						}
					});
			// The lambda needs an effectively final copy of i.
			final int n = i;
			waitFor(() -> published.get() == n);
		}

		// Mine tab, then the menu behind title_chat, then btn_topic, which lands on
		// MyTopicActivity.
		MyTopicActivity my = more(tab(main, R.id.sect_mine, MainMineActivity.class), R.id.title_chat, R.id.btn_topic,
				MyTopicActivity.class);
		assertEquals("我的话题", text(my, R.id.title_name));
		ListView list = (ListView) my.findViewById(R.id.lv_topic_dyn);
		waitFor(() -> items(list, TopicDyn.class).size() == 10);
		assertEquals("mine-11", items(list, TopicDyn.class).get(0).text);
		// the footer "查看更多" loads page 2
		tapLoadMore(list);
		waitFor(() -> items(list, TopicDyn.class).size() == 11);
		// The texts are gathered into a list so the check does not depend on where the loaded-more
		// row sits.
		List<String> texts = new ArrayList<String>();
		for (TopicDyn d : items(list, TopicDyn.class)) {
			texts.add(d.text);
		}
		for (int i = 1; i <= 11; i++) {
			assertTrue(texts.contains("mine-" + i));
		}
		// the footer is ready for more again; pulling down reloads page 1 and folds the header
		assertTrue(shown(row(list, list.getAdapter().getCount() - 1), R.id.xlistview_footer_hint_textview));
		drag(list, 600);
		waitFor(() -> items(list, TopicDyn.class).size() == 10
				&& "下拉刷新".equals(text(row(list, 0), R.id.xlistview_header_hint_textview)));
	}

	/** G9: the topic tag at the head of a dynamic's text opens the topic's page. */
	@Test
	public void topicTagOpensTopicPage() throws Exception {
		Peer peer = peer();
		String word = "g9-" + System.nanoTime();
		peer.call("api/Topic_publishDyn", "topicWord", word, "images", "", "text", "tagged");
		TopicActivity home = topicTab(newUserThroughApp());
		ListView list = (ListView) home.findViewById(R.id.lv_topic);
		waitFor(() -> !items(list, TopicDyn.class).isEmpty() && "tagged".equals(items(list, TopicDyn.class).get(0).text));
		long topicId = items(list, TopicDyn.class).get(0).topicId;
		TextView content = (TextView) shownRow(list, 0).findViewById(R.id.tv_content);
		Spanned text = (Spanned) content.getText();
		// The tag span covers "[" + word + "]" from the first character, hence the end at
		// word.length() + 2; for a word of 15 characters the span runs from 0 to 17.
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(0, text.getSpanStart(spans[0]));
		assertEquals(word.length() + 2, text.getSpanEnd(spans[0]));
		spans[0].onClick(content);
		WebActivity web = follow(home, WebActivity.class);
		assertEquals("[" + word + "]", text(web, R.id.title_name));
		// SERVER_URL already ends with a slash, so the page is SERVER_URL followed by
		// mobile/topics/, the topic id and .html.
		assertEquals(GlobalConfig.SERVER_URL + "mobile/topics/" + topicId + ".html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	// ---- helpers ----

	/** B2: the topic tab (tab 1 of MainGroup). */
	static TopicActivity topicTab(MainGroup main) {
		return tab(main, R.id.sect_sms, TopicActivity.class);
	}

	/** Opens the topic of the newest dynamic on the home list by tapping that row. */
	static TopicDetailActivity openFirstDynamicsTopic(TopicActivity home) {
		ListView list = (ListView) home.findViewById(R.id.lv_topic);
		// Waits for at least one row so tapRow has something to tap; row 0 is the newest dynamic.
		waitFor(() -> !items(list, TopicDyn.class).isEmpty());
		tapRow(list, 0);
		return follow(home, TopicDetailActivity.class);
	}

	/** The topic words of a plaza page reply. */
	static List<String> words(String reply) throws Exception {
		JSONArray rows = resultRows(reply);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			// A row without topicWord makes getString throw JSONException, which fails the test.
			l.add(rows.getJSONObject(i).getString("topicWord"));
		}
		return l;
	}

	/** The words shown in the plaza cloud, in order. */
	static List<String> shown(KeywordsFlow cloud) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < cloud.getChildCount(); i++) {
			// Every child of the cloud is cast to TextView; a child of another type would throw
			// ClassCastException.
			l.add(((TextView) cloud.getChildAt(i)).getText().toString());
		}
		return l;
	}
}
