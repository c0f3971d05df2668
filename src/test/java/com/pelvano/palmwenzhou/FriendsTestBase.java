package com.pelvano.palmwenzhou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvano.palmwenzhou.activity.LoginActivity;
import com.pelvano.palmwenzhou.activity.MainFriendActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.MainMineActivity;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the friends, applications, search and nearby tests (issue 6). */
public abstract class FriendsTestBase extends AppTestBase {

	/** The logged-in app user's id. */
	static long me(Activity a) {
		return PreferenceUtil.readLongValue(a, "userId");
	}

	/** Another user (second device), with a nickname. */
	static Peer peer(String nick) throws Exception {
		Peer p = new Peer(server, newPhone(), "secret1");
		p.call("api/Member_modifyMemberInfo", "nick", nick);
		return p;
	}

	/** Registers a new app user, makes it a friend of each peer in the shared state, logs it in. */
	static MainGroup loginWithFriends(Peer... friends) {
		String phone = newPhone();
		LoginActivity login = registerThroughApp(phone, "secret1");
		long id = server.store().userByName(phone).id;
		for (Peer p : friends) {
			server.store().addFriendship(id, p.userId);
		}
		return loginThroughApp(login, phone, "secret1");
	}

	/** E1: Mine tab → "我的好友". */
	static MainFriendActivity friends(MainGroup main) {
		((RadioButton) main.findViewById(R.id.sect_mine)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MainMineActivity mine = (MainMineActivity) main.getLocalActivityManager()
				.getActivity(String.valueOf(R.id.sect_mine));
		click(mine, R.id.mine_layout_collect);
		return follow(mine, MainFriendActivity.class);
	}

	/** The row view the list shows at position i. */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps row i of the list, then brings up the screen it opens. */
	static <T extends Activity> T tapRow(Activity from, ListView list, int i, Class<T> next) {
		list.performItemClick(row(list, i), i, 0);
		return follow(from, next);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static boolean shown(View parent, int id) {
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void clickIn(View parent, int id) {
		parent.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void typeIn(View parent, int id, String text) {
		((TextView) parent.findViewById(id)).setText(text);
	}

	/** Waits until a toast with this text has been shown. */
	static void waitToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** An ApplyExt IQ as the other device's XmppConnection sends it. */
	static ApplyExt applyExt(ApplyExt.ApplyMethod method, ApplyExt.ApplyStatus status, String... params) {
		ApplyExt e = new ApplyExt();
		e.setType(IQ.Type.SET);
		e.setApplyMethod(method);
		e.setApplyStatus(status);
		for (int i = 0; i < params.length; i += 2) {
			e.putParam(params[i], params[i + 1]);
		}
		return e;
	}

	/** The next roster push that carries an item (the roster result at login has none). */
	static RosterPacket.Item nextItem(PacketCollector c) {
		while (true) {
			RosterPacket push = next(c);
			if (!push.getRosterItems().isEmpty()) {
				return push.getRosterItems().iterator().next();
			}
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Packet> T next(PacketCollector c) {
		Packet p = c.nextResult(10000);
		if (p == null) {
			throw new AssertionError("no packet arrived");
		}
		return (T) p;
	}
}
