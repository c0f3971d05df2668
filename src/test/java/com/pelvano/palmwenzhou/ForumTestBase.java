package com.pelvano.palmwenzhou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelvano.palmwenzhou.activity.ForumDetailActivity;
import com.pelvano.palmwenzhou.activity.MainForumActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.PublicPostActivity;
import com.pelvano.palmwenzhou.model.YmPost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Helpers shared by the forum tests (F1-F14). */
public abstract class ForumTestBase extends AppTestBase {

	/** Publishes a post through PublicPostActivity, opened by the given button of a screen. */
	protected static void publishThroughApp(Activity from, int button, String subject) {
		click(from, button);
		PublicPostActivity pub = follow(from, PublicPostActivity.class);
		type(pub, R.id.et_post_title, subject);
		type(pub, R.id.et_post_content, subject + "的内容");
		click(pub, R.id.title_save);
		waitFor(pub::isFinishing);
	}

	protected static Peer peer() throws Exception {
		return new Peer(server, newPhone(), "secret1");
	}

	/** The peer publishes a post over HTTP; returns its id. */
	protected static long publish(Peer p, String subject, String image) throws Exception {
		p.call("api/BbsPost_pubPost", "subject", subject, "content", subject + "的内容", "image", image);
		JSONArray rows = new JSONObject(p.call("api/BbsPost_getMyPostList", "themeId", "0", "pageNumber", "1",
				"pageSize", "1")).getJSONArray("result");
		return rows.getJSONObject(0).getLong("id");
	}

	/** The forum tab (tab 0) that MainGroup embeds. */
	protected static MainForumActivity forumTab(MainGroup main) {
		waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MainForumActivity);
		return (MainForumActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The data rows of an XListView (header and footer left out). */
	@SuppressWarnings("unchecked")
	protected static <T> List<T> rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		List<T> l = new ArrayList<T>();
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			l.add((T) a.getItem(i));
		}
		return l;
	}

	/** Taps data row i of a list the way a finger would (XListView rows sit after the header). */
	protected static void tapRow(AdapterView<?> lv, int i) {
		int pos = i + (lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the "查看更多" footer of an XListView. */
	protected static void tapLoadMore(ListView lv) {
		ListAdapter a = lv.getAdapter();
		a.getView(a.getCount() - 1, null, lv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a post's reply bar. Robolectric's Activity.getCurrentFocus reports only what a test sets. */
	protected static void openReplyBar(Activity detail) {
		click(detail, R.id.btn_comment);
		shadowOf(detail).setCurrentFocus(detail.getWindow().getDecorView().findFocus());
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	protected static void clickInPopup(int id) {
		popup().getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The camera: writes a picture where the capture intent asks and returns RESULT_OK. */
	protected static void takePicture(Activity a) throws Exception {
		ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(cam.intent.getAction())) {
			throw new AssertionError("started " + cam.intent);
		}
		shadowOf(a).getNextStartedActivity();
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(out.getPath()));
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static File writePicture(File f) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** A picture stored on the stand-in, as an uploaded post image URL. */
	protected static String storedPicture(String name) {
		server.store().putFile(name + "_YM0000.png", "image/png", java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
		return server.httpBase() + "/files/" + name + "_YM0000.png";
	}

	protected static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens a post from the forum tab's newest-first list, as a tap on its row does. */
	protected static ForumDetailActivity openPost(MainForumActivity forum, String subject) {
		ListView lv = forum.findViewById(R.id.lv_forums);
		click(forum, R.id.layout_type_newc);
		waitFor(() -> indexOf(lv, subject) >= 0);
		tapRow(lv, indexOf(lv, subject));
		return follow(forum, ForumDetailActivity.class);
	}

	protected static int indexOf(ListView lv, String subject) {
		List<YmPost> l = rows(lv);
		for (int i = 0; i < l.size(); i++) {
			if (subject.equals(l.get(i).subject)) {
				return i;
			}
		}
		return -1;
	}
}
