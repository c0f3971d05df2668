/*
 * Shows the message-centre list of chat history entries and keeps it in step with the local
 * history store. Every refresh goes through mHandler's case 0, which reloads all entries from
 * IMApplication.historyDbManager. That message is posted on resume, by the two broadcast receivers
 * ("newMsg" and "updateFriendList"), and after a chat is deleted from the long-press popup.
 * Tapping an entry opens a private chat for a friend or a group, and a result with request code 3
 * opens a web page from the returned string. The receivers are registered in onCreate and must
 * stay paired with the unregister calls in onDestroy.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.TalkingAdapter;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.views.DeleteChatPW;
import com.pelvano.palmwenzhou.views.MorePW;
import com.pelvano.palmwenzhou.views.MyListView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.ac_sect_sms)
public class MainSMSActivity extends BaseActivity {

	@ViewInject(R.id.title_name)
	TextView title;

	@ViewInject(R.id.sms_friend_list)
	MyListView friendList;

	/**
	 * Backing list reused across refreshes; it is cleared and refilled in place, then handed to
	 * the adapter again each time.
	 */
	private List<HistoryMsg> historyMsgs = new ArrayList<HistoryMsg>();
	private TalkingAdapter adapter;
	private NewMsgReceiver newMsgReceiver;
	private UpdateFriendListReceiver updateFriendListReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("MainSMSActivity");
		ViewUtils.inject(this);

		title.setText("消息中心");

		adapter = new TalkingAdapter(MainSMSActivity.this);
		friendList.setAdapter(adapter);

		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Click positions are used directly as adapter indexes here, with no header
				// offset.
				HistoryMsg historyMsg = adapter.getItem(position);
				Intent intent = new Intent(context, PrivateChatActivity.class);
				// Only a recordType of exactly "friend" sends friendId; any other type is sent as
				// groupId, so PrivateChatActivity receives exactly one of the two extras.
				if (historyMsg.recordType.equals("friend"))
					intent.putExtra("friendId",
							historyMsg.mainId + "");
				else
					intent.putExtra("groupId",
							historyMsg.mainId + "");
				startActivity(intent);
			}
		});

		friendList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				HistoryMsg historyMsg = adapter.getItem(position);
				new DeleteChatPW(MainSMSActivity.this, view, historyMsg,
						new DeleteChatPW.OnItemBack() {

							// The popup calls back after its delete, and posting what 0 reloads
							// the list so the removed entry disappears.
							public void back() {
								Message msg = new Message();
								msg.what = 0;
								mHandler.sendMessage(msg);
							}
						});
				// Returning true consumes the long press, so the item click listener does not also
				// open the chat.
				return true;
			}
		});

		newMsgReceiver = new NewMsgReceiver();
		registerReceiver(newMsgReceiver, new IntentFilter("newMsg"));
		updateFriendListReceiver = new UpdateFriendListReceiver();
		registerReceiver(updateFriendListReceiver, new IntentFilter(
				"updateFriendList"));
	}

	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and handleMessage may touch the adapter; the receivers and onResume post here instead of
	 * reloading directly.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Clearing before addAll replaces the contents rather than appending, so repeated
				// broadcasts cannot duplicate entries.
				historyMsgs.clear();
				historyMsgs.addAll(IMApplication.historyDbManager
						.getHistoryMsgs());
				adapter.setListData(historyMsgs);
				adapter.notifyDataSetChanged();
				break;

			}

		}
	};

	private class NewMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
	}

	private class UpdateFriendListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Reloading on every resume picks up messages stored while another screen, such as a chat,
		// was in front.
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("MainSMSActivity");
		// These must match the registrations in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(newMsgReceiver);
		unregisterReceiver(updateFriendListReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@OnClick(R.id.search_id)
	void search(View v) {
		startActivity(new Intent(context, SearchAllActivity.class));
	}

	@OnClick(R.id.more_id)
	void more(View v) {
		new MorePW(this, title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			// On RESULT_OK the returned intent is read without a null check, and its "result"
			// string is forwarded unchanged as the shopUrl extra.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("shopUrl", bundle.getString("result"));
				startActivity(intent);
			}
			break;
		}

	}
}
