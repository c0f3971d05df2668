/*
 * Centred popup that asks for a group name and creates the group through the group DAO, using
 * BaseActivity's userId and sessionId. On a result with what == 1 it saves the group locally,
 * shows a toast, joins it over XMPP and dismisses. It then either opens GroupActivity when
 * activityTag is 1 or calls the optional CallBack. Cancel and touches on the root view also
 * dismiss.
 */
package com.pelvano.palmwenzhou.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.activity.GroupActivity;
import com.pelvano.palmwenzhou.api.response.GroupInfoResponse;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.utils.ViewHolder;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

public class CreateGroupPW extends PopupWindow {
	@SuppressLint("ClickableViewAccessibility")
	public CreateGroupPW(final Activity context, View parent, final int activityTag,
			final CallBack callBack) {
		View view = View.inflate(context, R.layout.create_group_pws, null);
		view.startAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context,R.anim.push_bottom_in_2));
		
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// Centred with a 20-pixel vertical offset.
		showAtLocation(parent, Gravity.CENTER, 0, 20);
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
		
		final EditText groupName = ViewHolder.get(view, R.id.group_name);
		ViewHolder.get(view, R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty name is rejected; spaces alone are accepted.
				if (groupName.getText().toString().length()==0) {
					SCToastUtil.showToast(context, "请输入群名称！");
				}else {
					// The popup stays open while the request runs and closes only on success.
					CollectionHelper.getInstance().getGroupDao().createGroup(BaseActivity.userId+"", BaseActivity.sessionId,groupName.getText().toString(),new CallBackHandler(context){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// Any result other than 1 leaves the popup open with no toast from
							// this code.
							switch (msg.what) {
							case 1:
								GroupInfoResponse response = (GroupInfoResponse)msg.obj;
								IMApplication.groupDbManager.saveGroup(response.result);
								SCToastUtil.showToast(context, "创建成功！");
								// Joins the new group by its id turned into a string, after it is
								// saved locally.
								XmppConnection.getInstance().goinGroup(context, response.result.groupId+"");
								dismiss();
								// activityTag 1 opens GroupActivity; any other value calls
								// callBack when it is non-null.
								if(activityTag==1){
									Intent intent=new Intent(context,GroupActivity.class);
									context.startActivity(intent);
								}else{
									if (callBack != null) {
										callBack.back();
									}
								}
								break;
							}
						}
					});
				}
			}
		});
		ViewHolder.get(view, R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	/**
	 * Notified after a successful creation when activityTag is not 1.
	 */
	public interface CallBack {
		void back();
	}
}
