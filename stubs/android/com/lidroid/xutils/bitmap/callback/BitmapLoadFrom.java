/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), not the real library: written from this app's
 * callers only. Where BitmapUtils got a bitmap from.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	/**
	 * xUtils also has DISK_CACHE here; this stub has no such value.
	 */
	MEMORY_CACHE, URI
}
