/*
 * Covers the forum screens for the signed-in user's own content. Each test registers a fresh user
 * through the app, often has a Peer publish posts over HTTP first, and reaches a screen through a
 * tab or the more menu. It then waits for that screen's asynchronously loaded list to fill and
 * taps rows to check which screen, and which extras, they open. ForumActivity's pager holds two
 * pages, my posts and my replies, which page() tells apart by whether the review tabs bar is
 * visible; publishThroughApp and subjects serve several tests.
 */
package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.activity.ForumActivity;
import com.pelvano.palmwenzhou.activity.ForumDetailActivity;
import com.pelvano.palmwenzhou.activity.FriendInfoActivity;
import com.pelvano.palmwenzhou.activity.GroupForumActivity;
import com.pelvano.palmwenzhou.activity.MainForumActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.MainMineActivity;
import com.pelvano.palmwenzhou.activity.MainSMSActivity;
import com.pelvano.palmwenzhou.activity.MineCollectPostActivity;
import com.pelvano.palmwenzhou.activity.PhotoPreviewActivity;
import com.pelvano.palmwenzhou.activity.PublicPostActivity;
import com.pelvano.palmwenzhou.activity.UserPostListActivity;
import com.pelvano.palmwenzhou.adapter.HackyViewPager;
import com.pelvano.palmwenzhou.model.CollectPost;
import com.pelvano.palmwenzhou.model.PostReplay;
import com.pelvano.palmwenzhou.model.YmPost;
import com.pelvano.palmwenzhou.model.YmTheme;

import org.junit.Test;

import java.util.List;

/** F9-F14: my posts, replies and collections, one user's posts, boards, full-screen photos. */
public class MyForumTest extends AppTestBase {

	/** F9: "我的帖子" lists my posts by review state; passed ones open, others open for editing. */
	@Test
	public void myPostsByReviewState() {
		MainGroup main = newUserThroughApp();
		ForumActivity forum = more(tab(main, R.id.sect_mine, MainMineActivity.class), R.id.title_chat,
				R.id.three_layout, ForumActivity.class);
		// All three posts start out the same way; only the review calls below tell them apart.
		publishThroughApp(forum, R.id.title_save, "已过");
		publishThroughApp(forum, R.id.title_save, "待审");
		publishThroughApp(forum, R.id.title_save, "未过");
		// By the later assertions, review status 0 puts a post under the audit tab and 2 under the
		// failed tab, while the unreviewed post shows under the passed tab.
		server.forum().review("待审", 0);
		server.forum().review("未过", 2);
		View page = page(forum, true);
		ListView lv = page.findViewById(R.id.lv_data);

		page.findViewById(R.id.btn_pass_type).performClick();
		// The list loads asynchronously after the tab click, so the test polls for the exact
		// subject list instead of asserting at once.
		waitFor(() -> subjects(lv).equals(List.of("已过")));
		tapRow(lv, 0);
		follow(forum, ForumDetailActivity.class);

		page.findViewById(R.id.btn_failue_type).performClick();
		waitFor(() -> subjects(lv).equals(List.of("未过")));

		page.findViewById(R.id.btn_audit_type).performClick();
		assertTrue(page.findViewById(R.id.btn_audit_type).isSelected());
		waitFor(() -> subjects(lv).equals(List.of("待审")));
		// A post still under review opens in the editor rather than in the detail screen.
		tapRow(lv, 0);
		PublicPostActivity edit = follow(forum, PublicPostActivity.class);
		assertEquals("待审", ((TextView) edit.findViewById(R.id.et_post_title)).getText().toString());
		// The content is the subject plus the suffix that publishThroughApp appends.
		assertEquals("待审的内容", ((TextView) edit.findViewById(R.id.et_post_content)).getText().toString());
	}

	/** F10: "我的回复" lists my replies with their posts; a reply opens its post. */
	@Test
	public void myReplies() throws Exception {
		// The peer's post gives the new user something to reply to; its id is kept to check the
		// extra the reply row opens.
		long id = peer().publishPost("被回复", "");
		MainGroup main = newUserThroughApp();
		ForumDetailActivity detail = openPost(tab(main, R.id.sect_forum, MainForumActivity.class), "被回复");
		openReplyBar(detail);
		type(detail, R.id.et_comment, "我的回复");
		click(detail, R.id.btn_send);
		waitFor(() -> "回帖成功！".equals(toast()));

		ForumActivity forum = more(tab(main, R.id.sect_mine, MainMineActivity.class), R.id.title_chat,
				R.id.three_layout, ForumActivity.class);
		click(forum, R.id.tv_post_comment);
		assertTrue(forum.findViewById(R.id.tv_post_comment).isSelected());
		// page(forum, false) picks the pager page whose review tabs bar is hidden, which is the
		// replies page.
		ListView lv = page(forum, false).findViewById(R.id.lv_data);
		waitFor(() -> rows(lv).size() == 1);
		// Rows of the replies list are PostReplay objects that carry both the reply text and the
		// subject of the post replied to.
		PostReplay r = (PostReplay) rows(lv).get(0);
		assertEquals("我的回复", r.reContent);
		assertEquals("被回复", r.subject);
		tapRow(lv, 0);
		// The detail screen takes postId as a String extra, so the long id is compared in string
		// form.
		assertEquals("" + id, follow(forum, ForumDetailActivity.class).getIntent().getStringExtra("postId"));
	}

	/** F11: "收藏" lists the posts I collected; a row opens its post, "写帖子" opens the editor. */
	@Test
	public void myCollectedPosts() throws Exception {
		long id = peer().publishPost("收藏的帖", "");
		MainGroup main = newUserThroughApp();
		ForumDetailActivity detail = openPost(tab(main, R.id.sect_forum, MainForumActivity.class), "收藏的帖");
		click(detail, R.id.btn_collect);
		waitFor(() -> "收藏成功".equals(toast()));

		// The collections screen is reached from the message tab's more_id menu, not from the mine
		// tab.
		MineCollectPostActivity collect = more(tab(main, R.id.sect_friend, MainSMSActivity.class), R.id.more_id,
				R.id.mine_collect_layout, MineCollectPostActivity.class);
		ListView lv = collect.findViewById(R.id.lv_forums);
		waitFor(() -> rows(lv).size() == 1);
		assertEquals("收藏的帖", ((CollectPost) rows(lv).get(0)).post.subject);
		// The view is built at adapter position 1 for the row that rows() gives at index 0; this
		// list's adapter exposes that row one position later.
		assertEquals("收藏的帖", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_forum_title))
				.getText().toString());
		tapRow(lv, 0);
		assertEquals("" + id, follow(collect, ForumDetailActivity.class).getIntent().getStringExtra("postId"));
		// title_save on the collections screen opens the post editor.
		click(collect, R.id.title_save);
		follow(collect, PublicPostActivity.class);
	}

	/** F12: a post author's profile opens the author's posts, ten at a time. */
	@Test
	public void oneUsersPosts() throws Exception {
		Peer peer = peer();
		// Eleven posts make one full page of ten plus one row for the next page.
		for (int i = 1; i <= 11; i++) {
			peer.publishPost("他的帖" + i, "");
		}
		MainForumActivity forum = tab(newUserThroughApp(), R.id.sect_forum, MainForumActivity.class);
		// Post id "0" matches none of the published posts, so this detail screen never gets a
		// post.
		ForumDetailActivity missing = open(ForumDetailActivity.class, new Intent().putExtra("postId", "0")).get();
		waitFor(AppTestBase::settled);
		// With no post loaded, the creator button must start nothing, which the next line asserts.
		click(missing, R.id.btn_creator); // no post loaded: no creator to open
		assertNull(shadowOf(missing).getNextStartedActivity());
		ForumDetailActivity detail = openPost(forum, "他的帖11");
		// The creator button only works once the post has loaded, which shows as a non-empty
		// title.
		waitFor(() -> !"".equals(((TextView) detail.findViewById(R.id.tv_forum_title)).getText().toString()));
		click(detail, R.id.btn_creator);
		FriendInfoActivity info = follow(detail, FriendInfoActivity.class);
		// The profile sets a tag on layout_forum once its data has arrived; clicking before that
		// would open nothing to follow.
		waitFor(() -> info.findViewById(R.id.layout_forum).getTag() != null);
		click(info, R.id.layout_forum);
		UserPostListActivity list = follow(info, UserPostListActivity.class);
		ListView lv = list.findViewById(R.id.lv_forums);
		waitFor(() -> rows(lv).size() == 10);
		// The last post published, number 11, comes first, so the list runs newest first.
		assertEquals("他的帖11", ((YmPost) rows(lv).get(0)).subject);
		tapLoadMore(lv);
		waitFor(() -> rows(lv).size() == 11);
		// A second load-more after all eleven rows are in; the row tap after it must still reach
		// row 10.
		tapLoadMore(lv);
		tapRow(lv, 10);
		assertEquals("" + ((YmPost) rows(lv).get(10)).id,
				follow(list, ForumDetailActivity.class).getIntent().getStringExtra("postId"));
	}

	/** F13: "论坛" shows the hot posts, a side menu of boards, one board's posts, and back. */
	@Test
	public void postsByBoard() throws Exception {
		peer().publishPost("版块帖", "");
		MainGroup main = newUserThroughApp();
		GroupForumActivity board = more(tab(main, R.id.sect_mine, MainMineActivity.class), R.id.title_chat,
				R.id.two_layout, GroupForumActivity.class);
		ListView lv = board.findViewById(R.id.lv_forums);
		// Before any board is chosen, the list shows the hot posts, which include the peer's post.
		waitFor(() -> subjects(lv).contains("版块帖"));

		click(board, R.id.title_type);
		ListView themes = board.findViewById(R.id.lv_themes);
		assertTrue(themes.isShown());
		// The server is expected to supply three boards for the side menu.
		waitFor(() -> themes.getAdapter().getCount() == 3);
		// Tapping a board names the title after it and hides the menu again.
		tapRow(themes, 0);
		YmTheme first = (YmTheme) themes.getAdapter().getItem(0);
		assertEquals(first.name, ((TextView) board.findViewById(R.id.title_name)).getText().toString());
		assertTrue(!themes.isShown());
		waitFor(() -> subjects(lv).contains("版块帖"));
		List<String> shown = subjects(lv);
		// After recreation the board screen must show the same rows it showed before.
		GroupForumActivity again = recreate(board);
		waitFor(AppTestBase::settled);
		assertEquals(shown, subjects(again.findViewById(R.id.lv_forums)));
		click(board, R.id.title_create_post);
		Intent write = shadowOf(board).getNextStartedActivity();
		// A post written from a board carries that board's id; 0 is only getLongExtra's default.
		assertEquals((long) first.id, write.getLongExtra("themeId", 0));

		click(board, R.id.title_type);
		tapRow(themes, 1);
		// The second board holds no posts, so its list empties.
		waitFor(() -> rows(lv).isEmpty());
		click(board, R.id.title_type);
		// Closing the menu with tv_back keeps the second board, and a second of idle time must
		// bring back no rows.
		click(board, R.id.tv_back);	// closes the menu, stays on the board
		assertTrue(!themes.isShown());
		assertEquals(((YmTheme) themes.getAdapter().getItem(1)).name, text(board, R.id.title_name));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(rows(lv).isEmpty());

		click(board, R.id.title_type);
		click(board, R.id.tv_home_page);
		// The home page entry resets the title to the hot list's name and reloads the hot posts.
		assertEquals("热点", ((TextView) board.findViewById(R.id.title_name)).getText().toString());
		waitFor(() -> subjects(lv).contains("版块帖"));
	}

	/** F14: a photo of my post under review opens full screen, loaded from the server. */
	@Test
	public void postPhotoFullScreen() throws Exception {
		MainGroup main = newUserThroughApp();
		MainForumActivity tab = tab(main, R.id.sect_forum, MainForumActivity.class);
		click(tab, R.id.btn_create_post);
		PublicPostActivity pub = follow(tab, PublicPostActivity.class);
		GridView grid = pub.findViewById(R.id.iv_upload);
		tapRow(grid, 0);
		// The camera entry of the upload grid's popup adds one photo through takePicture.
		clickInPopup(R.id.item_popupwindows_camera);
		takePicture(pub);
		type(pub, R.id.et_post_title, "有图待审");
		type(pub, R.id.et_post_content, "图");
		click(pub, R.id.title_save);
		waitFor(pub::isFinishing);
		// Status 0 keeps the post under review, so it can be reopened in the editor.
		server.forum().review("有图待审", 0);

		ForumActivity forum = more(tab(main, R.id.sect_mine, MainMineActivity.class), R.id.title_chat,
				R.id.three_layout, ForumActivity.class);
		View page = page(forum, true);
		ListView lv = page.findViewById(R.id.lv_data);
		page.findViewById(R.id.btn_audit_type).performClick();
		waitFor(() -> subjects(lv).equals(List.of("有图待审")));
		tapRow(lv, 0);
		PublicPostActivity edit = follow(forum, PublicPostActivity.class);
		GridView photos = edit.findViewById(R.id.iv_upload);
		// Two grid cells: the one photo plus the add cell.
		assertEquals(2, photos.getAdapter().getCount());
		tapRow(photos, 0);
		PhotoPreviewActivity preview = follow(edit, PhotoPreviewActivity.class);
		// The preview gets the photo's server URL, not a local path, so the image must be
		// downloaded.
		assertTrue(preview.getIntent().getStringExtra(PhotoPreviewActivity.IMAGES).startsWith(server.httpBase()));
		HackyViewPager pager = preview.findViewById(R.id.img_view_pager);
		assertEquals(1, pager.getAdapter().getCount());
		// Polls until the pager's page holds a BitmapDrawable, meaning the downloaded image has
		// been decoded.
		waitFor(() -> pager.getChildCount() == 1
				&& ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap());
		click(edit, R.id.title_save); // the photo already on the server is posted again as it is
		waitFor(edit::isFinishing);
		assertEquals("发布成功", toast());
	}

	/** Publishes a post through PublicPostActivity, opened by the given button of a screen. */
	private static void publishThroughApp(Activity from, int button, String subject) {
		// The given button must open PublicPostActivity; the content is built from the subject so
		// tests can check it later.
		click(from, button);
		PublicPostActivity pub = follow(from, PublicPostActivity.class);
		type(pub, R.id.et_post_title, subject);
		type(pub, R.id.et_post_content, subject + "的内容");
		click(pub, R.id.title_save);
		// Waiting for the editor to finish makes the post exist before the caller goes on.
		waitFor(pub::isFinishing);
	}

	/** A page of ForumActivity's pager: my posts (with the review tabs) or my replies. */
	private static View page(ForumActivity forum, boolean myPosts) {
		ViewGroup pager = forum.findViewById(R.id.view_pager);
		// Both pager pages must be created before the loop can tell them apart.
		waitFor(() -> pager.getChildCount() == 2);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			// Only the my-posts page shows its review tabs bar (R.id.top); the replies page hides
			// it.
			if ((v.findViewById(R.id.top).getVisibility() == View.VISIBLE) == myPosts) {
				return v;
			}
		}
		// Reached when no page matches, for example if both or neither show the bar.
		throw new AssertionError("no page");
	}

	/**
	 * Only for lists whose rows are YmPost; rows of another model, such as PostReplay, fail the
	 * cast.
	 */
	private static List<String> subjects(ListView lv) {
		List<String> l = new java.util.ArrayList<String>();
		for (Object o : rows(lv)) {
			l.add(((YmPost) o).subject);
		}
		return l;
	}
}
