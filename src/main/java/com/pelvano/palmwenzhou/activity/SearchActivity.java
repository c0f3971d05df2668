/*
 * Searches for users and groups by numeric ID and browses a paged list of nearby users or groups.
 * Before it queries the server, a search is checked against friend and group lists read once from
 * the local stores at startup, so existing friends, joined groups and the user's own ID are turned
 * away locally. A valid ID fires a friend search and a group search in parallel, and each one
 * fills its own section. One list view shows nearby people or groups; the two toggle buttons swap
 * its adapter and share a single page counter. Reaching the bottom of the scroll view loads the
 * next page.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.GroupListAdapter;
import com.pelvano.palmwenzhou.adapter.NearbyAdapter;
import com.pelvano.palmwenzhou.adapter.SearchAdapter;
import com.pelvano.palmwenzhou.api.response.FriendListResponse;
import com.pelvano.palmwenzhou.api.response.GroupInfoResponse;
import com.pelvano.palmwenzhou.api.response.GroupListResponse;
import com.pelvano.palmwenzhou.api.response.NearbyInfoResponse;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.model.GroupInfo;
import com.pelvano.palmwenzhou.model.NearbyInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.views.MyListView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.ac_search_friend)
public class SearchActivity extends BaseActivity {

	@ViewInject(R.id.sv) ScrollView sv;
	@ViewInject(R.id.ll) LinearLayout ll;
	@ViewInject(R.id.search_edit) EditText searchContent;
	@ViewInject(R.id.search_friends_list) MyListView searchFriendsList;
	@ViewInject(R.id.friend_layout) LinearLayout friendLayout;
	@ViewInject(R.id.search_clean_ico) ImageView clean;
	@ViewInject(R.id.search_groups_list) MyListView searchGroupsList;
	@ViewInject(R.id.group_layout) LinearLayout groupLayout;
	@ViewInject(R.id.btn_user) TextView btnUser;
	@ViewInject(R.id.btn_group) TextView btnGroup;
	@ViewInject(R.id.nearby_layout) LinearLayout nearbyLayout;
	@ViewInject(R.id.search_nearby_list) MyListView searchNearbyList;
	private SearchAdapter adapter;
	/**
	 * Holds the friend search results. It is cleared in search() before each request, and the
	 * callback appends to it.
	 */
	private List<FriendInfo> searchResults = new ArrayList<FriendInfo>();
	/**
	 * A snapshot of local friends taken in onCreate, used only to reject IDs that are already
	 * friends; friends added later are not seen until the activity is recreated.
	 */
	private List<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
	private GroupListAdapter groupAdapter;
	/**
	 * A snapshot of joined groups taken in onCreate, used only to reject IDs of groups already
	 * joined.
	 */
	private List<GroupInfo> groupInfos = new ArrayList<GroupInfo>();
	private List<GroupInfo> searchGroupInfos = new ArrayList<GroupInfo>();
	private NearbyAdapter nearbyAdapter;
	private GroupListAdapter nearByGroupAdapter;
	private List<NearbyInfo> nearbyInfos = new ArrayList<NearbyInfo>();
	private List<GroupInfo> nearByGroupInfos = new ArrayList<GroupInfo>();
	/**
	 * Both nearby modes share this counter. A toggle resets it to 1, scrolling to the bottom
	 * raises it, and a failed page lowers it again.
	 */
	private int nearbyPageNo = 1;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MobclickAgent.onPageStart("SearchActivity");
		
		searchContent.setHint("快报号/群号/手机号");
		
		adapter = new SearchAdapter(this);
		searchFriendsList.setAdapter(adapter);
		friendInfos.addAll(IMApplication.friendDbManager.getFriendInfos());
		
		groupAdapter = new GroupListAdapter(context);
		searchGroupsList.setAdapter(groupAdapter);
		groupInfos.addAll(IMApplication.groupDbManager.getGroupInfos());
		nearbyAdapter = new NearbyAdapter(this);
		searchNearbyList.setAdapter(nearbyAdapter);
		nearByGroupAdapter = new GroupListAdapter(context);
		// The group adapter gets its backing list now, but it is only attached to the list view
		// when the group toggle is pressed.
		nearByGroupAdapter.setListData(nearByGroupInfos);
		// The first nearby page is loaded in user mode, which matches btnUser being selected in
		// initListener.
		getNearbyInfo();
		initListener();
	};
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
	
	protected void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("SearchActivity");
	};
	
	private void initListener() {
		
		searchContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon shows only while the box holds text.
				if (!s.toString().equals("")) {
					clean.setVisibility(View.VISIBLE);
				} else {
					clean.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		clean.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchContent.setText("");
			}
		});
		
		searchFriendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FriendInfo friendInfo = adapter.getItem(position);
				Intent intent = new Intent(context, FriendInfoActivity.class);
				intent.putExtra("friendId", friendInfo.userId+"");
				startActivity(intent);
			}
		});
		
		searchGroupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				GroupInfo groupInfo = groupAdapter.getItem(position);
				getGroupInfo(groupInfo.groupId);
			}
		});
		
		searchNearbyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list view holds whichever adapter the toggle set, so the selected button
				// decides how to read the clicked item.
				if (btnUser.isSelected()) {
					NearbyInfo nearbyInfo = nearbyAdapter.getItem(position);
					Intent intent = new Intent(context, FriendInfoActivity.class);
					intent.putExtra("friendId", nearbyInfo.userId+"");
					startActivity(intent);
				} else {
					GroupInfo groupInfo = nearByGroupAdapter.getItem(position);
					// A group that is not in the local group store opens GroupCardActivity; one
					// that is found opens GroupInfoActivity.
					if (IMApplication.groupDbManager.getGroupInfo(groupInfo.groupId + "") == null) {
						Intent intent = new Intent(SearchActivity.this, GroupCardActivity.class);
						intent.putExtra("groupInfoId", groupInfo.groupId);
						startActivity(intent);
					} else {
						Intent intent = new Intent(SearchActivity.this, GroupInfoActivity.class);
						intent.putExtra("groupInfoId", groupInfo.groupId);
						startActivity(intent);
					}
				}
			}
		});
		
		sv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The view counts as scrolled to the bottom when scrollY reaches the content
					// height minus the viewport height. For example, with ll at 2000 px and sv at
					// 800 px, that is a scrollY of 1200 or more. Each finger lift at the bottom
					// asks for another page, even while an earlier request is still pending.
					if (sv.getScrollY() >= (ll.getHeight() - sv.getHeight())) {
						nearbyPageNo++;
						if (btnUser.isSelected()) {
							getNearbyInfo();
						} else {
							getNearByGroup();
						}
					}
				}
				// Returning false leaves the touch to the ScrollView, so scrolling keeps working.
				return false;
			}
		});
		
		btnUser.setSelected(true);
		btnUser.setOnClickListener(onClickListener);
		btnGroup.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each toggle clears the list for the chosen mode, resets paging to page 1, swaps the
			// adapter on the shared list view and fetches page 1.
			switch (v.getId()) {
			case R.id.btn_user:
				btnUser.setSelected(true);
				btnGroup.setSelected(false);
				nearbyInfos.clear();
				nearbyPageNo = 1;
				searchNearbyList.setAdapter(nearbyAdapter);
				getNearbyInfo();
				break;
			case R.id.btn_group:
				btnUser.setSelected(false);
				btnGroup.setSelected(true);
				nearByGroupInfos.clear();
				nearbyPageNo = 1;
				searchNearbyList.setAdapter(nearByGroupAdapter);
				getNearByGroup();
				break;
			}
		}
	};
	
	@OnClick(R.id.back)
	void back(View view) {
		finish();
	}
	
	@OnClick(R.id.titlebar_btn_search)
	void search(View view) {
		// The checks run in order: empty input, already a friend, already in the group, digits
		// only, and the user's own ID. The first match stops the search.
		if (searchContent.getText().toString().length() != 0) {
			for (FriendInfo friendInfo : friendInfos) {
				if (searchContent.getText().toString().equals(friendInfo.userId + "")) {
					SCToastUtil.showToast(context, "该好友已存在");
					return;
				}
			}
			for (GroupInfo groupInfo : groupInfos) {
				if (searchContent.getText().toString().equals(groupInfo.groupId + "")) {
					SCToastUtil.showToast(context, "您已加入该群");
					return;
				}
			}
			// Empty input was ruled out above, so this regex requires all digits. For example,
			// "12ab" is rejected.
			if (searchContent.getText().toString().matches("^[0-9]*$")) {
				if (searchContent.getText().toString().equals(userId + "")) {
					SCToastUtil.showToast(context, "不能添加自己为好友");
				} else {
					// Both searches start together. Only searchFriend opens the progress
					// indicator, but both callbacks close it, so the first response hides it.
					searchResults.clear();
					searchFriend();
					searchGroupInfos.clear();
					searchGroup();
				}
			} else {
				SCToastUtil.showToast(context, "请输入正确的用户ID");
			}
		} else {
			SCToastUtil.showToast(context, "请输入搜索内容");
		}
	}
	
	private void searchFriend() {
		startProgress(this);
		CollectionHelper.getInstance().getContactDao().searchFriend(userId, sessionId, searchContent.getText().toString(), new CallBackHandler(
				SearchActivity.this) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				cancleProgress();
				switch (msg.what) {
					case 1 :
						FriendListResponse friendListResponse = (FriendListResponse) msg.obj;
						searchResults.addAll(friendListResponse.result);
						adapter.setListData(searchResults);
						adapter.notifyDataSetChanged();
						friendLayout.setVisibility(View.VISIBLE);
						break;
					// A -1 result hides the friend section; any other code leaves its visibility
					// as it was.
					case -1:
						friendLayout.setVisibility(View.GONE);
						break;
				}
			}
		});
	}
	
	private void searchGroup() {
		CollectionHelper.getInstance().getGroupDao().searchGroup(userId, sessionId, searchContent.getText().toString(), new CallBackHandler(
				SearchActivity.this) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				cancleProgress();
				switch (msg.what) {
					case 1 :
						GroupListResponse groupListResponse = (GroupListResponse) msg.obj;
						searchGroupInfos.addAll(groupListResponse.result);
						groupAdapter.setListData(searchGroupInfos);
						groupAdapter.notifyDataSetChanged();
						groupLayout.setVisibility(View.VISIBLE);
						break;
					// A -1 result hides the group section, the same way as for friends.
					case -1:
						groupLayout.setVisibility(View.GONE);
						break;
				}
			}
		});
	}
	
	private void getNearbyInfo() {
		// The coordinates are read as strings from preferences at call time, and the current page
		// number is sent with them.
		CollectionHelper.getInstance().getNearbyDao().findNearby(userId + "", sessionId, PreferenceUtil.readStringValue(context, "longitude"), PreferenceUtil.readStringValue(context, "latitude"), 2, nearbyPageNo, new CallBackHandler(SearchActivity.this) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					NearbyInfoResponse nearbyInfoResponse = (NearbyInfoResponse) msg.obj;
					nearbyInfos.addAll(nearbyInfoResponse.result);
					nearbyAdapter.setListData(nearbyInfos);
					nearbyAdapter.notifyDataSetChanged();
					nearbyLayout.setVisibility(View.VISIBLE);
					break;
				case -1:
					// On -1 the page number is rolled back, but never below 1, so the next bottom
					// scroll asks for the same page again. For example, if page 3 fails the
					// counter returns to 2 and the next scroll requests 3.
					if (nearbyPageNo > 1) {
						nearbyPageNo--;
					}
					SCToastUtil.showToast(context, "已为您搜到所有附近的好友！");
					break;
				}
			};
		});
	}
	
	private void getNearByGroup() {
		CollectionHelper.getInstance().getNearbyDao().allGroup(userId + "", sessionId, nearbyPageNo, new CallBackHandler(context) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					GroupListResponse groupListResponse = (GroupListResponse) msg.obj;
					nearByGroupInfos.addAll(groupListResponse.result);
					nearByGroupAdapter.setListData(nearByGroupInfos);
					nearByGroupAdapter.notifyDataSetChanged();
					break;
				// The same rollback as for nearby users, but with no toast.
				case -1:
					if (nearbyPageNo > 1) {
						nearbyPageNo--;
					}
					break;
				}
			};
		});
	}
	
	/**
	 * The group details are fetched first, and on code 1 GroupCardActivity always opens with the
	 * returned group ID. Unlike the nearby path, it does not check the local group store.
	 */
	private void getGroupInfo(long groupId) {
		CollectionHelper.getInstance().getGroupDao().groupInfo(userId+"", sessionId, groupId, new CallBackHandler(SearchActivity.this) {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					GroupInfoResponse groupInfoResponse = (GroupInfoResponse) msg.obj;
					GroupInfo groupInfo = groupInfoResponse.result;
					Intent intent = new Intent(context, GroupCardActivity.class);
					intent.putExtra("groupInfoId", groupInfo.groupId);
					startActivity(intent);
					break;
				}
			}
		});
	}
}
