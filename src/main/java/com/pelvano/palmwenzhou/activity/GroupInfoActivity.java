/*
 * Shows and edits one group's details, keyed by the group id in the intent. It first shows the
 * copy stored on the device, then refreshes it from the server, and pages the member list from the
 * server into the local member table. The member grid is filled only by message 0 on mHandler,
 * which reads the local table and appends the invite tile and, for managers, the delete tile;
 * onCreate, onResume, server replies and member removal all post it. Pin, notify and
 * do-not-disturb toggles write straight to local stores, while name, subject, description and logo
 * edits go to the server through modifyGroupInfo and are mirrored locally on success. A
 * "deleteGroup" broadcast closes the screen; its receiver lives from onCreate to onDestroy.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.util.Log;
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
import com.pelvano.palmwenzhou.adapter.GroupMemAdapter;
import com.pelvano.palmwenzhou.api.response.GroupInfoResponse;
import com.pelvano.palmwenzhou.api.response.GroupMemberResponse;
import com.pelvano.palmwenzhou.api.response.ResourcesUrlResponse;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.GroupInfo;
import com.pelvano.palmwenzhou.model.GroupMember;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.model.OneMessages;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.views.DismissGroupPW;
import com.pelvano.palmwenzhou.views.GroupContentPW;
import com.pelvano.palmwenzhou.views.GroupSettingPW;
import com.pelvano.palmwenzhou.views.ImagePW;
import com.pelvano.palmwenzhou.views.MarkPW;
import com.pelvano.palmwenzhou.views.MyGridView;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ApplyExt;

@ContentView(R.layout.ac_group_info)
public class GroupInfoActivity extends BaseActivity {

	@ViewInject(R.id.title_name)
	TextView title;
	@ViewInject(R.id.group_image)
	ImageView groupImage;
	@ViewInject(R.id.group_name)
	TextView groupName; // 群名称
	@ViewInject(R.id.group_subject)
	TextView groupSubject; // 群主题
	@ViewInject(R.id.group_description)
	TextView groupDescription; // 群描述
	@ViewInject(R.id.group_id)
	TextView groupIdTV; // 群ID
	@ViewInject(R.id.group_cteate_date)
	TextView groupCteateDate; // 群创建日期
	@ViewInject(R.id.group_nick)
	TextView groupNick; // 我在群的昵称
	@ViewInject(R.id.group_top)
	ImageView groupTop;// 置顶
	@ViewInject(R.id.group_notify)
	ImageView groupNotify;// 通知
	@ViewInject(R.id.group_shield)
	ImageView groupShield;// 免打扰
	@ViewInject(R.id.group_member_grid)
	MyGridView groupMemGrid;
	@ViewInject(R.id.master_msg)
	TextView masterMsg; // 群主信息
	/**
	 * Null until a group is known: it is built either in onCreate from the stored group or in the
	 * first updateView, and message 0 skips its work while it is still null.
	 */
	private GroupMemAdapter adapter;
	private String groupLogoUrl = ""; // 群头像地址

	private List<GroupMember> groupMembers = new ArrayList<GroupMember>();

	/**
	 * Key for every lookup on this screen: the local group, member and preference stores and the
	 * member-list request all use it. It is 0 when the intent carries no "groupInfoId" extra.
	 */
	private long groupInfoId;
	// if server is error,to get local data,when lateRun==true;
	private boolean lateRun = false;

	private GroupInfo groupInfo;

	/**
	 * Page of the member list to request next; it starts at 1 and grows by one after each page the
	 * server returns with code 1.
	 */
	private int pageNo = 1;
	/**
	 * Copied from groupInfo in updateView; 1 marks the group owner, which unlocks the logo change
	 * and the long-press member settings, and turns leaving into dismissing.
	 */
	private int isMaster = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds every @ViewInject field and @OnClick method; it must run before any view field is
		// touched.
		ViewUtils.inject(this);
		MobclickAgent.onPageStart("GroupInfoActivity");
		groupInfoId = getIntent().getLongExtra("groupInfoId", 0);

		// A group already stored on the device is shown at once, before the server answers.
		groupInfo = IMApplication.groupDbManager.getGroupInfo(groupInfoId + "");
		if (groupInfo != null) {
			updateView(groupInfo);
			// The adapter is left empty here; the message 0 posted by onResume, which runs after
			// onCreate, fills it.
			adapter = new GroupMemAdapter(this, groupInfo.isMaster,
					groupInfo.isManager);
			groupMemGrid.setAdapter(adapter);
		}
		// Only reply code 1 replaces groupInfo and redraws; any other code keeps the stored copy
		// on screen.
		CollectionHelper.getInstance().getGroupDao()
				.groupInfo(userId + "", sessionId, groupInfoId,
						new CallBackHandler(this) {

							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 1:
									GroupInfoResponse response = (GroupInfoResponse) msg.obj;
									groupInfo = response.result;
									updateView(groupInfo);

									break;

								default:
									break;
								}
							}

						});
		// Starts the paging chain at pageNo 1.
		getGroupMember();
		deletedGroupReceiver = new DeletedGroupReceiver();
		registerReceiver(deletedGroupReceiver, new IntentFilter("deleteGroup"));
	}

	private DeletedGroupReceiver deletedGroupReceiver;

	private class DeletedGroupReceiver extends BroadcastReceiver {
		// 收到 deleteGroup 广播时关闭本页面
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	}

	/**
	 * Fills the header texts and toggle states from the given group and the local stores. It runs
	 * once for a stored group and again for the server's copy. The toggles are only ever switched
	 * on here, so a second call cannot clear one that the first call set.
	 */
	public void updateView(GroupInfo groupInfo) {
		isMaster = groupInfo.isMaster;
		title.setText(groupInfo.groupName);
		// The image URL carries a size token that is swapped for the wanted size. Here it is
		// 240X240, while the freshly uploaded logo in uploadImage uses 100X100.
		displayForCallBack(groupImage,
				groupInfo.groupImage.replace("YM0000", "240X240"), 2);
		groupName.setText(groupInfo.groupName);
		groupSubject.setText(groupInfo.subject);
		groupDescription.setText(groupInfo.description);
		groupIdTV.setText(groupInfo.groupId + "");
		groupCteateDate.setText("本群创建于" + groupInfo.creationDate);

		HistoryMsg historyMsg = IMApplication.historyDbManager.getHistoryMsg(
				groupInfo.groupId + "", "group");
		// orderNum 0 marks a pinned conversation, the same value groupTopLayout writes when
		// pinning.
		if (historyMsg != null && historyMsg.orderNum == 0) {
			groupTop.setSelected(true);
		}
		// The notify flag is stored in preferences under the bare group id string, with 0 (the
		// default) meaning on, as MyPushMessageReceiver reads it. groupNotifyLayout writes the same key.
		if (PreferenceUtil.readIntValue(context, groupInfoId + "") == 0) {
			groupNotify.setSelected(true);
		}
		// A nonzero result means a shield record exists, matching what groupShieldLayout inserts.
		if (IMApplication.shieldDbManager.isShield(groupInfo.groupId + "",
				"group") != 0) {
			groupShield.setSelected(true);
		}
		// Builds the adapter only once, whether the cached group from onCreate or the first server
		// reply gets here first, then fills it from the local table (message 0 waits for it).
		if (adapter == null) {
			adapter = new GroupMemAdapter(this, groupInfo.isMaster,
					groupInfo.isManager);
			groupMemGrid.setAdapter(adapter);
			mHandler.sendEmptyMessage(0);
		}
		// Tiles are told apart by their image marker: "0" is the invite tile and "1" the delete
		// tile, both added by message 0; anything else is a real member.
		groupMemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GroupMember groupMember = adapter
						.getItem(position);
				if (groupMember.image.equals("0")) {

					Intent intent = new Intent(context,
							GroupAddMemActivity.class);
					intent.putExtra("groupId", groupInfo.groupId);
					startActivity(intent);
				} else if (groupMember.image.equals("1")) {
					// The delete tile only flips the adapter's delete mode on or off.
					if (adapter.isShowDelete()) {
						adapter.setShowDelete(false);
					} else {
						adapter.setShowDelete(true);
					}
				} else {
					// Tapping your own tile does nothing.
					if (groupMember.userId != userId) {
						Intent intent = new Intent(context,
								FriendInfoActivity.class);
						intent.putExtra("friendId", groupMember.userId + "");
						startActivity(intent);
					}
				}
			}
		});

		// The long-press settings menu is attached only for the owner.
		if (isMaster == 1) {
			masterMsg.setVisibility(View.VISIBLE);
			groupMemGrid
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							GroupMember groupMember = adapter
									.getItem(position);
							// A long press on your own tile opens nothing, but it still returns
							// true, so the press is consumed.
							if (groupMember.userId != userId) {
								new GroupSettingPW(GroupInfoActivity.this,
										groupMemGrid, groupMember,
										new GroupSettingPW.SetManagerCall() {

											@Override
											public void callBack() {
												// After a manager role is set or removed, the grid
												// is rebuilt from the local table.
												Message message = new Message();
												message.what = 0;
												mHandler.sendMessage(message);
											}
										}, new GroupSettingPW.CancleManagerCall() {

											@Override
											public void callBack() {
												Message message = new Message();
												message.what = 0;
												mHandler.sendMessage(message);
											}
										});
							}
							return true;
						}
					});
		}
	}

	@OnClick(R.id.back)
	void back(View v) {
		finish();
	}

	/**
	 * Created on the main thread when the activity is constructed, so message 0 always runs on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Without a cached group, groupInfo and the adapter come with the server's reply, and
				// updateView sends this message again then.
				if (adapter == null) {
					break;
				}
				// The list is replaced rather than appended to, so the extra tiles never pile up.
				// For example, 5 stored members with isManager 1 give 7 items: 5 members, then the
				// invite tile, then the delete tile.
				groupMembers = IMApplication.groupMemberDbManager
						.getGroupMemList(groupInfoId);
				// Placeholder whose image "0" makes a tap open GroupAddMemActivity.
				GroupMember itemInvitation = new GroupMember(0, 0, "", "0", "",
						0, 0, "");
				groupMembers.add(itemInvitation);
				if (groupInfo.isManager == 1) {
					GroupMember itemDeletion = new GroupMember(0, 0, "", "1",
							"", 0, 0, "");
					groupMembers.add(itemDeletion);
				}
				adapter.setListData(groupMembers);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("GroupInfoActivity");
		// The receiver is registered in onCreate; it is cleared here so it is unregistered only
		// once.
		if (deletedGroupReceiver != null) {
			unregisterReceiver(deletedGroupReceiver);
			deletedGroupReceiver = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-reads the grid from the local table each time the screen returns to view, for example
		// after GroupAddMemActivity closes.
		Message message = new Message();
		message.what = 0;
		mHandler.sendMessage(message);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@OnClick(R.id.group_image_layout)
	void groupImageLayout(View v) {
		// Only the owner may change the logo; onActivityResult reads request code 1 as the file at
		// ImagePW.path and code 2 as a picked content Uri.
		if (isMaster == 1) {
			new ImagePW(this, groupImage);
		}
	}

	@OnClick(R.id.group_name_layout)
	void groupNameLayout(View v) {
		// Dialog type 1 edits the name. The new text goes into the name slot of modifyGroupInfo,
		// and the empty strings in the other slots mean "leave unchanged".
		new GroupContentPW(this, groupName, 1, new GroupContentPW.CallBack() {

			@Override
			public void back(String groupContent) {
				modifyGroupInfo(groupContent, "", "", "");
			}
		});
	}
	@OnClick(R.id.inform)
	void clickInform(View v) {
		Intent intent = new Intent(this, InformActivity.class);
		intent.putExtra("otherId", groupInfoId);
		intent.putExtra("type", 1);
		startActivity(intent);
	}
	@OnClick(R.id.group_subject_layout)
	void groupSubjectLayout(View v) {
		// Dialog type 2 edits the subject, which is the third slot of modifyGroupInfo; the name
		// view is passed again here.
		new GroupContentPW(this, groupName, 2, new GroupContentPW.CallBack() {

			@Override
			public void back(String groupContent) {
				modifyGroupInfo("", "", groupContent, "");
			}
		});
	}

	@OnClick(R.id.group_description_layout)
	void groupDescriptionLayout(View v) {
		// Dialog type 3 edits the description, which is the last slot of modifyGroupInfo.
		new GroupContentPW(this, groupName, 3, new GroupContentPW.CallBack() {

			@Override
			public void back(String groupContent) {
				modifyGroupInfo("", "", "", groupContent);
			}
		});
	}

	@OnClick(R.id.group_nick)
	void groupNick(View v) {
		new MarkPW(this, groupNick, 0, groupInfo.groupId);
	}

	@OnClick(R.id.group_top_layout)
	void groupTopLayout(View v) {

		// Pinning is stored as orderNum 0 and unpinning as 1, the same value updateView checks.
		if (groupTop.isSelected()) {
			groupTop.setSelected(false);
			IMApplication.historyDbManager.updateTop(1, groupInfo.groupId,
					"group");
		} else {
			groupTop.setSelected(true);
			IMApplication.historyDbManager.updateTop(0, groupInfo.groupId,
					"group");
		}
	}

	@OnClick(R.id.group_notify_layout)
	void groupNotifyLayout(View v) {
		// The notify flag is 1 for off and 0 for on, under the same key that updateView reads.
		if (groupNotify.isSelected()) {
			groupNotify.setSelected(false);
			PreferenceUtil.saveIntValue(context, groupInfoId + "", 1);
		} else {
			groupNotify.setSelected(true);
			PreferenceUtil.saveIntValue(context, groupInfoId + "", 0);
		}
	}

	@OnClick(R.id.group_shield_layout)
	void groupShieldLayout(View v) {
		// Do-not-disturb is the presence of a shield record for this group, so switching it off
		// deletes the record.
		if (groupShield.isSelected()) {
			groupShield.setSelected(false);
			IMApplication.shieldDbManager.deleteRecord(groupInfo.groupId + "",
					"group");
		} else {
			groupShield.setSelected(true);
			IMApplication.shieldDbManager.insertRecord(groupInfo.groupId + "",
					"group");
		}
	}

	@OnClick(R.id.group_clean_layout)
	void groupCleanLayout(View v) {
		// The server clears first. Only on code 1 are the local copies wiped: the in-memory
		// messages under "group" plus the id, the stored chat records and chat dates, and the
		// last-chat text in the history row.
		CollectionHelper.getInstance().getGroupDao()
				.clearHistoryMsg(userId + "", sessionId, groupInfo.groupId + "", new CallBackHandler(context) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:	
							OneMessages mOneMessages = IMApplication.AllMessageMapData
									.get("group" + groupInfo.groupId);
							if (mOneMessages != null) {
								mOneMessages.chatMsgs.clear();
							}
							IMApplication.chatDbManager.deleteChatRecord("group",
									groupInfo.groupId + "");
							IMApplication.chatDateDbManager.deleteChatDateRecord("group",groupInfo.groupId + "");
							IMApplication.historyDbManager.clearLastChat(groupInfo.groupId + "", "group");
							SCToastUtil.showToast(context, "清除成功");

							break;

						default:
							break;
						}
					}

				});
		
	}

	@OnClick(R.id.exit_group)
	void exitGroup(View v) {
		// The owner gets the dismiss dialog; any other member sends a quit request over XMPP.
		if (isMaster == 1) {
			new DismissGroupPW(context, groupImage, groupInfo.groupId + "");
		} else {
			XmppConnection.getInstance().groupAction(context, groupInfo.groupId + "", "",
					ApplyExt.ApplyStatus.quitgroup);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored.
		if (resultCode == RESULT_OK) {
			File file = null;
			switch (requestCode) {
			case 1:
				file = new File(ImagePW.path);
				break;
			case 2:
				// A gallery pick arrives as a content Uri, whose file path is read from the media
				// DATA column.
				Uri uri = data.getData();
				if (uri != null) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { Images.Media.DATA }, null, null,
							null);
					if (cursor == null) {
						SCToastUtil.showToast(context, "获取图片失败");
						return;
					}
					int column_index = cursor
							.getColumnIndex(Images.Media.DATA);
					// Takes the first row's DATA column as the file path; with no row or no such
					// column the pick fails like a missing cursor.
					if (column_index < 0 || !cursor.moveToFirst()) {
						cursor.close();
						SCToastUtil.showToast(context, "获取图片失败");
						return;
					}
					file = new File(cursor.getString(column_index));
					cursor.close();
				} else {
					SCToastUtil.showToast(context, "获取图片失败");
					return;
				}
				break;

			default:
				break;
			}
			uploadImage(file);
		}

	}

	private void uploadImage(File file) {
		// The progress dialog is closed on any reply, success or not.
		startProgress(this);
		CollectionHelper.getInstance().getUploadDao()
				.uploadImage(file, 1, 1, new CallBackHandler(this) {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						cancleProgress();
						switch (msg.what) {
						case 1:
							ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;
							// On success the uploaded logo is shown at once and then saved to the
							// group through modifyGroupInfo's image slot.
							groupLogoUrl = response.result.url;
							Log.e("groupLogoUrl", "groupLogoUrl == "
									+ groupLogoUrl);
							displayForCallBack(groupImage, groupLogoUrl.replace("YM0000", "100X100"), 2);
							SCToastUtil.showToast(context, "头像上传成功！");

							modifyGroupInfo("", groupLogoUrl, "", "");
							break;

						default:
							break;
						}
					}
				});
	}

	/**
	 * Sends one group field change to the server. Each empty argument means "unchanged", so the
	 * success branch overwrites only the non-empty ones. For example, name "A" with three empty
	 * strings changes only groupName. The stored copy is patched, saved and shown. The field
	 * groupInfo itself changes only when it is the object patched, which happens when no stored
	 * copy exists.
	 */
	private void modifyGroupInfo(final String name, final String image,
			final String subject, final String description) {
		CollectionHelper.getInstance()
				.getGroupDao()
				.modifyGroupInfo(userId, sessionId, groupInfo.groupId, name,
						image, subject, description,
						new CallBackHandler(context) {

							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 1:
									GroupInfo info = IMApplication.groupDbManager
											.getGroupInfo(groupInfo.groupId
													+ "");
									// A group not stored on the device yet (joined elsewhere) is
									// stored now from the server's copy shown here.
									if (info == null) {
										info = groupInfo;
									}
									HistoryMsg historyMsg = IMApplication.historyDbManager
											.getHistoryMsg(
													groupInfo.groupId + "",
													"group");
									if (!name.equals("")) {
										info.groupName = name;
									}
									if (!image.equals("")) {
										info.groupImage = image;
									}
									if (!subject.equals("")) {
										info.subject = subject;
									}
									if (!description.equals("")) {
										info.description = description;
									}
									IMApplication.groupDbManager.saveGroup(info);
									// Name and image are also copied into the history row, where the
									// group has one (it was opened in chat), so the chat list shows
									// the new values.
									if (historyMsg != null) {
										historyMsg.name = info.groupName;
										historyMsg.image = info.groupImage;
										IMApplication.historyDbManager.updateMsg(historyMsg);
									}
									title.setText(info.groupName);
									groupName.setText(info.groupName);
									groupSubject.setText(info.subject);
									groupDescription.setText(info.description);
									break;
								default:
									break;
								}
							}
						});
	}

	// 获取群成员列表
	private void getGroupMember() {
		// Pages through the member list: every page that returns code 1 is stored locally and the
		// next page is requested at once, so this only stops on a non-1 reply. The -1 branch then
		// rebuilds the grid from the local table. It goes by the intent's group id, as groupInfo may
		// still be on its way from the server.
		CollectionHelper
				.getInstance()
				.getGroupDao()
				.groupUserList(userId + "", sessionId, groupInfoId + "",
						pageNo, new CallBackHandler(context) {

							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 1:
									GroupMemberResponse response = (GroupMemberResponse) msg.obj;
									for (GroupMember member : response.result) {
										// Each member is stamped with this screen's group id
										// before storing, so getGroupMemList(groupInfoId) in
										// message 0 finds it.
										member.groupId = groupInfoId;
										ApplyActivity.getOtherUser(member.userId);
										IMApplication.groupMemberDbManager
												.saveGroupMember(member);
									}
									// Requests the next page right away; the chain continues until
									// a reply is not code 1.
									pageNo++;
									getGroupMember();
									break;
								case -1:
									// Reads your own member row from the local table to show your
									// nickname in this group.
									GroupMember groupMember = IMApplication.groupMemberDbManager
											.getGroupMember(groupInfoId,
													userId);
									groupNick.setText(groupMember.showName);
									lateRun = true;
									Message message = new Message();
									message.what = 0;
									mHandler.sendMessage(message);
								// The -1 branch falls through into default, which only breaks.
								default:
									break;
								}
							}
						});
	}

	/**
	 * Sends the kick over XMPP, then removes the member and their join request from the local
	 * tables. The grid is cleared and message 0 rebuilds it from the table, which no longer holds
	 * the removed member. The local deletes must come before the message, or the member would
	 * reappear.
	 */
	public void deleteGroupMem(GroupMember item) {
		XmppConnection.getInstance().groupAction(context,
				groupInfo.groupId + "", item.userId + "", ApplyExt.ApplyStatus.kicking);
		IMApplication.groupMemberDbManager.deleteGroupMemRecord(groupInfo.groupId + "", item.userId
				+ "");
		IMApplication.groupApplyDbManager.deleteOneRecord(groupInfo.groupId
				+ "", item.userId + "");
		adapter.setListData(null);
		adapter.notifyDataSetChanged();
		Message message = new Message();
		message.what = 0;
		mHandler.sendMessage(message);

	}
}
