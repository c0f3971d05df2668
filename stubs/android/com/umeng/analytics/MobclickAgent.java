/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), not the real library: written from
 * this app's callers only. The analytics service is not rebuilt, so these calls record nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
