/*
 * Process-wide object that Android creates before any activity. onCreate fills the static fields
 * (the instance itself, the image loader and each local database manager) plus the location
 * client, so other code reaches them through IMApplication. It also keeps the list of open
 * activities that finishAll closes, and plays the new-message alert according to two saved
 * switches.
 */
package com.pelvano.palmwenzhou.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.baidu.location.LocationClient;
import com.lidroid.xutils.BitmapUtils;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.db.ApplayDbManager;
import com.pelvano.palmwenzhou.db.ChatDateDbManager;
import com.pelvano.palmwenzhou.db.ChatDbManager;
import com.pelvano.palmwenzhou.db.CollectPostManager;
import com.pelvano.palmwenzhou.db.FriendDbManager;
import com.pelvano.palmwenzhou.db.GroupApplyDbManager;
import com.pelvano.palmwenzhou.db.GroupDbManager;
import com.pelvano.palmwenzhou.db.GroupMemberDbManager;
import com.pelvano.palmwenzhou.db.HistoryDbManager;
import com.pelvano.palmwenzhou.db.ResCacheDbManager;
import com.pelvano.palmwenzhou.db.ShieldDbManager;
import com.pelvano.palmwenzhou.db.UserDbManager;
import com.pelvano.palmwenzhou.listener.MyLocationListener;
import com.pelvano.palmwenzhou.model.OneMessages;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用：本地数据库、图片加载、会话消息缓存、已打开的页面、定位
 */
public class IMApplication extends Application {

	/**
	 * Set in onCreate; null until the application object has been created.
	 */
	public static IMApplication imApplication;

	/** 图片加载 */
	public static BitmapUtils bitmapUtils;

	/** 会话消息缓存，key 为 recordType + mainId，如 "friend12"、"group7" */
	public static Map<String, OneMessages> AllMessageMapData = new HashMap<String, OneMessages>();

	/** 本地数据库 */
	public static UserDbManager userDbManager;
	public static FriendDbManager friendDbManager;
	public static HistoryDbManager historyDbManager;
	public static ChatDbManager chatDbManager;
	public static ChatDateDbManager chatDateDbManager;
	public static GroupDbManager groupDbManager;
	public static GroupMemberDbManager groupMemberDbManager;
	public static GroupApplyDbManager groupApplyDbManager;
	public static ApplayDbManager applayDbManager;
	public static ShieldDbManager shieldDbManager;
	public static ResCacheDbManager resCacheDbManager;
	/**
	 * Each manager is built once per process with the application as its context, so it is not
	 * tied to any activity.
	 */
	public static CollectPostManager collectPostManager;

	/** 已打开的页面（BaseActivity） */
	private static List<Activity> activityList = new ArrayList<Activity>();

	/** 定位，由 MainGroup 设置参数并启动，结果交给 MyLocationListener */
	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so imApplication is already set while the objects below are constructed.
		imApplication = this;
		// 进程启动时会话缓存和页面列表为空
		AllMessageMapData.clear();
		activityList.clear();

		bitmapUtils = new BitmapUtils(this);

		userDbManager = new UserDbManager(this);
		friendDbManager = new FriendDbManager(this);
		historyDbManager = new HistoryDbManager(this);
		chatDbManager = new ChatDbManager(this);
		chatDateDbManager = new ChatDateDbManager(this);
		groupDbManager = new GroupDbManager(this);
		groupMemberDbManager = new GroupMemberDbManager(this);
		groupApplyDbManager = new GroupApplyDbManager(this);
		applayDbManager = new ApplayDbManager(this);
		shieldDbManager = new ShieldDbManager(this);
		resCacheDbManager = new ResCacheDbManager(this);
		collectPostManager = new CollectPostManager(this);

		mLocationClient = new LocationClient(this);
		// Only registers the listener; the client is neither configured nor started here.
		mLocationClient.registerLocationListener(new MyLocationListener(this));
	}

	public static void addActivity(Activity activity) {
		// There is no duplicate check, so adding the same activity twice keeps two entries.
		activityList.add(activity);
	}

	public static void removeActivity(Activity activity) {
		// Removes one matching entry; an activity that is not in the list is ignored.
		activityList.remove(activity);
	}

	/** 关闭所有页面（退出登录） */
	public static void finishAll() {
		// Loops over a copy, so the list can change during finishing without disturbing the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			// Activities that are already finishing are skipped, so finish is not called on them
			// again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is emptied even if some activities have not yet been destroyed.
		activityList.clear();
	}

	/**
	 * 新消息提示：设置中打开了声音（sound_btn 为 1）则播放提示音，打开了震动（vibrate_btn 为 1）则震动
	 */
	public static void appSound(Context context) {
		// Only the exact value 1 enables the sound; any other stored value leaves it off.
		if (PreferenceUtil.readIntValue(context, "sound_btn") == 1) {
			MediaPlayer player = MediaPlayer.create(context, R.raw.msn);
			// MediaPlayer.create returns null when the sound cannot be prepared, and the sound is
			// then skipped.
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The player is local to this call, so it is released when playback ends.
						mp.release();
					}
				});
				player.start();
			}
		}
		if (PreferenceUtil.readIntValue(context, "vibrate_btn") == 1) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				// Vibrates for 500 milliseconds.
				vibrator.vibrate(500);
			}
		}
	}
}
