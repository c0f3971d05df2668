/*
 * Stand-in for the Umeng push SDK (com.umeng.message), not the real library: written from this
 * app's callers only. With push not rebuilt the device never registers, so its token is empty.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	private UmengRegistrar() {
	}

	public static String getRegistrationId(Context context) {
		return "";
	}
}
