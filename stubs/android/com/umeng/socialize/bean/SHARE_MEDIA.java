/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), not the real library: written for this
 * app's callers only. The platforms a share can go to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
