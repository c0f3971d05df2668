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
import android.graphics.drawable.AnimationDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvano.palmwenzhou.activity.BaiduMapActivity;
import com.pelvano.palmwenzhou.activity.FriendInfoActivity;
import com.pelvano.palmwenzhou.activity.MainSMSActivity;
import com.pelvano.palmwenzhou.activity.PhotoPreviewActivity;
import com.pelvano.palmwenzhou.activity.PrivateChatActivity;
import com.pelvano.palmwenzhou.activity.ShowVideoActivity;
import com.pelvano.palmwenzhou.activity.WebActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.model.UserInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** C1-C17, M4, M6: conversations and private chat between the app user and a friend (Peer). */
public class ChatTest extends ChatTestBase {

	/** C1 + M4: an incoming message is cached, counted unread, and listed in the message tab. */
	@Test
	public void incomingMessageShowsInConversationList() throws Exception {
		friends();
		peerSends("1", "在吗", "", "0");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);
		HistoryMsg h = IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend");
		assertEquals(1, h.noReadNum);
		assertEquals("在吗", h.stanza);
		assertEquals("在吗", IMApplication.AllMessageMapData.get("friend" + peer.userId).chatMsgs.get(0).stanza);

		MainSMSActivity sms = smsTab();
		ListView rows = (ListView) sms.findViewById(R.id.sms_friend_list);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("在吗", ((TextView) row.findViewById(R.id.friend_signature)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.new_msg_circle)).getText().toString());
	}

	/** C2: from the list row: history paged in over HTTP, read mark sent, time marker, unread cleared. */
	@Test
	public void openConversationLoadsHistory() throws Exception {
		friends();
		for (int i = 0; i < 25; i++) {
			peerSends("1", "m" + i, "", "0");
		}
		waitFor(() -> server.store().conversation(me, peer.userId).size() == 25
				&& IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);
		assertEquals(25, server.store().unreadFrom(me, peer.userId));
		MainSMSActivity sms = smsTab();
		ListView rows = (ListView) sms.findViewById(R.id.sms_friend_list);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		PrivateChatActivity chat = follow(sms, PrivateChatActivity.class);
		waitFor(() -> server.store().unreadFrom(me, peer.userId) == 0);
		assertEquals(0, IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend").noReadNum);
		assertFalse(IMApplication.chatDateDbManager.getLastChatDate("friend", peer.userId + "").equals(""));
		assertTrue(list(chat).getAdapter().getCount() > 0);
		TextView last = (TextView) row(chat, list(chat).getAdapter().getCount() - 1).findViewById(R.id.msg_text);
		assertEquals("m24", last.getText().toString());
	}

	/** C3: long-press a conversation, delete: row, cache and local messages gone. */
	@Test
	public void deleteConversation() throws Exception {
		friends();
		peerSends("1", "hello", "", "0");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);
		MainSMSActivity sms = smsTab();
		ListView rows = (ListView) sms.findViewById(R.id.sms_friend_list);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
		PopupWindow pw = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pw.getContentView().findViewById(R.id.delete).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 0);
		assertNull(IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend"));
		assertEquals(0, IMApplication.AllMessageMapData.get("friend" + peer.userId).chatMsgs.size());
	}

	/** C4: scrolling to the top prepends the next local page of 20. */
	@Test
	public void olderMessagesLoadOnScrollToTop() throws Exception {
		friends();
		for (int i = 0; i < 25; i++) {
			server.store().storePrivateMessage(peer.userId, me, 1, "old" + i, "", "", 0);
		}
		peerSends("1", "new", "", "0");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);
		PrivateChatActivity chat = openChat();
		waitFor(() -> server.store().unreadFrom(me, peer.userId) == 0);
		int before = list(chat).getAdapter().getCount();
		assertEquals(20, before);
		scrollListener(list(chat)).onScrollStateChanged(list(chat), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list(chat).getAdapter().getCount() == 26);
		assertEquals("old0", ((TextView) row(chat, 0).findViewById(R.id.msg_text)).getText().toString());
	}

	/** C5 + M6: text with an emoji from the panel goes out, is stored, mirrored in the conversation. */
	@Test
	public void sendTextWithEmoji() throws Exception {
		friends();
		PrivateChatActivity chat = openChat();
		PacketCollector got = peer.collect(new PacketTypeFilter(Message.class));
		type(chat, R.id.chat_edit, "你好");
		click(chat, R.id.chat_expression);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_expression_view).getVisibility());
		@SuppressWarnings("unchecked")
		View page = ((java.util.List<View>) field(chat, "lists")).get(0);
		GridView emojis = (GridView) page.findViewById(R.id.expression_grid);
		emojis.performItemClick(null, 2, 0);
		String text = ((TextView) chat.findViewById(R.id.chat_edit)).getText().toString();
		assertTrue(text, text.matches("你好\\{f:\\d+\\}"));
		click(chat, R.id.chat_send);
		Message m = received(got);
		assertEquals(text, m.getBody("stanza"));
		assertEquals("1", m.getBody("msgType"));
		assertEquals("", ((TextView) chat.findViewById(R.id.chat_edit)).getText().toString());
		waitFor(() -> list(chat).getAdapter().getCount() == 1);
		assertEquals(me, ((com.pelvano.palmwenzhou.model.ChatMsg) list(chat).getAdapter().getItem(0)).fromId);
		assertEquals(text, IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend").stanza);
		waitFor(() -> server.store().conversation(me, peer.userId).size() == 1);
		assertEquals(text, server.store().conversation(me, peer.userId).get(0).stanza);
	}

	/** C5's checks: empty text, more than 500 characters. */
	@Test
	public void sendTextChecksItsInput() throws Exception {
		friends();
		PrivateChatActivity chat = openChat();
		type(chat, R.id.chat_edit, "");
		click(chat, R.id.chat_send);
		assertEquals("请输入聊天内容！", toast());
		type(chat, R.id.chat_edit, "字".repeat(501));
		click(chat, R.id.chat_send);
		assertEquals("聊天信息不能多于500字，请重新发送！", toast());
		assertTrue(server.store().conversation(me, peer.userId).isEmpty());
	}

	/** C6: grid item "店铺": no shop link → toast; with one → appended to the input, not sent. */
	@Test
	public void insertShopLink() throws Exception {
		friends();
		PrivateChatActivity chat = openChat();
		function(chat, 4);
		assertEquals("您还未设置店铺链接地址", toast());
		chat.finish();
		Map<String, Object> saved = PreferenceUtil.readObject(main, "userInfo");
		((UserInfo) saved.get("userInfo")).shopUrl = "http://shop.example.com/7";
		PreferenceUtil.saveObject(main, "userInfo", saved);
		PrivateChatActivity again = openChat();
		type(again, R.id.chat_edit, "看看 ");
		function(again, 4);
		assertEquals("看看 http://shop.example.com/7 ", ((TextView) again.findViewById(R.id.chat_edit)).getText().toString());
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
		String path = (String) field(chat, "audioPath");
		Files.write(new File(path).toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		long end = System.currentTimeMillis() + 2500;
		waitFor(() -> System.currentTimeMillis() > end);
		touch(speak, MotionEvent.ACTION_UP);
		Message m = received(got);
		assertNotNull(toast(), m);
		assertEquals("3", m.getBody("msgType"));
		assertTrue(Integer.parseInt(m.getBody("resTime")) >= 2);
		assertTrue(m.getBody("resLink").startsWith(server.httpBase() + "/files/"));
		assertEquals("【语音】", IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend").stanza);

		touch(speak, MotionEvent.ACTION_DOWN);
		touch(speak, MotionEvent.ACTION_UP);
		assertEquals("语音录制不能少于1秒", toast());
	}

	/** C8: camera picture (written where the app asked) is uploaded and sent as an image. */
	@Test
	public void sendPictureFromCamera() throws Exception {
		friends();
		PrivateChatActivity chat = openChat();
		PacketCollector got = peer.collect(new PacketTypeFilter(Message.class));
		function(chat, 1);
		Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		File photo = new File(out.getPath());
		photo.getParentFile().mkdirs();
		writePng(photo, 20);
		shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
		Message m = received(got);
		assertNotNull(toast(), m);
		assertEquals("2", m.getBody("msgType"));
		assertTrue(m.getBody("resLink").contains("/files/"));
	}

	/** C8's branches: gallery without a picture → "获取图片失败"; a big gallery picture is re-encoded and sent. */
	@Test
	public void sendPictureFromGallery() throws Exception {
		friends();
		PrivateChatActivity chat = openChat();
		PacketCollector got = peer.collect(new PacketTypeFilter(Message.class));
		function(chat, 0);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals("获取图片失败", toast());

		File big = new File(chat.getCacheDir(), "big.png");
		writePng(big, 400);
		long size = big.length();
		assertTrue(size > 100 * 1024);
		GalleryProvider.path = big.getAbsolutePath();
		org.robolectric.Robolectric.setupContentProvider(GalleryProvider.class, "media");
		function(chat, 0);
		pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
		Message m = received(got);
		assertEquals("2", m.getBody("msgType"));
		assertTrue(big.length() < size);
	}

	/** C9: the video panel records with Camera + MediaRecorder and sends the file as a video. */
	@Test
	public void sendShortVideo() throws Exception {
		friends();
		PrivateChatActivity chat = openChat();
		PacketCollector got = peer.collect(new PacketTypeFilter(Message.class));
		function(chat, 2);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.surface_create_layout).getVisibility());
		click(chat, R.id.video_create);
		String path = (String) field(chat, "videoPath");
		Files.write(new File(path).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		click(chat, R.id.video_create);
		click(chat, R.id.video_send);
		assertEquals(View.GONE, chat.findViewById(R.id.surface_create_layout).getVisibility());
		Message m = received(got);
		assertEquals("4", m.getBody("msgType"));
		assertTrue(m.getBody("resLink").endsWith(".mp4"));
	}

	/** C10: the map in pick mode returns the device's location; sent as JSON; no address → toast. */
	@Test
	public void sendLocation() throws Exception {
		friends();
		PrivateChatActivity chat = openChat();
		PacketCollector got = peer.collect(new PacketTypeFilter(Message.class));
		function(chat, 3);
		Intent request = shadowOf(chat).peekNextStartedActivityForResult().intent;
		BaiduMapActivity map = follow(chat, BaiduMapActivity.class);
		waitFor(() -> "温州市鹿城区".equals(((TextView) map.findViewById(R.id.bmapView)).getText().toString()));
		click(map, R.id.btn_location_send);
		shadowOf(chat).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		Message m = received(got);
		assertEquals("5", m.getBody("msgType"));
		org.json.JSONObject loc = new org.json.JSONObject(m.getBody("stanza"));
		assertEquals("温州市鹿城区", loc.getString("locationAddress"));
		assertEquals(27.9938, loc.getDouble("latitude"), 1e-6);

		shadowOf(chat).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("address", ""));
		assertEquals("无法获取到您的位置信息！", toast());
	}

	/** C11: copy a text (clipboard), voice can't be copied, delete removes the message locally. */
	@Test
	public void copyOrDeleteOneMessage() throws Exception {
		friends();
		peerSends("1", "复制我", "", "0");
		peerSends("3", "", "http://127.0.0.1/x.amr", "4");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null
				&& server.store().conversation(me, peer.userId).size() == 2);
		PrivateChatActivity chat = openChat();
		waitFor(() -> list(chat).getAdapter().getCount() == 2);
		longPress(chat, 0).findViewById(R.id.btn_copy).performClick();
		assertEquals("复制成功", toast());
		ClipboardManager cb = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("复制我", cb.getText().toString());
		longPress(chat, 1).findViewById(R.id.btn_copy).performClick();
		assertEquals("语音文件无法复制", toast());
		longPress(chat, 0).findViewById(R.id.btn_delete).performClick();
		assertEquals(1, list(chat).getAdapter().getCount());
		assertEquals(1, IMApplication.chatDbManager.getChatMsg("friend", peer.userId + "").chatMsgs.size());
	}

	/** C12: a voice bubble downloads the file into the cache and plays it. */
	@Test
	public void playVoiceMessage() throws Exception {
		friends();
		server.store().putFile("v1.amr", "audio/amr", new byte[] {'#', '!', 'A', 'M', 'R', '\n'});
		String url = server.httpBase() + "/files/v1.amr";
		peerSends("3", "", url, "5");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		PrivateChatActivity chat = openChat();
		View voice = row(chat, 0);
		assertEquals("5 ''", ((TextView) voice.findViewById(R.id.tv_res_time)).getText().toString());
		voice.findViewById(R.id.layout).performClick();
		waitFor(() -> IMApplication.resCacheDbManager.isExists(url));
		waitFor(() -> ((ImageView) voice.findViewById(R.id.msg_speech)).getDrawable() instanceof AnimationDrawable);
		assertTrue(new File(IMApplication.resCacheDbManager.getFilePath(url)).length() > 0);
		android.media.MediaPlayer player = (android.media.MediaPlayer) field(chat, "mediaPlayer");
		assertTrue(player.isPlaying());
	}

	/** C13: a video bubble downloads the video, then its play button opens ShowVideoActivity. */
	@Test
	public void watchVideoMessage() throws Exception {
		friends();
		server.store().putFile("v1.mp4", "video/mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		String url = server.httpBase() + "/files/v1.mp4";
		peerSends("4", "", url, "0");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);
		PrivateChatActivity chat = openChat();
		View video = row(chat, 0);
		waitFor(() -> video.findViewById(R.id.video_play_btn).getVisibility() == View.VISIBLE);
		video.findViewById(R.id.video_play_btn).performClick();
		ShowVideoActivity show = follow(chat, ShowVideoActivity.class);
		assertEquals(IMApplication.resCacheDbManager.getFilePath(url), show.getIntent().getStringExtra("videoPath"));
	}

	/** C14: an image bubble opens the photo preview with its link. */
	@Test
	public void viewImageMessage() throws Exception {
		friends();
		String url = server.httpBase() + "/files/p_YM0000.png";
		peerSends("2", "", url, "0");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);
		PrivateChatActivity chat = openChat();
		row(chat, 0).findViewById(R.id.msg_image).performClick();
		PhotoPreviewActivity preview = follow(chat, PhotoPreviewActivity.class);
		assertEquals(url, preview.getIntent().getStringExtra("images"));
	}

	/** C15: a location bubble shows the address and opens the map in view mode. */
	@Test
	public void viewReceivedLocation() throws Exception {
		friends();
		peerSends("5", "{\"latitude\":28.0,\"longitude\":120.5,\"locationAddress\":\"五马街\"}", "", "0");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);
		PrivateChatActivity chat = openChat();
		View loc = row(chat, 0);
		assertEquals("五马街", ((TextView) loc.findViewById(R.id.msg_location)).getText().toString());
		loc.findViewById(R.id.layout).performClick();
		BaiduMapActivity map = follow(chat, BaiduMapActivity.class);
		assertEquals("五马街", ((TextView) map.findViewById(R.id.bmapView)).getText().toString());
		assertEquals(View.GONE, map.findViewById(R.id.btn_location_send).getVisibility());
	}

	/** C16: a link inside a text message opens the web page screen. */
	@Test
	public void openLinkInMessage() throws Exception {
		friends();
		peerSends("1", "看 http://www.example.com/a 吧", "", "0");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);
		PrivateChatActivity chat = openChat();
		TextView text = (TextView) row(chat, 0).findViewById(R.id.msg_text);
		ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, spans.length);
		spans[0].onClick(text);
		WebActivity web = follow(chat, WebActivity.class);
		assertEquals("http://www.example.com/a", web.getIntent().getStringExtra("shopUrl"));
		assertEquals("网页", web.getIntent().getStringExtra("title"));
	}

	/** C17: the title-bar button and the partner's avatar open the partner's profile. */
	@Test
	public void openPartnerProfile() throws Exception {
		friends();
		peerSends("1", "hi", "", "0");
		waitFor(() -> IMApplication.historyDbManager.getHistoryMsg(peer.userId + "", "friend") != null);
		PrivateChatActivity chat = openChat();
		click(chat, R.id.head_info);
		FriendInfoActivity info = follow(chat, FriendInfoActivity.class);
		assertEquals(peer.userId + "", info.getIntent().getStringExtra("friendId"));
		assertEquals(1, info.getIntent().getIntExtra("exist", 0));
		row(chat, 0).findViewById(R.id.chat_friend_logo).performClick();
		FriendInfoActivity fromAvatar = follow(chat, FriendInfoActivity.class);
		assertEquals(peer.userId + "", fromAvatar.getIntent().getStringExtra("friendId"));
	}

	// ---- helpers ----

	/** The next message the peer receives, idling the app's main looper meanwhile. */
	private static Message received(PacketCollector got) {
		Packet[] p = new Packet[1];
		waitFor(() -> (p[0] = got.pollResult()) != null);
		return (Message) p[0];
	}

	private MainSMSActivity smsTab() {
		RadioButton tab = (RadioButton) main.findViewById(R.id.sect_friend);
		tab.performClick();
		waitFor(() -> main.getLocalActivityManager().getActivity(String.valueOf(R.id.sect_friend)) != null);
		return (MainSMSActivity) main.getLocalActivityManager().getActivity(String.valueOf(R.id.sect_friend));
	}

	private static void function(PrivateChatActivity chat, int position) {
		GridView grid = (GridView) chat.findViewById(R.id.chat_function_grid);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void touch(View v, int action) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, 0, 0, 0);
		v.dispatchTouchEvent(e);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Long-press a chat row; returns the CopyOrDeletePW content. */
	private static View longPress(PrivateChatActivity chat, int position) {
		ListView l = list(chat);
		l.getOnItemLongClickListener().onItemLongClick(l, row(chat, position), position, 0);
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static AbsListView.OnScrollListener scrollListener(ListView l) throws Exception {
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		return (AbsListView.OnScrollListener) f.get(l);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A PNG of side×side noisy pixels (noise keeps it from compressing small). */
	private static void writePng(File f, int side) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(side, side, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.util.Random r = new java.util.Random(1);
		for (int x = 0; x < side; x++) {
			for (int y = 0; y < side; y++) {
				img.setRGB(x, y, r.nextInt());
			}
		}
		javax.imageio.ImageIO.write(img, "png", f);
	}

	/** The gallery's side of ACTION_PICK: the media provider answers the DATA column for the picked URI. */
	public static class GalleryProvider extends android.content.ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {android.provider.MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {path});
			return c;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return "image/png";
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
