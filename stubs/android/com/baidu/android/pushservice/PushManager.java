/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), not the real library: written
 * from this app's callers only. Push is not rebuilt: startWork starts nothing, so no bind result
 * or message arrives unless something sends the push service's intents to the receiver.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	private PushManager() {
	}

	/**
	 * Starts nothing here, unlike the SDK, which starts the push service and binds, so no onBind
	 * follows.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
