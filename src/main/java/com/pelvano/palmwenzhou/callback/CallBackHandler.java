/*
 * Runs on the main looper, so reply handling and toasts happen on the UI thread whichever thread
 * posts the message. It only shows the failure toast and leaves success handling to subclasses,
 * which call super first.
 */
package com.pelvano.palmwenzhou.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.api.response.base.CommonResponse;
import com.pelvano.palmwenzhou.utils.SCToastUtil;

/**
 * 接口回调：在主线程收到接口结果。
 * msg.what 为返回的 code：1 成功（msg.obj 为解析后的返回），-1 没有（更多）数据，
 * 其他为失败，这里提示失败信息（返回的 msg，或网络、解析、文件错误）。
 * 子类重写 handleMessage 并先调用 super.handleMessage(msg)。
 */
public class CallBackHandler extends Handler {

	/** 上传的文件不存在（上传接口在发送前发出） */
	public static final int FILE_NOT_EXISTS = 10;
	/** 网络请求失败 */
	public static final int NET_ERROR = -2;
	/** 返回数据解析失败 */
	public static final int PARSER_ERROR = -3;

	private Context context;

	public CallBackHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		// 1 and -1 are not errors, so nothing is shown.
		if (msg.what == 1 || msg.what == -1) {
			return;
		}
		// A parsed reply takes precedence over the switch below; for example, server code 10 with
		// msg "busy" shows "busy", not the file-missing text.
		if (msg.obj instanceof CommonResponse) {
			String text = ((CommonResponse) msg.obj).msg;
			// An empty server msg falls back to the generic server-error string.
			if (TextUtils.isEmpty(text)) {
				text = context.getString(R.string.msg_text_server_error);
			}
			SCToastUtil.showToast(context, text);
			return;
		}
		switch (msg.what) {
		case NET_ERROR:
			SCToastUtil.showToast(context, context.getString(R.string.msg_text_net_error));
			break;
		case PARSER_ERROR:
			SCToastUtil.showToast(context, context.getString(R.string.msg_text_parser_error));
			break;
		case FILE_NOT_EXISTS:
			SCToastUtil.showToast(context, context.getString(R.string.msg_text_file_not_exits));
			break;
		// Any other code that arrives without a reply object shows nothing.
		default:
			break;
		}
	}
}
