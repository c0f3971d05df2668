package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.pelvano.palmwenzhou.activity.DiscoverActivity;
import com.pelvano.palmwenzhou.activity.DiscoverDetailActivity;
import com.pelvano.palmwenzhou.activity.FriendInfoActivity;
import com.pelvano.palmwenzhou.activity.MainFriendActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.MainMineActivity;
import com.pelvano.palmwenzhou.model.Discover;
import com.pelvano.palmwenzhou.model.Review;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.IQ;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** H1-H6: the friends' feed, likes, shares, a dynamic with its comments, commenting, a commenter. */
public class DiscoverTest extends FeedTestBase {

	/** H1: the feed shows the friends' and the user's own dynamics, newest first; refresh and load more. */
	@Test
	public void friendsFeed() throws Exception {
		MainGroup main = newUserThroughApp();
		Peer friend = friendOf(main);
		Peer stranger = new Peer(server, newPhone(), "secret1");
		stranger.call("api/Interactive_publishDyn", "text", "not a friend", "images", "", "authority", "0");
		for (int i = 1; i <= 11; i++) {
			friend.call("api/Interactive_publishDyn", "text", "h1-" + i, "images", "", "authority", "1");
		}
		DiscoverActivity feed = openFeed(main);
		assertEquals("朋友圈", text(feed, R.id.title_name));
		ListView list = (ListView) feed.findViewById(R.id.lv_discovers);
		waitFor(() -> items(list, Discover.class).size() == 10);
		assertEquals("h1-11", items(list, Discover.class).get(0).text);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("h1-11", text(first, R.id.tv_disc));
		assertEquals("小明", text(first, R.id.tv_nick_name));

		// the footer "查看更多" loads page 2, which holds the oldest one and nothing of the stranger
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> items(list, Discover.class).size() == 11);
		assertEquals("h1-1", items(list, Discover.class).get(10).text);

		// pulling down reloads page 1 with what was published since
		friend.call("api/Interactive_publishDyn", "text", "h1-new", "images", "", "authority", "1");
		drag(list, 600);
		waitFor(() -> items(list, Discover.class).size() == 10
				&& "h1-new".equals(items(list, Discover.class).get(0).text));
	}

	/** H2, H3: liking and sharing a dynamic from the feed. */
	@Test
	public void likeAndShareFromFeed() throws Exception {
		MainGroup main = newUserThroughApp();
		Peer friend = friendOf(main);
		friend.call("api/Interactive_publishDyn", "text", "like me", "images", "", "authority", "1");
		DiscoverActivity feed = openFeed(main);
		ListView list = (ListView) feed.findViewById(R.id.lv_discovers);
		waitFor(() -> items(list, Discover.class).size() == 1);
		long id = items(list, Discover.class).get(0).id;

		row(list, 1).findViewById(R.id.layout_praise).performClick();
		waitFor(() -> "点赞成功了".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "1".equals(text(row(list, 1), R.id.tv_praise_num)));
		assertFalse(row(list, 1).findViewById(R.id.layout_praise).isEnabled());
		assertEquals(1, result(friend.call("api/Interactive_dynDetail", "friendDynId", "" + id)).getInt("goodNum"));

		row(list, 1).findViewById(R.id.layout_share).performClick();
		assertEquals("小明发表一条心情，马上查看说说。like me", feed.mController.getShareContent());
	}

	/** H2 failure: liking a dynamic its author has deleted since shows the server's reply. */
	@Test
	public void likeOfDeletedDynamicFails() throws Exception {
		MainGroup main = newUserThroughApp();
		Peer friend = friendOf(main);
		friend.call("api/Interactive_publishDyn", "text", "gone soon", "images", "", "authority", "1");
		DiscoverActivity feed = openFeed(main);
		ListView list = (ListView) feed.findViewById(R.id.lv_discovers);
		waitFor(() -> items(list, Discover.class).size() == 1);
		friend.call("api/Interactive_deleteDyn", "friendDynId", "" + items(list, Discover.class).get(0).id);
		row(list, 1).findViewById(R.id.layout_praise).performClick();
		waitFor(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", text(row(list, 1), R.id.tv_praise_num));
	}

	/** H4, H5, H6: a dynamic with its comments, commenting on it, a commenter's profile. */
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
		assertEquals("read me", text(row(list, 1), R.id.tv_disc));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.gv_images).getVisibility());
		friend.call("api/Interactive_dynDoReview", "friendDynId", "" + id, "text", "first comment");

		row(list, 1).findViewById(R.id.layout_comment).performClick();
		DiscoverDetailActivity detail = follow(feed, DiscoverDetailActivity.class);
		waitFor(() -> "read me".equals(text(detail, R.id.tv_disc)));
		assertEquals("小明", text(detail, R.id.tv_nick_name));
		assertEquals(1, ((android.widget.GridView) detail.findViewById(R.id.gv_images)).getAdapter().getCount());
		ListView comments = (ListView) detail.findViewById(R.id.lv_comment_list);
		waitFor(() -> items(comments, Review.class).size() == 1);
		assertEquals("first comment", text(row(comments, 0), R.id.tv_comment_content));

		// H5
		click(detail, R.id.iv_submit_btn);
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
	}

	/** H3 from the dynamic's own screen. */
	@Test
	public void shareFromDetail() throws Exception {
		MainGroup main = newUserThroughApp();
		Peer friend = friendOf(main);
		friend.call("api/Interactive_publishDyn", "text", "share me", "images", "", "authority", "1");
		DiscoverActivity feed = openFeed(main);
		ListView list = (ListView) feed.findViewById(R.id.lv_discovers);
		waitFor(() -> items(list, Discover.class).size() == 1);
		row(list, 1).findViewById(R.id.layout_comment).performClick();
		DiscoverDetailActivity detail = follow(feed, DiscoverDetailActivity.class);
		waitFor(() -> "share me".equals(text(detail, R.id.tv_disc)));
		click(detail, R.id.btn_share);
		assertEquals("小明发表一条心情，马上查看说说。share me", detail.mController.getShareContent());
	}

	// ---- helpers ----

	/**
	 * A Peer named 小明 who becomes the app user's friend: the app asks over XMPP (as ApplyPW does),
	 * the Peer agrees with its own ApplyExt.
	 */
	static Peer friendOf(MainGroup main) throws Exception {
		Peer peer = new Peer(server, newPhone(), "secret1").online();
		peer.call("api/Member_modifyMemberInfo", "nick", "小明", "sex", "1", "birthday", "1990-05-01");
		long me = PreferenceUtil.readLongValue(main, "userId");
		XmppConnection.getInstance().rosterApply(main, "" + peer.userId, "你好", ApplyExt.ApplyStatus.apply);
		waitFor(() -> !server.store().friendRequestsTo(peer.userId).isEmpty());
		ApplyExt agree = new ApplyExt();
		agree.setType(IQ.Type.SET);
		agree.setApplyMethod(ApplyExt.ApplyMethod.rosterApply);
		agree.setApplyStatus(ApplyExt.ApplyStatus.agree);
		agree.putParam("userId", "" + me);
		agree.putParam("askMark", "");
		peer.send(agree);
		waitFor(() -> server.store().areFriends(me, peer.userId));
		return peer;
	}

	/** H1: Mine tab → friends (MainFriendActivity) → its "朋友圈" title button. */
	static DiscoverActivity openFeed(MainGroup main) {
		MainMineActivity mine = tab(main, 3, MainMineActivity.class);
		click(mine, R.id.mine_layout_collect);
		MainFriendActivity friends = follow(mine, MainFriendActivity.class);
		click(friends, R.id.title_friend);
		return follow(friends, DiscoverActivity.class);
	}
}
