/*
 * Drives the forum tab and the post detail screen end to end against the test server: posts and
 * replies are seeded through a Peer's API calls, the app is opened as a new user, and then the
 * list rows, the detail page, the share controller and the server's store are checked. Loading is
 * asynchronous, so checks wait with waitFor instead of asserting right away. Paging goes through
 * tapLoadMore and drag for the list, and through releaseAtBottom for replies on the detail screen.
 * storedPicture puts PNG files into the server's file store so that a post can carry picture URLs.
 */
package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.activity.ForumDetailActivity;
import com.pelvano.palmwenzhou.activity.MainForumActivity;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.model.YmComment;
import com.pelvano.palmwenzhou.model.YmPost;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;

/** F1-F6: browse, read, reply to, light, collect and share posts. */
public class ForumTest extends AppTestBase {

	/** F1: the forum tab lists posts newest first, by replies or views, refreshes and loads more. */
	@Test
	public void browsePostsBySortTabsRefreshAndLoadMore() throws Exception {
		Peer peer = peer();
		// Twelve posts fill one page of 10 and leave 2 for page 2; "浏览1" is published first, so
		// with newest first "浏览12" should head the list.
		long first = peer.publishPost("浏览1", "");
		for (int i = 2; i <= 12; i++) {
			peer.publishPost("浏览" + i, "");
		}
		// A single reply on the oldest post gives the by-replies sort one post with replayView of
		// at least 1 to put first, which is checked after that tab loads.
		peer.call("api/BbsPost_subPostReplay", "postId", "" + first, "reContent", "顶");
		MainForumActivity forum = tab(newUserThroughApp(), R.id.sect_forum, MainForumActivity.class);
		ListView lv = forum.findViewById(R.id.lv_forums);
		waitFor(() -> rows(lv).size() == 10);
		assertEquals("浏览12", ((YmPost) rows(lv).get(0)).subject);

		// Page 2 is appended to page 1; putting the ids into a set and comparing sizes proves no
		// post from page 1 came back again on page 2.
		tapLoadMore(lv);
		waitFor(() -> rows(lv).size() > 10);
		List<YmPost> all = rows(lv);
		HashSet<Long> ids = new HashSet<Long>();
		for (YmPost p : all) {
			ids.add(p.id);
		}
		assertEquals(all.size(), ids.size());
		// A recreated screen is expected to show as many rows as were loaded before, not just one
		// page.
		MainForumActivity again = recreate(forum);
		waitFor(AppTestBase::settled);
		assertEquals(all.size(), rows(again.findViewById(R.id.lv_forums)).size());

		// Selecting the replies tab reloads a first page of 10; the loop checks that replayView
		// never rises further down the list.
		click(forum, R.id.layout_type_comment);
		assertTrue(forum.findViewById(R.id.layout_type_comment).isSelected());
		waitFor(() -> rows(lv).size() == 10);
		List<YmPost> byReplies = rows(lv);
		for (int i = 1; i < byReplies.size(); i++) {
			assertTrue(byReplies.get(i - 1).replayView >= byReplies.get(i).replayView);
		}
		assertTrue(byReplies.get(0).replayView >= 1);

		// The same ordering check for the views tab, using pageView.
		click(forum, R.id.layout_type_review);
		waitFor(() -> rows(lv).size() == 10);
		List<YmPost> byViews = rows(lv);
		for (int i = 1; i < byViews.size(); i++) {
			assertTrue(byViews.get(i - 1).pageView >= byViews.get(i).pageView);
		}

		// Waiting for "浏览12" on top pins a known state, so the pull-down after publishing "浏览13"
		// must bring the new post to the top while still showing 10 rows.
		click(forum, R.id.layout_type_newc);
		waitFor(() -> rows(lv).size() == 10 && "浏览12".equals(((YmPost) rows(lv).get(0)).subject));
		peer.publishPost("浏览13", "");
		drag(lv, 500);
		waitFor(() -> rows(lv).size() == 10 && "浏览13".equals(((YmPost) rows(lv).get(0)).subject));
	}

	/** F2: a post opens with its title, author, page and replies; replies page at the bottom. */
	@Test
	public void readPostWithRepliesPaged() throws Exception {
		Peer peer = peer();
		long id = peer.publishPost("读帖", "");
		// Eleven replies: the first page shows 10, and the eleventh is left for the page that
		// releaseAtBottom requests.
		for (int i = 1; i <= 11; i++) {
			peer.call("api/BbsPost_subPostReplay", "postId", "" + id, "reContent", "回复" + i);
		}
		ForumDetailActivity detail = openPost(tab(newUserThroughApp(), R.id.sect_forum, MainForumActivity.class), "读帖");
		waitFor(() -> "读帖".equals(text(detail, R.id.tv_forum_title)));
		assertEquals(server.store().user(peer.userId).nick, text(detail, R.id.tv_creator_name));
		WebView page = detail.findViewById(R.id.tv_content);
		// The body is a WebView that loads the server's post page for this id, not text from the
		// list data.
		assertEquals(GlobalConfig.SERVER_URL + "mobile/Bbs_postHtml?postId=" + id, shadowOf(page).getLastLoadedUrl());
		ListView comments = detail.findViewById(R.id.lv_comments);
		waitFor(() -> comments.getAdapter().getCount() == 10);
		assertEquals("回复1", ((YmComment) comments.getAdapter().getItem(0)).reContent);
		assertEquals(View.GONE, detail.findViewById(R.id.tv_empty).getVisibility());
		// Opening the detail screen is expected to count exactly one view on the server.
		assertTrue(peer.call("api/Bbs_getPostDetail", "postId", "" + id).contains("\"pageView\":1"));

		// Lifting the finger at the bottom of the scroll view requests reply page 2, which brings
		// the count from 10 to 11.
		releaseAtBottom(detail.findViewById(R.id.sv));
		waitFor(() -> comments.getAdapter().getCount() == 11);
	}

	/** F2: no replies shows the empty hint; F3: the reply bar opens, closes on "取消", refuses over 250
	 * characters, then posts a reply; F2: a page that fails to load closes the screen. */
	@Test
	public void replyToPost() throws Exception {
		peer().publishPost("回帖", "");
		ForumDetailActivity detail = openPost(tab(newUserThroughApp(), R.id.sect_forum, MainForumActivity.class), "回帖");
		waitFor(() -> "回帖".equals(text(detail, R.id.tv_forum_title)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_empty).getVisibility());
		// With nothing typed, the send button reads "取消" and closes the reply bar, bringing the
		// button row back.
		click(detail, R.id.btn_comment);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_comment).getVisibility());
		assertEquals("取消", text(detail, R.id.btn_send));
		click(detail, R.id.btn_send);
		assertEquals(View.GONE, detail.findViewById(R.id.layout_comment).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_btns).getVisibility());

		openReplyBar(detail);
		// 251 characters, one over the limit, is refused on the device with a toast, before
		// anything is sent.
		type(detail, R.id.et_comment, "长".repeat(251));
		click(detail, R.id.btn_send);
		assertEquals("评论内容最多250字", toast());

		// An accepted reply clears the input and becomes the only row in the reply list.
		type(detail, R.id.et_comment, "说得好");
		click(detail, R.id.btn_send);
		waitFor(() -> "回帖成功！".equals(toast()));
		assertEquals("", text(detail, R.id.et_comment));
		ListView comments = detail.findViewById(R.id.lv_comments);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals("说得好", ((YmComment) comments.getAdapter().getItem(0)).reContent);

		WebView page = detail.findViewById(R.id.tv_content);
		// Calls the WebViewClient's error callback directly for the last loaded URL; the screen
		// must show the network toast and finish.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR", shadowOf(page).getLastLoadedUrl());
		assertEquals("页面加载失败,请检查您的网络连接 !", toast());
		assertTrue(detail.isFinishing());
	}

	/** F4: lighting a reply counts it once; a second light is refused by the server. */
	@Test
	public void lightReply() throws Exception {
		Peer peer = peer();
		long id = peer.publishPost("点亮", "");
		peer.call("api/BbsPost_subPostReplay", "postId", "" + id, "reContent", "亮我");
		ForumDetailActivity detail = openPost(tab(newUserThroughApp(), R.id.sect_forum, MainForumActivity.class), "点亮");
		ListView comments = detail.findViewById(R.id.lv_comments);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		// getView with a null convertView builds a fresh row from the current item, so it shows
		// the count as it is right now.
		TextView zan = comments.getAdapter().getView(0, null, comments).findViewById(R.id.btn_zan);
		assertEquals("0", zan.getText().toString());
		zan.performClick();
		YmComment c = (YmComment) comments.getAdapter().getItem(0);
		// The light request completes asynchronously, so the test waits on the model's selected
		// flag before building a fresh row to check the count and selected state.
		waitFor(() -> c.selected);
		TextView shown = comments.getAdapter().getView(0, null, comments).findViewById(R.id.btn_zan);
		assertEquals("1", shown.getText().toString());
		assertTrue(shown.isSelected());
		assertTrue(peer.call("api/Bbs_getPostReplayList", "postId", "" + id, "pageNumber", "1", "pageSize", "10")
				.contains("\"supportView\":1"));

		// A second tap is still sent, and the server refuses it; the local supportView stays 1, so
		// a refused light must not raise the count.
		shown.performClick();
		waitFor(() -> "您已经赞过了".equals(toast()));
		assertEquals(1, (int) c.supportView);
	}

	/** F5: collecting marks the button and the server list; the post opens again as collected. */
	@Test
	public void collectPost() throws Exception {
		long id = peer().publishPost("收藏我", "");
		MainForumActivity forum = tab(newUserThroughApp(), R.id.sect_forum, MainForumActivity.class);
		ForumDetailActivity detail = openPost(forum, "收藏我");
		click(detail, R.id.btn_collect);
		waitFor(() -> "收藏成功".equals(toast()));
		assertTrue(detail.findViewById(R.id.btn_collect).isSelected());
		// Finishing the detail screen lets the next openPost from the same forum list start a new
		// detail screen.
		detail.finish();

		ForumDetailActivity again = openPost(forum, "收藏我");
		// A collected post opens selected and not clickable, so the button cannot collect it
		// twice; the intent carries postId as a String.
		assertTrue(again.findViewById(R.id.btn_collect).isSelected());
		assertFalse(again.findViewById(R.id.btn_collect).isClickable());
		assertEquals("" + id, again.getIntent().getStringExtra("postId"));
	}

	/** F6: sharing hands the title, subject, link and first image to the share service. */
	@Test
	public void sharePost() throws Exception {
		// Two picture URLs joined by a comma make the post's image field; the share is expected to
		// use the first.
		String image = storedPicture("share1") + "," + storedPicture("share2");
		long id = peer().publishPost("分享我", image);
		MainForumActivity forum = tab(newUserThroughApp(), R.id.sect_forum, MainForumActivity.class);
		// postId "0" matches no seeded post; once settled, the share button must open no popup,
		// because nothing was loaded.
		ForumDetailActivity missing = open(ForumDetailActivity.class, new Intent().putExtra("postId", "0")).get();
		waitFor(AppTestBase::settled);
		click(missing, R.id.btn_share); // no post loaded: nothing to share
		assertFalse(popupShowing());
		ForumDetailActivity detail = openPost(forum, "分享我");
		waitFor(() -> "分享我".equals(text(detail, R.id.tv_forum_title)));
		click(detail, R.id.btn_share);
		android.widget.PopupWindow share = popup();
		// Tapping the first grid cell hands the content to the share controller and closes the
		// popup; the content is three lines: the fixed title, the subject and the news link built
		// from the post id.
		tapRow((GridView) inPopup(R.id.share_grid), 0);
		assertEquals("温州快报\n分享我\n" + GlobalConfig.SERVER_URL + "news/" + id + ".html",
				detail.mController.getShareContent());
		assertNotNull(detail.mController.getShareMedia());
		assertFalse(share.isShowing());
	}

	/** A picture stored on the stand-in, as an uploaded post image URL. */
	private static String storedPicture(String name) {
		// The PNG bytes are stored under the given name plus the "_YM0000.png" suffix, and the
		// returned URL is where the server serves that file.
		server.store().putFile(name + "_YM0000.png", "image/png", PNG);
		return server.httpBase() + "/files/" + name + "_YM0000.png";
	}

	/** A finger drags the page up to its end and lets go. */
	private static void releaseAtBottom(ScrollView sv) {
		// Scrolling past the end clamps at the bottom; then DOWN at y 300, MOVEs up in 50-pixel
		// steps and UP at y 50 make a 250-pixel upward drag, all stamped with the same time t.
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int y = 250; y >= 50; y -= 50) {
			sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 50, 0));
	}
}
