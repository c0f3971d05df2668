/*
 * Uploads images, sound and video as multipart POSTs. Images go to GlobalConfig.SERVER_IMAGE or to
 * GlobalConfig.SERVER_CHAT_RES, while sound and video go to SERVER_CHAT_RES. Each method first
 * checks that the file exists, sending FILE_NOT_EXISTS to the handler and returning if it does
 * not. Otherwise it attaches the file with its name and a fixed content type and posts it through
 * the inherited httpClient. CustomRequestCallBack then parses the reply as ResourcesUrlResponse
 * for the handler.
 */
package com.pelvano.palmwenzhou.dao.impl;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvano.palmwenzhou.api.response.ResourcesUrlResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.callback.CustomRequestCallBack;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.UploadDao;

import java.io.File;

/**
 * @describe: 文件上传接口实现
 */
public class UploadDaoImpl extends BaseDaoImpl implements UploadDao {

	/** 上传图片 */
	public static String API_IMAGE_SERVICE = "YmUpload_image";
	
	/**上传声音*/
	public static String API_SOUND_SERVICE="YmUpload_soundFile";
	
	/**上传视频*/
	public static String API_VIDEO_SERVICE="YmUpload_videoFile";
	
	/**
	 * These are the type codes for upload(): SOUND selects the sound endpoint with "audio/amr",
	 * and VIDEO selects the video endpoint with "video/mp4".
	 */
	public static final int SOUND=1;//声音
	public static final int VIDEO=2;//视频
	
	@Override
	public void uploadImage(File file,int isCompre,int isCutImage, CallBackHandler handler) {
		// 文件不存在时通知失败
		if (file == null || !file.exists()) {
			handler.sendEmptyMessage(CallBackHandler.FILE_NOT_EXISTS);
			return;
		}

		RequestParams params = new RequestParams();
		// The File object is the multipart part, and its name and content type are sent again as
		// separate form fields.
		params.addBodyParameter("file", file);
		
		// The flags are sent as decimal text; for example, isCompre 1 and isCutImage 0 become "1"
		// and "0".
		params.addBodyParameter("isCompre", String.valueOf(isCompre));
		params.addBodyParameter("isCutImage", String.valueOf(isCutImage));
		
		params.addBodyParameter("fileFileName", file.getName());
		// The content type is fixed to image/png for every image sent by this method.
		params.addBodyParameter("fileContentType", "image/png");


		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_IMAGE
				+ API_IMAGE_SERVICE, params, new CustomRequestCallBack(
				handler, ResourcesUrlResponse.class));
	}


	/**
	 * @method 上传文件
	 * @param file文件对象
	 */
	@Override
	public void upload(File file,int type,CallBackHandler handler) {
		// 文件不存在时通知失败
		if (file == null || !file.exists()) {
			handler.sendEmptyMessage(CallBackHandler.FILE_NOT_EXISTS);
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		params.addBodyParameter("fileFileName", file.getName());
		String uploadUrl=GlobalConfig.SERVER_CHAT_RES;
		// Example: type SOUND (1) posts to SERVER_CHAT_RES + "YmUpload_soundFile" and labels the
		// file "audio/amr".
		switch(type){
		case SOUND:
			params.addBodyParameter("fileContentType", "audio/amr");
			uploadUrl+=API_SOUND_SERVICE;
			break;
		case VIDEO:
			params.addBodyParameter("fileContentType", "video/mp4");
			uploadUrl+=API_VIDEO_SERVICE;
			break;	
		}
		httpClient.send(HttpRequest.HttpMethod.POST,uploadUrl, params, 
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


		// The body is the same as uploadImage's, but the base URL is SERVER_CHAT_RES instead of
		// SERVER_IMAGE.
		httpClient.send(HttpRequest.HttpMethod.POST, GlobalConfig.SERVER_CHAT_RES+API_IMAGE_SERVICE,
				params, new CustomRequestCallBack(handler, ResourcesUrlResponse.class));
	}
}
