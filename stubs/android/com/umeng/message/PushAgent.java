/*
 * Stand-in for the Umeng push SDK (com.umeng.message), not the real library: written from this
 * app's callers only. Push is not rebuilt: enabling registers nowhere, so the callback is never
 * told a device token.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void enable(IUmengRegisterCallback callback) {
	}
}
