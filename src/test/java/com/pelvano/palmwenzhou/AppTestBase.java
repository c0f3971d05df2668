package com.pelvano.palmwenzhou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelvano.palmwenzhou.db.DbHelper;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Runs the app's own screens under Robolectric against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StandInServer server;

	@Before
	public void pointAtStandIn() throws Exception {
		if (server == null) {
			server = StandInServer.start();
		}
		configureApp();
	}

	/** The app keeps one database and one XMPP connection per process; a new test is a new process. */
	@After
	public void resetProcessState() throws Exception {
		XmppConnection.getInstance().closeConnection();
		Field db = DbHelper.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
	}

	/** The setting that points the app's one fixed address at the stand-in. */
	public static void configureApp() {
		PreferenceUtil.saveStringValue(RuntimeEnvironment.getApplication(), "configUrl",
				server.httpBase() + "/api/Conf_hostInfo");
	}

	/** Idles the main looper until the condition holds (network replies arrive from other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the activity starts another one, then brings that one up as the host would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!expected.getName().equals(next[0].getComponent().getClassName())) {
			throw new AssertionError("started " + next[0].getComponent().getClassName());
		}
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	public static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + id);
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
