/*
 * Starts the camera app to save a photo to a timestamped .png under DCIM/Camera on external
 * storage, and keeps that path in the static path field for the result handler to read.
 */
package com.pelvano.palmwenzhou.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照：结果在 onActivityResult 的请求码 100 中返回，照片保存在 path
 */
public class TakePhotoUtils {

	/** 最近一次拍照的保存路径 */
	public static String path;

	/**
	 * context must be an Activity, or the cast at the launch throws ClassCastException.
	 */
	public static void photo(Context context) {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/",
				String.valueOf(System.currentTimeMillis()) + ".png");
		// Set before launching, so a second call overwrites the path of an earlier shot.
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		((Activity) context).startActivityForResult(openCameraIntent, 100);
	}
}
