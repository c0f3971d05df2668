/*
 * Uploads images, sound and video, and downloads audio and video files. The three upload methods
 * work like UploadDaoImpl's. After an existence check that sends FILE_NOT_EXISTS and returns, they
 * POST the file with its name and a fixed content type through the inherited httpClient and get a
 * ResourcesUrlResponse through CustomRequestCallBack. The two downloads write to a target path
 * taken from BaseActivity and, on success, record the url-to-path pair in
 * IMApplication.resCacheDbManager. They report to a plain Android Handler: what = 1 with the saved
 * path as obj, or NET_ERROR after deleting the file.
 */
package com.pelvano.palmwenzhou.dao.impl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.api.response.ResourcesUrlResponse;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.callback.CustomRequestCallBack;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.UploadDownloadDao;

import java.io.File;

/**
 * @describe: 文件上传、下载接口实现
 */
public class UploadDownloadDaoImpl extends BaseDaoImpl implements
		UploadDownloadDao {

	/** 上传图片 */
	public static String API_IMAGE_SERVICE = "YmUpload_image";

	/** 上传声音 */
	public static String API_SOUND_SERVICE = "YmUpload_soundFile";

	/** 上传视频 */
	public static String API_VIDEO_SERVICE = "YmUpload_videoFile";

	/**
	 * upload() switches on these codes to pick the endpoint and content type; for example, VIDEO
	 * (2) posts to SERVER_CHAT_RES + "YmUpload_videoFile" as "video/mp4".
	 */
	public static final int SOUND = 1;// 声音
	public static final int VIDEO = 2;// 视频

	@Override
	public void uploadImage(File file, int isCompre, int isCutImage,
			CallBackHandler handler) {
		// 文件不存在时通知失败
		if (file == null || !file.exists()) {
			handler.sendEmptyMessage(CallBackHandler.FILE_NOT_EXISTS);
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);

		// The flags go as decimal text, so isCompre 1 is sent as "1".
		params.addBodyParameter("isCompre", String.valueOf(isCompre));
		params.addBodyParameter("isCutImage", String.valueOf(isCutImage));

		params.addBodyParameter("fileFileName", file.getName());
		params.addBodyParameter("fileContentType", "image/png");

		// uploadImage posts to SERVER_IMAGE, while uploadChatImage sends the same fields to
		// SERVER_CHAT_RES.
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_IMAGE
				+ API_IMAGE_SERVICE, params, new CustomRequestCallBack(
				handler, ResourcesUrlResponse.class));
	}

	/**
	 * @method 上传文件
	 * @param file文件对象
	 */
	@Override
	public void upload(File file, int type, CallBackHandler handler) {
		// 文件不存在时通知失败
		if (file == null || !file.exists()) {
			handler.sendEmptyMessage(CallBackHandler.FILE_NOT_EXISTS);
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		params.addBodyParameter("fileFileName", file.getName());
		// The switch appends the endpoint path to this base; for example, SOUND (1) becomes
		// SERVER_CHAT_RES + "YmUpload_soundFile".
		String uploadUrl = GlobalConfig.SERVER_CHAT_RES;
		switch (type) {
		case SOUND:
			params.addBodyParameter("fileContentType", "audio/amr");
			uploadUrl += API_SOUND_SERVICE;
			break;
		case VIDEO:
			params.addBodyParameter("fileContentType", "video/mp4");
			uploadUrl += API_VIDEO_SERVICE;
			break;
		}
		httpClient.send(HttpRequest.HttpMethod.POST, uploadUrl, params,
				new CustomRequestCallBack(handler, ResourcesUrlResponse.class));
	}

	@Override
	public void uploadChatImage(File file, int isCompre, int isCutImage,
			CallBackHandler handler) {
		// 文件不存在时通知失败
		if (file == null || !file.exists()) {
			handler.sendEmptyMessage(CallBackHandler.FILE_NOT_EXISTS);
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);

		params.addBodyParameter("isCompre", String.valueOf(isCompre));
		params.addBodyParameter("isCutImage", String.valueOf(isCutImage));

		params.addBodyParameter("fileFileName", file.getName());
		params.addBodyParameter("fileContentType", "image/png");

		httpClient.send(HttpRequest.HttpMethod.POST,
				GlobalConfig.SERVER_CHAT_RES + API_IMAGE_SERVICE, params,
				new CustomRequestCallBack(handler, ResourcesUrlResponse.class));
	}

	@Override
	public void downloadAuido(final String url, final Handler handler) {
		// The target path is read once, before the download starts, and captured by the callback,
		// so onFailure deletes the same path the download was writing to.
		final String filePath = BaseActivity.getAudioFile().getAbsolutePath();
		httpClient.download(url, filePath, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> file) {
				// The url is mapped to the saved file's absolute path in the resource cache before
				// the handler is told.
				IMApplication.resCacheDbManager.insert(url, file.result.getAbsolutePath());
				// obtainMessage takes a Message bound to this handler; what = 1 marks success, and
				// obj carries the saved path for the receiver.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = file.result.getAbsolutePath();
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure deletes the partial file and tells the handler with what = NET_ERROR.
				File file = new File(filePath);
				file.delete();
				handler.sendEmptyMessage(CallBackHandler.NET_ERROR);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Progress is only logged under the "process" tag, and the handler hears nothing
				// until success or failure.
				super.onLoading(total, current, isUploading);
				Log.d("process", "total = " + total + "   current = " + current);
			}
		});
	}

	@Override
	public void downloadVideo(final String url, final Handler handler) {
		
		// The flow matches downloadAuido, but the target path comes from
		// BaseActivity.getSurfaceFile(), and success and failure are also logged.
		final String filePath = BaseActivity.getSurfaceFile().getAbsolutePath();
		httpClient.download(url, filePath, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> file) {
				Log.d("onSuccess", "onSuccess");
				// On success the url is cached against the file path, and the handler then gets
				// what = 1 with that path in obj.
				IMApplication.resCacheDbManager.insert(url, file.result.getAbsolutePath());
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = file.result.getAbsolutePath();
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("onFailure", "onFailure");
				File file = new File(filePath);
				// As with audio, a failed video download deletes the partial file and tells the handler.
				file.delete();
				// The handler receives only the NET_ERROR code, with no message object, so the
				// HttpException and its text are not passed on.
				handler.sendEmptyMessage(CallBackHandler.NET_ERROR);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Progress for video is logged like audio, with the total and current byte counts.
				super.onLoading(total, current, isUploading);
				Log.d("process", "total = " + total + "   current = " + current);
			}
		});
	}

}
