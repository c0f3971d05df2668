/*
 * Shows the given text as a short Toast; call it from the main thread.
 */
package com.pelvano.palmwenzhou.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class SCToastUtil {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
