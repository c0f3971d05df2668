/*
 * Shows the user's friends from `IMApplication.friendDbManager` and links to search, discover,
 * groups, adding and friend requests. Every reload goes through `entriesHandler` message 0:
 * `onResume` sends it, and so do the receivers for `updateFriendList`, `entriesDeleted` and
 * `AddFriend`. The receiver for `applyInviteFilter` instead marks the request icon. The four
 * receivers are registered in `onCreate` through `initListener` and unregistered in `onDestroy`,
 * so these must stay paired. A preference flag keyed by `userJid + "subscribe"` picks the request
 * icon on resume, and opening the request screen clears it.
 */
package com.pelvano.palmwenzhou.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.FriendListAdapter;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.views.MorePW;
import com.pelvano.palmwenzhou.views.MyListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 好友
 * 
 */
@ContentView(R.layout.ac_sect_friend)
@SuppressLint("HandlerLeak")
public class MainFriendActivity extends BaseActivity {

	@ViewInject(R.id.title_name)
	TextView title;

	@ViewInject(R.id.friend_apply)
	ImageView friendApply;

	@ViewInject(R.id.friend_list)
	MyListView friendList;

	/**
	 * The friend map is static, so it outlives this instance; each onCreate makes its own adapter
	 * (holding this screen) and the handler refills the shared map.
	 */
	private FriendListAdapter adapter;
	private static Map<String, FriendInfo> friendMap = new HashMap<String, FriendInfo>();

	private UpdateFriendListReceiver updateFriendListReceiver;
	private ApplyInviteReceiver applyInviteReceiver;
	private DeletedReceiver deletedReceiver;
	private AddReceiver addReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("MainFriendActivity");
		ViewUtils.inject(this);
		title.setText("我的好友");
		adapter = new FriendListAdapter(this);
		friendList.setAdapter(adapter);
		initListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("MainFriendActivity");
		unregisterReceiver(applyInviteReceiver);
		unregisterReceiver(updateFriendListReceiver);
		unregisterReceiver(deletedReceiver);
		unregisterReceiver(addReceiver);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A stored flag of 1 means unseen friend requests, so the ringed icon is shown. Any other
		// value, including an absent one, shows the plain icon.
		if (PreferenceUtil.readIntValue(context,
				userJid + "subscribe") == 1) {
			friendApply.setBackgroundResource(R.drawable.friend_apply_ico_circle);
		} else {
			friendApply.setBackgroundResource(R.drawable.friend_apply_ico);
		}
		// Reloading goes through the handler message, the same path the broadcasts use, instead of
		// reading the database here.
		Message msg = new Message();
		msg.what = 0;
		entriesHandler.sendMessage(msg);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 获取列表中所有好友
	@SuppressWarnings("unchecked")
	private Handler entriesHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Clearing before `putAll` drops friends that are no longer in the database, not
				// just adds new ones.
				friendMap.clear();
				friendMap.putAll(IMApplication.friendDbManager
						.getFriendInfosForMap());
				adapter.setMap(friendMap);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	// 监听事件
	private void initListener() {
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter hands back a nickname, which is the key for looking up the friend's
				// `userId` in `friendMap`.
				String nickName = adapter.getItem(position);
				Intent intent = new Intent(context, FriendInfoActivity.class);
				intent.putExtra("friendId", friendMap.get(nickName).userId + "");
				startActivity(intent);
			}
		});
		applyInviteReceiver = new ApplyInviteReceiver();
		// Each of the four receivers registered here is unregistered in `onDestroy`. Adding one
		// here without removing it there would leak it.
		registerReceiver(applyInviteReceiver, new IntentFilter("applyInviteFilter"));
		updateFriendListReceiver = new UpdateFriendListReceiver();
		registerReceiver(updateFriendListReceiver, new IntentFilter("updateFriendList"));
		deletedReceiver = new DeletedReceiver();
		registerReceiver(deletedReceiver, new IntentFilter("entriesDeleted"));
		addReceiver = new AddReceiver();
		registerReceiver(addReceiver, new IntentFilter("AddFriend"));
	}

	@OnClick(R.id.title_back)
	void back(View view) {
		finish();
	}

	@OnClick(R.id.title_search)
	void search(View view) {
		Intent intent = new Intent(context, SearchAllActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.title_friend)
	void discover(View view) {
		Intent intent = new Intent(context, DiscoverActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.title_chat)
	void more(View view) {
		new MorePW(this, title);
	}

	@OnClick(R.id.friend_layout_add)
	void addLayout(View view) {
		Intent intent = new Intent(context, SearchActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.group_layout)
	void group(View view) {
		Intent intent = new Intent(context, GroupActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.fried_layout_apply)
	void applyLayout(View view) {
		// The icon and the flag are reset before the request screen opens, so the next `onResume`
		// shows the plain icon.
		friendApply.setBackgroundResource(R.drawable.friend_apply_ico);
		PreferenceUtil.saveIntValue(context, userJid
				+ "subscribe", 0);
		Intent intent = new Intent(context, ApplyActivity.class);
		startActivity(intent);
	}

	

	private class UpdateFriendListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();
			msg.what = 0;
			entriesHandler.sendMessage(msg);
		}
	}

	private class ApplyInviteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			friendApply
					.setBackgroundResource(R.drawable.friend_apply_ico_circle);
		}
	}

	private class DeletedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();
			msg.what = 0;
			entriesHandler.sendMessage(msg);
		}
	}

	private class AddReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();
			msg.what = 0;
			entriesHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// On `RESULT_OK`, the returned `result` string is sent to `WebActivity` as `shopUrl`.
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

}
