/*
 * Full-screen popup for the title bar's "more" menu, built and shown from its constructor. The
 * scan entry starts CaptureActivity for a result with SCAN_CODE, and the other entries open the
 * group forum, own posts, collected posts and own topics screens. Each choice dismisses the popup
 * before starting the next screen, and a touch on the empty area closes it.
 */
package com.pelvano.palmwenzhou.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.CaptureActivity;
import com.pelvano.palmwenzhou.activity.ForumActivity;
import com.pelvano.palmwenzhou.activity.GroupForumActivity;
import com.pelvano.palmwenzhou.activity.MineCollectPostActivity;
import com.pelvano.palmwenzhou.activity.MyTopicActivity;
import com.pelvano.palmwenzhou.utils.ViewHolder;

/**
 * 标题栏"更多"菜单：扫一扫，以及论坛、我的帖子、收藏、我的话题几个入口。
 * The scanner is started for result with request code 3: the calling screen reads the String
 * extra "result" in its onActivityResult and opens it in WebActivity.
 */
public class MorePW extends PopupWindow {

	/** Request code the callers' onActivityResult handles for a scanned link. */
	private static final int SCAN_CODE = 3;

	/**
	 * context must be the Activity whose onActivityResult handles SCAN_CODE, since the scan result
	 * returns to it.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public MorePW(final Activity context, View parent) {
		// Inflated with no parent, so the root's own layout params are not used; the popup size is
		// set below.
		View view = View.inflate(context, R.layout.more_pws, null);
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
		setWidth(LayoutParams.MATCH_PARENT);// 设置PopupWindow的宽
		setHeight(LayoutParams.MATCH_PARENT);// 设置PopupWindow的高
		setBackgroundDrawable(new BitmapDrawable());// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// The menu itself sits at the top right of the layout, under the title bar.
		showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 0, 0);
		// update() applies the size, focus and touch settings to the window that is already
		// showing.
		update();

		// Touches that no menu entry handles reach the root and close the menu; returning false
		// lets the event continue.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowing()) {
					dismiss();
				}
				return false;
			}
		});

		// 扫一扫
		ViewHolder.get(view, R.id.one_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first so the menu is not still showing when the user comes back to
				// this screen.
				dismiss();
				// SCAN_CODE must equal the code the calling screen's onActivityResult checks, or
				// the scanned link is not opened.
				context.startActivityForResult(new Intent(context, CaptureActivity.class), SCAN_CODE);
			}
		});
		// 论坛
		ViewHolder.get(view, R.id.two_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				context.startActivity(new Intent(context, GroupForumActivity.class));
			}
		});
		// 我的帖子（发帖与回复）
		ViewHolder.get(view, R.id.three_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				context.startActivity(new Intent(context, ForumActivity.class));
			}
		});
		// 收藏的帖子
		ViewHolder.get(view, R.id.mine_collect_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				context.startActivity(new Intent(context, MineCollectPostActivity.class));
			}
		});
		// 我的话题
		ViewHolder.get(view, R.id.btn_topic).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				context.startActivity(new Intent(context, MyTopicActivity.class));
			}
		});
	}
}
