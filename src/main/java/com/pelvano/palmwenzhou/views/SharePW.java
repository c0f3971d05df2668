/*
 * Shows a full-screen popup anchored at the bottom of the window, holding a grid of share targets
 * and a cancel button. A cell's position indexes the parallel ICONS, NAMES and MEDIAS arrays, and
 * a tap hands the text, the optional image and the chosen platform to the activity's mController
 * from the Umeng social library.
 */
package com.pelvano.palmwenzhou.views;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.adapter.ShareAdapter;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.utils.ViewHolder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享Popupwindows：一格一个平台，点击后用分享组件把标题、内容和链接
 * (GlobalConfig.SERVER_URL + urlPath) 直接分享出去。
 */
public class SharePW extends PopupWindow {

	/**
	 * ICONS, NAMES and MEDIAS must keep the same length and order, since one grid position indexes
	 * all three.
	 */
	private static final int[] ICONS = { R.drawable.share_wx_ico, R.drawable.share_wxcircle_ico,
			R.drawable.share_qq_ico, R.drawable.share_qqzore_ico, R.drawable.share_xblog_ico };
	private static final String[] NAMES = { "微信", "朋友圈", "QQ", "QQ空间", "新浪微博" };
	/** Platform of each grid cell, in the order of ICONS. */
	private static final SHARE_MEDIA[] MEDIAS = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA };

	@SuppressLint("ClickableViewAccessibility")
	public SharePW(final BaseActivity context, View parent, final String image, final String title,
			final String content, String urlPath) {
		View view = View.inflate(context, R.layout.pws_share, null);
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();

		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowing()) {
					dismiss();
				}
				return false;
			}
		});

		// urlPath is appended as it is, with no separator added.
		final String url = GlobalConfig.SERVER_URL + urlPath;
		GridView shareGrid = ViewHolder.get(view, R.id.share_grid);
		shareGrid.setAdapter(new ShareAdapter(context, ICONS, NAMES));
		shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				dismiss();
				// Example: title "A" and content "B" give the text "A", a newline, "B", a newline,
				// then the full URL.
				context.mController.setShareContent(title + "\n" + content + "\n" + url);
				// Without an image (a post with no pictures) only the text is shared.
				if (!TextUtils.isEmpty(image)) {
					context.mController.setShareMedia(new UMImage(context, image));
				}
				// The adapter is built from ICONS and NAMES, which match MEDIAS in length, so
				// every grid position has a platform.
				context.mController.directShare(context, MEDIAS[position]);
			}
		});
		// Cancel only closes the popup; nothing is shared.
		ViewHolder.get(view, R.id.cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
