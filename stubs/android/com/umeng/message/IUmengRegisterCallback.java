/*
 * Stand-in for the Umeng push SDK (com.umeng.message), not the real library: written from this
 * app's callers only. Told the device token once push registration succeeds.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

	void onRegistered(String registrationId);
}
