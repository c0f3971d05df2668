package com.pelvano.palmwenzhou;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelvano.palmwenzhou.activity.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README start command: starts the stand-in backend, launches the launcher activity as the
 * host does, follows each screen the app's own code starts, and prints the one it reached.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
public class Start extends AppTestBase {

	@Test
	public void run() {
		System.out.println("stand-in backend: " + server.httpBase() + ", XMPP 127.0.0.1:" + server.xmppPort());
		// setup() takes the activity through create, start and resume, as a launch by the host
		// would.
		Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The whole walk is capped at 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Copied to a final local so the lambda below can read it.
			final Activity from = screen;
			final Intent[] next = new Intent[1];
			try {
				// The lambda stores the started intent as it checks for one.
				waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
			} catch (AssertionError stayed) {
				// waitFor times out with an AssertionError, which here means the app stayed on
				// this screen.
				break;
			}
			try {
				Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName())
						.asSubclass(Activity.class);
				// Built with the started intent so its extras reach the next screen.
				screen = Robolectric.buildActivity(cls, next[0]).setup().get();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			System.out.println("screen: " + screen.getClass().getSimpleName());
		}
		// Null when the reached screen's layout has no title view.
		TextView title = screen.findViewById(R.id.title_name);
		System.out.println("reached " + screen.getClass().getSimpleName()
				+ (title != null ? " \"" + title.getText() + "\"" : ""));
	}
}
