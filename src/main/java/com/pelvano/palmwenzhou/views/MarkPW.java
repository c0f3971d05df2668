/*
 * Shows a full-screen popup where the user types a remark and applies it to either a friend or a
 * group. On confirm, the text must be 1 to 10 characters long. It is then sent to the server as a
 * friend remark when otherUserId is nonzero, or otherwise as a group nickname when groupId is
 * nonzero. The parent view gets the new text at once, without waiting for the server. The local
 * databases are updated only inside the server callback, and only when it reports code 1. A touch
 * on the background that no child consumes closes the popup.
 */
package com.pelvano.palmwenzhou.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.utils.ViewHolder;

/**
 * 修改备注Popupwindows
 *
 */
public class MarkPW extends PopupWindow {

	private Activity context;
	/**
	 * Zero means "no group"; it is only checked when otherUserId is zero.
	 */
	private long groupId;
	/**
	 * Zero means "no friend"; when nonzero it takes precedence over groupId.
	 */
	private long otherUserId;

	@SuppressLint("ClickableViewAccessibility")
	public MarkPW(final Activity context,final View parent , final long otherUserId, final long groupId) {
		this.context=context;
		this.otherUserId = otherUserId;
		this.groupId = groupId;
		View view = View.inflate(context, R.layout.mark_pws, null);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_ins);
		view.startAnimation(animation);
		final LinearLayout ll_popup = (LinearLayout) view .findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		showAtLocation(parent, Gravity.RIGHT, 0, 0);
		update();

		// Returning false leaves the event unconsumed. Touches that a child consumes, such as taps
		// on the buttons, never reach this listener.
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowing())
					dismiss();
				return false;
			}
		});

		final EditText markEdit = ViewHolder.get(view, R.id.friend_mark_edit);
		ViewHolder.get(view,R.id.sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The length counts chars, so "" is rejected, 10 chars pass and 11 are rejected. A
				// remark made only of spaces passes.
				if(markEdit.getText().toString().length()==0){
					SCToastUtil.showToast(context, "您还没填写备注！");
 				}else if(markEdit.getText().toString().length()>10){
					SCToastUtil.showToast(context, "备注不能超过10个文字！");
 				}else{
					// When both ids are zero nothing is sent, but the parent text below is still
					// changed and the popup closes.
					if(otherUserId!=0){
						modifyFriendMark(markEdit.getText().toString());
					}else if(groupId!=0){
						modifyGroupNick(markEdit.getText().toString());
					}
					((TextView) parent).setText(markEdit.getText().toString());
					dismiss();
				}
			}
		});

		ViewHolder.get(view, R.id.cancle).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}


	/**
	 *修改好友备注名称
	 */
	private void modifyFriendMark(final String mark) {
		// Uses the static session in BaseActivity. The friend id is passed through, and the new
		// remark is captured for the callback.
		CollectionHelper.getInstance().getContactDao().modifyFriendMark(BaseActivity.userId,
				BaseActivity.sessionId, otherUserId,mark, new CallBackHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						// Updates the friend record and the conversation history title, both keyed
						// by the friend id as a string, so lists show the new remark without a
						// reload.
						IMApplication.friendDbManager.updateMark(mark, otherUserId+"");
						IMApplication.historyDbManager.updateName(mark, otherUserId+"","friend");
						break;
				}
			}
		});

	}

	/**
	 * 设置群昵称
	 */
	private void modifyGroupNick(final String mark) {
		CollectionHelper.getInstance().getGroupDao().modifyGroupNick(BaseActivity.userId,BaseActivity.sessionId,groupId,mark,new CallBackHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						// Stores the nickname for the current user within this group in the local
						// group member table.
						IMApplication.groupMemberDbManager.updateGroupNick(groupId, BaseActivity.userId, mark);
						break;
				}
			}
		});
	}

}
