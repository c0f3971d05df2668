/*
 * Splash screen that starts push registration and loads the server addresses saved by an earlier
 * run into GlobalConfig. It then asks the config DAO for fresh addresses. On a successful reply it
 * writes them into both GlobalConfig and the preferences. Whatever the reply, it waits one second
 * and then opens the main screen when a username and password are stored, or the login screen
 * otherwise.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.api.response.BaseConfigResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.BaseConfig;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

/**
 * 启动页面
 */
@ContentView(R.layout.ac_loading)
public class LoadingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("LoadingActivity");
		ViewUtils.inject(this);
		
		// Starts the push service; the channelId that LoginActivity reads from preferences is read
		// here only by that screen.
		PushManager.startWork(context,
				0,
				"YOUR_BAIDU_PUSH_API_KEY");
		
		//加载基本配置信息
		GlobalConfig.SERVER_URL = PreferenceUtil.readStringValue(context, "SERVER_URL");
		GlobalConfig.SERVER_IMAGE = PreferenceUtil.readStringValue(context, "SERVER_IMAGE");
		GlobalConfig.SERVER_CHAT_RES = PreferenceUtil.readStringValue(context, "SERVER_CHAT_RES");
		GlobalConfig.SERVER_HOST = PreferenceUtil.readStringValue(context, "SERVER_HOST");
		GlobalConfig.SERVER_PORT = PreferenceUtil.readIntValue(context, "SERVER_PORT");
		// Only this key has an explicit fallback, so when nothing is saved the built-in
		// GlobalConfig.CONFIG_URL stays in use; the other keys get the helper's own defaults.
		GlobalConfig.CONFIG_URL = PreferenceUtil.readStringValue(context, "configUrl", GlobalConfig.CONFIG_URL);
		//获取最新的地址信息
		getServiceMsg();
	}
	/**
	 * 获取配置信息
	 */
	private void getServiceMsg() {
		CollectionHelper.getInstance().getConfigDao().getServiceMsg(new CallBackHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:

					BaseConfigResponse response = (BaseConfigResponse) msg.obj;
					BaseConfig baseConfig = response.result;
					// A trailing slash is appended to each of the three URL hosts, so a siteHost
					// of h becomes h/ and later paths can be joined without one.
					GlobalConfig.SERVER_URL = baseConfig.siteHost+"/";
					GlobalConfig.SERVER_IMAGE = baseConfig.resHost+"/";
					GlobalConfig.SERVER_CHAT_RES = baseConfig.chatResHost+"/";
					GlobalConfig.SERVER_HOST = baseConfig.xmppServer;
					// The port arrives as a string and is parsed here. A non-numeric value throws
					// before the timer below is scheduled, and then no next screen is opened.
					GlobalConfig.SERVER_PORT = Integer.valueOf(baseConfig.xmppPort);	
					
					// The same values are persisted so the next start can use them before, or
					// without, a successful config request.
					PreferenceUtil.saveStringValue(context, "SERVER_URL",baseConfig.siteHost+"/");
					PreferenceUtil.saveStringValue(context, "SERVER_IMAGE",baseConfig.resHost+"/");
					PreferenceUtil.saveStringValue(context, "SERVER_CHAT_RES",baseConfig.chatResHost+"/");
					PreferenceUtil.saveStringValue(context, "SERVER_HOST",baseConfig.xmppServer);
					PreferenceUtil.saveIntValue(context, "SERVER_PORT",Integer.valueOf(baseConfig.xmppPort));
					break;
				default:
					break;
				}
				// A failed request goes on too, with the config read from the preferences in onCreate.
				timerRun(new Runnable() {
					@Override
					public void run() {
						// Both saved credentials must be non-empty to skip the login screen;
						// either one blank sends the user to LoginActivity.
						if (!PreferenceUtil.readStringValue(context, "username").equals("")
								&& !PreferenceUtil.readStringValue(context, "password").equals("")) {
							context.startActivity(new Intent(context, MainGroup.class));
							// finish() removes the splash from the back stack, so pressing back
							// from the next screen does not return here.
							finish();
						} else {
							startActivity(new Intent(context, LoginActivity.class));
							finish();
						}
					}
				}, 1000);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 友盟统计 */
		MobclickAgent.onResume(this);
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
		MobclickAgent.onPageEnd("LoadingActivity");
	}
}
