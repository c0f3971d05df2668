/*
 * Shows a centred full-screen popup for editing the shop URL, prefilled from parent. Confirm
 * closes it and sends the whole cached profile with the new URL through the member DAO; only when
 * the reply's what is 1 does the code update the cached UserInfo in preferences and the friend
 * database row, set the label and show a toast. Cancel and touches outside the panel just close
 * it.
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
import com.pelvano.palmwenzhou.model.UserInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.utils.ViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置店铺地址Popupwindows
 */
public class ShopUrlPW extends PopupWindow {

	@SuppressLint("ClickableViewAccessibility")
	public ShopUrlPW(final Activity context, final TextView parent) {
		View view = View.inflate(context, R.layout.shop_url_pws, null);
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

		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowing()) {
					dismiss();
				}
				return false;
			}
		});

		final EditText shopUrlEdit = ViewHolder.get(view, R.id.shop_url_edit);
		// Prefilled with the label's current text, with the cursor placed after the last
		// character.
		shopUrlEdit.setText(parent.getText());
		shopUrlEdit.setSelection(shopUrlEdit.getText().toString().length());

		ViewHolder.get(view, R.id.sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field keeps its text after dismiss, so reading it afterwards still gets the
				// typed URL.
				dismiss();
				saveShopUrl(context, parent, shopUrlEdit.getText().toString());
			}
		});
		ViewHolder.get(view, R.id.cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The profile is saved whole, as MineInfoActivity.saveInfo does, with the stored values and
	 * the new shop URL; education is sent as 0 there too.
	 */
	private void saveShopUrl(final Activity context, final TextView parent, final String shopUrl) {
		// The profile cached in preferences under "userInfo" supplies every other field, so it
		// must already have been saved.
		final UserInfo userInfo = (UserInfo) PreferenceUtil.readObject(context, "userInfo").get("userInfo");
		CollectionHelper.getInstance().getMemberDao().modifyUserInfo(BaseActivity.userId, BaseActivity.sessionId,
				userInfo.nick, userInfo.image, userInfo.personalitySign, userInfo.birthday, userInfo.sex,
				userInfo.job, 0, userInfo.provinceId, userInfo.cityId, shopUrl, new CallBackHandler(context) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						// Only result code 1 is handled here; any other code gets only what
						// CallBackHandler.handleMessage itself does.
						case 1:
							// The cached copy, the friend row and the label change only on code 1,
							// so any other reply leaves them as they were.
							userInfo.shopUrl = shopUrl;
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("userInfo", userInfo);
							PreferenceUtil.saveObject(context, "userInfo", map);
							// userId is turned into a String by concatenation for the friend
							// database call.
							IMApplication.friendDbManager.updateShopUrl(shopUrl, userInfo.userId + "");
							parent.setText(shopUrl);
							SCToastUtil.showToast(context, "已更新！");
							break;
						}
					}
				});
	}
}
