package com.pelvano.palmwenzhou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvano.palmwenzhou.activity.MainGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Helpers for the topic and friends'-feed tests: tabs, list rows, popups, touches, replies. */
public abstract class FeedTestBase extends AppTestBase {

	/** A tab of MainGroup, an activity embedded by its LocalActivityManager. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(MainGroup main, int index, Class<T> cls) {
		// the tabs work once MainGroup has started its first tab
		waitFor(() -> main.getLocalActivityManager().getCurrentActivity() != null);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.conn_radiogroup);
		tabs.getChildAt(index).performClick();
		waitFor(() -> cls.isInstance(main.getLocalActivityManager().getCurrentActivity()));
		return (T) main.getLocalActivityManager().getCurrentActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The rows of a list that are items of the given type (not headers or footers). */
	@SuppressWarnings("unchecked")
	static <T> List<T> items(ListView list, Class<T> cls) {
		List<T> l = new ArrayList<T>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (cls.isInstance(list.getAdapter().getItem(i))) {
				l.add((T) list.getAdapter().getItem(i));
			}
		}
		return l;
	}

	/** The laid-out row view at an adapter position (lists inside a ScrollView show every row). */
	static View row(ListView list, int position) {
		waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a list row the way the list reports it. */
	static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A finger drag: down, move by dy, up. */
	static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		int y = dy > 0 ? 10 : 2000;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, y + dy, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The "result" of a reply as an object. */
	static JSONObject result(String reply) throws Exception {
		return new JSONObject(reply).getJSONObject("result");
	}

	/** The "result" of a list reply; empty on -1. */
	static JSONArray rows(String reply) throws Exception {
		JSONObject o = new JSONObject(reply);
		return o.getInt("code") == 1 ? o.getJSONArray("result") : new JSONArray();
	}
}
