/*
 * Lays out a list of image URLs in one of two styles chosen by mode. In mode 1, one image fills a
 * square W minus 100 dp wide at its 430X430 variant, and several images take three columns of (W
 * minus 60 dp) / 3 at 240X240. In mode 0, one image loads at its own URL and is resized after
 * loading to full width with its aspect ratio kept, while several images take squares of W / 3.
 * setMode does not redraw, so it should be called before the list is bound.
 */
package com.pelvano.palmwenzhou.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.application.IMApplication;

import java.util.List;

public class PhotoAdapter extends ArrayAdapter<String> {
	protected LayoutInflater inflater;
	private int W;
	private float density;
	private int mode = 0;// 0:第一种方式的图片展示 ，1:第二种方式的图片展示

	public PhotoAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The screen width and density are read once, at construction, and used for every later
		// layout.
		W = context.getResources().getDisplayMetrics().widthPixels;
		density = context.getResources().getDisplayMetrics().density;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_photo_layout, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_photo);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String url = getItem(position);

		LayoutParams params = holder.imageView.getLayoutParams();

		if (mode == 1) {
			if (getCount() == 1) {
				url = url.replace("YM0000", "430X430");
				// With W = 1080 and density 3, this gives 1080 - 300 = 780 pixels a side.
				params.height = (int) (W - 100 * density);
				params.width = (int) (W - 100 * density);
				holder.imageView.setLayoutParams(params);
			} else {
				url = url.replace("YM0000", "240X240");
				// With W = 1080 and density 3, this gives (1080 - 180) / 3 = 300 pixels a side.
				params.height = (int) (W - 60 * density) / 3;
				params.width = (int) (W - 60 * density) / 3;
				holder.imageView.setLayoutParams(params);
			}
			IMApplication.bitmapUtils.display(holder.imageView, url);
		} else {
			if (getCount() == 1) {
				// The anonymous callback needs a final reference to reach the holder.
				final Holder callbackHolder = holder;
				IMApplication.bitmapUtils.display(holder.imageView, url,
						new BitmapLoadCallBack<View>() {
							@Override
							public void onLoadFailed(View container, String uri,
									Drawable drawable) {

							}

							@Override
							public void onLoadCompleted(View container, String uri,
									Bitmap bitmap, BitmapDisplayConfig config,
									BitmapLoadFrom from) {
								LayoutParams params = callbackHolder.imageView
										.getLayoutParams();
								params.width = W;
								// The height follows the bitmap's ratio; an 800 by 600 bitmap with
								// W = 1080 gives a height of 1080 * 0.75 = 810.
								params.height = (int) (W * (Double
										.valueOf(bitmap.getHeight()) / bitmap
										.getWidth()));
								callbackHolder.imageView.setLayoutParams(params);
								// The custom callback sets the bitmap on the view itself.
								callbackHolder.imageView.setImageBitmap(bitmap);
							}
						});
			} else {
				url = url.replace("YM0000", "240X240");
				// Unlike mode 1, this leaves no margin, so three cells span exactly the full
				// width.
				params.height = W / 3;
				params.width = W / 3;
				holder.imageView.setLayoutParams(params);
				IMApplication.bitmapUtils.display(holder.imageView, url);
			}
		}
		return convertView;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	private class Holder {
		ImageView imageView;
	}

}
