/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), not the real library: written for this
 * app's callers only. The share service is not rebuilt and never starts a platform app's sign-in,
 * so no SSO is ever pending.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/** The SSO handler waiting for the activity result with this request code: none. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
