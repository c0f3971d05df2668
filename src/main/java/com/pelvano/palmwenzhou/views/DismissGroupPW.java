/*
 * Full-screen popup that asks the user to confirm dismissing group groupId; it builds and shows
 * itself from the constructor. A tap on sure closes the popup and sends a dismiss group action
 * over the shared XMPP connection, while cancel or a tap on the empty area only closes it.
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

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.utils.ViewHolder;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import org.jivesoftware.smack.packet.ApplyExt.ApplyStatus;

/**
 * 解散群确认Popupwindows（群主退出群时）。确认后只发出解散请求，本地数据等服务器推送
 * 的 roster 删除（deleteGroup）再清理。
 */
public class DismissGroupPW extends PopupWindow {

	@SuppressLint("ClickableViewAccessibility")
	public DismissGroupPW(final Context context, View parent, final String groupId) {
		View view = View.inflate(context, R.layout.dismiss_group_pws, null);
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// An empty background is needed for PopupWindow to close on an outside touch.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// Shown straight from the constructor, so creating the object is enough; parent must
		// already be attached to a window.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		update();

		// Touches that no child handles reach the root and close the popup; returning false lets
		// the event continue.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowing()) {
					dismiss();
				}
				return false;
			}
		});

		ViewHolder.get(view, R.id.sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before sending, so the popup closes whatever the request does; local
				// group data is cleaned up only later, when the roster deletion arrives.
				dismiss();
				XmppConnection.getInstance().groupAction(context, groupId, "", ApplyStatus.dismiss);
			}
		});
		ViewHolder.get(view, R.id.cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
