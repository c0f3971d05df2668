/*
 * Shows a group's profile card and offers a button to apply to join it. The group id comes from
 * the "groupInfoId" long extra, and the details are requested through the group DAO. A reply with
 * code 1 fills the header, logo, name, id, creation date and description in updateView. The add
 * button opens ApplyPW with the id as a string and the type "group".
 */
package com.pelvano.palmwenzhou.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.api.response.GroupInfoResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.GroupInfo;
import com.pelvano.palmwenzhou.views.ApplyPW;

@ContentView(R.layout.ac_group_card)
public class GroupCardActivity extends BaseActivity {

    @ViewInject(R.id.group_logo)
    ImageView groupLogo;

    @ViewInject(R.id.group_logo_bg)
    ImageView groupLogoBg;

    @ViewInject(R.id.group_name)
    TextView groupName;

    @ViewInject(R.id.group_id)
    TextView groupID;

    @ViewInject(R.id.group_create_date)
    TextView createDate;

    @ViewInject(R.id.group_intro)
    TextView groupIntro;

    @ViewInject(R.id.head_layout)
    RelativeLayout headLayout;

    private long groupInfoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onPageStart("GroupCardActivity");
        ViewUtils.inject(this);

        // A missing extra yields 0, and that 0 is also what addGroup later sends.
        groupInfoId = getIntent().getLongExtra("groupInfoId", 0);

        // Only reply code 1 updates the views; any other code leaves the card empty.
        CollectionHelper.getInstance().getGroupDao().groupInfo(userId + "", sessionId, groupInfoId, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        GroupInfoResponse response = (GroupInfoResponse) msg.obj;

                        updateView(response.result);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    public void updateView(GroupInfo groupInfo) {

        // The header spans the full width W, and its height is 3/7 of W. The multiplication comes
        // first, so W = 1080 gives 3240 / 7 = 462 after integer truncation.
        ViewGroup.LayoutParams paraLayout = headLayout.getLayoutParams();
        paraLayout.height = W * 3 / 7;
        paraLayout.width = W;
        headLayout.setLayoutParams(paraLayout);
        displayBackgroundForCallBack(headLayout, groupInfo.groupImage.replace("YM0000", "240X240"));

        ViewGroup.LayoutParams para = groupLogo.getLayoutParams();
        // The logo is a square of 0.1875 × W, truncated by the cast, so W = 1080 gives 202.5,
        // which becomes 202.
        para.height = (int) (W * 0.1875f);
        para.width = (int) (W * 0.1875f);

        groupLogo.setLayoutParams(para);
        // The same LayoutParams object is set on both the logo and its background, so the two
        // always share one size.
        groupLogoBg.setLayoutParams(para);
        displayForCallBack(groupLogo, groupInfo.groupImage.replace("YM0000", "240X240"), 2.0f);

        groupName.setText(groupInfo.groupName);
        groupID.setText("群ID：" + groupInfo.groupId);
        // Keeps only the first ten characters of creationDate; a shorter string would throw
        // StringIndexOutOfBoundsException.
        createDate.setText("本群创建于" + groupInfo.creationDate.substring(0, 10));
        groupIntro.setText(groupInfo.description);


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
        MobclickAgent.onPageEnd("GroupCardActivity");
    }

    @OnClick(R.id.btn_back)
    void back(View v) {
        finish();
    }


    @OnClick(R.id.add_group)
    void addGroup(View v) {
        // The join request uses the id from the intent, not the loaded GroupInfo, so it works even
        // before the details arrive.
        new ApplyPW(GroupCardActivity.this, v, groupInfoId + "", "group");
    }
}
