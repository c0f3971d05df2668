/*
 * Lists the user's groups from the local group database and opens either a chat or a group popup
 * for a tapped row. Every list refresh goes through message 0 on mHandler, which reloads
 * groupInfos from IMApplication.groupDbManager into the adapter. That message is posted from
 * onResume, from the create-group popup's callback, and from the two receivers listening for the
 * "addGroup" and "deleteGroup" broadcasts. A tap or long press first requests the group's details
 * through the group DAO. The result then decides the next step in getGroupInfo. The receivers are
 * registered in onCreate and unregistered in onDestroy.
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
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.GroupListAdapter;
import com.pelvano.palmwenzhou.api.response.GroupInfoResponse;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.listener.DateUtil;
import com.pelvano.palmwenzhou.model.GroupInfo;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.views.CreateGroupPW;
import com.pelvano.palmwenzhou.views.GroupPW;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.ac_group)
public class GroupActivity extends BaseActivity {

    @ViewInject(R.id.title_name)
    TextView title;

    @ViewInject(R.id.title_save)
    TextView createGroup;

    @ViewInject(R.id.group_list)
    ListView groupList;

    /**
     * Backing list for the adapter; it is cleared and refilled in place on each refresh rather
     * than replaced.
     */
    private List<GroupInfo> groupInfos = new ArrayList<>();

    private GroupListAdapter adapter;
    /**
     * Built with the no-argument Handler constructor during activity construction, so it is bound
     * to that thread's looper; only what == 0 does anything.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                /*
                 * 获取最新的群聊列表
				 */
                case 0:
                    // Clearing before addAll makes a reload replace the rows; without it each
                    // refresh would append a second copy of every group.
                    groupInfos.clear();
                    groupInfos.addAll(IMApplication.groupDbManager.getGroupInfos());
                    // The adapter gets the fresh list and must then be told to redraw, or the
                    // ListView keeps showing stale rows.
                    adapter.setListData(groupInfos);
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onPageStart("GroupActivity");
        ViewUtils.inject(this);

        title.setText("群");
        createGroup.setText("建群");

        // The adapter has to exist before onResume posts message 0, which dereferences it;
        // onCreate always runs first, so this order holds.
        adapter = new GroupListAdapter(GroupActivity.this);
        groupList.setAdapter(adapter);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupInfo groupInfo = adapter.getItem(position);
                // false selects the open-chat branch of getGroupInfo.
                getGroupInfo(groupInfo.groupId, false);


            }
        });

        groupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                GroupInfo groupInfo = adapter.getItem(position);
                getGroupInfo(groupInfo.groupId, true);

                // Returning true consumes the long press, so the ordinary item click listener is
                // not also fired for the same touch.
                return true;
            }
        });

        addGroupReceiver = new AddGroupReceiver();
        // Both receivers use bare action strings and do nothing but post a refresh message.
        registerReceiver(addGroupReceiver, new IntentFilter("addGroup"));

        deletedGroupReceiver = new DeletedGroupReceiver();
        registerReceiver(deletedGroupReceiver, new IntentFilter("deleteGroup"));

    }

    private AddGroupReceiver addGroupReceiver;
    private DeletedGroupReceiver deletedGroupReceiver;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Refreshing on every resume picks up groups changed while another screen was in front.
        Message message = new Message();
        message.what = 0;
        mHandler.sendMessage(message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPageEnd("GroupActivity");
        // unregisterReceiver throws if the receiver is not registered, so each receiver is
        // unregistered only while non-null and then nulled.
        if (addGroupReceiver != null) {
            unregisterReceiver(addGroupReceiver);
            addGroupReceiver = null;
        }
        if (deletedGroupReceiver != null) {
            unregisterReceiver(deletedGroupReceiver);
            deletedGroupReceiver = null;
        }
    }

    @OnClick(R.id.btn_back)
    void back(View v) {
        finish();
    }

    @OnClick(R.id.title_save)
    void create(final View v) {
        // When the create-group popup calls back, the list is reloaded with the same message 0
        // path.
        new CreateGroupPW(GroupActivity.this, v, 0, new CreateGroupPW.CallBack() {
            @Override
            public void back() {
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            }
        });
    }


    /**
     * Fetches one group's details and acts only on reply code 1; other codes fall through with no
     * action. longClick true shows GroupPW anchored on the list, while false saves the group,
     * records a history entry and opens the chat.
     */
    private void getGroupInfo(final long groupId, final boolean longClick) {
        CollectionHelper.getInstance().getGroupDao().groupInfo(userId + "", sessionId, groupId, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        GroupInfoResponse response = (GroupInfoResponse) msg.obj;
                        GroupInfo groupInfo = response.result;
                        if (longClick) {
                            new GroupPW(GroupActivity.this, groupList, groupInfo);
                        } else {
                            // The group and its history entry are stored before the chat screen
                            // starts, so both exist when that screen opens.
                            IMApplication.groupDbManager.saveGroup(groupInfo);
                            HistoryMsg historyMsg = new HistoryMsg(groupInfo.groupId, groupInfo.groupName, groupInfo.groupImage, DateUtil.now_yyyy_MM_dd_HH_mm_ss(), "", "", 0, 1, "group");
                            IMApplication.historyDbManager.saveTalking(historyMsg);
                            Intent intent = new Intent(context, PrivateChatActivity.class);
                            // The id is sent as a string extra, for example group 1024 becomes
                            // "1024".
                            intent.putExtra("groupId", response.result.groupId + "");
                            startActivity(intent);
                        }

                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Same handling as DeletedGroupReceiver: the broadcast only triggers a reload through the
     * handler.
     */
    private class AddGroupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Message message = new Message();
            message.what = 0;
            mHandler.sendMessage(message);
        }
    }

    private class DeletedGroupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Message message = new Message();
            message.what = 0;
            mHandler.sendMessage(message);
        }
    }
}
