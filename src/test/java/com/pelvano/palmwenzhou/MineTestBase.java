package com.pelvano.palmwenzhou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.pelvano.palmwenzhou.activity.MainGroup;

import org.robolectric.RuntimeEnvironment;

/** Helpers shared by the account and "me" tests: tabs of MainGroup and the latest popup. */
public abstract class MineTestBase extends AppTestBase {

	/** B2: the user taps a tab; returns the screen the tab shows. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(MainGroup main, int radioId, Class<T> expected) {
		// the tabs come after the friend list's last page
		waitFor(() -> main.getLocalActivityManager().getCurrentActivity() != null);
		main.findViewById(radioId).performClick();
		waitFor(() -> expected.isInstance(main.getLocalActivityManager().getCurrentActivity()));
		return (T) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The view of the popup shown last. */
	static View popup() {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (pw == null || !pw.isShowing()) {
			throw new AssertionError("no popup showing");
		}
		return pw.getContentView();
	}

	/** Taps a view inside the popup shown last. */
	static void clickInPopup(int id) {
		popup().findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
