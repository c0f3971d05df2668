/*
 * Shows a centred full-screen popup with the new version's number and description. OK closes it
 * and starts an ACTION_VIEW intent on version.url, letting the system pick the app that opens the
 * link; Cancel and touches outside the panel just close it.
 */
package com.pelvano.palmwenzhou.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import com.pelvano.palmwenzhou.model.Version;
import com.pelvano.palmwenzhou.utils.ViewHolder;

/**
 * 版本更新提示Popupwindows：显示新版本号和说明，确定后用浏览器打开下载地址。
 */
public class VersionPW extends PopupWindow {

	@SuppressLint("ClickableViewAccessibility")
	public VersionPW(final Context context, View parent, final Version version) {
		View view = View.inflate(context, R.layout.version_pws, null);
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		update();

		// Touches that no button consumes, including blank parts of the panel, close the popup.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowing()) {
					dismiss();
				}
				return false;
			}
		});

		((TextView) ViewHolder.get(view, R.id.version_name)).setText("发现新版本：" + version.version);
		((TextView) ViewHolder.get(view, R.id.version_description)).setText(version.description);
		ViewHolder.get(view, R.id.ok_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The URL string is parsed as it is, and the system chooses which installed app
				// handles it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.url));
				// MainGroup passes its base context, not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// If no installed app can handle the URL, startActivity throws
				// ActivityNotFoundException.
				context.startActivity(intent);
			}
		});
		ViewHolder.get(view, R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
