/*
 * Creates a fresh instance of the given reply class for each response, lets it parse itself, and
 * posts its code and the object to the handler. Both onSuccess and onFailure send exactly one
 * message.
 */
package com.pelvano.palmwenzhou.callback;

import android.os.Message;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvano.palmwenzhou.api.response.base.CommonResponse;

import org.json.JSONObject;

/**
 * 接口请求回调：把返回 {"code","msg","result"} 解析为给定的返回类（CommonResponse 或其子类），
 * 以 msg.what = code、msg.obj = 返回对象发给 CallBackHandler。
 * 请求失败发 CallBackHandler.NET_ERROR，解析失败发 CallBackHandler.PARSER_ERROR。
 */
public class CustomRequestCallBack<T> extends RequestCallBack<String> {

	private CallBackHandler handler;
	private Class<T> clazz;

	public CustomRequestCallBack(CallBackHandler handler, Class<T> clazz) {
		this.handler = handler;
		this.clazz = clazz;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Message msg = handler.obtainMessage();
		try {
			// clazz needs a public no-argument constructor and must extend CommonResponse;
			// otherwise the exception below turns the result into PARSER_ERROR.
			T response = clazz.newInstance();
			CommonResponse common = (CommonResponse) response;
			common.parse(new JSONObject(responseInfo.result));
			msg.what = common.code;
			msg.obj = response;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = CallBackHandler.PARSER_ERROR;
		}
		handler.sendMessage(msg);
	}

	@Override
	public void onFailure(HttpException error, String text) {
		Message msg = handler.obtainMessage();
		// obj is left null, so CallBackHandler falls through to its NET_ERROR case.
		msg.what = CallBackHandler.NET_ERROR;
		handler.sendMessage(msg);
	}
}
