/*
 * Login screen that fills the fields with credentials saved in preferences and checks the input
 * when the login button is pressed. It then sends the credentials together with device and app
 * details to the user DAO. On success it stores the credentials, the returned login info, the user
 * id and the session id in preferences, and opens the main screen. Two more buttons open the
 * register and forgot-password screens. Back must be pressed twice within two seconds to close the
 * XMPP connection and exit the process.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.api.response.LoginResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.LoginInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆
 */
@ContentView(R.layout.ac_login)
public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.title_name)
	TextView title;
	@ViewInject(R.id.title_back)
	ImageView back;

	@ViewInject(R.id.username)
	EditText nameEdit;
	@ViewInject(R.id.password)
	EditText passEdit;
	
	/**
	 * Filled from a successful login reply, then saved to preferences.
	 */
	private LoginInfo loginInfo;
	/**
	 * Obtained once in onCreate and used in login() to read the device id.
	 */
	private TelephonyManager tm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("LoginActivity");
		ViewUtils.inject(this);
		title.setText("登陆");
		back.setVisibility(View.GONE);
		tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 友盟统计 */
		MobclickAgent.onResume(this);

		// Runs on every resume, so saved credentials replace any text left in the fields when the
		// screen returns.
		nameEdit.setText(PreferenceUtil.readStringValue(context, "username"));
		passEdit.setText(PreferenceUtil.readStringValue(context, "password"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		/** 友盟统计 */
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/** 友盟统计 */
		MobclickAgent.onPageEnd("LoginActivity");
	}

	@OnClick(R.id.denglu)
	void login(View v) {
		final String userName = nameEdit.getText().toString();
		final String passWord = passEdit.getText().toString();
		// Checks run in order and only the first failure shows a toast. The phone pattern needs
		// exactly 11 digits starting with 1: 13800000000 passes, 23800000000 and the ten-digit
		// 1380000000 fail.
		if (userName.equals("")) {
			SCToastUtil.showToast(context, "请填写用户名");
		} else if (!userName.matches("^1\\d{10}$")) {
			SCToastUtil.showToast(context, "手机号格式错误");
		} else if (passWord.equals("")) {
			SCToastUtil.showToast(context, "请填写密码");
		} else if (passWord.length() < 6) {
			SCToastUtil.showToast(context, "请填写6-20位密码");
		} else {

			// The progress dialog stays up until a reply of any kind arrives, where
			// cancleProgress() hides it.
			startProgress(this);
			
			final String deviceSysVersion = android.os.Build.VERSION.RELEASE;
			final String deviceCode = tm.getDeviceId();
			// An empty string is sent when the version name cannot be read.
			final String appVersion = getAppVersionName();
			final String channelId = PreferenceUtil.readStringValue(context, "channelId");
			
			
			CollectionHelper.getInstance().getUserDao().login(userName, passWord, "android", deviceSysVersion, deviceCode, channelId, 1, appVersion, new CallBackHandler(this) {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					cancleProgress();
					
					switch (msg.what) {
					case 1:
						// The fields are read again at reply time rather than using the captured
						// userName and passWord, so edits made during the request are what get
						// saved.
						PreferenceUtil.saveStringValue(context, "username", nameEdit.getText().toString());
						PreferenceUtil.saveStringValue(context, "password", passEdit.getText().toString());
						LoginResponse res = (LoginResponse) msg.obj;
						loginInfo = res.result;

						

						// The login info is wrapped in a map under the key "loginInfo" before
						// being handed to saveObject.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("loginInfo", loginInfo);
						PreferenceUtil.saveObject(context, "loginInfo", map);
						// The user id and session id are also stored as separate plain values,
						// apart from the saved object.
						PreferenceUtil.saveLongValue(context, "userId", loginInfo.id);
						PreferenceUtil.saveStringValue(context, "sessionId", loginInfo.sessionId);

						context.startActivity(new Intent(context, MainGroup.class));

						// Closing the login screen keeps back presses on the main screen from
						// returning here.
						finish();
						break;
					default:
						break;
					}
				}
			});

		}
	}

	/**

	 * 获取版本号

	 * @return 当前应用的版本号

	 */

	private String getAppVersionName() {

		// Stays "" if the lookup throws, since the exception is only printed.
		String versionName = "";
		try {
			// ---get the package info---

			PackageManager pm = context.getPackageManager();

			PackageInfo pi = pm.getPackageInfo("com.pelvano.palmwenzhou", 0);

			versionName = pi.versionName;

			// TextUtils.isEmpty also treats null as empty, so a package without a version name
			// yields "" as well.
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionName;

	}

	@OnClick(R.id.zhuce)
	void register(View v) {
		startActivity(new Intent(context, RegisterActivity.class));
	}

	@OnClick(R.id.wangjimima)
	void forgetPassword(View v) {
		startActivity(new Intent(context, GetPassWordActivity.class));
	}

	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
	 * toast.
	 */
	private long exitTime = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// For example, a first press at time t shows the toast and sets exitTime to t. A
			// second press at t+1500 exits, while one at t+2500 shows the toast again and resets
			// the timer.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再次点击即可退出应用", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// The XMPP connection is closed before System.exit ends the process.
				XmppConnection.getInstance().closeConnection();
				finish();
				System.exit(0);
			}
			// Consumes only the back key's down event; up events and all other keys go to the
			// default handling.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
