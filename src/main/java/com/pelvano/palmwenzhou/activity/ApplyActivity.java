/*
 * Shows the user's pending friend requests, applications to join groups and invitations to groups,
 * and sends the user's replies to them. onCreate sets up the three lists and starts a chain of
 * paged loads: friend requests load until the server ends them, then group applications, then
 * group invitations. Each page is saved to a local database, and each list is drawn from that
 * database rather than from the response. Each record also triggers getOtherUser, whose cached
 * profile can make the friend list redraw. Two broadcasts reset the page counters and rerun the
 * chain; friendAction and groupAction send replies over XMPP and store the new state.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.ApplyAdapter;
import com.pelvano.palmwenzhou.adapter.GroupApplyAdapter;
import com.pelvano.palmwenzhou.api.response.GroupApplyResponse;
import com.pelvano.palmwenzhou.api.response.GroupInviteResponse;
import com.pelvano.palmwenzhou.api.response.OtherInfoResponse;
import com.pelvano.palmwenzhou.api.response.RosterApplayListResponse;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.model.GroupApply;
import com.pelvano.palmwenzhou.model.GroupApplyInvite;
import com.pelvano.palmwenzhou.model.GroupInvite;
import com.pelvano.palmwenzhou.model.GroupMember;
import com.pelvano.palmwenzhou.model.RosterApplay;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.views.MyListView;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ApplyExt;

@ContentView(R.layout.ac_apply)
public class ApplyActivity extends BaseActivity {
	@ViewInject(R.id.title_name)
	TextView title;
	@ViewInject(R.id.apply_friend_list)
	MyListView friendList;
	@ViewInject(R.id.friend_apply_layout)
	LinearLayout friendApplyLayout;
	@ViewInject(R.id.group_apply_layout)
	LinearLayout groupApplyLayout;
	@ViewInject(R.id.apply_group_list)
	MyListView groupApplyList;
	@ViewInject(R.id.group_invite_layout)
	LinearLayout groupInviteLayout;
	@ViewInject(R.id.invite_group_list)
	MyListView groupInviteList;
	/**
	 * Page numbers for the three loads start at 1 and go up after each page that returns results.
	 * The broadcast receivers reset all three to 1.
	 */
	private int rosterPage = 1;
	private ApplyAdapter adapter;
	private List<RosterApplay> rosterApplays = new ArrayList<RosterApplay>();
	private int groupApplyPageNo = 1;
	private GroupApplyAdapter applyAdapter;
	private List<GroupApplyInvite> groupApplies = new ArrayList<GroupApplyInvite>();
	private int groupInvitePageNo = 1;
	private GroupApplyAdapter inviteAdapter;
	private List<GroupApplyInvite> groupInvites = new ArrayList<GroupApplyInvite>();
	/**
	 * Taken from the "isLogin" extra; when true, leaving this screen logs the user out on the
	 * server first.
	 */
	private boolean isLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with onPageEnd in onDestroy, so the analytics page spans the whole life of the
		// activity.
		MobclickAgent.onPageStart("ApplyActivity");
		// Applies the @ContentView layout and fills the @ViewInject fields; every view field is
		// null until this call, so it must come before the adapters are attached.
		ViewUtils.inject(this);
		isLogin = getIntent().getBooleanExtra("isLogin", false);
		title.setText("申请列表");
		adapter = new ApplyAdapter(this);
		friendList.setAdapter(adapter);
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				RosterApplay rosterApplay = adapter.getItem(position);
				Intent intent = new Intent(ApplyActivity.this, FriendInfoActivity.class);
				// The long user id is sent as a String extra, and the same is done for the
				// group-application list.
				intent.putExtra("friendId", rosterApplay.userId+"");
				startActivity(intent);
			}
		});
		applyAdapter = new GroupApplyAdapter(this, "apply");
		groupApplyList.setAdapter(applyAdapter);
		groupApplyList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				GroupApplyInvite groupApplyInvite = applyAdapter.getItem(position);
				Intent intent = new Intent(ApplyActivity.this, FriendInfoActivity.class);
				// In the application list, a tap opens the applicant's profile, not the group.
				intent.putExtra("friendId", groupApplyInvite.getUserId()+"");
				startActivity(intent);
			}
		});
		inviteAdapter = new GroupApplyAdapter(this, "invite");
		groupInviteList.setAdapter(inviteAdapter);
		groupInviteList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				GroupApplyInvite groupApplyInvite = inviteAdapter.getItem(position);
				// A group the user isn't in yet (not among the saved groups) opens its card.
				Intent intent = new Intent(ApplyActivity.this, IMApplication.groupDbManager.getGroupInfo(groupApplyInvite.getGroupId() + "") == null
						? GroupCardActivity.class : GroupInfoActivity.class);
				// The group id goes in without string conversion, unlike the friendId extras
				// above.
				intent.putExtra("groupInfoId", groupApplyInvite.getGroupId());
				startActivity(intent);
			}
		});
		// Starts the load chain. The receivers below are registered after it and unregistered in
		// onDestroy, so the two must stay paired.
		getRosterApplayList();
		applyInviteReceiver = new ApplyInviteReceiver();
		registerReceiver(applyInviteReceiver, new IntentFilter("applyInviteFilter"));
		deleteAIReceiver = new DeleteAIReceiver();
		registerReceiver(deleteAIReceiver, new IntentFilter("deleteAIFilter"));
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
	public void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("ApplyActivity");
		// Both receivers registered in onCreate are released here; without this they would outlive
		// the activity.
		unregisterReceiver(applyInviteReceiver);
		unregisterReceiver(deleteAIReceiver);
	};
	// Pages through friend requests until the server signals the end (-1), then loads group applications
	private void getRosterApplayList() {
		CollectionHelper.getInstance().getContactDao().rosterApplayList(userId+"", sessionId, rosterPage, new CallBackHandler(this) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Only on -1 is the friend list drawn and the group loads started, so the group
				// lists wait for every friend page. Any other code that is not 1 ends the chain
				// here, and the group lists stay unloaded.
				case -1:
					showApplies();
					applyJoinGroupList();
					break;
				case 1:
					RosterApplayListResponse res = (RosterApplayListResponse) msg.obj;
					for (RosterApplay rosterApplay : res.result) {
						// New server records are stored with state 0; friendAction and groupAction
						// later store the state the user picks.
						rosterApplay.state = 0;
						getOtherUser(rosterApplay.userId);
						IMApplication.applayDbManager.saveApplyFriend(rosterApplay);
					}
					// Each page asks for the next one from inside its own callback, so pages load
					// one after another. For example, pages 1 and 2 return records and page 3
					// returns -1, which leaves rosterPage at 3.
					rosterPage++;
					getRosterApplayList();
					break;
				default:
					break;
				}
			}
		});
	}
	// The list joins the user table, so it is built again as each applicant's profile is saved.
	private void showApplies() {
		rosterApplays = IMApplication.applayDbManager.getApplyRecord();
		if (rosterApplays.size()>0) {
			friendApplyLayout.setVisibility(View.VISIBLE);
		}
		adapter.setListData(rosterApplays);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Static so the list callbacks can reuse it. The reply is cached in the user database, and an
	 * open request list is rebuilt with it. Failures are ignored.
	 */
	public static void getOtherUser(long friendId) {
		CollectionHelper.getInstance().getContactDao().getOtherInfo(userId+"", sessionId, friendId+"", new CallBackHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					OtherInfoResponse response = (OtherInfoResponse) msg.obj;
					FriendInfo friend = response.result;
					IMApplication.userDbManager.saveUser(friend);
					// context is the static field shared through BaseActivity. The list is rebuilt
					// only when it points at this screen; otherwise the profile is just cached.
					if (context instanceof ApplyActivity) {
						((ApplyActivity) context).showApplies();
					}
					break;
				}
			}
		});
	}
	private void applyJoinGroupList(){
		CollectionHelper.getInstance().getGroupDao().applyJoinGroupList(userId+"", sessionId, groupApplyPageNo, new CallBackHandler(this) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -1:
					// The application list is read back from the database by the "apply" record
					// type, so it includes records saved on earlier visits.
					groupApplies = IMApplication.groupApplyDbManager.getGroupApplyInviteList("apply");
					if (groupApplies.size()>0) {
						groupApplyLayout.setVisibility(View.VISIBLE);
					}
					applyAdapter.setListData(groupApplies);
					applyAdapter.notifyDataSetChanged();
					// Invitations load only after every application page is in.
					inviteJoinGroupList();
					break;
				case 1:
					GroupApplyResponse res = (GroupApplyResponse) msg.obj;
					for (GroupApply groupApply : res.result) {
						groupApply.state = 0;
						// Fetches the applicant's profile, the same way as for friend requests.
						getOtherUser(groupApply.applyUserId);
						GroupApplyInvite item = new GroupApplyInvite(groupApply);
						IMApplication.groupApplyDbManager.saveGroupApplyInvite(item, "apply");
					}
					groupApplyPageNo++;
					applyJoinGroupList();
					break;
				default:
					break;
				}
			}
		});
	}
	private void inviteJoinGroupList(){
		CollectionHelper.getInstance().getGroupDao().inviteJoinGroupList(userId+"", sessionId, groupInvitePageNo, new CallBackHandler(this) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -1:
					groupInvites = IMApplication.groupApplyDbManager.getGroupApplyInviteList("invite");
					if (groupInvites.size()>0) {
						groupInviteLayout.setVisibility(View.VISIBLE);
					}
					inviteAdapter.setListData(groupInvites);
					inviteAdapter.notifyDataSetChanged();
					// Last step of the chain; nothing further loads after the invite list is
					// shown.
					break;
				case 1:
					GroupInviteResponse resInvite = (GroupInviteResponse) msg.obj;
					for (GroupInvite groupInvite : resInvite.result) {
						groupInvite.state = 0;
						getOtherUser(groupInvite.inviteUserId);
						GroupApplyInvite item = new GroupApplyInvite(groupInvite);
						IMApplication.groupApplyDbManager.saveGroupApplyInvite(item, "invite");
					}
					groupInvitePageNo++;
					inviteJoinGroupList();
					break;
				default:
					break;
				}
			}
		});
	}
	@OnClick(R.id.lefttext_layout)
	void back(View view){
		// Clears the stored count keyed by userJid plus "subscribe" before leaving.
		PreferenceUtil.saveIntValue(context, userJid+"subscribe", 0);
		// In login mode the connection is closed and the screen finishes only when logout returns
		// 1; on any other result the screen stays open.
		if (isLogin) {
			CollectionHelper.getInstance().getUserDao().loginOut(PreferenceUtil.readLongValue(context, "userId"), PreferenceUtil.readStringValue(context, "sessionId"), new CallBackHandler(this) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						XmppConnection.getInstance().closeConnection();
						finish();
						break;
					default:
						break;
					}
				}
			});
		}else {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key goes through back(null), and returning true consumes it, so the default
		// finish never runs and logout still happens in login mode.
		case KeyEvent.KEYCODE_BACK:
			back(null);
			return true;

		default:
			return false;
		}
	}
	/**
	 * Sends the reply to the requester over XMPP, stores the chosen state, then reloads the whole
	 * friend list from the database.
	 */
	public void friendAction(RosterApplay rosterApplay, int state, ApplyExt.ApplyStatus status){
		XmppConnection.getInstance().rosterApply(context, rosterApplay.userId+"", "", status);
		rosterApplay.state = state;
		IMApplication.applayDbManager.updateApplyRecord(rosterApplay);
		adapter.setListData(IMApplication.applayDbManager.getApplyRecord());
		adapter.notifyDataSetChanged();
	}
	/**
	 * recordType must be "apply" or "invite". It chooses the database record type, the XMPP
	 * message to send and which adapter to refresh. Any value other than "apply" is handled as an
	 * invite.
	 */
	public void groupAction(GroupApplyInvite groupApplyInvite, String recordType, int state, ApplyExt.ApplyStatus status){
		// The state is saved before the XMPP message is sent. The adapter is then filled again
		// from the database, so the row shows the stored state.
		groupApplyInvite.setState(state);
		IMApplication.groupApplyDbManager.updateApplyInviteRecord(groupApplyInvite, recordType);
		if (recordType.equals("apply")) {
			XmppConnection.getInstance().groupApply(context, groupApplyInvite.getGroupId()+"", "", groupApplyInvite.getUserId()+"", status);
			applyAdapter.setListData(IMApplication.groupApplyDbManager.getGroupApplyInviteList(recordType));
			applyAdapter.notifyDataSetChanged();
		}else {
			XmppConnection.getInstance().groupInvite(context, groupApplyInvite.getGroupId()+"", groupApplyInvite.getUserId()+"", status);
			inviteAdapter.setListData(IMApplication.groupApplyDbManager.getGroupApplyInviteList(recordType));
			inviteAdapter.notifyDataSetChanged();
		}
		// A state of 1 also saves the user as a member of the group locally. The display name
		// falls back to the user id when the nickname is empty; for example, nick "" and id 42
		// give "42".
		if (state == 1) {
			GroupMember groupMember = new GroupMember(groupApplyInvite.getGroupId(), groupApplyInvite.getUserId(), groupApplyInvite.getUserNick(), groupApplyInvite.getUserImage(), groupApplyInvite.getGroupName(), 0, 0, groupApplyInvite.getUserNick().equals("")?groupApplyInvite.getUserId()+"":groupApplyInvite.getUserNick());
			IMApplication.groupMemberDbManager.saveGroupMember(groupMember);
		}
	}
	private ApplyInviteReceiver applyInviteReceiver;
	/**
	 * Fires on the "applyInviteFilter" action and reloads every list from the first page.
	 */
	private class ApplyInviteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// All three counters go back to 1 because each chain only stops at the page that
			// returns -1; without the reset, a rerun would start past the new records.
			rosterPage = 1;
			groupApplyPageNo = 1;
			groupInvitePageNo = 1;
			getRosterApplayList();
			PreferenceUtil.saveIntValue(BaseActivity.context, userJid+"subscribe", 0);
		}
	}
	private DeleteAIReceiver deleteAIReceiver;
	/**
	 * Fires on the "deleteAIFilter" action and does the same full reload and count reset as
	 * ApplyInviteReceiver.
	 */
	private class DeleteAIReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			rosterPage = 1;
			groupApplyPageNo = 1;
			groupInvitePageNo = 1;
			getRosterApplayList();
			PreferenceUtil.saveIntValue(BaseActivity.context, userJid+"subscribe", 0);
		}
	}
}
