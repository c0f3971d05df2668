/*
 * Common base for the app's screens. onCreate stores this page as the static context, registers it
 * with IMApplication, and reloads the static login fields and screen metrics, so a subclass must
 * call super.onCreate before it reads them. The static helpers keep one shared progress dialog,
 * convert between user IDs and JIDs, create uniquely named cache files, and show images through
 * IMApplication.bitmapUtils with a rounded-corner or background callback. sharedFunction fills the
 * per-instance Umeng controller and opens its share panel.
 */
package com.pelvano.palmwenzhou.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import java.io.File;
import java.util.UUID;

/**
 * 页面基类：当前页面、登录信息、屏幕尺寸、进度框、图片显示、分享等公共功能。
 * 静态字段在每个页面创建时更新，所以总是最近创建的页面的值。
 */
public class BaseActivity extends Activity {

	/** 最近创建的页面 */
	public static Context context;
	/** 登录用户ID、会话ID、JID（userId@SERVER_HOST） */
	public static long userId;
	public static String sessionId;
	public static String userJid;
	/** 屏幕宽、高（像素）和密度 */
	public static int W;
	public static int H;
	public static float density;
	/** 性别，下标为 sex：0 女，1 男 */
	public static String[] sexs = { "女", "男" };

	/** 进度框 */
	private static Dialog progressDialog;

	/** 友盟分享 */
	public UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		IMApplication.addActivity(this);

		// Read again on every page creation, so a page created after login or logout sees the
		// current values.
		userId = PreferenceUtil.readLongValue(this, "userId");
		sessionId = PreferenceUtil.readStringValue(this, "sessionId");
		userJid = PreferenceUtil.readStringValue(this, "userJid");

		DisplayMetrics dm = getResources().getDisplayMetrics();
		W = dm.widthPixels;
		H = dm.heightPixels;
		density = dm.density;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, so IMApplication's list holds only pages that have
		// not been destroyed.
		IMApplication.removeActivity(this);
	}

	/** 显示进度框 */
	public static void startProgress(Context context) {
		// Closing any earlier dialog first keeps a single dialog referenced; calling start twice
		// leaves only the second one showing.
		cancleProgress();
		progressDialog = new Dialog(context, R.style.mProgress_circle);
		progressDialog.setContentView(R.layout.progress);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/** 关闭进度框 */
	public static void cancleProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared even when the dialog is no longer showing, for example after the user
			// cancelled it with back, so a later cancel does nothing.
			progressDialog = null;
		}
	}

	/** delay 毫秒后在主线程执行 */
	public void timerRun(Runnable runnable, long delay) {
		// A Handler on the main looper runs the task on the UI thread even when timerRun is called
		// from another thread.
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
	}

	/** 隐藏输入法 */
	public void closeImplicit(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 用户ID → JID */
	public static String getJID(String userName) {
		// For example "42" becomes "42@" followed by GlobalConfig.SERVER_HOST.
		return userName + "@" + GlobalConfig.SERVER_HOST;
	}

	/** JID → 用户ID */
	public static String getUserName(String jid) {
		// Keeps the text before the first "@": "42@host" gives "42", and a string without "@"
		// comes back whole.
		return jid.split("@")[0];
	}

	/** 新的语音文件（录音、下载） */
	public static File getAudioFile() {
		return newCacheFile("audio", ".amr");
	}

	/** 新的视频文件（录像、下载） */
	public static File getSurfaceFile() {
		return newCacheFile("video", ".mp4");
	}

	private static File newCacheFile(String dirName, String suffix) {
		File dir = new File(IMApplication.imApplication.getCacheDir(), dirName);
		// Creates the directory when it is absent; an existing directory is left as it is.
		dir.mkdirs();
		// A random UUID name makes each call return a fresh path in the cache subdirectory.
		return new File(dir, UUID.randomUUID().toString() + suffix);
	}

	/**
	 * 显示圆角图片，加载失败显示默认头像
	 */
	public static void displayForCallBack(ImageView imageView, String url, final float roundPx) {
		// Passing a callback replaces the default display, so a loaded image is shown only after
		// toRoundCorner and a failure shows the default avatar.
		IMApplication.bitmapUtils.display(imageView, url, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				((ImageView) container).setImageBitmap(toRoundCorner(bitmap, roundPx));
			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				((ImageView) container).setImageResource(R.drawable.mine_default_logo);
			}
		});
	}

	/**
	 * 图片显示为控件背景
	 */
	@SuppressWarnings("deprecation")
	public static void displayBackgroundForCallBack(View view, String url) {
		IMApplication.bitmapUtils.display(view, url, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				// A failed load does nothing, so the view keeps its current background.
				container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
			}
		});
	}

	/** 圆角图片 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
		// ARGB_8888 gives the output an alpha channel, so the clipped corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// Only the opacity of this colour matters: the rounded rectangle works as a mask and its
		// colour never shows.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// SRC_IN keeps bitmap pixels only where the mask was drawn. With pixels 10, each corner
		// outside a radius-10 arc stays transparent.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 分享：content 为分享文字，image 为图片地址（可为空）
	 */
	public void sharedFunction(String image, String url, String title, String text, String content) {
		mController.setShareContent(content);
		// No image media is set when image is null or empty.
		if (!TextUtils.isEmpty(image)) {
			mController.setShareMedia(new UMImage(this, image));
		}
		mController.openShare(this, false);
	}
}
