/*
 * Stand-in for the Baidu location SDK (com.baidu.location), not the real library: written from
 * this app's callers only. Receives the locations a LocationClient delivers.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
