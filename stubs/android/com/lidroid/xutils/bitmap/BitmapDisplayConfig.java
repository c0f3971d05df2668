/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), not the real library: written from this app's
 * callers only. The display settings BitmapUtils hands to BitmapLoadCallBack.onLoadCompleted; the
 * callers only pass it along, and configure BitmapUtils through its configDefault... methods.
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
