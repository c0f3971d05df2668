/*
 * Logs the two push-service broadcast actions it recognises. For the RECEIVE action it reads the
 * method name, the integer "error_msg" and the content bytes, then logs them as text.
 */
package com.pelvano.palmwenzhou.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver {
	
	public static final String TAG = "PushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive");
		// Only these two action strings are handled; any other action gets only the log line
		// above.
		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {

			intent.getExtras().getByteArray("message");

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {

			String method = intent
					.getStringExtra("method");
			// Read as an int that defaults to 0 when absent.
			int result = intent.getIntExtra(
					"error_msg", 0);

			byte[] content = intent
					.getByteArrayExtra("content");

			// Decodes the bytes with the platform default charset.
			String contentText = new String(content);
			Log.i(TAG, "onMessage: " + "method: " + method);
			Log.i(TAG, "onMessage: " + "result : " + result);
			Log.i(TAG, "onMessage: " + "content : " + contentText);

		}
	}

}
