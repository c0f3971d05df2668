/*
 * Lets the user pick friends from the local friend database and sends each picked friend an XMPP
 * group invitation. The target group id comes from the "groupId" long extra. Each row click
 * toggles that friend's user id in a list read from the adapter and then written back to it. The
 * invite button sends one invitation per selected id, then shows a toast.
 */
package com.pelvano.palmwenzhou.activity;

import android.os.Bundle;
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
import com.pelvano.palmwenzhou.adapter.SelectMemAdapter;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.ApplyExt;

@ContentView(R.layout.ac_add_member)
public class GroupAddMemActivity extends BaseActivity {

    @ViewInject(R.id.title_name)
    TextView title;

    @ViewInject(R.id.title_save)
    TextView invite;

    @ViewInject(R.id.friend_select_list)
    ListView selectList;

    private SelectMemAdapter adapter;

    private long groupId;

    /**
     * Holds friend user ids, not list positions. It is shared with the adapter
     * so that the checked rows and the invite list always match.
     */
    private List<Long> selectedUserIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onPageStart("GroupAddMemActivity");
        ViewUtils.inject(this);

        title.setText("添加群成员");
        invite.setText("邀请");

        // A missing extra yields 0 as the group id.
        groupId = getIntent().getLongExtra("groupId", 0);

        adapter = new SelectMemAdapter(GroupAddMemActivity.this);
        selectList.setAdapter(adapter);

        // The adapter is filled from the friend map and redrawn once; later clicks only change the
        // selection.
        adapter.setMap(IMApplication.friendDbManager.getFriendInfosForMap());
        adapter.notifyDataSetChanged();

        selectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FriendInfo friendInfo = adapter.getFriendInfo(position);
                // The list is re-read from the adapter on every click, so the field always refers
                // to the adapter's current selection.
                selectedUserIds = adapter.getSelectedUserIds();
                // Toggle: an id already present is removed, and any other id is appended. For
                // example, clicking friend 42 twice goes from [] to [42] and back to [].
                if (selectedUserIds.contains(friendInfo.userId)) {
                    // Removing through the iterator avoids ConcurrentModificationException and
                    // drops every copy of the id, not just the first.
                    Iterator<Long> iterator = selectedUserIds.iterator();
                    while (iterator.hasNext()) {
                        // Unboxing to long makes == compare values; comparing two Long objects
                        // with == would test identity instead.
                        long selectedUserId = iterator.next();
                        if (selectedUserId == friendInfo.userId) {
                            iterator.remove();
                        }
                    }
                } else {
                    selectedUserIds.add(friendInfo.userId);
                }
                // The edited list is handed back so the adapter's checked rows reflect the toggle.
                adapter.setSelectedUserIds(selectedUserIds);
            }
        });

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
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPageEnd("GroupAddMemActivity");
    }

    @OnClick(R.id.btn_back)
    void back(View v) {
        finish();
    }

    @OnClick(R.id.title_save)
    void invite(View v) {
        // Before any row click the list is empty, so this branch only prompts for a selection and
        // sends nothing.
        if (selectedUserIds.size() != 0) {
            for (int i = 0; i < selectedUserIds.size(); i++) {
                // One invitation per selected friend, with both ids passed as decimal strings; the
                // success toast after the loop does not read these calls' results.
                XmppConnection.getInstance().groupInvite(context, groupId + "", selectedUserIds.get(i) + "", ApplyExt.ApplyStatus.apply);
            }
            SCToastUtil.showToast(context, "邀请成功");
        } else {
            SCToastUtil.showToast(context, "请选择好友");
        }
    }


}
