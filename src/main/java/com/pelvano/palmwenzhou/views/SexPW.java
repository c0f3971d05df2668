/*
 * Builds and shows a full-screen popup, centred over parent's window, with two options; tapping
 * one stores its index in the static MineInfoActivity.sexIndex, writes items[index] into parent
 * and closes the popup.
 */
package com.pelvano.palmwenzhou.views;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.MineInfoActivity;
import com.pelvano.palmwenzhou.utils.ViewHolder;

/**
 * 性别选择Popupwindows：两项选择，选中后写回 MineInfoActivity.sexIndex 和显示的文字；
 * 保存到服务器要等个人资料页的提交按钮。
 */
public class SexPW extends PopupWindow {

	@SuppressLint("ClickableViewAccessibility")
	public SexPW(Context context, final TextView parent, String title, final String[] items) {
		View view = View.inflate(context, R.layout.dialog_two_pws, null);
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
		// The popup covers the whole screen, and the background drawable together with outside
		// touch lets touches outside the panel and the back key dismiss it.
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// The popup is shown inside the constructor, so creating it is enough to display it.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		update();

		// Touches that no child consumes, including blank parts of the panel, reach this listener
		// and close the popup.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowing()) {
					dismiss();
				}
				return false;
			}
		});

		((TextView) ViewHolder.get(view, R.id.dialog_title)).setText(title);
		// Option i stands for index i of items, the same index stored as the user's sex.
		final TextView[] options = { ViewHolder.get(view, R.id.dialog_0), ViewHolder.get(view, R.id.dialog_1) };
		// items needs at least two entries; entries past index 1 are not shown.
		for (int i = 0; i < options.length; i++) {
			final int index = i;
			options[i].setText(items[i]);
			// The current choice is shown selected.
			options[i].setSelected(MineInfoActivity.sexIndex == i);
			options[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MineInfoActivity.sexIndex = index;
					parent.setText(items[index]);
					dismiss();
				}
			});
		}
	}
}
