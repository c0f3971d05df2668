package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvano.palmwenzhou.activity.DiscoverActivity;
import com.pelvano.palmwenzhou.activity.DiscoverDetailActivity;
import com.pelvano.palmwenzhou.activity.FriendInfoActivity;
import com.pelvano.palmwenzhou.activity.MainFriendActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.model.Discover;
import com.pelvano.palmwenzhou.model.Review;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** H1-H6: the friends' feed, likes, shares, a dynamic with its comments, commenting, a commenter. */
public class DiscoverTest extends AppTestBase {

	/** H1: the feed shows the friends' and the user's own dynamics, newest first; refresh and load more. */
	@Test
	public void friendsFeed() throws Exception {
		MainGroup main = newUserThroughApp();
		Peer friend = friendOf(main);
		Peer stranger = peer();
		// A stranger's public dynamic must never reach the friends' feed.
		stranger.call("api/Interactive_publishDyn", "text", "not a friend", "images", "", "authority", "0");
		// A topic image serves as a valid image URL for a pictures-only dynamic.
		String image = result(friend.call("api/Topic_singleInfo", "topicId", "1")).getString("topicImage");
		friend.call("api/Interactive_publishDyn", "text", "", "images", image, "authority", "1");
		// With the pictures-only one, the friend has 12 dynamics. Page 1 shows h1-11 to h1-2, and
		// page 2 adds h1-1 and the picture one.
		for (int i = 1; i <= 11; i++) {
			friend.call("api/Interactive_publishDyn", "text", "h1-" + i, "images", "", "authority", "1");
		}
		DiscoverActivity feed = openFeed(main);
		assertEquals("朋友圈", text(feed, R.id.title_name));
		ListView list = (ListView) feed.findViewById(R.id.lv_discovers);
		waitFor(() -> items(list, Discover.class).size() == 10);
		assertEquals("h1-11", items(list, Discover.class).get(0).text);
		// Adapter position 0 is a header, so item 0 is drawn at row 1. Likewise, row 12 is item
		// 11.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("h1-11", text(first, R.id.tv_disc));
		assertEquals("小明", text(first, R.id.tv_nick_name));

		// the footer "查看更多" loads page 2, which holds the oldest ones and nothing of the stranger;
		// scrolled to, the pictures-only one of a poster without a birthday by now shows no text or age
		server.store().user(friend.userId).birthday = "";
		tapLoadMore(list);
		waitFor(() -> items(list, Discover.class).size() == 12);
		assertEquals("h1-1", items(list, Discover.class).get(10).text);
		// a row counts as shown only after a layout pass: the page-2 data change still has one to come
		waitFor(() -> { boolean there = list.getLastVisiblePosition() >= 12; if (!there) list.scrollListBy(300); return there; });
		assertEquals("", text(shownRow(list, 12), R.id.tv_disc));
		// The age is shown in iv_icon, so an empty text there means no age.
		assertEquals("", text(shownRow(list, 12), R.id.iv_icon));
		// Scrolled back to the top so that the drag below starts a pull-down refresh.
		waitFor(() -> { boolean there = list.getFirstVisiblePosition() == 0; if (!there) list.scrollListBy(-300); return there; });

		// pulling down reloads page 1 with what was published since
		friend.call("api/Interactive_publishDyn", "text", "h1-new", "images", "", "authority", "1");
		drag(list, 600);
		// The refresh replaces the list with page 1 (10 items) instead of appending to the 12.
		waitFor(() -> items(list, Discover.class).size() == 10
				&& "h1-new".equals(items(list, Discover.class).get(0).text));
	}

	/** H2: liking a dynamic its author has deleted since shows the server's reply; liking and (H3) sharing one from the feed. */
	@Test
	public void likeAndShareFromFeed() throws Exception {
		MainGroup main = newUserThroughApp();
		Peer friend = friendOf(main);
		friend.call("api/Interactive_publishDyn", "text", "like me", "images", "", "authority", "1");
		friend.call("api/Interactive_publishDyn", "text", "gone soon", "images", "", "authority", "1");
		DiscoverActivity feed = openFeed(main);
		ListView list = (ListView) feed.findViewById(R.id.lv_discovers);
		waitFor(() -> items(list, Discover.class).size() == 2);
		// The newest one, "gone soon", is deleted only after the feed shows it, so its row stays
		// clickable.
		friend.call("api/Interactive_deleteDyn", "friendDynId", "" + items(list, Discover.class).get(0).id);
		shownRow(list, 1).findViewById(R.id.layout_praise).performClick();
		waitFor(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A failed like leaves the shown count unchanged.
		assertEquals("0", text(shownRow(list, 1), R.id.tv_praise_num));
		// H3 from the deleted one's screen, whose detail never comes: share shares nothing
		shownRow(list, 1).findViewById(R.id.layout_comment).performClick();
		DiscoverDetailActivity gone = follow(feed, DiscoverDetailActivity.class);
		waitFor(AppTestBase::settled);
		// Captured before the tap: with no detail loaded, sharing must leave the content
		// untouched.
		String shared = gone.mController.getShareContent();
		click(gone, R.id.btn_share);
		assertEquals(shared, gone.mController.getShareContent());

		// Item 1 is the older "like me", drawn at row 2.
		long id = items(list, Discover.class).get(1).id;
		shownRow(list, 2).findViewById(R.id.layout_praise).performClick();
		waitFor(() -> "点赞成功了".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "1".equals(text(shownRow(list, 2), R.id.tv_praise_num)));
		// The praise button is disabled after a like, so the same user cannot like twice.
		assertFalse(shownRow(list, 2).findViewById(R.id.layout_praise).isEnabled());
		assertEquals(1, result(friend.call("api/Interactive_dynDetail", "friendDynId", "" + id)).getInt("goodNum"));

		shownRow(list, 2).findViewById(R.id.layout_share).performClick();
		// Share text is the poster's nick, a fixed phrase, then the dynamic's text.
		assertEquals("小明发表一条心情，马上查看说说。like me", feed.mController.getShareContent());
	}

	/** H4, H5, H6: a dynamic with its comments, commenting on it, a commenter's profile; H3 from the dynamic's screen. */
	@Test
	public void readCommentAndOpenCommenter() throws Exception {
		MainGroup main = newUserThroughApp();
		Peer friend = friendOf(main);
		String image = result(friend.call("api/Topic_singleInfo", "topicId", "1")).getString("topicImage");
		friend.call("api/Interactive_publishDyn", "text", "read me", "images", image, "authority", "1");
		DiscoverActivity feed = openFeed(main);
		ListView list = (ListView) feed.findViewById(R.id.lv_discovers);
		waitFor(() -> items(list, Discover.class).size() == 1);
		long id = items(list, Discover.class).get(0).id;
		assertEquals("read me", text(shownRow(list, 1), R.id.tv_disc));
		assertEquals(View.VISIBLE, shownRow(list, 1).findViewById(R.id.gv_images).getVisibility());
		ImageView photo = ((GridView) shownRow(list, 1).findViewById(R.id.gv_images)).getChildAt(0).findViewById(R.id.iv_photo);
		// Images load asynchronously. A BitmapDrawable means the download finished.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		// Posted after the feed loaded, so the comment must come from the detail screen's own
		// fetch.
		friend.call("api/Interactive_dynDoReview", "friendDynId", "" + id, "text", "first comment");

		shownRow(list, 1).findViewById(R.id.layout_comment).performClick();
		DiscoverDetailActivity detail = follow(feed, DiscoverDetailActivity.class);
		waitFor(() -> "read me".equals(text(detail, R.id.tv_disc)));
		assertEquals("小明", text(detail, R.id.tv_nick_name));
		assertEquals(1, ((android.widget.GridView) detail.findViewById(R.id.gv_images)).getAdapter().getCount());
		ListView comments = (ListView) detail.findViewById(R.id.lv_comment_list);
		waitFor(() -> items(comments, Review.class).size() == 1);
		// The comment list has no header, so row 0 is the first comment.
		assertEquals("first comment", text(shownRow(comments, 0), R.id.tv_comment_content));

		// H5
		click(detail, R.id.iv_submit_btn);
		// An empty comment is refused locally with this prompt, and nothing is sent.
		assertEquals("说点什么吧...", toast());
		type(detail, R.id.et_content, "my comment");
		click(detail, R.id.iv_submit_btn);
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(detail, R.id.et_content));
		waitFor(() -> items(comments, Review.class).size() == 2);
		assertEquals("my comment", items(comments, Review.class).get(1).text);
		assertEquals(2, result(friend.call("api/Interactive_dynDetail", "friendDynId", "" + id)).getInt("reviews"));

		// H6
		tapRow(comments, 0);
		FriendInfoActivity info = follow(detail, FriendInfoActivity.class);
		waitFor(() -> ("" + friend.userId).equals(text(info, R.id.friend_user_id)));
		assertEquals("小明", text(info, R.id.friend_nick));

		click(detail, R.id.btn_share);
		assertEquals("小明发表一条心情，马上查看说说。read me", detail.mController.getShareContent());

		// H4 with 20 comments: a second finger-up while page 2 loads asks for no page 3, which loads later
		for (int i = 3; i <= 20; i++) {
			friend.call("api/Interactive_dynDoReview", "friendDynId", "" + id, "text", "c" + i);
		}
		shownRow(list, 1).findViewById(R.id.layout_comment).performClick();
		DiscoverDetailActivity paged = follow(feed, DiscoverDetailActivity.class);
		ListView more = (ListView) paged.findViewById(R.id.lv_comment_list);
		// The callback posts c21 while page 2 is loading, so it can only arrive on a later page.
		pageByFingerUps(paged.findViewById(R.id.sv), more,
				() -> friend.call("api/Interactive_dynDoReview", "friendDynId", "" + id, "text", "c21"));
		// Index 20 is the 21st comment, which shows that the later page did load.
		assertEquals("c21", items(more, Review.class).get(20).text);
	}

	// ---- helpers ----

	/** A Peer named 小明 who became the app user's friend through the rosterApply flow. */
	private static Peer friendOf(MainGroup main) throws Exception {
		Peer peer = peer().online();
		// The feed and detail assertions expect the nick 小明. The birthday gives an age that H1
		// later removes.
		peer.call("api/Member_modifyMemberInfo", "nick", "小明", "sex", "1", "birthday", "1990-05-01");
		befriend(main, peer);
		return peer;
	}

	/** H1: "我的好友" → its "朋友圈" title button. */
	private static DiscoverActivity openFeed(MainGroup main) {
		MainFriendActivity friends = myFriends(main);
		click(friends, R.id.title_friend);
		return follow(friends, DiscoverActivity.class);
	}
}
