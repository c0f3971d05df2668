/*
 * Full-screen pager that previews one or more images, from local files or web addresses, and opens
 * at a requested position. The caller passes a comma-separated string under IMAGES and an optional
 * start index under IMAGES_INDEX. onCreate splits the string and hands the array to
 * SamplePagerAdapter. Each page is a zoomable PhotoView. Local paths are decoded at once, and
 * strings containing http are loaded through the application-wide bitmapUtils, which shows a
 * loading image and then either the picture or a failure image.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.HackyViewPager;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.zoom.PhotoView;

import java.util.ArrayList;

/**
 * 图片显示界面(点击图片时的显示)
 */
public class PhotoPreviewActivity extends BaseActivity {

	private SamplePagerAdapter adapter;
	/**
	 * Intent extra key for the image list, read as one string and split on commas.
	 */
	public final static String IMAGES = "images";
	/**
	 * Intent extra key for the page shown first; it defaults to 0 when absent.
	 */
	public final static String IMAGES_INDEX = "image_index";
	private HackyViewPager pager;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("PhotoPreviewActivity");
		setContentView(R.layout.activity_preview_layout);
		// Makes the window fill the screen in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pager = (HackyViewPager) findViewById(R.id.img_view_pager);
		Intent intent = getIntent();

		String urlStr = intent.getStringExtra(IMAGES);
		String urls[] = urlStr.split(",");
		for (String url : urls) {
			if (!TextUtils.isEmpty(url)) {
				if (!url.contains("http")) {
					url = "file:///" + url;
				}

			}
		}
		index = intent.getIntExtra(IMAGES_INDEX, 0);
		adapter = new SamplePagerAdapter();
		// setData must run before setAdapter, because getCount reads the array's length.
		adapter.setData(urls);
		pager.setAdapter(adapter);
		pager.setCurrentItem(index);

	}

	static class SamplePagerAdapter extends PagerAdapter {

		private String[] imageUrls;
		/**
		 * Bitmaps delivered by network loads, kept so recycleBitmap can release them.
		 */
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

		public SamplePagerAdapter() {
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		public void setData(String[] urls) {
			imageUrls = urls;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			final PhotoView photoView = new PhotoView(container.getContext());
			// The http check picks the source: e.g. a path like /sdcard/a.jpg is decoded straight
			// from disk on the calling thread, while any string containing http goes to the
			// asynchronous loader.
			if (!imageUrls[position].contains("http")) {
				photoView.setImageBitmap(BitmapFactory.decodeFile(
						imageUrls[position], decodeOptions));
			} else {
				// These settings change the defaults of the shared application-wide instance
				// rather than a config for this one call.
				IMApplication.bitmapUtils.configDefaultAutoRotation(true);
				IMApplication.bitmapUtils.configDefaultConnectTimeout(60 * 1000);
				IMApplication.bitmapUtils
						.configDefaultLoadingImage(R.drawable.loading_image_ico);
				IMApplication.bitmapUtils.display(photoView,
						imageUrls[position],
						new BitmapLoadCallBack<View>() {

							@Override
							public void onLoadCompleted(View container, String uri,
									Bitmap bitmap,
									BitmapDisplayConfig config,
									BitmapLoadFrom from) {
								bitmaps.add(bitmap);
								photoView.setImageBitmap(bitmap);
							}

							@Override
							public void onLoadFailed(View container, String uri,
									Drawable drawable) {
								photoView
										.setImageResource(R.drawable.fail_image_ico);
							}
						});
			}

			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the PhotoView itself as the page key, so comparing
			// identities is enough.
			return view == object;
		}

		/**
		 * Recycles each collected bitmap that is not already recycled; a view still showing one of
		 * them must not draw it afterwards.
		 */
		public void recycleBitmap() {
			if (!bitmaps.isEmpty()) {
				for (Bitmap bitmap : bitmaps) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops the shared loader's cache when the system reports low memory.
		IMApplication.bitmapUtils.clearCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("PhotoPreviewActivity");
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
