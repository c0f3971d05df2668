/*
 * Lists images by URL. Each image loads asynchronously through the shared bitmap loader, and a
 * bitmap wider than the screen width BaseActivity.W is scaled down to that width, keeping its
 * aspect ratio, before it is shown.
 */
package com.pelvano.palmwenzhou.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class DetailImageAdapter extends BaseListAdapter<String> {

	private Context mContext;

	public DetailImageAdapter(Context context) {
		mContext = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_detail_image, null);
		}
		final ImageView imageView = ViewHolder.get(convertView, R.id.iv_image);
		String url = getItem(position);
		// A custom callback replaces the loader's default display, so the bitmap is set on the
		// view only in onLoadCompleted.
		IMApplication.bitmapUtils.display(imageView, url,
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
					}

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						// Only bitmaps wider than the screen are scaled, and both axes use the
						// same factor; for W = 1080, a 2160x1440 bitmap uses scale 0.5 and becomes
						// 1080x720.
						if (bitmap.getWidth() > BaseActivity.W) {
							int width = bitmap.getWidth();
							int height = bitmap.getHeight();
							Matrix matrix = new Matrix();
							float scale = (float) BaseActivity.W
									/ bitmap.getWidth();
							matrix.postScale(scale, scale);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
									height, matrix, true);
						}
						imageView.setImageBitmap(bitmap);
					}
				});
		return convertView;
	}
}
