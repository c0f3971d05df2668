/*
 * Drives the title bar's more menu for a user registered through the app. The scan test follows
 * the request the message tab starts, feeds CaptureActivity a decoded link, hands its result back
 * to the tab by hand and checks that the web screen loads that link. The menu test walks paired
 * arrays of entry ids and expected screens on the mine tab, then repeats the topic entry from the
 * friends screen.
 */
package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.pelvano.palmwenzhou.activity.CaptureActivity;
import com.pelvano.palmwenzhou.activity.ForumActivity;
import com.pelvano.palmwenzhou.activity.GroupForumActivity;
import com.pelvano.palmwenzhou.activity.MainMineActivity;
import com.pelvano.palmwenzhou.activity.MainSMSActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.MineCollectPostActivity;
import com.pelvano.palmwenzhou.activity.MyTopicActivity;
import com.pelvano.palmwenzhou.activity.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** B3: the title bar's "more" menu, its scanner (request 3, extra "result") and the screens it opens. */
public class MoreMenuTest extends AppTestBase {

	/** From the message tab: scan a link, the tab opens it in the web screen. */
	@Test
	public void scannedLinkOpensInWebScreen() {
		MainGroup main = newUserThroughApp();
		Activity sms = tab(main, R.id.sect_friend, MainSMSActivity.class);
		click(sms, R.id.more_id);
		clickInPopup(R.id.one_layout);
		IntentForResult scan = shadowOf(sms).getNextStartedActivityForResult();
		assertEquals(3, scan.requestCode);
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The capture screen is opened with the very intent the tab started, so its result belongs
		// to that request.
		CaptureActivity capture = open(CaptureActivity.class, scan.intent).get();
		// Posting decode_succeeded with a link to the capture's handler gives it a decoded result
		// without any camera frame.
		capture.getHandler().obtainMessage(R.id.decode_succeeded, "http://shop.example/item?id=7").sendToTarget();
		waitFor(capture::isFinishing);
		// Robolectric does not pass results back on its own; receiveResult feeds the capture's
		// result code and intent to the tab's onActivityResult for request 3.
		shadowOf(sms).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		WebActivity web = follow(sms, WebActivity.class);
		assertEquals("http://shop.example/item?id=7", web.getIntent().getStringExtra("shopUrl"));
		assertEquals("http://shop.example/item?id=7", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** From the mine tab and the friends screen: the menu's entries reach the forum and topic screens. */
	@Test
	public void menuOpensForumAndTopicScreens() {
		MainGroup main = newUserThroughApp();
		Activity mine = tab(main, R.id.sect_mine, MainMineActivity.class);
		// Entries and screens are parallel arrays: entry i must open screen i, so both need the
		// same length and order.
		int[] entries = {R.id.two_layout, R.id.three_layout, R.id.mine_collect_layout, R.id.btn_topic};
		Class<?>[] screens = {GroupForumActivity.class, ForumActivity.class, MineCollectPostActivity.class,
				MyTopicActivity.class};
		for (int i = 0; i < entries.length; i++) {
			// asSubclass narrows Class<?> to an Activity subtype for the helper, and throws if a
			// listed class is not an Activity.
			more(mine, R.id.title_chat, entries[i], screens[i].asSubclass(Activity.class));
		}
		more(myFriends(main), R.id.title_chat, R.id.btn_topic, MyTopicActivity.class);
	}
}
