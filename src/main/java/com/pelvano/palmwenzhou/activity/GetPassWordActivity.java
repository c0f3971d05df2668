/*
 * Resets a forgotten password using a phone-number username and an SMS captcha. The countdown
 * button checks the number, starts a 60-second countdown with itself disabled, and requests a
 * captcha through getCode; next checks all three fields and sends them through findPassWord. On
 * what 1 the new username and password are saved to preferences and the screen closes. The
 * TimeButton is tied to the activity through its onCreate and onDestroy calls.
 */
package com.pelvano.palmwenzhou.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.views.TimeButton;

@ContentView(R.layout.ac_forget_code)
public class GetPassWordActivity extends BaseActivity {

	@ViewInject(R.id.title_name)
	TextView title;

	@ViewInject(R.id.username)
	EditText nameET;

	@ViewInject(R.id.safe_code)
	EditText safeCode;

	@ViewInject(R.id.password)
	EditText passwordET;

	@ViewInject(R.id.get_safe_code)
	TimeButton timeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("GetPassWordActivity");
		ViewUtils.inject(this);
		title.setText("找回密码");
		// Prefills the username last saved in preferences, the same key next writes after a
		// successful reset.
		nameET.setText(PreferenceUtil.readStringValue(context, "username"));//用户名
		timeBtn.onCreate(savedInstanceState);
		// 设置按钮显示的文本之一,在倒数过程中显示(String txtAfter);
		// 设置按钮显示的文本之一,在开始显示(String txtBefore);
		// 设置倒数的总时间(60秒)
		timeBtn.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLength(60 * 1000);

		timeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String usernameStr = nameET.getText().toString();
				if (usernameStr.equals("")) {
					SCToastUtil.showToast(context, "请填写用户名");
				} else if(!usernameStr.matches("^1\\d{10}$")){
					SCToastUtil.showToast(context, "手机号格式错误");
				}else {
					// initTimer runs before its timer and timerTask are scheduled with no delay
					// and a 1000 ms period; the first label reads 60 from 60000/1000 followed by
					// the after-text, and the button stays disabled during the countdown.
					timeBtn.initTimer();
					timeBtn.setText(timeBtn.time / 1000 + timeBtn.textAfter);
					timeBtn.setEnabled(false);
					timeBtn.timer.schedule(timeBtn.timerTask, 0, 1000);
					getCode();
				}
			}

		});
	}

	@OnClick(R.id.title_back)
	void back(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("GetPassWordActivity");
		// Matches the timeBtn.onCreate call in onCreate.
		timeBtn.onDestroy();
	}
	/**
	 * Only what 1 is handled here, with a success toast; other results get no handling in this
	 * callback.
	 */
	private void getCode() {
		System.out.println(nameET.getText().toString());
		CollectionHelper.getInstance().getUserDao()
				.findPassCaptcha(nameET.getText().toString(), new CallBackHandler(GetPassWordActivity.this) {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							SCToastUtil.showToast(context, "发送成功，请注意查看短信！");
							break;
						}
					}

				});
	}

	@OnClick(R.id.next)
	void next(View view) {
		final String userName = nameET.getText().toString();
		String passWord = passwordET.getText().toString();
		String captcha = safeCode.getText().toString();
		if (userName.equals("")) {
			SCToastUtil.showToast(context, "请填写用户名");
		}else if(!userName.matches("^1\\d{10}$")){
			SCToastUtil.showToast(context, "用户名手机格式错误");
		} else if (passWord.equals("")) {
			SCToastUtil.showToast(context, "请填写新密码");
		}else if (passWord.length() < 6) {
			SCToastUtil.showToast(context, "请填写6-20位密码");
		} else if (captcha.equals("")) {
			SCToastUtil.showToast(context, "请填写验证码");
		} else {
			startProgress(this);
			// Final copies of the entered values let the callback save exactly what was submitted.
			final String userNameStr = nameET.getText().toString();
			final String passWordStr = passwordET.getText().toString();
			CollectionHelper.getInstance().getUserDao().findPassWord(userNameStr, passWordStr, captcha,
					new CallBackHandler(GetPassWordActivity.this) {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							cancleProgress();
							switch (msg.what) {
							case 1:
								// The saved credentials are replaced only on what 1, after which
								// the screen closes.
								PreferenceUtil.saveStringValue(context, "username", userNameStr);
								PreferenceUtil.saveStringValue(context, "password", passWordStr);
								SCToastUtil.showToast(context, "密码修改成功");
								finish();
								break;
							}
						}
					});
		}
	}
}
