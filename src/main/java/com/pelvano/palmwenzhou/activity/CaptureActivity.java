package com.pelvano.palmwenzhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;

/**
 * 扫一扫
 * Shows the camera preview (preview_view) under the viewfinder (viewfinder_view). The camera and
 * the decoder are a device: what they decode arrives on getHandler() as a R.id.decode_succeeded
 * message whose obj is the decoded text, and is returned to the caller (request 3) as RESULT_OK
 * with String "result".
 */
@ContentView(R.layout.ac_capture)
public class CaptureActivity extends BaseActivity {

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("CaptureActivity");
		ViewUtils.inject(this);
		// Created on the main thread, so decode messages are handled there and handleDecode may
		// finish the screen.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode_succeeded) {
					handleDecode((String) msg.obj);
				}
				// R.id.decode_failed: keep scanning
			}
		};
	}

	/**
	 * Null until onCreate has run.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * 扫描结果返回
	 */
	public void handleDecode(String result) {
		// An empty or null result is ignored and scanning goes on.
		if (TextUtils.isEmpty(result)) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("result", result);
		setResult(RESULT_OK, data);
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
	protected void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("CaptureActivity");
	}
}
