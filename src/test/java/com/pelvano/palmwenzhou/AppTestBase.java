package com.pelvano.palmwenzhou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.activity.ImageChooseBaseActivity;
import com.pelvano.palmwenzhou.activity.LoadingActivity;
import com.pelvano.palmwenzhou.activity.LoginActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.RegisterActivity;
import com.pelvano.palmwenzhou.db.DbHelper;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.views.TimeButton;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

	/** The app keeps one database, one XMPP connection, one progress dialog, the chosen photos and
	 * the captcha countdowns per process; a new test is a new process. */
	@After
	public void resetProcessState() throws Exception {
		// the screens end, so their timers (e.g. the captcha countdown) stop with them
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (Throwable alreadyGone) {
			}
		}
		opened.clear();
		// replies still in flight land on the main looper before the next test's app exists
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		XmppConnection.getInstance().closeConnection();
		Field db = DbHelper.class.getDeclaredField("instance");
		db.setAccessible(true);
		if (db.get(null) != null) {
			((DbHelper) db.get(null)).closeDb();
		}
		db.set(null, null);
		Field progress = BaseActivity.class.getDeclaredField("progressDialog");
		progress.setAccessible(true);
		progress.set(null, null);
		ImageChooseBaseActivity.checkList.clear();
		Field countdowns = TimeButton.class.getDeclaredField("saved");
		countdowns.setAccessible(true);
		((Map<?, ?>) countdowns.get(null)).clear();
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
		return open(expected, next[0]).get();
	}

	/** A1: the launcher screen loads the config from the stand-in and opens the next screen. */
	public static <T extends Activity> T launch(Class<T> expected) {
		return follow(open(LoadingActivity.class, null).get(), expected);
	}

	private static int phones = 0;

	/** A phone number not used before in this run. */
	public static String newPhone() {
		return String.format("139%08d", (System.nanoTime() / 1000 + phones++) % 100000000L);
	}

	/** A3/A4: registers through the login screen's register link; returns the login screen. */
	public static LoginActivity registerThroughApp(String phone, String password) {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.zhuce);
		RegisterActivity reg = follow(login, RegisterActivity.class);
		type(reg, R.id.username, phone);
		click(reg, R.id.get_safe_code);
		waitFor(() -> server.store().captcha(phone) != null);
		type(reg, R.id.safe_code, server.store().captcha(phone));
		type(reg, R.id.password, password);
		click(reg, R.id.register);
		waitFor(reg::isFinishing);
		return login;
	}

	/** A2: logs in through the login screen and waits for MainGroup's tabs (B1). */
	public static MainGroup loginThroughApp(LoginActivity login, String phone, String password) {
		type(login, R.id.username, phone);
		type(login, R.id.password, password);
		click(login, R.id.denglu);
		MainGroup main = follow(login, MainGroup.class);
		waitFor(() -> main.getLocalActivityManager().getCurrentActivity() != null
				&& XmppConnection.getInstance().connection != null
				&& XmppConnection.getInstance().connection.isAuthenticated());
		return main;
	}

	/** A new user registered and logged in through the app's screens. */
	public static MainGroup newUserThroughApp() {
		String phone = newPhone();
		return loginThroughApp(registerThroughApp(phone, "secret1"), phone, "secret1");
	}

	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	public static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c;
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
