/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), not the real library: written for this
 * app's callers only. The share service is not rebuilt: this keeps the content and media it was
 * given (readable through getShareContent/getShareMedia) and shows no share panel and sends
 * nothing to any platform.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		this.shareMedia = media;
	}

	public String getShareContent() {
		return shareContent;
	}

	public UMImage getShareMedia() {
		return shareMedia;
	}

	/** Would show the platform panel; the stand-in shows nothing. */
	public void openShare(Activity activity, boolean forceShowPanel) {
	}

	/** Would share straight to one platform; the stand-in sends nothing. */
	public void directShare(Context context, SHARE_MEDIA platform) {
	}
}
