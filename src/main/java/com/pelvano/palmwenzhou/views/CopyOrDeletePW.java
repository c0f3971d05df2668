/*
 * Centred popup acting on the chat message at index in the adapter. Copy puts the message text or
 * resource link on the clipboard, chosen by msgType, while voice messages only show a toast.
 * Delete removes the record through chatDbManager and drops it from the adapter list only if that
 * succeeds. Both paths dismiss the popup.
 */
package com.pelvano.palmwenzhou.views;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.PrivateChatAdapter;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.ChatMsg;
import com.pelvano.palmwenzhou.utils.SCToastUtil;

public class CopyOrDeletePW extends PopupWindow {
	private Context context;
	private PrivateChatAdapter adapter;
	/**
	 * Position of the target message in the adapter, read again at each click.
	 */
	private int index;
	public CopyOrDeletePW(Activity context, View parent,PrivateChatAdapter adapter,int index) {
		this.context=context;
		this.adapter=adapter;
		this.index=index;
		View view = View.inflate(context, R.layout.copy_delete_pw, null);
		view.startAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context,R.anim.push_bottom_in_2));

		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		update();

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowing()) {
					dismiss();
				}
				return false;
			}
		});

		TextView btnCopy = (TextView) view.findViewById(R.id.btn_copy);
		TextView btnDelete = (TextView) view.findViewById(R.id.btn_delete);
		btnCopy.setOnClickListener(onClickListener);
		btnDelete.setOnClickListener(onClickListener);
	}
	/**
	 * Field initialisers run before the constructor body, so this listener is already set when the
	 * constructor attaches it to the buttons.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Read at click time, so index must still be in range for the adapter's list.
			ChatMsg chatMsg=adapter.getItem(index);
			switch (v.getId()) {
			case R.id.btn_copy:
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// 1: text, 2: resource link, 3: voice
				switch (chatMsg.msgType) {
				case 1:
					cmb.setText(chatMsg.stanza);
					SCToastUtil.showToast(context,"复制成功");
					dismiss();
					// Each copy branch returns here, so it never falls into the delete case or
					// reaches the final dismiss.
					return;
				case 2:
					cmb.setText(chatMsg.resLink);
					SCToastUtil.showToast(context,"复制成功");
					dismiss();
					return;
				case 3:
					SCToastUtil.showToast(context,"语音文件无法复制");
					dismiss();
					return;
				default:
					dismiss();
					return;
				}
			case R.id.btn_delete:
				// historyId is turned into a string, with recordType selecting the record kind.
				boolean deleted=IMApplication.chatDbManager.deleteChatMsg(chatMsg.recordType, chatMsg.historyId+"");
				if (deleted) {
					// The item is removed by position, and only after the database reports
					// success, so list and storage stay in step.
					adapter.getListData().remove(index);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			// Reached only from the delete case, whether or not the delete succeeded.
			dismiss();
		}
	};

}
