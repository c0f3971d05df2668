/*
 * Registers a new account from a mobile number, a password and an SMS verification code, with page
 * tracking for analytics tied to the activity lifecycle. The countdown button checks the number,
 * locks itself for the countdown and asks the server to send a code. The register button runs a
 * chain of field checks before it calls the server. On success the credentials are stored in
 * preferences and the screen closes.
 */
package com.pelvano.palmwenzhou.activity;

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

/**
 * 注册Activity
 */
@ContentView(R.layout.ac_register)
public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.title_name) TextView title;
	@ViewInject(R.id.username) EditText name;
	@ViewInject(R.id.password) EditText password;
	@ViewInject(R.id.safe_code) EditText safeCode;
	@ViewInject(R.id.get_safe_code) TimeButton timeBtn;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("RegisterActivity");
		ViewUtils.inject(this);
		
		title.setText("注册");
		
		// The saved state is handed to the countdown button here, and the button is torn down
		// again in onDestroy.
		timeBtn.onCreate(savedInstanceState);
		timeBtn.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLength(60 * 1000);
		timeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String userName = name.getText().toString();
				if (userName.equals("")) {
					SCToastUtil.showToast(context, "请填写用户名");
				} else {
					// The number must be exactly 11 digits starting with 1. For example,
					// "13812345678" passes, while "2381234567" or "+8613812345678" fail.
					if (userName.matches("^1\\d{10}$")) {
						timeBtn.initTimer();
						timeBtn.setText(timeBtn.time / 1000 + timeBtn.textAfter);
						timeBtn.setEnabled(false);
						// The countdown starts and the button is disabled before the request is
						// sent, so it stays locked for the full period even if the code request
						// fails.
						timeBtn.timer.schedule(timeBtn.timerTask, 0, 1000);
						getCode();
					} else {
						SCToastUtil.showToast(context, "手机号格式错误");
					}
				}
			}
		});
	};
	
	@OnClick(R.id.back)
	void back(View view) {
		finish();
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
	
	public void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("RegisterActivity");
		timeBtn.onDestroy();
	};
	
	private void getCode() {
		String userName = name.getText().toString();
		// The request is asynchronous. Only result code 1 is acted on here, and any other code
		// gets no handling beyond the superclass handler.
		CollectionHelper.getInstance().getUserDao().registCaptcha(userName, new CallBackHandler(RegisterActivity.this) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1 :
						SCToastUtil.showToast(context, "发送成功，请注意查看短信！");
						break;
				};
			};
		});
	}
	
	@OnClick(R.id.register)
	void registerBtn(View view) {
		// The checks run in a fixed order (name empty, number format, password empty, password
		// shorter than 6, code empty). Only the first failure is reported.
		String userName = name.getText().toString();
		final String passWord = password.getText().toString();
		String code = safeCode.getText().toString();
		if (userName.equals("")) {
			SCToastUtil.showToast(context, "请填写用户名");
		} else {
			if (userName.matches("^1\\d{10}$")) {
				if (passWord.equals("")) {
					SCToastUtil.showToast(context, "请填写密码");
				} else {
					if (passWord.length() < 6) {
						SCToastUtil.showToast(context, "请填写6-20位密码");
					} else {
						if (code.equals("")) {
							SCToastUtil.showToast(context, "请填写验证码");
						} else {
							// The progress indicator is closed in the callback for every result
							// code, not only on success.
							startProgress(this);
							CollectionHelper.getInstance().getUserDao().register(userName, passWord, code, new CallBackHandler(RegisterActivity.this) {
								public void handleMessage(android.os.Message msg) {
									super.handleMessage(msg);
									cancleProgress();
									switch (msg.what) {
										case 1:
											// The values are stored under the "username" and
											// "password" keys before finish(), so they are already
											// saved when the screen closes.
											PreferenceUtil.saveStringValue(context, "username", userName);
											PreferenceUtil.saveStringValue(context, "password", passWord);
											finish();
											break;
									}
								};
							});
						}
					}
				}
			} else {
				SCToastUtil.showToast(context, "手机号格式错误");
			}
		}
	}
}
