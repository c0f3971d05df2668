package com.pelvano.palmwenzhou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.activity.ForumDetailActivity;
import com.pelvano.palmwenzhou.activity.ImageChooseBaseActivity;
import com.pelvano.palmwenzhou.activity.LoadingActivity;
import com.pelvano.palmwenzhou.activity.LoginActivity;
import com.pelvano.palmwenzhou.activity.MainForumActivity;
import com.pelvano.palmwenzhou.activity.MainFriendActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.MainMineActivity;
import com.pelvano.palmwenzhou.activity.RegisterActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.db.DbHelper;
import com.pelvano.palmwenzhou.model.YmPost;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.views.TimeButton;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.LongConsumer;

import standin.StandInServer;

/** Runs the app's own screens under Robolectric against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Started once and kept for every later test in this JVM. Each test still points the app at it
	 * again.
	 */
	protected static StandInServer server;

	@Before
	public void pointAtStandIn() throws Exception {
		if (server == null) {
			server = StandInServer.start();
		}
		// Preferences do not carry over between tests, so the config address is written each time.
		configureApp();
	}

	/** The app keeps one database, one XMPP connection, one progress dialog, the chosen photos and
	 * the captcha countdowns per process; a new test is a new process. */
	@After
	public void resetProcessState() throws Exception {
		// Screens go first, so their timers and receivers stop before the connection and database
		// are torn down.
		closeScreens();
		// replies still in flight land on the main looper before the next test's app exists
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		disconnect();
		// DbHelper keeps its instance in a static field. It is closed and cleared so the next test
		// opens a new database.
		Field db = DbHelper.class.getDeclaredField("instance");
		db.setAccessible(true);
		if (db.get(null) != null) {
			((DbHelper) db.get(null)).closeDb();
		}
		db.set(null, null);
		// A dialog built for this test's activity must not be reused by the next test.
		Field progress = BaseActivity.class.getDeclaredField("progressDialog");
		progress.setAccessible(true);
		progress.set(null, null);
		ImageChooseBaseActivity.checkList.clear();
		// The saved countdowns live in a static map as well.
		Field countdowns = TimeButton.class.getDeclaredField("saved");
		countdowns.setAccessible(true);
		((Map<?, ?>) countdowns.get(null)).clear();
	}

	/** Ends the app's XMPP connection (see {@link #close}). */
	public static void disconnect() {
		// Reads the connection before closeConnection nulls it. Null means there is no socket to
		// drop.
		close(XmppConnection.getInstance().connection, XmppConnection.getInstance()::closeConnection);
	}

	/** Runs a disconnect of c. Smack 3.2.1's packet writer can miss the wake-up of its shutdown and
	 * never close the stream; the disconnect then waits on its reader for good. A socket still open
	 * after 5 s is closed, as a dropped network would be. */
	public static void close(XMPPConnection c, Runnable disconnect) {
		// A daemon timer, so it never keeps the JVM alive.
		Timer drop = new Timer(true);
		if (c != null) {
			// Read up front, because the timer needs the socket itself, not the connection.
			Socket socket = (Socket) field(c, XMPPConnection.class, "socket");
			drop.schedule(new TimerTask() {
				public void run() {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
			}, 5000);
		}
		// Runs on this thread. The timer acts only if the disconnect is still blocked after 5 s.
		disconnect.run();
		// Cancelled once the disconnect returns, so a socket already closed in time is not touched
		// again.
		drop.cancel();
	}

	/** A private field's value. */
	public static Object field(Object o, Class<?> declaring, String name) {
		try {
			Field f = declaring.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test instead of handing callers a checked exception.
			throw new AssertionError(e);
		}
	}

	/** Every screen opened so far ends, so its timers (e.g. the captcha countdown) and receivers stop with it. */
	public static void closeScreens() {
		// Newest first, so a screen opened from another one ends before it.
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (Throwable alreadyGone) {
			}
		}
		// Controllers that threw were already destroyed by the app; they are dropped as well.
		opened.clear();
	}

	/** The setting that points the app's one fixed address at the stand-in. */
	public static void configureApp() {
		PreferenceUtil.saveStringValue(RuntimeEnvironment.getApplication(), "configUrl",
				server.httpBase() + "/api/Conf_hostInfo");
	}

	/** Idles the main looper until the condition holds (network replies arrive from other threads). */
	public static void waitFor(BooleanSupplier condition) {
		// Allows 15 s of wall time. Each round also moves the looper clock 100 ms, so posted
		// timers such as the one-second countdown fire.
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
				// Gives real threads (HTTP, XMPP) time to deliver.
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
		// getNextStartedActivity consumes the intent, so it is kept for the check and the open
		// below.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!expected.getName().equals(next[0].getComponent().getClassName())) {
			throw new AssertionError("started " + next[0].getComponent().getClassName());
		}
		// The started intent is opened as given, extras included.
		return open(expected, next[0]).get();
	}

	/** A1: the launcher screen loads the config from the stand-in and opens the next screen. */
	public static <T extends Activity> T launch(Class<T> expected) {
		// The loading screen must fetch its config from the server before it moves on.
		return follow(open(LoadingActivity.class, null).get(), expected);
	}

	private static int phones = 0;

	/** A phone number not used before in this run. */
	public static String newPhone() {
		// 139 plus eight digits. 123456789012 microseconds with counter 0 gives 13956789012. The
		// counter separates calls made in the same microsecond.
		return String.format("139%08d", (System.nanoTime() / 1000 + phones++) % 100000000L);
	}

	/** A3/A4: registers through the login screen's register link; returns the login screen. */
	public static LoginActivity registerThroughApp(String phone, String password) {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.zhuce);
		RegisterActivity reg = follow(login, RegisterActivity.class);
		type(reg, R.id.username, phone);
		click(reg, R.id.get_safe_code);
		// Waits on the server's store rather than the toast, because the code itself is needed.
		waitFor(() -> server.store().captcha(phone) != null);
		type(reg, R.id.safe_code, server.store().captcha(phone));
		type(reg, R.id.password, password);
		click(reg, R.id.register);
		// Registration is done when the register screen finishes. The login screen underneath is
		// reused.
		waitFor(reg::isFinishing);
		return login;
	}

	/** A2: logs in through the login screen and waits for MainGroup's tabs (B1). */
	public static MainGroup loginThroughApp(LoginActivity login, String phone, String password) {
		type(login, R.id.username, phone);
		type(login, R.id.password, password);
		click(login, R.id.denglu);
		MainGroup main = follow(login, MainGroup.class);
		// The login runs asynchronously. Both the tabs and the XMPP login are waited for.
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
		// setup() runs create, start and resume, and shows the window. Every controller is kept
		// for closeScreens.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c;
	}

	/** The screen made again from the state it saved, as after a rotation or being killed in the background. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T recreate(T a) {
		Bundle state = new Bundle();
		// Saves state as the system would before killing the screen. The old screen stays open
		// until closeScreens.
		new Instrumentation().callActivityOnSaveInstanceState(a, state);
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) a.getClass(), a.getIntent()).setup(state);
		opened.add(c);
		return c.get();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + id);
		}
		v.performClick();
		// Work the click posts runs before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view inside a parent view (a popup's, a row's). */
	public static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(View parent, int id, String text) {
		((TextView) parent.findViewById(id)).setText(text);
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String toast() {
		// Pending toasts are shown first. The text is the latest toast, possibly from an earlier
		// step, or null if none was shown.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- shared by the job tests ----

	/** Another user (second device), registered and logged in over HTTP. */
	public static Peer peer() throws Exception {
		return new Peer(server, newPhone(), "secret1");
	}

	/** Another user with a nickname. */
	public static Peer peer(String nick) throws Exception {
		Peer p = peer();
		p.call("api/Member_modifyMemberInfo", "nick", nick);
		return p;
	}

	/** The logged-in app user's id. */
	public static long me(Context c) {
		return PreferenceUtil.readLongValue(c, "userId");
	}

	/** Registers a new app user, lets setup build the server state it finds at login (given its id), logs it in. */
	public static MainGroup loginWith(LongConsumer setup) {
		String phone = newPhone();
		LoginActivity login = registerThroughApp(phone, "secret1");
		// The id exists once registration is done, so setup can refer to it before login.
		setup.accept(server.store().userByName(phone).id);
		return loginThroughApp(login, phone, "secret1");
	}

	/** A new app user, already a friend of each peer at the server, logged in. */
	public static MainGroup loginWithFriends(Peer... friends) {
		return loginWith(id -> {
			for (Peer p : friends) {
				server.store().addFriendship(id, p.userId);
			}
		});
	}

	/** Friends through the rosterApply flow: the app asks (as ApplyPW does), the peer (online) agrees. */
	public static void befriend(Activity app, Peer p) {
		// The app asks first. Waiting for the server's pending request keeps the peer from
		// agreeing before that request exists.
		XmppConnection.getInstance().rosterApply(app, p.userId + "", "你好",
				ApplyExt.ApplyStatus.apply);
		waitFor(() -> !server.store().friendRequestsTo(p.userId).isEmpty());
		p.apply(ApplyExt.ApplyMethod.rosterApply,
				ApplyExt.ApplyStatus.agree, "userId", me(app) + "", "askMark", "");
		// Done only when the app has stored the peer as a friend.
		waitFor(() -> IMApplication.friendDbManager.getFriendInfo(p.userId + "") != null);
	}

	/** B2: the user taps a tab of MainGroup; returns the screen the tab shows. */
	public static <T extends Activity> T tab(MainGroup main, int radioId, Class<T> expected) {
		// the tabs come after the friend list's last page
		waitFor(() -> main.getLocalActivityManager().getCurrentActivity() != null);
		click(main, radioId);
		waitFor(() -> expected.isInstance(main.getLocalActivityManager().getCurrentActivity()));
		return expected.cast(main.getLocalActivityManager().getCurrentActivity());
	}

	/** E1: the "me" tab, then "我的好友". */
	public static MainFriendActivity myFriends(MainGroup main) {
		MainMineActivity mine = tab(main, R.id.sect_mine, MainMineActivity.class);
		click(mine, R.id.mine_layout_collect);
		return follow(mine, MainFriendActivity.class);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static boolean shown(View parent, int id) {
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The row view a list's adapter builds for a position. */
	public static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The laid-out row view at an adapter position (lists inside a ScrollView show every row). */
	public static View shownRow(ListView list, int position) {
		// Waits until the row is laid out. The child index is relative to the first visible row.
		waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps data row i of a list the way a finger does (rows of an XListView sit after its header). */
	public static void tapRow(AdapterView<?> list, int i) {
		// Data row 0 sits at the header count, e.g. position 1 with a single header.
		int pos = i + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row i, then brings up the screen it opens. */
	public static <T extends Activity> T tapRow(Activity from, AdapterView<?> list, int i, Class<T> next) {
		tapRow(list, i);
		return follow(from, next);
	}

	/** Long-presses row i of a list. */
	public static void longPress(AdapterView<?> list, int i) {
		// Unlike tapRow, i here is the adapter position, headers included.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, list.getAdapter().getItemId(i));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The data rows of a list (XListView header and footer left out). */
	@SuppressWarnings("unchecked")
	public static <T> List<T> rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		List<T> l = new ArrayList<T>();
		// Headers and footers are counted off both ends.
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			l.add((T) a.getItem(i));
		}
		return l;
	}

	/** The rows of a list that are items of the given type. */
	public static <T> List<T> items(ListView list, Class<T> cls) {
		List<T> l = new ArrayList<T>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (cls.isInstance(list.getAdapter().getItem(i))) {
				l.add(cls.cast(list.getAdapter().getItem(i)));
			}
		}
		return l;
	}

	/** A finger drag: down, move by dy, up. */
	public static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		// A downward drag starts near the top and an upward one low down. With dy 300 the moves
		// reach 40, 70, ... 310.
		int y = dy > 0 ? 10 : 2000;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 10 ms apart, followed by the up at 200 ms.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A list of 20 rows inside a scroll view that pages on finger-up, page 1 shown: two finger-ups
	 * while page 2 loads, then, once a 21st row is added, one more loads it.
	 */
	public static void pageByFingerUps(View scroll, ListView list, Callable<?> addRow) throws Exception {
		// Page 1 shows rows 0-9 before the first finger-up.
		waitFor(() -> list.getLastVisiblePosition() == 9);
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
		scroll.dispatchTouchEvent(up);
		// The same event is sent twice; both arrive while page 2 loads.
		scroll.dispatchTouchEvent(up);
		// Waits for every request and its reply to finish, not only for the rows.
		waitFor(() -> settled() && list.getLastVisiblePosition() == 19);
		addRow.call();
		scroll.dispatchTouchEvent(up);
		// The third finger-up loads the 21st row.
		waitFor(() -> list.getAdapter().getCount() == 21);
	}

	/** Taps the "查看更多" footer of an XListView. */
	public static void tapLoadMore(ListView lv) {
		// The footer is the adapter's last item.
		row(lv, lv.getAdapter().getCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** B3: a screen's "more" button opens its menu (MorePW); an entry opens its screen. */
	public static <T extends Activity> T more(Activity from, int button, int entry, Class<T> cls) {
		click(from, button);
		PopupWindow menu = popup();
		clickInPopup(entry);
		// Picking an entry must close the menu.
		if (menu.isShowing()) {
			throw new AssertionError("menu stays");
		}
		return follow(from, cls);
	}

	/** Opens a post from the forum tab's newest-first list, as a tap on its row does. */
	public static ForumDetailActivity openPost(MainForumActivity forum, String subject) {
		ListView lv = forum.findViewById(R.id.lv_forums);
		// Switches the list to newest first before searching it.
		click(forum, R.id.layout_type_newc);
		waitFor(() -> indexOf(lv, subject) >= 0);
		tapRow(lv, indexOf(lv, subject));
		return follow(forum, ForumDetailActivity.class);
	}

	private static int indexOf(ListView lv, String subject) {
		// Searches data rows only, so the index suits tapRow.
		List<YmPost> l = rows(lv);
		for (int i = 0; i < l.size(); i++) {
			if (subject.equals(l.get(i).subject)) {
				return i;
			}
		}
		return -1;
	}

	/** Opens a post's reply bar. Robolectric's Activity.getCurrentFocus reports only what a test sets. */
	public static void openReplyBar(Activity detail) {
		click(detail, R.id.btn_comment);
		shadowOf(detail).setCurrentFocus(detail.getWindow().getDecorView().findFocus());
	}

	/** The popup shown last; it must be showing. */
	public static PopupWindow popup() {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A dismissed popup counts as none.
		if (pw == null || !pw.isShowing()) {
			throw new AssertionError("no popup showing");
		}
		return pw;
	}

	public static boolean popupShowing() {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pw != null && pw.isShowing();
	}

	public static View inPopup(int id) {
		return popup().getContentView().findViewById(id);
	}

	public static void clickInPopup(int id) {
		inPopup(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void typeInPopup(int id, String text) {
		((TextView) inPopup(id)).setText(text);
	}

	/** Waits until a toast with this text has been shown. */
	public static void waitToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** True once every request of the app's HTTP client has been answered and its reply handled. */
	public static boolean settled() {
		try {
			Field f = HttpUtils.class.getDeclaredField("EXECUTOR");
			f.setAccessible(true);
			ThreadPoolExecutor http = (ThreadPoolExecutor) f.get(null);
			// Requires every queued HTTP task to be completed and nothing pending on the main
			// looper.
			return http.getTaskCount() == http.getCompletedTaskCount() && shadowOf(Looper.getMainLooper()).isIdle();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The next packet a collector gets. */
	@SuppressWarnings("unchecked")
	public static <T extends Packet> T next(PacketCollector c) {
		// Null after 10 s without a packet, which fails the test.
		Packet p = c.nextResult(10000);
		if (p == null) {
			throw new AssertionError("no packet arrived");
		}
		return (T) p;
	}

	/** The next roster push that carries an item (the roster result at login has none). */
	public static RosterPacket.Item nextItem(PacketCollector c) {
		while (true) {
			RosterPacket push = next(c);
			// The login result's empty roster is skipped. Each call waits up to 10 s for the next
			// packet.
			if (!push.getRosterItems().isEmpty()) {
				return push.getRosterItems().iterator().next();
			}
		}
	}

	/** A 1x1 PNG: what the camera or the gallery hands back. */
	public static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

	/** Writes the picture where a camera or a gallery keeps it. */
	public static File writePicture(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(PNG);
		}
		return f;
	}

	/** The camera: writes a picture where the capture intent asks and returns RESULT_OK. */
	public static void takePicture(Activity a) throws Exception {
		ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(cam.intent.getAction())) {
			throw new AssertionError("started " + cam.intent);
		}
		// The same start is also queued as a plain started activity. Taking it here keeps follow()
		// from seeing the camera.
		shadowOf(a).getNextStartedActivity();
		// The picture goes to the file the capture intent named in EXTRA_OUTPUT.
		writePicture(new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's gallery (MediaStore) holding these picture files. */
	public static void gallery(String... paths) {
		// Set before the provider is created. The provider returns these rows to every query.
		Gallery.paths = paths;
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
	}

	/** MediaStore's side of a pick: the DATA column of the pictures. */
	public static class Gallery extends ContentProvider {
		static String[] paths = {};

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns only the DATA column, one row per path, whatever the projection or
			// selection.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String p : paths) {
				c.addRow(new Object[] { p });
			}
			return c;
		}

		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The "result" of a reply as an object. */
	public static JSONObject result(String reply) throws Exception {
		return new JSONObject(reply).getJSONObject("result");
	}

	/** The "result" of a list reply; empty on -1. */
	public static JSONArray resultRows(String reply) throws Exception {
		JSONObject o = new JSONObject(reply);
		// Any code other than 1 gives an empty array.
		return o.getInt("code") == 1 ? o.getJSONArray("result") : new JSONArray();
	}
}
