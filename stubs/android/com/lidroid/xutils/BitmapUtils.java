/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), not the real library: written from this app's
 * callers only. BitmapUtils loads an image on a background thread from an http(s) URL
 * (HttpURLConnection) or a local file path, decodes it with BitmapFactory (turned upright by its
 * EXIF orientation when auto rotation is on), keeps it in a memory cache, and on the main looper
 * sets it on the view (ImageView: image, other views: background) or hands it to the
 * BitmapLoadCallBack. A view that was given another uri meanwhile (a recycled list row) gets only
 * its latest image.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private int count;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BitmapUtils #" + (++count));
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Context context;
	private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	private final LruCache<String, Bitmap> memoryCache;
	/** the uri each view was last asked to show (main thread only) */
	private final Map<View, String> latestUri = new WeakHashMap<View, String>();

	private volatile boolean autoRotation;
	private volatile int connectTimeout = 15 * 1000;
	private int loadingImage;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		int maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public BitmapUtils configDefaultAutoRotation(boolean autoRotation) {
		this.autoRotation = autoRotation;
		return this;
	}

	public BitmapUtils configDefaultConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
		return this;
	}

	/** Image shown on an ImageView while its bitmap loads. */
	public BitmapUtils configDefaultLoadingImage(int resId) {
		this.loadingImage = resId;
		return this;
	}

	/** Empties the memory cache. */
	public void clearCache() {
		// Only memory is emptied: this stub keeps no disk cache, while xUtils' BitmapUtils also
		// caches images on disk and clears that store too.
		memoryCache.evictAll();
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		latestUri.put(container, uri);
		if (uri == null || uri.length() == 0) {
			failed(container, uri, callBack);
			return;
		}
		// Only the memory cache is checked, so a new BitmapUtils or a cleared cache loads the
		// image again; xUtils would look in its disk cache before loading.
		Bitmap cached = memoryCache.get(uri);
		if (cached != null && cached.isRecycled()) {
			memoryCache.remove(uri);
			cached = null;
		}
		if (cached != null) {
			completed(container, uri, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
			return;
		}
		if (loadingImage != 0 && container instanceof ImageView) {
			((ImageView) container).setImageResource(loadingImage);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		final boolean rotate = autoRotation;
		final int timeout = connectTimeout;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = load(uri, rotate, timeout);
				} catch (IOException e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				if (result != null) {
					memoryCache.put(uri, result);
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(latestUri.get(container))) {
							return;
						}
						if (result != null) {
							completed(container, uri, result, BitmapLoadFrom.URI, callBack);
						} else {
							failed(container, uri, callBack);
						}
					}
				});
			}
		});
	}

	private <T extends View> void completed(T container, String uri, Bitmap bitmap, BitmapLoadFrom from,
			BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadCompleted(container, uri, bitmap, displayConfig, from);
		} else if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private <T extends View> void failed(T container, String uri, BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadFailed(container, uri, null);
		}
	}

	private static Bitmap load(String uri, boolean autoRotation, int connectTimeout) throws IOException {
		byte[] data;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			try {
				conn.setConnectTimeout(connectTimeout);
				conn.setReadTimeout(connectTimeout);
				int status = conn.getResponseCode();
				if (status < 200 || status >= 300) {
					return null;
				}
				InputStream in = conn.getInputStream();
				try {
					data = HttpUtils.readAll(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} else {
			String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
			InputStream in = new FileInputStream(path);
			try {
				data = HttpUtils.readAll(in);
			} finally {
				in.close();
			}
		}
		// The image is decoded at full size; xUtils scales it down to the configured or
		// screen-based maximum size while decoding.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null || !autoRotation) {
			return bitmap;
		}
		int degrees = 0;
		try {
			ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (IOException e) {
			degrees = 0;
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
