/*
 * Edits the signed-in user's profile (avatar, nickname, signature, birthday, sex, job and city)
 * and also handles logout. onCreate fills the form from the "userInfo" object kept in preferences.
 * The avatar flow takes a camera or gallery image, crops it square into a fixed file and uploads
 * it, and the returned URL replaces mineLogoUrl. Saving sends the form to the member service, then
 * refetches the profile, writes it to preferences and the local user store, and closes the screen.
 * The static sexIndex and city fields are read again when saving or resuming, so values assigned
 * to them while another popup or screen is showing take effect here.
 */
package com.pelvano.palmwenzhou.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.api.response.ResourcesUrlResponse;
import com.pelvano.palmwenzhou.api.response.UserInfoResponse;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.emoji.EmojiEditText;
import com.pelvano.palmwenzhou.model.City;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.model.UserInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.views.ImagePW;
import com.pelvano.palmwenzhou.views.SexPW;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@ContentView(R.layout.ac_mine_info)
public class MineInfoActivity extends BaseActivity {

	@ViewInject(R.id.title_name)
	TextView title;

	@ViewInject(R.id.title_save)
	TextView titleSave;

	@ViewInject(R.id.mine_logo)
	ImageView mineLogo;

	@ViewInject(R.id.mine_nick_edit)
	EditText nickEdit;// 昵称

	@ViewInject(R.id.mine_sign_edit)
	EmojiEditText signEdit;// 签名

	@ViewInject(R.id.mine_age_edit)
	TextView ageEdit;

	@ViewInject(R.id.mine_vocation_edit)
	EditText vocationEdit;

	@ViewInject(R.id.mine_sex_text)
	TextView sexEdit;

	@ViewInject(R.id.mine_city_edit)
	TextView cityEdit;

	/**
	 * Static, so one value is shared by every instance and outlives this screen; onCreate
	 * overwrites it from the stored profile each time.
	 */
	public static int sexIndex = 0;

	/**
	 * Reset to null in onCreate and then looked up from the cached city map; onResume copies
	 * whatever it holds into the form and the ids.
	 */
	public static City city;

	private UserInfo userInfo;

	/**
	 * Birthday parts in DatePickerDialog form, with a zero-based month; a year of 0 means no
	 * birthday is known yet.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;

	/**
	 * The full avatar URL, sent unchanged when saving and replaced after each successful upload.
	 */
	private String mineLogoUrl = "";

	private long provinceId = 0;

	private long cityId = 0;
	private Map<String, City> cityMap = new HashMap<String, City>();
	
	File file = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("MineInfoActivity");
		ViewUtils.inject(this);

		title.setText("个人资料");
		titleSave.setText("退出");

		userInfo = (UserInfo) PreferenceUtil.readObject(context, "userInfo")
				.get("userInfo");

		mineLogoUrl = userInfo.image;
		// The "YM0000" token in the URL is replaced with "100X100" only for display; mineLogoUrl
		// keeps the original.
		displayForCallBack(mineLogo, mineLogoUrl.replace("YM0000", "100X100"),
				2f);

		nickEdit.setText(userInfo.nick);
		sexIndex = userInfo.sex;
		sexEdit.setText(sexs[sexIndex]);
		// The birthday is parsed by fixed positions in a yyyy-MM-dd string, e.g. "1990-03-15"
		// gives year 1990, month 2 and day 15; the month drops by one because the picker counts
		// from 0. An empty birthday leaves all three parts at 0.
		if (!userInfo.birthday.equals("")) {
			year = Integer.valueOf(userInfo.birthday.substring(0, 4));
			month = Integer.valueOf(userInfo.birthday.substring(5, 7)) - 1;
			day = Integer.valueOf(userInfo.birthday.substring(8, 10));
		}
		ageEdit.setText(userInfo.birthday);
		vocationEdit.setText(userInfo.job);

		provinceId = userInfo.provinceId;
		cityId = userInfo.cityId;

		city = null;
		// A cityId of 0 means no city is set, so the cached map is read only when there is one to
		// look up; the map is keyed by the id as a string.
		if (cityId != 0) {
			cityMap = (Map<String, City>) PreferenceUtil.readObject(context,
					"cityMap");
			city = cityMap.get(cityId + "");
		}

		signEdit.setText(userInfo.personalitySign);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs after onCreate and again on return from DistrictActivity, so a city set there
		// replaces the shown name and both ids that saveInfo sends.
		if (city != null) {
			cityEdit.setText(city.getProvinceName() + "." + city.getCityName());
			provinceId = Integer.valueOf(city.getProvinceId());
			cityId = Integer.valueOf(city.getCityId());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("MineInfoActivity");
	}

	@OnClick(R.id.back_btn)
	void back(View v) {
		finish();
	}

	@OnClick(R.id.title_save)
	void logout(View v) {
		// Only the success code ends the session: the XMPP connection is closed, the saved
		// password is emptied, all activities are finished and the login screen is opened.
		CollectionHelper.getInstance().getUserDao().loginOut(userId, sessionId, new CallBackHandler(MineInfoActivity.this){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					XmppConnection.getInstance().closeConnection();
					PreferenceUtil.saveStringValue(context, "password", "");
					IMApplication.finishAll();
					startActivity(new Intent(context, LoginActivity.class));
				}
			};
		});
	}

	@OnClick(R.id.logo_id)
	void logoUpdate(View v) {
		new ImagePW(MineInfoActivity.this, mineLogo);
	}

	@OnClick(R.id.sex_id)
	void sexUpdate(View v) {
		new SexPW(context, sexEdit, "性别", sexs);
	}

	@OnClick(R.id.age_id)
	void ageUpdate(View v) {
		// With no birthday yet, the picker opens on today's date in the China locale; once a date
		// is chosen, it reopens on that date.
		if (year == 0) {
			Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
			Date mydate = new Date();
			mycalendar.setTime(mydate);
			year = mycalendar.get(Calendar.YEAR);
			month = mycalendar.get(Calendar.MONTH);
			day = mycalendar.get(Calendar.DAY_OF_MONTH);
		}
		DatePickerDialog dpd = new DatePickerDialog(context, dateListener,
				year, month, day);
		dpd.show();
	}

	@OnClick(R.id.city_id)
	void cityUpdate(View v) {
		Intent intent = new Intent(context, DistrictActivity.class);
		// The current city, which may be null, is passed along as an extra.
		intent.putExtra("city", city);
		startActivity(intent);
	}

	@OnClick(R.id.commit_btn)
	void saveInfo(View v) {
		startProgress(MineInfoActivity.this);
		// Sex, the city ids and the avatar URL are taken from fields, not views; the birthday is
		// sent as the displayed yyyy-MM-dd text.
		CollectionHelper
		.getInstance()
		.getMemberDao()
		.modifyUserInfo(userId, sessionId, nickEdit.getText().toString(),
				mineLogoUrl, signEdit.getText().toString(),
				ageEdit.getText().toString(), sexIndex,
				vocationEdit.getText().toString(), 0,
				provinceId, cityId, userInfo.shopUrl,
				new CallBackHandler(this) {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						// The progress dialog closes for every result code, before the switch.
						cancleProgress();
						switch (msg.what) {
						case 1:
							// The screen closes only after the refetch succeeds, so a failed save
							// leaves the form open for another try.
							getUserInfo();
						}

					};
				});
	}

	private void getUserInfo() {
		CollectionHelper.getInstance().getMemberDao().myInfo(userId + "", sessionId, new CallBackHandler(this) {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// The fresh profile is stored in three places: the userInfo field, the
					// preferences map under "userInfo" that onCreate reads, and the local user
					// database as a FriendInfo.
					UserInfoResponse response = (UserInfoResponse) msg.obj;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("userInfo", response.result);
					userInfo = response.result;

					FriendInfo friendInfo = new FriendInfo(userInfo.userId,
							userInfo.nick, "", userInfo.image,
							userInfo.personalitySign, userInfo.birthday,
							userInfo.sex, userInfo.job, userInfo.education,
							userInfo.provinceId, userInfo.cityId, 0,
							userInfo.shopUrl, "");

					IMApplication.userDbManager.saveUser(friendInfo);

					PreferenceUtil.saveObject(context, "userInfo", map);
					SCToastUtil.showToast(context, "已更新！");
					finish();
				}
			};
		});
	}

	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;

			// The month is zero-based, so it is shown plus one and zero-padded below 9;
			// monthOfYear 2 and day 5 give "03" and "05", so the text reads like "1990-03-05".
			String mon = (month + 1) + "";
			String dayStr = day + "";

			if (month < 9)
				mon = "0" + (month + 1);
			if (day < 10)
				dayStr = "0" + day;
			ageEdit.setText(year + "-" + mon + "-" + dayStr);
		}
	};

	/**
	 * These request codes route onActivityResult; code 3 is the crop started by startPhotoZoom.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				// The camera writes to ImagePW.path, so that file is cropped directly.
				file = new File(ImagePW.path);
				startPhotoZoom(Uri.fromFile(file), 480);
				break;
			case PHOTO_REQUEST_GALLERY:
				Uri uri = data.getData();
				// A gallery pick returns a URI, which is resolved to a file path through the
				// MediaStore DATA column before cropping.
				String[] proj = { MediaStore.Images.Media.DATA };
				if (uri != null) {
					Cursor cursor = getContentResolver().query(uri, proj, null,
							null, null);
					if (cursor == null) {
						SCToastUtil.showToast(context, "获取图片失败");
						return;
					}
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					// No row, no such column or no path: the pick fails like a missing cursor.
					if (column_index < 0 || !cursor.moveToFirst() || cursor.getString(column_index) == null) {
						cursor.close();
						SCToastUtil.showToast(context, "获取图片失败");
						return;
					}
					file = new File(cursor.getString(column_index));
					startPhotoZoom(Uri.fromFile(file), 480);
					cursor.close();
				} else {
					SCToastUtil.showToast(context,"获取图片失败");
				}
				break;
			case PHOTO_REQUEST_CUT:
				// The crop was told to write this same file, so the upload reads it from the fixed
				// path rather than from the returned intent.
				uploadImage(new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/", "crop.png"));
				break;
			}
		}
	}

	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri, int size) {
		// Asks a crop activity for a 1:1 PNG of size by size pixels (480 by 480 here), written to
		// DCIM/Camera/crop.png instead of returned as data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);
		intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/", "crop.png")));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * On success the server URL becomes mineLogoUrl and the avatar view is refreshed, but the
	 * profile itself changes only when saveInfo later sends that URL.
	 */
	private void uploadImage(File file) {
		startProgress(MineInfoActivity.this);
		CollectionHelper.getInstance().getUploadDao().uploadImage(file, 1, 1, new CallBackHandler(MineInfoActivity.this) {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				cancleProgress();
				switch (msg.what) {
				case 1:
					ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;
					mineLogoUrl = response.result.url;
					displayForCallBack(mineLogo, mineLogoUrl.replace("YM0000", "100X100"), 2f);
					SCToastUtil.showToast(context, "头像上传成功！");
					break;
				}
			}
		});
	}
}
