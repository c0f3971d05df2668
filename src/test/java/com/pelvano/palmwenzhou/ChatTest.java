package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvano.palmwenzhou.activity.BaiduMapActivity;
import com.pelvano.palmwenzhou.activity.FriendInfoActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.MainSMSActivity;
import com.pelvano.palmwenzhou.activity.PhotoPreviewActivity;
import com.pelvano.palmwenzhou.activity.PrivateChatActivity;
import com.pelvano.palmwenzhou.activity.ShowVideoActivity;
import com.pelvano.palmwenzhou.activity.WebActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.ChatMsg;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.model.UserInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** C1-C17, M4, M6, M14: conversations and private chat between the app user and a friend (Peer). */
public class ChatTest extends AppTestBase {

	/**
	 * Set by friends() at the start of each test.
	 */
	private MainGroup main;
	private long me;
	private Peer peer;

	/** C1 + M4: an incoming message is cached, counted unread, listed in the message tab; C3: long-press, delete. */
	@Test
	public void incomingMessageListedThenConversationDeleted() throws Exception {
		friends();
		peer.chat(me, "在吗");
		// Incoming messages reach the history database asynchronously.
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);
		HistoryMsg h = IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend");
		assertEquals(1, h.noReadNum);
		assertEquals("在吗", h.stanza);
		// Cached conversations are keyed by "friend" followed by the peer's id.
		assertEquals("在吗", IMApplication.AllMessageMapData.get("friend" + peer.userId).chatMsgs.get(0).stanza);

		// the message tab is badged while another tab shows, and not while it shows itself
		waitFor(() -> messageTabBadged());
		ListView rows = conversations();
		assertFalse(messageTabBadged());
		peer.chat(me, "还在吗");
		// Both the unread count and the row text are awaited, since they update separately.
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend").noReadNum == 2
				&& "还在吗".equals(text(row(rows, 0), R.id.friend_signature)));
		assertFalse(messageTabBadged());
		// The unread bubble shows the count as text.
		assertEquals("2", text(row(rows, 0), R.id.new_msg_circle));
		longPress(rows, 0);
		clickInPopup(R.id.delete);
		waitFor(() -> rows.getAdapter().getCount() == 0);
		// Deleting removes the history row and empties the cached messages but keeps the map
		// entry.
		assertNull(IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend"));
		assertEquals(0, IMApplication.AllMessageMapData.get("friend" + peer.userId).chatMsgs.size());
	}

	/** C2: from the list row: history paged in over HTTP, read mark sent, time marker, unread cleared. */
	@Test
	public void openConversationLoadsHistory() throws Exception {
		friends();
		for (int i = 0; i < 25; i++) {
			peer.chat(me, "m" + i);
		}
		waitFor(() -> server.store().conversation(me, peer.userId).size() == 25
				&& IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);
		// All 25 are still unread on the server before the chat opens.
		assertEquals(25, server.store().unreadFrom(me, peer.userId));
		ListView rows = conversations();
		MainSMSActivity sms = (MainSMSActivity) main.getLocalActivityManager().getCurrentActivity();
		PrivateChatActivity chat = tapRow(sms, rows, 0, PrivateChatActivity.class);
		// Opening the chat sends the read mark, which brings the server's unread count to 0.
		waitFor(() -> server.store().unreadFrom(me, peer.userId) == 0);
		assertEquals(0, IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend").noReadNum);
		// A time marker is recorded, so the last chat date is no longer empty.
		assertFalse(IMApplication.chatDateDbManager.getLastChatDate("friend", peer.userId + "").equals(""));
		assertTrue(list(chat).getAdapter().getCount() > 0);
		// The newest message is the last row.
		assertEquals("m24", text(row(list(chat), list(chat).getAdapter().getCount() - 1), R.id.msg_text));
		// the friend has no avatar: the row falls back to mine_default_logo, a 24px PNG (issue 17;
		// Robolectric's default legacy graphics give sizes, not pixels), as do the other art the code decodes
		ImageView logo = (ImageView) row(list(chat), 0).findViewById(R.id.chat_friend_logo);
		assertEquals(24, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
		int[][] art = {{R.drawable.emoji_1, 24}, {R.drawable.function_image_pressed, 24}, {R.drawable.icon_voice_left_1, 24},
				{R.drawable.expression_circle_pressed, 8}, {R.drawable.ic_launcher, 48}};
		for (int[] a : art) {
			// Decoded heights such as emoji_1 → 24, expression_circle_pressed → 8 and ic_launcher
			// → 48 pin each resource to its expected size.
			assertEquals(a[1], BitmapFactory.decodeResource(chat.getResources(), a[0]).getHeight());
		}
	}

	/** C4: scrolling to the top prepends the next local page of 20. */
	@Test
	public void olderMessagesLoadOnScrollToTop() throws Exception {
		friends();
		for (int i = 0; i < 25; i++) {
			// Stored only on the server; of these messages, only "new" reaches the app over XMPP.
			server.store().storePrivateMessage(peer.userId, me, 1, "old" + i, "", "", 0);
		}
		peer.chat(me, "new");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);
		PrivateChatActivity chat = openChat();
		waitFor(() -> server.store().unreadFrom(me, peer.userId) == 0);
		// The first page holds 20 of the 26 messages.
		assertEquals(20, list(chat).getAdapter().getCount());
		((AbsListView.OnScrollListener) field(list(chat), AbsListView.class, "mOnScrollListener"))
				.onScrollStateChanged(list(chat), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 26 = 20 already shown + the remaining 6.
		waitFor(() -> list(chat).getAdapter().getCount() == 26);
		// The oldest message comes first.
		assertEquals("old0", text(row(list(chat), 0), R.id.msg_text));
	}

	/** C5's checks (empty, over 500 characters), then C5 + M6: text with an emoji from the panel goes out, is stored, mirrored. */
	@Test
	public void sendTextWithEmoji() throws Exception {
		friends();
		PrivateChatActivity chat = openChat();
		type(chat, R.id.chat_edit, "");
		click(chat, R.id.chat_send);
		assertEquals("请输入聊天内容！", toast());
		// 501 characters is one over the 500 limit.
		type(chat, R.id.chat_edit, "字".repeat(501));
		click(chat, R.id.chat_send);
		assertEquals("聊天信息不能多于500字，请重新发送！", toast());
		// Neither the empty text nor the overlong one reaches the server.
		assertTrue(server.store().conversation(me, peer.userId).isEmpty());

		PacketCollector got = peer.collect(new PacketTypeFilter(Message.class));
		type(chat, R.id.chat_edit, "你好");
		click(chat, R.id.chat_expression);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_expression_view).getVisibility());
		@SuppressWarnings("unchecked")
		View page = ((java.util.List<View>) field(chat, chat.getClass(), "lists")).get(0);
		GridView emojis = (GridView) page.findViewById(R.id.expression_grid);
		emojis.performItemClick(null, 2, 0);
		String text = text(chat, R.id.chat_edit);
		// The emoji goes in as a {f:N} code after the typed text.
		assertTrue(text, text.matches("你好\\{f:\\d+\\}"));
		click(chat, R.id.chat_send);
		Message m = received(got);
		assertEquals(text, m.getBody("stanza"));
		// msgType 1 is text; these tests also send 2 image, 3 voice, 4 video and 5 location.
		assertEquals("1", m.getBody("msgType"));
		assertEquals("", text(chat, R.id.chat_edit));
		waitFor(() -> list(chat).getAdapter().getCount() == 1);
		// The user's own message shows with fromId set to the user.
		assertEquals(me, ((ChatMsg) list(chat).getAdapter().getItem(0)).fromId);
		assertEquals(text, IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend").stanza);
		waitFor(() -> server.store().conversation(me, peer.userId).size() == 1);
		assertEquals(text, server.store().conversation(me, peer.userId).get(0).stanza);
	}

	/** C6: grid item "店铺": no shop link → toast; with one → appended to the input, not sent. */
	@Test
	public void insertShopLink() throws Exception {
		friends();
		PrivateChatActivity chat = openChat();
		function(chat, 4);
		assertEquals("您还未设置店铺链接地址", toast());
		// userInfo is read when the chat opens, so the chat is closed, the saved copy edited, and
		// the chat reopened.
		chat.finish();
		Map<String, Object> saved = PreferenceUtil.readObject(main, "userInfo");
		((UserInfo) saved.get("userInfo")).shopUrl = "http://shop.example.com/7";
		PreferenceUtil.saveObject(main, "userInfo", saved);
		PrivateChatActivity again = openChat();
		type(again, R.id.chat_edit, "看看 ");
		function(again, 4);
		// The link is appended after the typed text, followed by a space.
		assertEquals("看看 http://shop.example.com/7 ", text(again, R.id.chat_edit));
		assertTrue(server.store().conversation(me, peer.userId).isEmpty());
	}

	/** C7: hold to talk ≥ 2 ticks: recorded file uploaded and sent as voice with its seconds. */
	@Test
	public void sendVoice() throws Exception {
		friends();
		PrivateChatActivity chat = openChat();
		PacketCollector got = peer.collect(new PacketTypeFilter(Message.class));
		click(chat, R.id.chat_speech);
		View speak = chat.findViewById(R.id.btn_speak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		touch(speak, MotionEvent.ACTION_DOWN);
		String path = (String) field(chat, chat.getClass(), "audioPath");
		// Written after ACTION_DOWN has set audioPath, so the upload has bytes to send.
		Files.write(new File(path).toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		long end = System.currentTimeMillis() + 2500;
		// 2.5 s of wall time passes while the button is held, so resTime must be at least 2.
		waitFor(() -> System.currentTimeMillis() > end);
		touch(speak, MotionEvent.ACTION_UP);
		Message m = received(got);
		assertNotNull(toast(), m);
		assertEquals("3", m.getBody("msgType"));
		assertTrue(Integer.parseInt(m.getBody("resTime")) >= 2);
		assertTrue(m.getBody("resLink").startsWith(server.httpBase() + "/files/"));
		assertEquals("【语音】", IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend").stanza);

		touch(speak, MotionEvent.ACTION_DOWN);
		// An immediate release is too short and sends nothing.
		touch(speak, MotionEvent.ACTION_UP);
		assertEquals("语音录制不能少于1秒", toast());
	}

	/** C8: a camera picture is uploaded and sent as an image; gallery without a picture → "获取图片失败"; a big gallery picture is re-encoded and sent. */
	@Test
	public void sendPictureFromCameraOrGallery() throws Exception {
		friends();
		PrivateChatActivity chat = openChat();
		PacketCollector got = peer.collect(new PacketTypeFilter(Message.class));
		function(chat, 1);
		takePicture(chat);
		Message m = received(got);
		// The toast is the assertion message, so a failure shows what the app reported.
		assertNotNull(toast(), m);
		assertEquals("2", m.getBody("msgType"));
		assertTrue(m.getBody("resLink").contains("/files/"));

		function(chat, 0);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A result with no data yields the failure toast.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals("获取图片失败", toast());
		// With no paths, the picked URI resolves to no gallery row.
		gallery();	// the picked picture is gone from the gallery: no row
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals("获取图片失败", toast());

		File big = new File(chat.getCacheDir(), "big.png");
		writeNoisyPng(big, 400);
		long size = big.length();
		// A 400×400 noisy RGB PNG stays above 100 KiB (102400 bytes).
		assertTrue(size > 100 * 1024);
		gallery(big.getAbsolutePath());
		function(chat, 0);
		pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		m = received(got);
		assertEquals("2", m.getBody("msgType"));
		String sent = m.getBody("resLink");
		// The uploaded file is smaller than the picked one, so it was re-encoded.
		assertTrue(server.store().file(sent.substring(sent.lastIndexOf('/') + 1)).bytes.length < size);
		assertEquals(size, big.length());	// the picked file is kept as it was
	}

	/** C9: the video panel records with Camera + MediaRecorder and sends the file as a video. */
	@Test
	public void sendShortVideo() throws Exception {
		friends();
		PrivateChatActivity chat = openChat();
		PacketCollector got = peer.collect(new PacketTypeFilter(Message.class));
		function(chat, 2);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.surface_create_layout).getVisibility());
		// The first tap starts recording and the next stops it; the file is filled in between.
		click(chat, R.id.video_create);
		String path = (String) field(chat, chat.getClass(), "videoPath");
		Files.write(new File(path).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		click(chat, R.id.video_create);
		click(chat, R.id.video_send);
		assertEquals(View.GONE, chat.findViewById(R.id.surface_create_layout).getVisibility());
		Message m = received(got);
		assertEquals("4", m.getBody("msgType"));
		assertTrue(m.getBody("resLink").endsWith(".mp4"));

		// opened again once the device destroyed the first surface: one surface callback; a second take gets its own file
		SurfaceView surface = (SurfaceView) chat.findViewById(R.id.surface_show);
		Set<SurfaceHolder.Callback> callbacks = shadowOf(surface).getFakeSurfaceHolder().getCallbacks();
		// Copied first, because the callbacks may change the set while it is iterated.
		new ArrayList<>(callbacks).forEach(c -> c.surfaceDestroyed(surface.getHolder()));
		function(chat, 2);
		// Reopening the panel leaves exactly one surface callback, not a second one.
		assertEquals(1, callbacks.size());
		click(chat, R.id.video_create);
		String first = (String) field(chat, chat.getClass(), "videoPath");
		click(chat, R.id.video_create);
		// Stop, then start again: the new take must get a path of its own.
		click(chat, R.id.video_create);
		path = (String) field(chat, chat.getClass(), "videoPath");
		assertFalse(path.equals(first));
		Files.write(new File(path).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		click(chat, R.id.video_create);
		click(chat, R.id.video_send);
		assertEquals("4", received(got).getBody("msgType"));
	}

	/** C10: the map in pick mode returns the device's location; sent as JSON; no address → toast. */
	@Test
	public void sendLocation() throws Exception {
		friends();
		PrivateChatActivity chat = openChat();
		PacketCollector got = peer.collect(new PacketTypeFilter(Message.class));
		function(chat, 3);
		// Peeked rather than taken, so follow can still launch the map.
		Intent request = shadowOf(chat).peekNextStartedActivityForResult().intent;
		BaiduMapActivity map = follow(chat, BaiduMapActivity.class);
		waitFor(() -> "温州市鹿城区".equals(text(map, R.id.bmapView)));
		click(map, R.id.btn_location_send);
		// The map's result is handed back by hand.
		shadowOf(chat).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		Message m = received(got);
		assertEquals("5", m.getBody("msgType"));
		org.json.JSONObject loc = new org.json.JSONObject(m.getBody("stanza"));
		assertEquals("温州市鹿城区", loc.getString("locationAddress"));
		assertEquals(27.9938, loc.getDouble("latitude"), 1e-6);

		// An empty address gives the toast and sends nothing.
		shadowOf(chat).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("address", ""));
		assertEquals("无法获取到您的位置信息！", toast());
	}

	/** C11: copy a text (clipboard), voice can't be copied, delete removes the message locally. */
	@Test
	public void copyOrDeleteOneMessage() throws Exception {
		friends();
		peer.chat(me, "复制我");
		// Arguments are type, stanza, link and seconds: a 4-second voice message.
		peer.chat(me, "3", "", "http://127.0.0.1/x.amr", "4");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null
				&& server.store().conversation(me, peer.userId).size() == 2);
		PrivateChatActivity chat = openChat();
		waitFor(() -> list(chat).getAdapter().getCount() == 2);
		longPress(list(chat), 0);
		clickInPopup(R.id.btn_copy);
		assertEquals("复制成功", toast());
		ClipboardManager cb = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("复制我", cb.getText().toString());
		longPress(list(chat), 1);
		clickInPopup(R.id.btn_copy);
		assertEquals("语音文件无法复制", toast());
		longPress(list(chat), 0);
		clickInPopup(R.id.btn_delete);
		assertEquals(1, list(chat).getAdapter().getCount());
		// Deleting also removes the message from the local chat database.
		assertEquals(1, IMApplication.chatDbManager.getChatMsg("friend", peer.userId + "").chatMsgs.size());
		// opened again: the deleted message stays deleted; what was sent and received since shows
		type(chat, R.id.chat_edit, "我发的");
		click(chat, R.id.chat_send);
		waitFor(() -> server.store().conversation(me, peer.userId).size() == 3);
		peer.chat(me, "新的");
		waitFor(() -> server.store().conversation(me, peer.userId).size() == 4);
		chat.finish();
		ListView again = list(openChat());
		// 3 = 4 on the server minus the one deleted locally.
		assertEquals(3, again.getAdapter().getCount());
		assertEquals("我发的", text(row(again, 1), R.id.msg_text));
		assertEquals("新的", text(row(again, 2), R.id.msg_text));
	}

	/** C12: a voice bubble downloads the file into the cache and plays it; C13: a video bubble downloads the video, its play button opens it. */
	@Test
	public void playVoiceAndWatchVideo() throws Exception {
		friends();
		server.store().putFile("v1.amr", "audio/amr", new byte[] {'#', '!', 'A', 'M', 'R', '\n'});
		server.store().putFile("v1.mp4", "video/mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		String voiceUrl = server.httpBase() + "/files/v1.amr", videoUrl = server.httpBase() + "/files/v1.mp4";
		peer.chat(me, "3", "", voiceUrl, "5");
		peer.chat(me, "4", "", videoUrl, "0");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null
				&& server.store().conversation(me, peer.userId).size() == 2);
		// Every data source reports 5000 ms, so the player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		PrivateChatActivity chat = openChat();
		waitFor(() -> list(chat).getAdapter().getCount() == 2);
		// Rows are located by message type rather than by position.
		View voice = row(list(chat), at(chat, 3));
		// resTime 5 is shown as "5 ''".
		assertEquals("5 ''", text(voice, R.id.tv_res_time));
		voice.findViewById(R.id.layout).performClick();
		waitFor(() -> IMApplication.resCacheDbManager.isExists(voiceUrl));
		waitFor(() -> ((ImageView) voice.findViewById(R.id.msg_speech)).getDrawable() instanceof AnimationDrawable);
		assertTrue(new File(IMApplication.resCacheDbManager.getFilePath(voiceUrl)).length() > 0);
		assertTrue(((android.media.MediaPlayer) field(chat, chat.getClass(), "mediaPlayer")).isPlaying());

		View video = row(list(chat), at(chat, 4));
		waitFor(() -> video.findViewById(R.id.video_play_btn).getVisibility() == View.VISIBLE);
		video.findViewById(R.id.video_play_btn).performClick();
		ShowVideoActivity show = follow(chat, ShowVideoActivity.class);
		assertEquals(IMApplication.resCacheDbManager.getFilePath(videoUrl), show.getIntent().getStringExtra("videoPath"));

		// a video whose download fails: its row stops waiting
		peer.chat(me, "4", "", server.httpBase() + "/files/gone.mp4", "0");
		waitFor(() -> list(chat).getAdapter().getCount() == 3);
		View gone = row(list(chat), 2);
		// A download that fails still hides the progress bar.
		waitFor(() -> gone.findViewById(R.id.progressbar).getVisibility() == View.GONE);
	}

	/**
	 * C14: an image bubble opens the photo preview; C15: a location bubble shows the address and opens
	 * the map in view mode; C16: a link in a text opens the web screen; C17: the title-bar button and
	 * the partner's avatar open the partner's profile.
	 */
	@Test
	public void bubblesOpenWhatTheyHold() throws Exception {
		friends();
		String url = server.httpBase() + "/files/p_YM0000.png";
		peer.chat(me, "2", "", url, "0");
		peer.chat(me, "5", "{\"latitude\":28.0,\"longitude\":120.5,\"locationAddress\":\"五马街\"}", "", "0");
		peer.chat(me, "看 http://www.example.com/a 吧");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null
				&& server.store().conversation(me, peer.userId).size() == 3);
		PrivateChatActivity chat = openChat();
		waitFor(() -> list(chat).getAdapter().getCount() == 3);
		row(list(chat), at(chat, 2)).findViewById(R.id.msg_image).performClick();
		assertEquals(url, follow(chat, PhotoPreviewActivity.class).getIntent().getStringExtra("images"));

		View loc = row(list(chat), at(chat, 5));
		assertEquals("五马街", text(loc, R.id.msg_location));
		loc.findViewById(R.id.layout).performClick();
		BaiduMapActivity map = follow(chat, BaiduMapActivity.class);
		assertEquals("五马街", text(map, R.id.bmapView));
		// The send button is hidden in view mode.
		assertEquals(View.GONE, map.findViewById(R.id.btn_location_send).getVisibility());

		TextView link = (TextView) row(list(chat), at(chat, 1)).findViewById(R.id.msg_text);
		ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
		// The text holds exactly one link span.
		assertEquals(1, spans.length);
		spans[0].onClick(link);
		WebActivity web = follow(chat, WebActivity.class);
		assertEquals("http://www.example.com/a", web.getIntent().getStringExtra("shopUrl"));
		assertEquals("网页", web.getIntent().getStringExtra("title"));

		click(chat, R.id.head_info);
		FriendInfoActivity info = follow(chat, FriendInfoActivity.class);
		assertEquals(peer.userId + "", info.getIntent().getStringExtra("friendId"));
		assertEquals(1, info.getIntent().getIntExtra("exist", 0));
		row(list(chat), 0).findViewById(R.id.chat_friend_logo).performClick();
		assertEquals(peer.userId + "", follow(chat, FriendInfoActivity.class).getIntent().getStringExtra("friendId"));
	}

	/** M14: a dropped connection logs in again 3 s later ("重连成功"); a login elsewhere does not. */
	@Test
	public void reconnectsAfterDrop() throws Exception {
		friends();
		((Socket) field(XmppConnection.getInstance().connection, XMPPConnection.class, "socket")).close();
		waitFor(() -> "重连成功".equals(toast()));
		assertTrue(XmppConnection.getInstance().connection.isAuthenticated());
		peer.chat(me, "又连上了");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);

		XMPPConnection old = XmppConnection.getInstance().connection;
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.xmppPort(), "127.0.0.1");
		config.setSASLAuthenticationEnabled(false);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection elsewhere = new XMPPConnection(config);
		elsewhere.connect();
		// A second login with the same id and session from another connection.
		elsewhere.login(me + "", PreferenceUtil.readStringValue(main, "sessionId"), "Smark-Android");
		waitFor(() -> !old.isConnected());
		// 4 s is longer than the 3 s reconnect delay, so a reconnect would have happened by then.
		long end = System.currentTimeMillis() + 4000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(XmppConnection.getInstance().connection == old && !old.isConnected());
		elsewhere.disconnect();
	}

	// ---- helpers ----

	/** The app user and an online Peer who became friends through the rosterApply flow. */
	private void friends() throws Exception {
		main = newUserThroughApp();
		me = me(main);
		peer = peer().online();
		befriend(main, peer);
	}

	/** C17's way back: the friend's profile, "send message" → the chat screen, history loaded. */
	private PrivateChatActivity openChat() {
		FriendInfoActivity info = open(FriendInfoActivity.class,
				new Intent(main, FriendInfoActivity.class).putExtra("friendId", peer.userId + "")).get();
		waitFor(() -> info.findViewById(R.id.send_sms).getVisibility() == View.VISIBLE);
		click(info, R.id.send_sms);
		PrivateChatActivity chat = follow(info, PrivateChatActivity.class);
		waitFor(() -> chat.findViewById(R.id.pro_bar_layout) != null);
		waitFor(AppTestBase::settled);	// history pages stored and the list reloaded from them
		return chat;
	}

	/** The message tab's conversation list, once it shows the one conversation. */
	private boolean messageTabBadged() {
		RadioButton tab = (RadioButton) main.findViewById(R.id.sect_friend);
		// Compares the resource that the tab's top drawable was created from.
		return shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.sect_sms_circle_selector;
	}

	private ListView conversations() {
		MainSMSActivity sms = tab(main, R.id.sect_friend, MainSMSActivity.class);
		ListView rows = (ListView) sms.findViewById(R.id.sms_friend_list);
		// Returned only once exactly one conversation is listed.
		waitFor(() -> rows.getAdapter().getCount() == 1);
		return rows;
	}

	private static ListView list(PrivateChatActivity chat) {
		return (ListView) chat.findViewById(R.id.chat_msg_list);
	}

	/** Position of the chat row of this message type. */
	private static int at(PrivateChatActivity chat, int msgType) {
		for (int i = 0; i < list(chat).getAdapter().getCount(); i++) {
			if (((ChatMsg) list(chat).getAdapter().getItem(i)).msgType == msgType) return i;
		}
		// Fails the test if no row has this type.
		throw new AssertionError("no message of type " + msgType);
	}

	/** The next message the peer receives, idling the app's main looper meanwhile. */
	private static Message received(PacketCollector got) {
		Packet[] p = new Packet[1];
		// The one-element array carries the polled packet out of the lambda.
		waitFor(() -> (p[0] = got.pollResult()) != null);
		return (Message) p[0];
	}

	private static void function(PrivateChatActivity chat, int position) {
		GridView grid = (GridView) chat.findViewById(R.id.chat_function_grid);
		// Passes the row view and position as a real tap would; idling runs the work that the
		// click posted.
		grid.performItemClick(row(grid, position), position, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void touch(View v, int action) {
		// A touch at 0,0 with times 0; only the action matters here.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A PNG of side×side noisy pixels (noise keeps it from compressing small). */
	private static void writeNoisyPng(File f, int side) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(side, side, java.awt.image.BufferedImage.TYPE_INT_RGB);
		// Seed 1 gives the same image on every run.
		java.util.Random r = new java.util.Random(1);
		for (int x = 0; x < side; x++) {
			for (int y = 0; y < side; y++) {
				img.setRGB(x, y, r.nextInt());
			}
		}
		javax.imageio.ImageIO.write(img, "png", f);
	}
}
