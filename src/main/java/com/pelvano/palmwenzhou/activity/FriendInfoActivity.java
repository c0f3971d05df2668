/*
 * Shows another user's profile, taken from the friendId extra, and offers actions that depend on
 * whether that user is already a friend. onCreate binds the views, loads the cached city map and
 * starts getOtherInfo, whose callback fills the header, name and city text, saves the user locally
 * when rstatus is 1, picks which buttons to show and then calls getUserFirstPost to fill the forum
 * preview row. Click handlers read the friendInfo field set by that callback, and several of them
 * check it for null first. A receiver registered in onCreate closes the screen on an
 * entriesDeleted broadcast, and back and onDestroy each unregister it only if the field is still
 * set.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.api.response.OtherInfoResponse;
import com.pelvano.palmwenzhou.api.response.PostResponse;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.emoji.EmojiTextView;
import com.pelvano.palmwenzhou.listener.DateUtil;
import com.pelvano.palmwenzhou.model.City;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.model.YmPost;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.views.ApplyPW;
import com.pelvano.palmwenzhou.views.FriendSettingsPW;
import com.pelvano.palmwenzhou.views.MarkPW;

import java.util.HashMap;
import java.util.Map;

/**
 * 好友信息
 *
 */
@ContentView(R.layout.ac_friend_info)
public class FriendInfoActivity extends BaseActivity {

	@ViewInject(R.id.scroll_view)
	ScrollView scrollView;

	@ViewInject(R.id.head_layout)
	RelativeLayout headLayout;

	/**
	 * Hidden once scroll progress drops to 0.2 or below and shown at 0.8 or above; between the two
	 * it keeps whatever state it last had.
	 */
	@ViewInject(R.id.head_logo_layout)
	RelativeLayout headLogoLayout;

	@ViewInject(R.id.friend_logo_bg)
	ImageView friendLogoBg;

	@ViewInject(R.id.friend_logo)
	ImageView friendLogo;

	@ViewInject(R.id.head_logo)
	ImageView headLogo;

	@ViewInject(R.id.friend_name)
	TextView friendName;

	@ViewInject(R.id.friend_user_id)
	TextView friendUserId;

	@ViewInject(R.id.friend_nick)
	TextView friendNick;

	@ViewInject(R.id.friend_sign)
	EmojiTextView friendSign;

	@ViewInject(R.id.friend_info_settings)
	ImageView friendInfoSettings;

	@ViewInject(R.id.friend_info)
	TextView friendInfoTV;

	@ViewInject(R.id.friend_shop_url)
	TextView friendShopUrl;

	@ViewInject(R.id.layout_forum)
	RelativeLayout forumLayout;

	@ViewInject(R.id.forum_image)
	ImageView forumImageView;

	@ViewInject(R.id.tv_forum_title)
	TextView forumTitle;

	/**
	 * Its alpha is set to the scroll progress by the touch listener in onCreate.
	 */
	@ViewInject(R.id.head_bg)
	TextView headBg;

	/**
	 * Made visible by the profile callback when rstatus is not 1.
	 */
	@ViewInject(R.id.add_friend)
	Button addBtn;
	/**
	 * Made visible, together with the settings icon and the mark layout, when rstatus is 1.
	 */
	@ViewInject(R.id.send_sms)
	Button sendBtn;

	@ViewInject(R.id.friend_mark_layout)
	LinearLayout friendMarkLayout;
	@ViewInject(R.id.linear_layout)
	LinearLayout linearLayout;


	/**
	 * Stays null until the profile callback receives what 1.
	 */
	private FriendInfo friendInfo;
	/**
	 * Must be a numeric string, because it is parsed with Long.valueOf for the post request and
	 * the mark popup.
	 */
	private String friendId;
	/**
	 * Keyed by the city id as a string; onCreate replaces it with the cached map, and the city
	 * lookup in the profile callback allows for null.
	 */
	private Map<String, City> cityMap = new HashMap<String, City>();
	private DeletedReceiver deletedReceiver;
	/**
	 * Selects what the send button does: 0, the default when the extra is absent, and 2 each save
	 * a history entry and open a private chat; 1 only closes this screen; any other value does
	 * nothing.
	 */
	private int exist=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("FriendInfoActivity");
		// Binds the @ViewInject fields, so it has to run before any of them is used below.
		ViewUtils.inject(this);
		friendId = getIntent().getStringExtra("friendId");//好友id
		exist=getIntent().getIntExtra("exist",0);
		cityMap = PreferenceUtil.readObject(context, "cityMap");//城市缓存
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = v.getScrollY();
				float viewHeight = v.getHeight();
				int contentHeight = scrollView.getChildAt(0)
						.getMeasuredHeight();

				// Scroll progress as a share of the scrollable range, e.g. scrollY 300 with
				// content 1600 and view 1000 gives 300/600 = 0.5; when the content is no taller
				// than the view the divisor is zero or negative.
				float value = y/(contentHeight-viewHeight);
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// 改变透明度
					headBg.setAlpha(value);
					// The gap between 0.2 and 0.8 leaves visibility unchanged, so the state flips
					// only at the two ends.
					if(value<=0.2){
						headLogoLayout.setVisibility(View.GONE);
					}
					if(value>=0.8){
						headLogoLayout.setVisibility(View.VISIBLE);
					}
					break;
				}

				// Returning false leaves the touch to the ScrollView, so it still scrolls.
				return false;

			}
		});

		/*** 注册删除好友广播 **/
		deletedReceiver = new DeletedReceiver();
		// Whichever of back or onDestroy runs first unregisters it and nulls the field, so the
		// other skips the call.
		registerReceiver(deletedReceiver, new IntentFilter(
				"entriesDeleted"));

		getOtherInfo(friendId);//好友信息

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

	/**
	 * 好友信息
	 *
	 * @param otherUserId
	 */
	private void getOtherInfo(String otherUserId) {
		// The progress shown here is cancelled at the top of the callback whatever msg.what is,
		// but only what 1 updates the screen.
		startProgress(this);
		CollectionHelper
				.getInstance()
				.getContactDao()
				.getOtherInfo(
						String.valueOf(userId),
						sessionId,otherUserId,
						new CallBackHandler(context) {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								cancleProgress();
								switch (msg.what) {
									case 1:
										OtherInfoResponse response = (OtherInfoResponse) msg.obj;
										friendInfo = response.result;
										// rstatus 1 marks an existing friendship; only then is the
										// profile written to both the user and the friend tables.
										if(friendInfo.rstatus==1) {

											IMApplication.userDbManager.saveUser(friendInfo);
											IMApplication.friendDbManager.saveFriend(friendInfo);
										}
										ViewGroup.LayoutParams paraLayout= headLayout.getLayoutParams();
										// The header is 3/7 of the width W tall; with W 1080,
										// 1080*3/7 gives 462 after integer division.
										paraLayout.height= W*3/7;
										paraLayout.width =W;
										headLayout.setLayoutParams(paraLayout);

										// YM0000 in the image URL is replaced by 240X240 for the
										// header and the large logo, and by 100X100 for the small
										// header logo below.
										displayBackgroundForCallBack(headLayout, friendInfo.image.replace("YM0000", "240X240"));

										ViewGroup.LayoutParams para = friendLogo.getLayoutParams();
										// The logo side is 0.1875 of W, e.g. 202 for W 1080 after
										// the int cast; the background image reuses the same
										// params object, so both get the same size.
										para.height=(int) (W*0.1875f);
										para.width= (int) (W*0.1875f);
										friendLogo.setLayoutParams(para);

										friendLogoBg.setLayoutParams(para);
										displayForCallBack(friendLogo, friendInfo.image.replace("YM0000", "240X240"), 2);

										displayForCallBack(headLogo, friendInfo.image.replace("YM0000", "100X100"), 2);

										// The name falls back from remark to nick to the numeric
										// user id; remark and nick must not be null, since equals
										// is called on them.
										if(!friendInfo.remark.equals("")){
											friendName.setText(friendInfo.remark);
										}else if(!friendInfo.nick.equals("")){
											friendName.setText(friendInfo.nick);
										}else{
											friendName.setText(friendInfo.userId+"");
										}
										friendUserId.setText(friendInfo.userId+"");
										friendNick.setText(friendInfo.nick);
										friendSign.setText(friendInfo.personalitySign);
										// The sex value is used as an index into sexs, so it has
										// to fall within that array's bounds.
										String text = sexs[friendInfo.sex];
										// A city missing from the cached map (or no map cached) shows no city.
										if (friendInfo.cityId != 0 && cityMap != null && cityMap.containsKey(friendInfo.cityId + "")) {
											City city = cityMap.get(friendInfo.cityId + "");
											text = text + "\t\t" + city.getProvinceName() + "."
													+ city.getCityName();
										}
										friendInfoTV.setText(text);
										friendShopUrl.setText(friendInfo.shopUrl);
										// Friends get the send, settings and mark controls and
										// others get the add button; the forum preview is then
										// requested either way.
										if(friendInfo.rstatus==1){
											sendBtn.setVisibility(View.VISIBLE);
											friendInfoSettings.setVisibility(View.VISIBLE);
											friendMarkLayout.setVisibility(View.VISIBLE);
										}else{
											addBtn.setVisibility(View.VISIBLE);
										}
										//获取帖子
										getUserFirstPost(Long.valueOf(friendId));
										break;
								}
							}
						});
	}
	/**
	 * On success the post is stored as the forum row's tag, which seeForums checks before opening
	 * the post list; when the result is null the tag stays unset.
	 */
	private void getUserFirstPost(long friendId){
		CollectionHelper.getInstance().getForumDao()
				.getUserFirstPost(friendId, new CallBackHandler(FriendInfoActivity.this) {
					@Override
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
							case 1:
								PostResponse postResponse = (PostResponse) msg.obj;
								if(postResponse.result!=null) {
									YmPost post = postResponse.result;
									forumTitle.setText(post.subject);
									forumLayout.setTag(post);
									// With no image the thumbnail is hidden; otherwise image is
									// split on commas and only the first entry is shown, with
									// YM0000 replaced by 100X100.
									if (post.image == "" || TextUtils.isEmpty(post.image)) {
										forumImageView.setVisibility(View.GONE);
									} else {
										String[] strings = post.image.split(",");
										IMApplication.bitmapUtils.display(forumImageView, strings[0].replace("YM0000", "100X100"));
									}
								}
								break;
						}
					}
				});
	}

	/**
	 * 查看朋友圈信息
	 *
	 * @param view
	 */
	@OnClick(R.id.layout_forum)
	void seeForums(View view) {
		// The tag is set only when getUserFirstPost returns a post, so tapping the row before then
		// does nothing.
		if (friendInfo != null && view.getTag()!=null) {
			Intent intent = new Intent(this, UserPostListActivity.class);
			intent.putExtra("userId",friendInfo.userId);
			startActivity(intent);
		}
	}

	@OnClick(R.id.title_back)
	void back(View view) {
		// Unregistering an already unregistered receiver throws, so the field is nulled to make
		// onDestroy skip it.
		if (deletedReceiver != null) {
			unregisterReceiver(deletedReceiver);
			deletedReceiver=null;
		}
		finish();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("FriendInfoActivity");
		if (deletedReceiver!=null){
			unregisterReceiver(deletedReceiver);
			deletedReceiver=null;
		}
	}

	/**
	 * 删除好友时关闭
	 *
	 *
	 */
	private class DeletedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// back never reads its view argument, so null can be passed here.
			back(null);
		}
	}

	/**
	 * 发信息
	 *
	 * @param view
	 */
	@OnClick(R.id.send_sms)
	void sendSMS(View view) {
		if (exist==0) {
			if (friendInfo != null) {
				// The history entry uses the name currently shown, which may be the remark, and
				// this screen closes after the chat opens.
				HistoryMsg historyMsg = new HistoryMsg(friendInfo.userId, friendName.getText().toString(),
						friendInfo.image, DateUtil.now_yyyy_MM_dd_HH_mm_ss(), "", "0", 0, 1, "friend");
				IMApplication.historyDbManager.saveTalking(historyMsg);
				Intent intent = new Intent(context, PrivateChatActivity.class);
				intent.putExtra("friendId", String.valueOf(friendInfo.userId));
				startActivity(intent);//打开私聊窗口
				finish();
			}
		}else if(exist==1){
			finish();
		}else if(exist==2){
			HistoryMsg historyMsg = new HistoryMsg(friendInfo.userId, friendName.getText().toString(),
					friendInfo.image, DateUtil.now_yyyy_MM_dd_HH_mm_ss(), "", "0", 0, 1, "friend");
			IMApplication.historyDbManager.saveTalking(historyMsg);
			Intent intent = new Intent(context, PrivateChatActivity.class);
			intent.putExtra("friendId", String.valueOf(friendInfo.userId));
			startActivity(intent);//打开私聊窗口
			finish();
		}

	}

	/**
	 * 添加好友
	 *
	 * @param view
	 */
	@OnClick(R.id.add_friend)
	void addFriend(View view) {
		// Checks the local friend table rather than rstatus, so the apply popup opens only when no
		// local friend record exists.
		FriendInfo info = IMApplication.friendDbManager.getFriendInfo(friendId);
		if (info == null) {
			new ApplyPW(this, addBtn, friendId, "friend");

		} else {
			SCToastUtil.showToast(context, "您已添加其为好友！");
		}
	}

	/**
	 * 进入好友的链接
	 *
	 * @param view
	 */
	@OnClick(R.id.friend_shop_url)
	void askShopUrl(View view) {
		if (friendInfo != null) {
			if (!friendInfo.shopUrl.equals("") && !friendInfo.shopUrl.equals("http://")) {
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("shopUrl", friendInfo.shopUrl);
				intent.putExtra("title", "主页");
				startActivity(intent);
			} else {
				SCToastUtil.showToast(context, "暂无主页链接，无法访问！");
			}
		}
	}

	/**
	 * 好友设置
	 *
	 * @param view
	 */
	@OnClick(R.id.friend_info_settings)
	void friendSettings(View view) {
		if (friendInfo != null) {
			new FriendSettingsPW(this, friendName, friendInfo);
		}

	}

	/**
	 *备注
	 *
	 * @param view
	 */
	@OnClick(R.id.friend_mark_layout)
	void friendMark(View view) {
		 // Unlike the other popups this one does not wait for friendInfo; it needs only friendId.
		 new MarkPW(this, friendName,Long.valueOf(friendId),0L);

	}
}
