package com.pelvano.palmwenzhou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.api.response.ChatMsgResponse;
import com.pelvano.palmwenzhou.api.response.FriendListResponse;
import com.pelvano.palmwenzhou.api.response.GroupChatResponse;
import com.pelvano.palmwenzhou.api.response.GroupInfoResponse;
import com.pelvano.palmwenzhou.api.response.GroupListResponse;
import com.pelvano.palmwenzhou.api.response.OtherInfoResponse;
import com.pelvano.palmwenzhou.api.response.UserInfoResponse;
import com.pelvano.palmwenzhou.api.response.VersionResponse;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.listener.DateUtil;
import com.pelvano.palmwenzhou.listener.GroupChatReceiver;
import com.pelvano.palmwenzhou.listener.MessageInterceptor;
import com.pelvano.palmwenzhou.listener.MessageListener;
import com.pelvano.palmwenzhou.listener.PresenceListener;
import com.pelvano.palmwenzhou.listener.PrivateChatReceiver;
import com.pelvano.palmwenzhou.model.ChatMsg;
import com.pelvano.palmwenzhou.model.City;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.model.GroupChat;
import com.pelvano.palmwenzhou.model.GroupInfo;
import com.pelvano.palmwenzhou.model.GroupMember;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.model.OneMessages;
import com.pelvano.palmwenzhou.model.PrivateChat;
import com.pelvano.palmwenzhou.model.UserInfo;
import com.pelvano.palmwenzhou.model.Version;
import com.pelvano.palmwenzhou.receiver.LoginReceiver;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.views.IMService;
import com.pelvano.palmwenzhou.views.VersionPW;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Hosts the four tab activities inside conn_container. On creation it starts the IM service and
 * push, then runs the profile, list and chat sync chain.
 */
@ContentView(R.layout.ac_main_group)
@SuppressLint("SimpleDateFormat")
public class MainGroup extends ActivityGroup {

	@ViewInject(R.id.conn_container)
	LinearLayout container;// 屏幕的主窗口
	@ViewInject(R.id.sect_friend)
	RadioButton smsRadio;
	private LinearLayout.LayoutParams layoutParams;
	private RadioGroup radioGroup;// 切换标签组
	private Context context;
	private String userId;
	private String sessionId;
	private String userJid;
	private LocationClient mLocationClient;
	private LoginReceiver loginReceiver;
	private NewFriendReceiver newFriendReceiver;
	private NewGroupReceiver newGroupReceiver;
	private AddGroupReceiver addGroupReceiver;
	private DeletedGroupReceiver deletedGroupReceiver;
	private NewMsgReceiver newMsgReceiver;
	private PrivateChatReceiver privateChatReceiver;
	private GroupChatReceiver groupChatReceiver;
	private DeletedReceiver deletedReceiver;
	private AddReceiver addReceiver;
	private CreateGMReceiver createGMReceiver;
	private SparseArray<Class<? extends Activity>> classes = new SparseArray<Class<? extends Activity>>();
	private List<City> cities = new ArrayList<City>();
	private Map<String, City> cityMap = new HashMap<String, City>();

	private int friendPageNo = 1;
	private int myGroupPageNo = 1;
	private int pageNo = 1;
	private List<PrivateChat> privateChats = new ArrayList<PrivateChat>();

	private int groupPageNo = 1;
	private List<GroupChat> groupChats = new ArrayList<GroupChat>();
	
	private int rosterPage = 1;
	private int groupApplyPageNo = 1;
	private int groupInvitePageNo = 1;
	private PushAgent mPushAgent;
	
	private long exitTime = 0;  
	
	/**
	 * Order must match the radio group's children. Child i opens class i, so sect_friend (child 2)
	 * opens MainSMSActivity.
	 */
	private Class<? extends Activity>[] getClasses() {
		return new Class[] { MainForumActivity.class, TopicActivity.class,MainSMSActivity.class,MainMineActivity.class};
	}

	private void initialActivity() {

		for (int i = 0; i < getClasses().length; i++) {// 绑定
			RadioButton radio = (RadioButton) radioGroup.getChildAt(i);
			classes.put(radio.getId(), getClasses()[i]);
		}
		// The stored index must be 0 to 3. Any other value makes getChildAt return null.
		int viewIndex = PreferenceUtil.readIntValue(context, "radioIndex", 0);
		RadioButton radioButton = ((RadioButton) radioGroup.getChildAt(viewIndex));
		radioButton.setChecked(true);
		int id = radioButton.getId();
		Intent intent = new Intent(MainGroup.this, classes.get(id));
		container.removeAllViews();
		// The tab's radio id, as a string, is the LocalActivityManager key, so each tab reuses one
		// embedded activity instead of starting a new one.
		container.addView(getLocalActivityManager().startActivity(String.valueOf(id), intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView(), layoutParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("MainGroup");
		ViewUtils.inject(this);
		radioGroup = (RadioGroup) findViewById(R.id.conn_radiogroup);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		context = getBaseContext();
		userId = "" + PreferenceUtil.readLongValue(context, "userId");
		sessionId = PreferenceUtil.readStringValue(context, "sessionId");
		// Example: user id 1024 gives "1024@" + SERVER_HOST. Other parts read it back from
		// "userJid", and it prefixes the "subscribe" flag key.
		userJid = userId + "@" + GlobalConfig.SERVER_HOST;
		PreferenceUtil.saveStringValue(context, "userJid", userJid);
		
		//开始IM服务
		Intent intent = new Intent();
		intent.setClass(this, IMService.class);
		startService(intent);
		
		//友盟推送
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(new IUmengRegisterCallback() {

			@Override
			public void onRegistered(String registrationId) {

			}
		});
		// Read right after enable, without waiting for onRegistered.
		String device_token = UmengRegistrar.getRegistrationId(context);
		Log.d("device_token", device_token);

		//获取个人信息
		getUserInfo();
		//获取城市列表
		if(PreferenceUtil.readObject(context, "city")==null){
			try (InputStream in = getResources().getAssets().open("ycscity.xml")) {
				getCities(in);
			} catch (IOException e) { 
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void getUserInfo() {
		// Startup chain. If this call does not answer with what == 1, nothing below runs: no
		// listeners, no receivers, no friend or group sync, and no tab is ever loaded.
		CollectionHelper.getInstance().getMemberDao().myInfo(userId, sessionId, new CallBackHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					UserInfoResponse response = (UserInfoResponse) msg.obj;
					
					Map<String,Object> userInfoB = new HashMap<String,Object>();
					userInfoB.put("userInfo", response.result);
					UserInfo info = response.result;
					// The profile is stored wrapped in a map under "userInfo".
					PreferenceUtil.saveObject(MainGroup.this.context, "userInfo",userInfoB);
					
					//保存用户数据
					FriendInfo friendInfo = new FriendInfo(info.userId, info.nick, "", info.image, info.personalitySign, info.birthday, info.sex, info.job, info.education, info.provinceId, info.cityId, 0,info.shopUrl, "");
					// The user's own profile goes into the same user table as friends.
					IMApplication.userDbManager.saveUser(friendInfo);
					
					//开启后台服务定位
					getLocation();
					// 添加连接监听的监听拦截
					initialListener();
					
					//获取好友列表
					IMApplication.friendDbManager.deleteAllFriend();//清空好友表
					getFriendList();
					
					//获取我的群组列表
					IMApplication.groupDbManager.deleteAllGroup();//清空群组表
					getGroupList();
					
					break;
				}
			}
		});
	}

	//获取好友列表
	private void getFriendList() {

		// Paging pattern shared by the list loaders: what == 1 stores one page, bumps the page
		// field and asks for the next; what == -1 is taken as the end of the list. Page fields are
		// never reset, so each list is paged once per activity instance.
		CollectionHelper.getInstance().getContactDao().friendList(Long.valueOf(userId), sessionId, friendPageNo, new CallBackHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					FriendListResponse friendListResponse = (FriendListResponse) msg.obj;
					
					List<FriendInfo> friendInfos = friendListResponse.result;
					for (FriendInfo info : friendInfos) {
						IMApplication.userDbManager.saveUser(info);
						IMApplication.friendDbManager.saveFriend(info);
					}
					friendPageNo++;
					getFriendList();
					break;
				// End of the friend list. Every "friend" conversation whose friend is no longer in
				// the table is purged from every local store; the others get a fresh image and
				// name.
				case -1:
					//取出所有好友数据,并判断此好友是否未被删除
					List<HistoryMsg> msgs = IMApplication.historyDbManager.getHistoryMsgs();
					for (HistoryMsg historyMsg : msgs) {
						if(historyMsg.recordType.equals("friend")){
							String mainId = historyMsg.mainId + "";
					        FriendInfo friendInfo = IMApplication.friendDbManager.getFriendInfo(mainId);
					        if(friendInfo == null){//好友被删除
						        IMApplication.historyDbManager.deleteChatItem(mainId,historyMsg.recordType);//删除会话
						        // In-memory conversations are keyed by record type plus id, e.g.
						        // "friend" + "1024" gives "friend1024".
						        OneMessages mOneMessages = IMApplication.AllMessageMapData.get(historyMsg.recordType+mainId);
						        if (mOneMessages != null) {
									mOneMessages.chatMsgs.clear();
								}
						        IMApplication.chatDbManager.deleteChatRecord(historyMsg.recordType,mainId);//删除聊天记录
						        IMApplication.applayDbManager.deleteApplayRecord(mainId);//删除申请加友记录
						        IMApplication.shieldDbManager.deleteRecord(mainId,historyMsg.recordType);//删除屏蔽消息记录
						        IMApplication.chatDateDbManager.deleteChatDateRecord(historyMsg.recordType,mainId);//删除聊天记录时间记录
						        
					        }else{
					       		historyMsg.image = friendInfo.image;
					       		// Name falls back from remark to nick to user id. Example: remark
					       		// "" and nick "abc" gives "abc"; both empty gives the id.
					       		historyMsg.name = friendInfo.userId+"";
					       		if(!friendInfo.remark.equals("")){
					       			historyMsg.name = friendInfo.remark;
					       		}else if(!friendInfo.nick.equals("")){
					       			historyMsg.name = friendInfo.nick;
					       		}
					       		IMApplication.historyDbManager.saveTalking(historyMsg);//更新会话信息
					       	}
						}
					}
					
					// 获取聊天记录
					getChatList();
					//获取系统消息列表
					getRosterApplayList();
					// 加载activity
					initialActivity();
					break;
				}
			}
		});
	}

	//获取群组列表
	private void getGroupList() {

		CollectionHelper.getInstance().getGroupDao().myGroupList(userId, sessionId, myGroupPageNo, new CallBackHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					
					GroupListResponse groupListResponse = (GroupListResponse) msg.obj;
					
					List<GroupInfo> groupInfos = groupListResponse.result;
					for (GroupInfo info : groupInfos) {
						IMApplication.groupDbManager.saveGroup(info);
			        	
					}
					myGroupPageNo++;
					getGroupList();
					break;
				// End of the group list. Same reconciliation as for friends; keep the purge steps
				// in line with DeletedGroupReceiver.
				case -1:
					//取出所有群组数据,并判断此群是否未被删除
					List<HistoryMsg> msgs = IMApplication.historyDbManager.getHistoryMsgs();
					for (HistoryMsg historyMsg : msgs) {
						if(historyMsg.recordType.equals("group")){
							String mainId = historyMsg.mainId + "";
					        GroupInfo groupInfo = IMApplication.groupDbManager.getGroupInfo(mainId); 
					        if(groupInfo==null){//群组已被删除
					        	IMApplication.historyDbManager.deleteChatItem(mainId,historyMsg.recordType);//删除会话
						        OneMessages mOneMessages = IMApplication.AllMessageMapData.get(historyMsg.recordType+mainId);
						        if (mOneMessages != null) {
									mOneMessages.chatMsgs.clear();
								}
						        IMApplication.chatDbManager.deleteChatRecord(historyMsg.recordType,mainId);//删除聊天记录
						        IMApplication.groupApplyDbManager.deleteApplayInviteRecord(mainId);//删除申请加入群记录
						        IMApplication.shieldDbManager.deleteRecord(mainId,historyMsg.recordType);//删除屏蔽消息记录
						        IMApplication.chatDateDbManager.deleteChatDateRecord(historyMsg.recordType,mainId);//删除聊天记录时间记录
					        }else{
					       		historyMsg.image = groupInfo.groupImage;
					       		historyMsg.name = groupInfo.groupName;
					       		IMApplication.historyDbManager.saveTalking(historyMsg);//更新会话信息
					       	}
						}
					}
					//取群聊消息
					getGroupChatList();
					
					break;
				}
			}
		});
	}

	//获取私信列表
	private void getChatList() {
		CollectionHelper.getInstance().getContactDao().chatList(userId, sessionId, pageNo, new CallBackHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					ChatMsgResponse chatMsgResponse = (ChatMsgResponse) msg.obj;
					// Pages are collected in full, then sent as one broadcast. Nothing is sent if
					// every page was empty.
					privateChats.addAll(chatMsgResponse.result);
					pageNo++;
					getChatList();
					break;
				case -1:
					if (privateChats.size() > 0) {
						Intent intent = new Intent("privateChats");
						intent.putExtra("privateChats", (Serializable) privateChats);
						IMApplication.imApplication.sendBroadcast(intent);
						// Child 2 is sect_friend, the same button as smsRadio. Its selected flag
						// is set by hand in the checked-change listener. While that tab is not
						// shown, the icon is swapped for the badge version.
						RadioButton smsButton = (RadioButton)radioGroup.getChildAt(2);
						if(!smsButton.isSelected()){
							Drawable drawable = getResources().getDrawable(R.drawable.sect_sms_circle_selector);  
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
							smsRadio.setCompoundDrawables(null, drawable, null, null);
						}
						IMApplication.appSound(MainGroup.this.context);
					}
				}
			}
		});
	}
	
	//获取群聊列表
	private void getGroupChatList() {
		CollectionHelper.getInstance().getGroupDao().groupChatList(userId, sessionId, groupPageNo, new CallBackHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					GroupChatResponse chatResponse = (GroupChatResponse) msg.obj;
					groupChats.addAll(chatResponse.result);
					groupPageNo++;
					getGroupChatList();
					break;
				case -1:
					if (groupChats.size() > 0) {
						Intent intent = new Intent("groupChats");
						intent.putExtra("groupChats", (Serializable) groupChats);
						IMApplication.imApplication.sendBroadcast(intent);
						
						RadioButton smsButton = (RadioButton)radioGroup.getChildAt(2);
						if(!smsButton.isSelected()){
							Drawable drawable = getResources().getDrawable(R.drawable.sect_sms_circle_selector);  
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
							smsRadio.setCompoundDrawables(null, drawable, null, null);
						}
						IMApplication.appSound(MainGroup.this.context);
					}
				}
			}
		});
	}
	
	//获取好友申请列表
	private void getRosterApplayList() {
			CollectionHelper.getInstance().getContactDao().rosterApplayList(userId, sessionId, rosterPage, new CallBackHandler(this) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						// Any non-empty page sets the "<userJid>subscribe" flag to 1. The three
						// request lists are paged one after another: roster, join requests, then
						// invites.
						PreferenceUtil.saveIntValue(MainGroup.this.context, userJid+"subscribe", 1);
						rosterPage++;
						getRosterApplayList();
						break;
					case -1:
						applyJoinGroupList();
						break;
					}
				}
			});
	}
	
	//获取加群申请列表
	private void applyJoinGroupList() {
		CollectionHelper.getInstance().getGroupDao().applyJoinGroupList(userId, sessionId, groupApplyPageNo, new CallBackHandler(this) {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					PreferenceUtil.saveIntValue(MainGroup.this.context, userJid+"subscribe", 1);
					groupApplyPageNo++;
					applyJoinGroupList();
					break;
				case -1:
					inviteJoinGroupList();
					break;
				}
			}
		});
	}
	
	//邀请加群申请列表
	private void inviteJoinGroupList() {
		CollectionHelper.getInstance().getGroupDao().inviteJoinGroupList(userId, sessionId, groupInvitePageNo, new CallBackHandler(this) {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					PreferenceUtil.saveIntValue(MainGroup.this.context, userJid+"subscribe", 1);
					groupInvitePageNo++;
					inviteJoinGroupList();
					break;
				}
			}
		});
	}
	
	private void initialListener() {
		// 添加消息接收监听
		initInterceptorAndListener();
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Taps are ignored until initialActivity has bound radio ids to classes.
				if (classes.size() == 0)
					return;

				for (int i = 0; i < radioGroup.getChildCount(); i++) {
					radioGroup.getChildAt(i).setSelected(false);
				}

				switch (checkedId) {
				case R.id.sect_forum:
					// The saved index must equal the child's position, because initialActivity
					// uses it with getChildAt on the next launch.
					PreferenceUtil.saveIntValue(context, "radioIndex", 0);
					radioGroup.getChildAt(0).setSelected(true);
					break;
				case R.id.sect_sms:
					PreferenceUtil.saveIntValue(context, "radioIndex", 1);
					radioGroup.getChildAt(1).setSelected(true);
					break;
				case R.id.sect_friend:
					PreferenceUtil.saveIntValue(context, "radioIndex", 2);
					// Opening this tab restores the plain icon, which clears the new-message
					// badge.
					Drawable drawable = getResources().getDrawable(R.drawable.sect_sms_selector);  
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
					smsRadio.setCompoundDrawables(null, drawable, null, null);
					
					radioGroup.getChildAt(2).setSelected(true);
					break;
				case R.id.sect_mine:
					PreferenceUtil.saveIntValue(context, "radioIndex", 3);
					radioGroup.getChildAt(3).setSelected(true);
					break;
				default:
					break;
				}
				
				Intent intent = new Intent(MainGroup.this, classes.get(checkedId));
				container.removeAllViews();
				container.addView(
						getLocalActivityManager().startActivity(String.valueOf(checkedId), intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView(), layoutParams);
			}
		});
		
		
		newFriendReceiver = new NewFriendReceiver();
		registerReceiver(newFriendReceiver, new IntentFilter("newFriend"));
		
		newGroupReceiver = new NewGroupReceiver();
		registerReceiver(newGroupReceiver, new IntentFilter("groupApplyInvite"));
		
		addGroupReceiver = new AddGroupReceiver();
		registerReceiver(addGroupReceiver, new IntentFilter("addGroup"));
		
		deletedGroupReceiver = new DeletedGroupReceiver();
		registerReceiver(deletedGroupReceiver, new IntentFilter("deleteGroup"));
		
		newMsgReceiver = new NewMsgReceiver();
		registerReceiver(newMsgReceiver, new IntentFilter("newMsg"));
		
		privateChatReceiver = new PrivateChatReceiver();
		registerReceiver(privateChatReceiver, new IntentFilter("privateChats"));
		
		groupChatReceiver = new GroupChatReceiver();
		registerReceiver(groupChatReceiver, new IntentFilter("groupChats"));
		
		deletedReceiver = new DeletedReceiver();registerReceiver(deletedReceiver, new IntentFilter("entriesDeleted"));
		
		addReceiver = new AddReceiver();registerReceiver(addReceiver, new IntentFilter("entriesAdded"));

		createGMReceiver = new CreateGMReceiver();registerReceiver(createGMReceiver, new IntentFilter("createGM"));

		loginReceiver = new LoginReceiver();registerReceiver(loginReceiver, new IntentFilter("ReLogin"));

	}
	
	
	private class NewFriendReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {	
			String type = intent.getStringExtra("presenceType");
			String from = intent.getStringExtra("presenceFrom");
			// presenceFrom is a JID. getUserName keeps only the id before '@' for the toast.
			if(type.equals("subscribe")){
				if(!from.equals("")){
					//#更新角标
					PreferenceUtil.saveIntValue(context, userJid+"subscribe", 1);
					SCToastUtil.showToast(context,"微商号【"+ getUserName(from)+"】的用户向您发送好友申请！");
					IMApplication.imApplication.sendBroadcast(new Intent("applyInviteFilter"));
					IMApplication.appSound(context);
				}
			}else if(type.equals("subscribed")){
				
			}else if(type.equals("unsubscribe")){
				
			}else if(type.equals("unsubscribed")){
				SCToastUtil.showToast(context,"抱歉，用户【"+ getUserName(from)+"】拒绝了您的好友请求！");
			}
		}
		
	}
	
	private class NewGroupReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {	
			String type = intent.getStringExtra("presenceType");
			String from = intent.getStringExtra("presenceFrom");
			String groupId = intent.getStringExtra("groupId");
			if(type.equals("subscribe")){
				if(!from.equals("")){
					PreferenceUtil.saveIntValue(context, userJid+"subscribe", 1);
					SCToastUtil.showToast(context, "您收到一条群申请/邀请！");
					IMApplication.imApplication.sendBroadcast(new Intent("applyInviteFilter"));
					IMApplication.appSound(context);
				}
			}else if(type.equals("subscribed")){
				
			}else if(type.equals("unsubscribe")){
				
			}else if(type.equals("unsubscribed")){
				//删除系统未读消息
				IMApplication.groupApplyDbManager.deleteOneInviteRecord(groupId);
				IMApplication.imApplication.sendBroadcast(new Intent("deleteAIFilter"));

				SCToastUtil.showToast(context,"抱歉，【群ID："+ groupId +"】拒绝了您的好友请求！");
			}
		}
	}
	
	private class NewMsgReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			RadioButton smsButton = (RadioButton)radioGroup.getChildAt(2);
			if(!smsButton.isSelected()){
				Drawable drawable = getResources().getDrawable(R.drawable.sect_sms_circle_selector);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
				smsRadio.setCompoundDrawables(null, drawable, null, null);		
			}
		}
		
	}
	
	/**
	 * Handles a group message from a sender not yet stored: saves the sender as a group member,
	 * appends the message to the "group<id>" conversation and refreshes its history entry. Uses
	 * BaseActivity's user id and session, not this class's fields.
	 */
	private void getOtherInfo(String otherUserId, final String groupId,final ChatMsg chatMsg) {

		CollectionHelper.getInstance().getContactDao().getOtherInfo(BaseActivity.userId + "", BaseActivity.sessionId, otherUserId, new CallBackHandler(context) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					OtherInfoResponse response = (OtherInfoResponse) msg.obj;
					FriendInfo friendInfo = response.result;
					GroupMember groupMember = new GroupMember(Long.valueOf(groupId),friendInfo.userId,friendInfo.nick,friendInfo.image,"",0,0,friendInfo.nick);
					IMApplication.groupMemberDbManager.saveGroupMember(groupMember);
					
					OneMessages mOneMessages = IMApplication.AllMessageMapData.get("group" + groupId);
					chatMsg.chatMemImage = friendInfo.image;
					if (mOneMessages == null) {
						mOneMessages = new OneMessages();
						IMApplication.AllMessageMapData.put("group" + groupId, mOneMessages);

					}
					mOneMessages.chatMsgs.add(chatMsg);
					HistoryMsg stored = IMApplication.historyDbManager.getHistoryMsg(groupId, "group");
					// Unread count is the stored count plus one. Example: 3 stored gives 4; no
					// history entry gives 1.
					mOneMessages.NewMessageCount = (stored == null ? 0 : stored.noReadNum) + 1;

					String lastMsg = "";
					// Preview text: type 1 shows the text itself, types 2 to 5 show a fixed label,
					// any other type shows an empty string.
					if (chatMsg.msgType == 1) {
						lastMsg = chatMsg.stanza;
					} else if (chatMsg.msgType == 2) {
						lastMsg = "【图片】";
					}else if(chatMsg.msgType == 3){
						lastMsg = "【语音】";
					}else if(chatMsg.msgType == 4){
						lastMsg = "【视频】";
					}else if(chatMsg.msgType == 5){
						lastMsg = "【位置】";
					}

					GroupInfo groupInfo = IMApplication.groupDbManager.getGroupInfo(groupId);
					if (groupInfo == null) {// 群还未存入本地（刚加入）：以群ID为名
						groupInfo = new GroupInfo(Long.valueOf(groupId), 0, "", groupId, "", "", 0, 0, "", 0, 0, 0);
					}
					HistoryMsg historyMsg = new HistoryMsg(groupInfo.groupId,groupInfo.groupName,groupInfo.groupImage,DateUtil.now_yyyy_MM_dd_HH_mm_ss(),lastMsg,chatMsg.msgType+"",mOneMessages.NewMessageCount,1,"group");
					
					IMApplication.historyDbManager.saveTalking(historyMsg);//更新会话信息
					Intent intent = new Intent("newMsg");
					// "newMsg" makes NewMsgReceiver show the tab badge. The second broadcast is
					// addressed to the open chat of this one group.
					IMApplication.imApplication.sendBroadcast(intent);
					IMApplication.imApplication.sendBroadcast(new Intent("upMessage/group="+groupId));
					break;
				}
			}
		});
	}
	
	
	private void getGroupInfo(long groupId) {

		CollectionHelper.getInstance().getGroupDao().groupInfo(userId + "", sessionId, groupId, new CallBackHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					GroupInfoResponse response = (GroupInfoResponse) msg.obj;
					GroupInfo groupInfo = response.result;
					IMApplication.groupDbManager.saveGroup(groupInfo);

					break;
				}
			}
		});
	}
	
	private class AddGroupReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String groupId = intent.getStringExtra("groupId");
			// The group id arrives as a string extra and is parsed to long for the request.
			getGroupInfo(Long.valueOf(groupId));
		}
	}
	
	/**
	 * Group removed: drops the group and everything tied to it locally, then asks the server to
	 * clear its history.
	 */
	private class DeletedGroupReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String groupId = intent.getStringExtra("groupId");
			IMApplication.groupDbManager.deleteGroup(groupId);//删除群聊表
	        IMApplication.historyDbManager.deleteChatItem(groupId,"group");//删除会话
	        OneMessages mOneMessages = IMApplication.AllMessageMapData.get("group" + groupId);
	        if (mOneMessages != null) {
				mOneMessages.chatMsgs.clear();
			}
	        IMApplication.chatDbManager.deleteChatRecord("group",groupId);//删除聊天记录
	        IMApplication.groupApplyDbManager.deleteApplayInviteRecord(groupId);//删除申请加入群记录
	        IMApplication.shieldDbManager.deleteRecord(groupId,"group");//删除屏蔽消息记录
	        IMApplication.chatDateDbManager.deleteChatDateRecord("group",groupId);//删除聊天记录时间记录
	        CollectionHelper.getInstance().getGroupDao().clearHistoryMsg(userId, sessionId, groupId, new CallBackHandler(context)); 	        
		}
	}

	private void getOtherInfo(String otherUserId) {

		CollectionHelper.getInstance().getContactDao().getOtherInfo(userId, sessionId, otherUserId, new CallBackHandler(context) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					OtherInfoResponse response = (OtherInfoResponse) msg.obj;
					FriendInfo friendInfo = response.result;
					// Only entries with rstatus 1 are stored as friends. The toast shows the user
					// id when the nick is empty.
					if (friendInfo.rstatus == 1) {
						IMApplication.userDbManager.saveUser(friendInfo);
						IMApplication.friendDbManager.saveFriend(friendInfo);
						if(!friendInfo.nick.equals("")){
							SCToastUtil.showToast(MainGroup.this.context, "您已添加【" + friendInfo.nick + "】为好友，现在可以聊天了！");
						}else{
							SCToastUtil.showToast(MainGroup.this.context, "您已添加【" + friendInfo.userId + "】为好友，现在可以聊天了！");
						}
						IMApplication.imApplication.sendBroadcast(new Intent("AddFriend"));
					}
					break;
				}
			}
		});
	}
	
	private class AddReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String fromJid = intent.getStringExtra("fromJid");
			// fromJid is reduced to the bare user id before the lookup.
			getOtherInfo(MainGroup.getUserName(fromJid));
		}
	}
	private class CreateGMReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String friendId = intent.getStringExtra("friendId");
			String groupId = intent.getStringExtra("groupId");
			ChatMsg chatMsg = (ChatMsg) intent.getSerializableExtra("chatMsg");
			getOtherInfo(friendId,groupId,chatMsg);
		}
	}
	/**
	 * Friend removed: purges the same stores as the reconciliation in getFriendList, then clears
	 * the server history. The local userJid here hides the field.
	 */
	private class DeletedReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String userJid = intent.getStringExtra("fromJid");
			String friendId = getUserName(userJid);
			IMApplication.friendDbManager.deleteFriend(friendId);//删除好友表
	        IMApplication.historyDbManager.deleteChatItem(friendId,"friend");//删除会话
	        OneMessages mOneMessages = IMApplication.AllMessageMapData.get("friend" + friendId);
	        if (mOneMessages != null) {
				mOneMessages.chatMsgs.clear();
			}
	        IMApplication.chatDbManager.deleteChatRecord("friend",friendId);//删除聊天记录
	        IMApplication.applayDbManager.deleteApplayRecord(friendId);//删除申请加友记录
	        IMApplication.shieldDbManager.deleteRecord(friendId,"friend");//删除屏蔽消息记录
	        IMApplication.chatDateDbManager.deleteChatDateRecord("friend",friendId);//删除聊天记录时间记录
	        CollectionHelper.getInstance().getContactDao().clearHistoryMsg(Long.valueOf(userId), sessionId, Long.valueOf(friendId), new CallBackHandler(context));
	        
		}
	}
	
	
	
	/** 添加连接监听的监听拦截 */
	public void initInterceptorAndListener() {

		// Runs only while the connection field is null and getConnection() returns one.
		// Interceptor and listeners are added before login so packets that arrive during login are
		// caught.
		if (XmppConnection.getInstance().connection == null) {
			if (XmppConnection.getInstance().getConnection() != null) {

				// PacketTypeFilter(Packet.class) lets every packet through.
				XmppConnection.getInstance().getConnection().addPacketInterceptor(new MessageInterceptor(), new PacketTypeFilter(Packet.class));// 添加消息接收拦截
				XmppConnection.getInstance().getConnection().addPacketListener(new MessageListener(), new PacketTypeFilter(Packet.class));// 添加消息接收监听
				XmppConnection.getInstance().getConnection().addPacketListener(new PresenceListener(), new PacketTypeFilter(Packet.class));
				XmppConnection.getInstance().login(userId, sessionId, context);
			}
		}
	}

	/**
	 * Returns the part before the first '@'. Example: "1024@host" gives "1024". Input without '@'
	 * comes back whole.
	 */
	public static String getUserName(String JID) {
		String userName = JID.split("@")[0];
		return userName;
	}
	
	@SuppressWarnings("unused")
	private void updateProject(){
		String newDate = DateUtil.now_yyyy_MM_dd_HH_mm_ss();
		String oldDate = PreferenceUtil.readStringValue(context, "updateDate", "");
		if(this.getDateToTime(newDate)-getDateToTime(oldDate)>=(10*60*1000)){
			// The new date is stored before the request is sent, so a failed request still holds
			// off the next check for 10 minutes.
			PreferenceUtil.saveStringValue(context, "updateDate", newDate);
			CollectionHelper.getInstance().getConfigDao().getVersion(1L, new CallBackHandler(this){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						VersionResponse response = (VersionResponse) msg.obj;
						Version version = response.result;
						String vName = getAppVersionName();
						// Versions are compared as floats, e.g. "2.1" against "2.0".
						if(Float.valueOf(version.version) > Float.valueOf(vName)){
							new VersionPW(MainGroup.this.context, radioGroup, version);
						}
						break;
					}
				}
			});
			
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private long getDateToTime(String date){
		long times = 0;
		if(date.equals("")){
			return times;
		}else{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date2 = null;
			try {
				date2 = formatter.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			times = date2.getTime();
			return times;
		}
	}
	
	/**
	 * Returns "" when the package has no version name or the lookup throws.
	 */
	private String getAppVersionName() {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo("com.pelvano.immanager", 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@SuppressWarnings("unchecked")
	private void getCities(InputStream in) {

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");

			int evtType = xpp.getEventType();
			City dto = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					if ("RECORD".equals(tag)) {
						dto = new City();
					}
					if ("id".equals(tag)) {
						dto.setCityId(xpp.nextText());
					}
					if ("cityName".equals(tag)) {
						dto.setCityName(xpp.nextText());
					}
					if ("provinceid".equals(tag)) {
						dto.setProvinceId(xpp.nextText());
					}
					if ("province".equals(tag)) {
						dto.setProvinceName(xpp.nextText());
					}
					if ("forshort".equals(tag)) {
						dto.setForshort(xpp.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("RECORD".equals(xpp.getName())) {
						cities.add(dto);
						cityMap.put(dto.getCityId(), dto);
					}
					break;
				}
				evtType = xpp.next();
			}
			// Saved only after the whole file is parsed. If parsing throws, "city" stays unset and
			// onCreate parses the file again on the next launch.
			Map<String,Object> paramMap = new HashMap<String,Object>();
			paramMap.put("city", cities);
			PreferenceUtil.saveObject(context, "city", paramMap);
			PreferenceUtil.saveObject(context, "cityMap", cityMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getLocation() {// 定位

		// The client belongs to the application. This method only configures and starts it, and
		// unregister stops it.
		mLocationClient = ((IMApplication) getApplication()).mLocationClient;

		LocationClientOption option = new LocationClientOption();
		// 定位周期性的情况
		option.setOpenGps(true);// 是否打开gps进行定位
		option.setCoorType("bd09ll");
		option.setScanSpan(1800000);// 设置发起定位请求的间隔时间为30分钟
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		 if (event.getKeyCode()==KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN  ) {  
	            // Two back presses within 2000 ms exit. Example: a second press 1500 ms later
	            // exits; one 2500 ms later shows the toast again. exitTime starts at 0, so the
	            // first press always shows the toast.
	            if ((System.currentTimeMillis()-exitTime) > 2000){  
	                Toast.makeText(getApplicationContext(), "再次点击即可退出应用", 
	                        Toast.LENGTH_SHORT).show();                                
	                exitTime = System.currentTimeMillis();  
	            } else {				
	            	XmppConnection.getInstance().closeConnection();
	            	unregister();
	            	// Reset so the next launch opens the first tab.
	            	PreferenceUtil.saveIntValue(context, "radioIndex", 0);     
	                System.exit(0);
	            }
	            return true;   
	        }
	        return super.dispatchKeyEvent(event); 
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("MainGroup");
		// The same teardown as the back-key exit, minus closing the connection.
		unregister();
	}
	
	/**
	 * Each receiver is nulled after it is unregistered, so the back-key exit and a later onDestroy
	 * never unregister it twice. Receivers stay null if the profile call failed, and are skipped
	 * here.
	 */
	private void unregister() {

		if(mLocationClient != null){
			mLocationClient.stop();
		}
		
		if (newFriendReceiver != null) {
			unregisterReceiver(newFriendReceiver);
			newFriendReceiver = null;
		}
		if (newGroupReceiver != null) {
			unregisterReceiver(newGroupReceiver);
			newGroupReceiver = null;
		}
		if (addGroupReceiver != null) {
			unregisterReceiver(addGroupReceiver);
			addGroupReceiver = null;
		}
		if (deletedGroupReceiver != null) {
			unregisterReceiver(deletedGroupReceiver);
			deletedGroupReceiver = null;
		}
		if (newMsgReceiver != null) {
			unregisterReceiver(newMsgReceiver);
			newMsgReceiver = null;
		}
		if (privateChatReceiver != null) {
			unregisterReceiver(privateChatReceiver);
			privateChatReceiver = null;
		}
		if (groupChatReceiver != null) {
			unregisterReceiver(groupChatReceiver);
			groupChatReceiver = null;
		}
		if (deletedReceiver != null) {
			unregisterReceiver(deletedReceiver);
			deletedReceiver = null;
		}
		if (addReceiver != null) {
			unregisterReceiver(addReceiver);
			addReceiver = null;
		}
		if (createGMReceiver != null) {
			unregisterReceiver(createGMReceiver);
			createGMReceiver = null;
		}
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}
	}
}
