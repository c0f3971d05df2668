/*
 * Searches the locally stored friends by keyword and lists the matches; tapping a match opens
 * FriendInfoActivity for that friend. xUtils injects the views, and the search button runs the
 * query through IMApplication.friendDbManager. Each search fills the shared friendInfos list and
 * switches the screen between the results layouts and the empty-state layouts. Analytics pages
 * start in onCreate and end in onDestroy, while sessions follow onResume and onPause.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.SearchAllAdapter;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.views.MyListView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.ac_search_all)
public class SearchAllActivity extends BaseActivity {

    /**
     * Holds the results of the latest search. The same list object is cleared, refilled and passed
     * to the adapter on every search.
     */
    private List<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
    @ViewInject(R.id.search_edit)
    EditText searchContent;

    @ViewInject(R.id.search_clean_ico)
    ImageView clean;

    @ViewInject(R.id.friend_list)
    MyListView friendList;

    @ViewInject(R.id.data_layout)
    LinearLayout dataLayout;

    @ViewInject(R.id.friend_layout)
    LinearLayout friendLayout;

    @ViewInject(R.id.init_non_layout)
    LinearLayout initNonLayout;

    @ViewInject(R.id.non_data_layout)
    LinearLayout nonDataLayout;

    @ViewInject(R.id.non_data_tv)
    TextView nonData;

    private SearchAllAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 友盟统计
        MobclickAgent.onPageStart("SearchAllActivity");
        // 引入控件
        ViewUtils.inject(this);
        // ViewUtils.inject must run before this line, because the injected fields are null until
        // then. The initial layout is shown before any search has run.
        initNonLayout.setVisibility(View.VISIBLE);

        adapter = new SearchAllAdapter(this);
        friendList.setAdapter(adapter);
        initListener();
    }

    private void initListener() {
        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear icon is shown whenever the field holds any text and hidden when it is
                // empty.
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
                // Setting empty text fires onTextChanged, which hides the clear icon. Results
                // already on screen are left as they are.
                searchContent.setText("");
            }
        });

        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, which is the one set by the
                // last successful search.
                FriendInfo friendInfo = adapter.getItem(position);
                Intent intent = new Intent(context, FriendInfoActivity.class);
                // Concatenating with an empty string turns the numeric userId into a String extra.
                intent.putExtra("friendId", friendInfo.userId + "");
                startActivity(intent);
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
        MobclickAgent.onPageEnd("SearchAllActivity");
    }

    @OnClick(R.id.search_all_back_ico)
    void back(View v) {
        finish();
    }

    @OnClick(R.id.search_all_search_btn)
    void search(View v) {
        // Only a zero-length query is rejected, so a query of spaces still reaches the database.
        if (searchContent.getText().toString().length() == 0)
            SCToastUtil.showToast(context, "请输入搜索内容");
        else {
            // Clearing first keeps one search's results from piling onto the previous one's.
            friendInfos.clear();
            friendInfos.addAll(IMApplication.friendDbManager.getFriendInfoByKey(searchContent.getText().toString()));
            // With at least one match, the initial layout is hidden and the friend list is shown.
            if (friendInfos.size() > 0) {
                initNonLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
                friendLayout.setVisibility(View.VISIBLE);
                adapter.setListData(friendInfos);
                adapter.notifyDataSetChanged();
            } else {
                // With no matches, the results layouts are hidden and the empty-state layouts are
                // shown with the keyword echoed back. For example, searching "abc" with no hits
                // displays "abc".
                dataLayout.setVisibility(View.GONE);
                friendLayout.setVisibility(View.GONE);
                initNonLayout.setVisibility(View.VISIBLE);
                nonDataLayout.setVisibility(View.VISIBLE);
                nonData.setText(searchContent.getText().toString());
            }
        }
    }
}
