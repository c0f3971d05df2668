package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.activity.DistrictActivity;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.MainMineActivity;
import com.pelvano.palmwenzhou.activity.MineInfoActivity;
import com.pelvano.palmwenzhou.activity.SettingActicity;
import com.pelvano.palmwenzhou.activity.WebActivity;
import com.pelvano.palmwenzhou.model.UserInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.views.ImagePW;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.Store;

/** K1-K11: my card, my profile, settings and the web viewer. */
public class MineTest extends AppTestBase {

	private static Store.User user(Activity a) {
		return server.store().user(me(a));
	}

	/** K2-K6 start here: the "me" tab, then my profile. */
	private static MineInfoActivity profile(MainGroup main) {
		MainMineActivity mine = tab(main, R.id.sect_mine, MainMineActivity.class);
		click(mine, R.id.mine_layout_info);
		return follow(mine, MineInfoActivity.class);
	}

	/** K2's button: saved at the stand-in, the screen closes. */
	private static void save(MineInfoActivity info) {
		click(info, R.id.commit_btn);
		waitFor(info::isFinishing);
		assertEquals("已更新！", toast());
	}

	private static SettingActicity settings(MainGroup main) {
		MainMineActivity mine = tab(main, R.id.sect_mine, MainMineActivity.class);
		click(mine, R.id.mine_layout_about);
		return follow(mine, SettingActicity.class);
	}

	/** K1: nick (or the ID when there is none), ID, shop URL, and the badge for a pending friend request. */
	@Test
	public void myCard() throws Exception {
		long asker = peer().userId;
		MainGroup main = loginWith(me -> server.store().addFriendRequest(asker, me, "你好"));
		// B1's request sync marks the badge
		waitFor(() -> PreferenceUtil.readIntValue(main, PreferenceUtil.readStringValue(main, "userJid") + "subscribe") == 1);
		MainMineActivity mine = tab(main, R.id.sect_mine, MainMineActivity.class);
		assertEquals(me(main) + "", text(mine, R.id.mine_name));
		assertEquals("ID:" + me(main), text(mine, R.id.mine_id));
		assertTrue(mine.findViewById(R.id.mine_collect_ico).isSelected());
	}

	/** K2: nick, job and signature saved; my card shows the nick when I come back. */
	@Test
	public void saveMyProfile() {
		MainGroup main = newUserThroughApp();
		MineInfoActivity info = profile(main);
		type(info, R.id.mine_nick_edit, "阿明");
		type(info, R.id.mine_vocation_edit, "店主");
		type(info, R.id.mine_sign_edit, "天天开心");
		save(info);
		Store.User me = user(main);
		assertEquals("阿明", me.nick);
		assertEquals("店主", me.job);
		assertEquals("天天开心", me.personalitySign);
		assertEquals("阿明", ((UserInfo) PreferenceUtil.readObject(main, "userInfo").get("userInfo")).nick);
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		assertEquals("阿明", text(main.getLocalActivityManager().getCurrentActivity(), R.id.mine_name));
	}

	/** K3 (camera): the photo is cropped, the crop uploaded, kept on save and served back in every size. */
	@Test
	public void avatarFromCamera() throws Exception {
		MainGroup main = newUserThroughApp();
		MineInfoActivity info = profile(main);
		click(info, R.id.logo_id);
		clickInPopup(R.id.item_popupwindows_camera);
		takePicture(info);
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		byte[] cropped = crop(info, crop);
		waitFor(() -> "头像上传成功！".equals(toast()));
		save(info);
		String url = user(main).image;
		assertTrue(url, url.startsWith(server.httpBase()) && url.contains("YM0000"));
		for (String size : new String[] { "YM0000", "100X100", "240X240", "430X430" }) {
			assertArrayEquals(cropped, get(url.replace("YM0000", size)));
		}
	}

	/** K3 (gallery): a picked picture is uploaded; a pick that cannot be resolved is refused. */
	@Test
	public void avatarFromGallery() throws Exception {
		MainGroup main = newUserThroughApp();
		MineInfoActivity info = profile(main);
		File picture = writePicture(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/pick.png"));
		gallery(picture.getPath());
		click(info, R.id.logo_id);
		clickInPopup(R.id.item_popupwindows_Photo);
		IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(2, gallery.requestCode);

		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent());
		assertEquals("获取图片失败", toast());
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals("获取图片失败", toast());
		gallery();	// the picked picture is gone from the gallery: no row
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		assertEquals("获取图片失败", toast());
		gallery(picture.getPath());

		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(picture), crop.intent.getData());
		crop(info, crop);
		waitFor(() -> "头像上传成功！".equals(toast()));
	}

	/** K4: the sex picker sets the text; saved with the profile. */
	@Test
	public void chooseSex() {
		MainGroup main = newUserThroughApp();
		MineInfoActivity info = profile(main);
		assertEquals("女", text(info, R.id.mine_sex_text));
		click(info, R.id.sex_id);
		assertEquals("性别", text(popup().getContentView(), R.id.dialog_title));
		clickInPopup(R.id.dialog_1);
		assertEquals("男", text(info, R.id.mine_sex_text));
		save(info);
		assertEquals(1, user(main).sex);
	}

	/** K5: the date picker fills in yyyy-MM-dd; saved with the profile. */
	@Test
	public void chooseBirthday() {
		MainGroup main = newUserThroughApp();
		MineInfoActivity info = profile(main);
		click(info, R.id.age_id);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(1990, 4, 7);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("1990-05-07", text(info, R.id.mine_age_edit));
		save(info);
		assertEquals("1990-05-07", user(main).birthday);
	}

	/** K6: the city list comes from assets/ycscity.xml; the pick shows on return and is saved. */
	@Test
	public void chooseCity() {
		MainGroup main = newUserThroughApp();
		MainMineActivity mine = tab(main, R.id.sect_mine, MainMineActivity.class);
		click(mine, R.id.mine_layout_info);
		Intent open = shadowOf(mine).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<MineInfoActivity> ctl =
				open(MineInfoActivity.class, open);
		MineInfoActivity info = ctl.get();
		click(info, R.id.city_id);
		DistrictActivity district = follow(info, DistrictActivity.class);
		ListView list = (ListView) district.findViewById(R.id.country_lvcountry);
		int wenzhou = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("温州".equals(text(row(list, i), R.id.title))) {
				wenzhou = i;
			}
		}
		list.performItemClick(null, wenzhou, wenzhou);
		assertTrue(district.isFinishing());
		ctl.pause().resume();
		assertEquals("浙江.温州", text(info, R.id.mine_city_edit));
		save(info);
		assertEquals(1, user(main).provinceId);
		assertEquals(3, user(main).cityId);
	}

	/** K7: the shop URL popup saves the address and shows it on my card. */
	@Test
	public void setShopUrl() {
		MainGroup main = newUserThroughApp();
		MainMineActivity mine = tab(main, R.id.sect_mine, MainMineActivity.class);
		click(mine, R.id.mine_layout_shop);
		typeInPopup(R.id.shop_url_edit, "shop.example/ming");
		clickInPopup(R.id.sure);
		waitFor(() -> "已更新！".equals(toast()));
		assertEquals("shop.example/ming", text(mine, R.id.mine_shop_url));
		assertEquals("shop.example/ming", user(main).shopUrl);
	}

	/** K8: sound and vibration switch on and off. */
	@Test
	public void soundAndVibration() {
		SettingActicity settings = settings(newUserThroughApp());
		click(settings, R.id.layout_sound);
		assertTrue(settings.findViewById(R.id.sound_btn).isSelected());
		assertEquals(1, PreferenceUtil.readIntValue(settings, "sound_btn"));
		click(settings, R.id.layout_vibrate);
		assertEquals(1, PreferenceUtil.readIntValue(settings, "vibrate_btn"));
		click(settings, R.id.layout_sound);
		click(settings, R.id.layout_vibrate);
		assertFalse(settings.findViewById(R.id.vibrate_btn).isSelected());
		assertEquals(0, PreferenceUtil.readIntValue(settings, "sound_btn"));
		assertEquals(0, PreferenceUtil.readIntValue(settings, "vibrate_btn"));
	}

	/** K9: the new password is taken by the stand-in and saved. */
	@Test
	public void changePassword() {
		MainGroup main = newUserThroughApp();
		SettingActicity settings = settings(main);
		click(settings, R.id.password_setting);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.password_layout).getVisibility());
		type(settings, R.id.old_password, "secret1");
		type(settings, R.id.new_password, "secret2");
		type(settings, R.id.sure_password, "secret2");
		click(settings, R.id.setting_submit_btn);
		waitFor(() -> "新密码已生效...".equals(toast()));
		assertEquals("secret2", user(main).password);
		assertEquals("secret2", PreferenceUtil.readStringValue(settings, "password"));
	}

	/** K9 input checks, and the stand-in refusing an old password changed elsewhere. */
	@Test
	public void changePasswordChecksInput() {
		MainGroup main = newUserThroughApp();
		SettingActicity settings = settings(main);
		click(settings, R.id.password_setting);
		type(settings, R.id.old_password, "secret9");
		click(settings, R.id.setting_submit_btn);
		assertEquals("原密码填写错误！", toast());
		type(settings, R.id.old_password, "secret1");
		click(settings, R.id.setting_submit_btn);
		assertEquals("请填写新密码！", toast());
		type(settings, R.id.new_password, "abc");
		click(settings, R.id.setting_submit_btn);
		assertEquals("请填写6-20位密码！", toast());
		type(settings, R.id.new_password, "secret2");
		type(settings, R.id.sure_password, "secret3");
		click(settings, R.id.setting_submit_btn);
		assertEquals("两次填写的新密码不一致！", toast());
		user(main).password = "reset22";	// reset on another phone meanwhile (A6)
		type(settings, R.id.sure_password, "secret2");
		click(settings, R.id.setting_submit_btn);
		waitFor(() -> "原密码错误".equals(toast()));
		assertEquals("secret1", PreferenceUtil.readStringValue(settings, "password"));
	}

	/** K10: "about us" opens the company page in the web viewer. */
	@Test
	public void aboutUs() {
		SettingActicity settings = settings(newUserThroughApp());
		click(settings, R.id.layout_about);
		WebActivity web = follow(settings, WebActivity.class);
		assertEquals("关于我们", text(web, R.id.title_name));
		assertEquals("http://www.company.example/mobile/about_us.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** K11: "http://" added, links stay inside, BACK walks back, a load error closes the screen. */
	@Test
	public void webViewer() {
		Intent intent = new Intent().putExtra("shopUrl", "shop.example/ming").putExtra("title", "店铺");
		WebActivity web = open(WebActivity.class, intent).get();
		WebView view = (WebView) web.findViewById(R.id.webview);
		assertEquals("店铺", text(web, R.id.title_name));
		assertEquals("http://shop.example/ming", shadowOf(view).getLastLoadedUrl());
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://shop.example/item/1"));
		assertEquals("http://shop.example/item/1", shadowOf(view).getLastLoadedUrl());
		shadowOf(view).setCanGoBack(true);	// the engine has the first page to go back to
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(web.isFinishing());
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net", "http://shop.example/ming");
		assertEquals("页面加载失败,请检查您的网络连接 !", toast());
		assertTrue(web.isFinishing());
	}

	/** The crop screen: writes a 2x2 crop of the 1x1 photo where it is asked to, returns RESULT_OK. */
	private static byte[] crop(Activity a, IntentForResult crop) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		Files.write(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()).toPath(), out.toByteArray());
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
		return out.toByteArray();
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
