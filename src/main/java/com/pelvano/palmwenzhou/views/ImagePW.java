/*
 * Shows a full-screen popup with three choices: take a photo, pick an image from the gallery, or
 * cancel. The constructor builds, animates and shows the window at once, so creating an instance
 * is enough to display it. Both photo choices hand off to the hosting Activity through
 * startActivityForResult, with request code 1 for the camera and 2 for the gallery. They also
 * write a millisecond timestamp into the static imageName, and the camera choice writes the target
 * file path into the static path. These fields are static, so they outlive the dismissed popup,
 * and each tap overwrites them.
 */
package com.pelvano.palmwenzhou.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.utils.ViewHolder;

import java.io.File;

/**
 * 根据拍照或相册获取图片popupwindows
 */
public class ImagePW extends PopupWindow {


	/**
	 * Empty until a photo choice is tapped, then the current time in milliseconds as a decimal
	 * string.
	 */
	public static String imageName = "";
	/**
	 * Only the camera choice sets this, so after a gallery pick it still holds the previous camera
	 * path or null.
	 */
	public static String path;
	private Activity ctx;

	public ImagePW(final Activity context, final View parent) {
		ctx = context;
		View view = View.inflate(context, R.layout.image_pws, null);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_ins);
		view.startAnimation(animation);
		final LinearLayout ll_popup = (LinearLayout) view .findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// A non-null background is what lets PopupWindow on older Android releases close on
		// outside touches and the back key.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);

		setContentView(view);
		// The parent view only supplies the window to attach to; the popup is centered on the
		// screen.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		update();
		ViewHolder.get(view, R.id.item_popupwindows_camera).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photo();
				dismiss();
			}
		});
		ViewHolder.get(view, R.id.item_popupwindows_Photo).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				// The timestamp is refreshed even though no file is created for a gallery pick.
				imageName = String.valueOf(System.currentTimeMillis());
				context.startActivityForResult(intent, 2);
				dismiss();
			}
		});
		ViewHolder.get(view, R.id.item_popupwindows_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void photo(){
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		imageName = String.valueOf(System.currentTimeMillis());
		// The photo goes under the external storage DCIM/Camera folder, named by the timestamp
		// plus ".png", for example "<millis>.png".
		File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/", imageName + ".png");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		// With EXTRA_OUTPUT set, the camera writes the full image to this file instead of
		// returning a thumbnail in the result.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		openCameraIntent.putExtra("path", path);
		ctx.startActivityForResult(openCameraIntent, 1);
	}

}
