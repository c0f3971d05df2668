/*
 * Full-screen popup, shown at once on the right of parent, that collects an application message.
 * On confirm it dismisses and sends a friend or group application through XmppConnection,
 * depending on recordType, then shows a toast. An empty message only shows a warning, and a touch
 * on the root view dismisses the popup.
 */
package com.pelvano.palmwenzhou.views;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.utils.ViewHolder;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import org.jivesoftware.smack.packet.ApplyExt;

public class ApplyPW extends PopupWindow {
	public ApplyPW(final Activity context, View parent,final String applyId,final String recordType) {
		View view = View.inflate(context, R.layout.add_friend_pws, null);
		view.startAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context,R.anim.push_bottom_in_2));

		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// A background drawable is set so that, with outside-touchable and focusable, outside
		// touches and the back key can dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// Shown from the constructor, so creating the object is enough to display it.
		showAtLocation(parent, Gravity.RIGHT, 0, 0);
		update();

		// Any touch that reaches the root view dismisses the popup; returning false leaves the
		// event unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowing()) {
					dismiss();
				}
				return false;
			}
		});
		final EditText adkMark = ViewHolder.get(view, R.id.adk_mark_edit);
		// Puts the cursor at the end of any prefilled text.
		adkMark.setSelection(adkMark.getText().toString().length());
		ViewHolder.get(view, R.id.adk_mark_clear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adkMark.setText("");
			}
		});
		ViewHolder.get(view,R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a fully empty field is rejected; whitespace alone passes.
				if (adkMark.getText().toString().equals("")) {
					SCToastUtil.showToast(context, "请填写申请信息");
				}else{
					dismiss();
					// Any recordType other than "friend" or "group" dismisses without sending
					// anything.
					if(recordType.equals("friend")){
						XmppConnection.getInstance().rosterApply(context, applyId,adkMark.getText().toString(), ApplyExt.ApplyStatus.apply);
						SCToastUtil.showToast(context, "好友申请已发出，请耐心等待...");
					}else if(recordType.equals("group")){
						// The group request passes an empty string as its fourth argument.
						XmppConnection.getInstance().groupApply(context, applyId, adkMark.getText().toString(),"", ApplyExt.ApplyStatus.apply);
						SCToastUtil.showToast(context, "申请已提交");
					}
				}
			}
		});
	}
}
