/*
 * Shows the signed-in user's profile from stored preferences, with links to profile editing, the
 * friend list, the shop link, settings, search and a popup menu. `loginInfo` is read once in
 * `onCreate`. `userInfo` is read again on every `onResume`, so changes made on other screens
 * appear on return. `onResume` needs `loginInfo`, and Android always runs `onCreate` first.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.model.LoginInfo;
import com.pelvano.palmwenzhou.model.UserInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.views.MorePW;
import com.pelvano.palmwenzhou.views.ShopUrlPW;

/**
 * 我的
 * 
 */
@ContentView(R.layout.ac_sect_mine)
public class MainMineActivity extends BaseActivity {

	@ViewInject(R.id.title_name)
	TextView title;

	@ViewInject(R.id.mine_logo)
	ImageView mineLogo;

	@ViewInject(R.id.mine_name)
	TextView mineName;

	@ViewInject(R.id.mine_id)
	TextView mineId;

	@ViewInject(R.id.mine_collect_num)
	TextView mineCollectNum;

	@ViewInject(R.id.mine_collect_ico)
	ImageView friendRadio;

	@ViewInject(R.id.mine_shop_url)
	TextView mineShopUrl;

	private UserInfo userInfo;
	private LoginInfo loginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("MainMineActivity");
		ViewUtils.inject(this);
		title.setText("我");
		// The login object is stored under the `loginInfo` key inside the map `readObject`
		// returns.
		loginInfo = (LoginInfo) PreferenceUtil.readObject(context, "loginInfo")
				.get("loginInfo");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		userInfo = (UserInfo) PreferenceUtil.readObject(context, "userInfo").get(
				"userInfo");
		// An empty nickname falls back to the numeric login id, so the name line is never blank.
		if (userInfo.nick.equals("")) {
			mineName.setText(loginInfo.id + "");
		} else {
			mineName.setText(userInfo.nick);
		}
		mineId.setText("ID:" + loginInfo.id);
		mineShopUrl.setText(userInfo.shopUrl);
		// The image address has `YM0000` replaced by `100X100` before it is passed to
		// `displayForCallBack`.
		displayForCallBack(mineLogo, userInfo.image.replace("YM0000",
				"100X100"), 2.0f);
		// The badge shows the flag as it is: set while requests are unseen, cleared once seen.
		friendRadio.setSelected(PreferenceUtil.readIntValue(context, userJid
				+ "subscribe") == 1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@OnClick(R.id.title_search)
	void search(View view) {
		Intent intent = new Intent(context, SearchAllActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.title_chat)
	void more(View view) {
		new MorePW(this, title);
	}

	@OnClick(R.id.mine_layout_info)
	void infoLayout(View view) {
		Intent intent = new Intent(this, MineInfoActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.mine_layout_collect)
	void collectLayout(View view) {
		// The collect row opens the friend list screen.
		Intent intent = new Intent(this, MainFriendActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.mine_layout_shop)
	void shopLayout(View view) {
		new ShopUrlPW(this, mineShopUrl);
	}

	@OnClick(R.id.mine_layout_about)
	void aboutLayout(View view) {
		Intent intent = new Intent(this, SettingActicity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Like the friend screen, a `RESULT_OK` reply passes its `result` string to `WebActivity`
		// as `shopUrl`.
		case 3:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("shopUrl", bundle.getString("result"));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("MainMineActivity");
	}
}
