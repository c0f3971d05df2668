/*
 * Searches topics by keyword through the topic DAO and lists them; tapping a topic opens
 * TopicDetailActivity. The keyword comes either from the "word" extra at launch, which searches at
 * once, or from the edit box when the search button is pressed. Results arrive as messages on a
 * CallBackHandler: code 1 carries a TopicListResponse whose topics are appended to the shared data
 * list, and code -1 shows a no-results toast.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.TopicListAdapter;
import com.pelvano.palmwenzhou.api.response.TopicListResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.Topic;
import com.pelvano.palmwenzhou.utils.SCToastUtil;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.ac_search_topic)
public class SearchTopicActivity extends BaseActivity {

    @ViewInject(R.id.lv_topics)
    ListView listView;

    @ViewInject(R.id.et_search)
    EditText searchEdit;

    private TopicListAdapter adapter;
    private List<Topic> data;
    private String searchWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 友盟统计
        MobclickAgent.onPageStart("SearchTopicActivity");
        // 引入控件
        ViewUtils.inject(this);

        // This may be null when no extra was passed. TextUtils.isEmpty treats null and empty the
        // same way.
        searchWord = getIntent().getStringExtra("word");
        data = new ArrayList<>();
        adapter = new TopicListAdapter(this);
        // The adapter is bound to data before any search, so topics added to data later appear
        // after notifyDataSetChanged.
        adapter.setListData(data);
        listView.setAdapter(adapter);
        // The automatic search runs only for a non-empty launch keyword, so opening the screen
        // without one shows no toast.
        if (!TextUtils.isEmpty(searchWord)) {
            search();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, TopicDetailActivity.class);
                // The numeric topicId is passed as a String extra.
                intent.putExtra("topicId", adapter.getItem(position).topicId + "");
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
        MobclickAgent.onPageEnd("SearchTopicActivity");
    }

    @OnClick(R.id.btn_search)
    void searchClick(View v) {
        // The edit text replaces any launch keyword, so searchWord always holds the keyword of the
        // latest request.
        searchWord = searchEdit.getText().toString();
        search();
    }

    @OnClick(R.id.back)
    void back(View v) {
        finish();
    }

    private void search() {
        if (TextUtils.isEmpty(searchWord)) {
            SCToastUtil.showToast(context, "请输入搜索话题关键词");
        } else {
            // The list is emptied when the request is sent, not when the reply arrives.
            data.clear();
            CollectionHelper.getInstance().getTopicDao().searchTopic(userId, sessionId,
                    searchWord, new CallBackHandler(this) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Only codes 1 and -1 are handled, and any other code is ignored here.
                            switch (msg.what) {
                                case 1:
                                    // Code 1 is taken to carry a TopicListResponse in msg.obj; the
                                    // cast fails if it does not.
                                    TopicListResponse tlr = (TopicListResponse) msg.obj;
                                    data.addAll(tlr.result);
                                    adapter.setListData(data);
                                    adapter.notifyDataSetChanged();
                                    break;
                                case -1:
                                    SCToastUtil.showToast(context, "没有相关话题哦");
                                    break;
                            }
                        }
                    });
        }
    }
}
