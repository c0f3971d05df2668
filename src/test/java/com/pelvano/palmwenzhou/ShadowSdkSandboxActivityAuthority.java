package com.pelvano.palmwenzhou;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric's package manager can't answer Android 15's SDK-sandbox question that
 * ActivityThread asks when LocalActivityManager (MainGroup's tabs) launches an embedded activity.
 * This app has no SDK-sandbox activities.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	/**
	 * Answers the sandbox question for every intent so embedded tab activities launch normally.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false: no intent is treated as an SDK-sandbox activity.
		return false;
	}
}
