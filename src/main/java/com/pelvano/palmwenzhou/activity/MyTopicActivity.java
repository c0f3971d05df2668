/*
 * Shows the user's own topic posts in a pull-to-refresh, load-more list, fetched one page at a
 * time. onCreate wires up the list, adapter and listener, then asks for page 1. onRefresh starts
 * again at page 1 with an emptied list, and onLoadMore asks for the next page. Every request goes
 * through getMyDyns, whose callback appends results to the shared data list and sets the noData
 * flag that stops further paging.
 */
package com.pelvano.palmwenzhou.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.TopicDynListAdapter;
import com.pelvano.palmwenzhou.api.response.TopicDynListResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.TopicDyn;
import com.pelvano.palmwenzhou.views.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的话题界面
 */
@ContentView(R.layout.ac_my_topic)
public class MyTopicActivity extends BaseActivity implements XListView.IXListViewListener{

	@ViewInject(R.id.title_name)
	TextView titleName;
	@ViewInject(R.id.lv_topic_dyn)
	XListView listView;
	private List<TopicDyn> data;
	private TopicDynListAdapter adapter;
	/**
	 * Page number of the latest request; it starts at 1 and goes back to 1 on refresh.
	 */
	private int pageNo = 1;
	/**
	 * Set once the server answers -1, so load-more stops sending requests; only a refresh clears
	 * it.
	 */
	private boolean noData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("MyTopicActivity");
		ViewUtils.inject(this);
		
		titleName.setText("我的话题");
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		data = new ArrayList<TopicDyn>();
		adapter = new TopicDynListAdapter(this);
		adapter.setListData(data);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		
		getMyDyns();
	}
	
	private void getMyDyns(){
		CollectionHelper.getInstance().getTopicDao().myDynamicList(userId, sessionId, pageNo, new CallBackHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				// Both indicators are stopped on every reply, whatever the result, so neither
				// spinner is left running.
				listView.stopRefresh();
				listView.stopLoadMore();
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					TopicDynListResponse rep = (TopicDynListResponse) msg.obj;
					// Appends rather than replaces, so pages pile up in the order they were
					// requested.
					data.addAll(rep.result);
					adapter.setListData(data);
					adapter.notifyDataSetChanged();
					break;
				case -1:
					noData = true;
					// Undoes the increment made in onLoadMore, e.g. a request for page 3 that
					// returns -1 leaves pageNo at 2.
					pageNo -= 1;
				default:
					break;
				}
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
		MobclickAgent.onPageEnd("MyTopicActivity");
	}
	
	@Override
	public void onRefresh() {
		pageNo = 1;
		data.clear();
		adapter.notifyDataSetChanged();
		noData = false;
		getMyDyns();
	}

	@Override
	public void onLoadMore() {
		if(!noData) {
			pageNo += 1;
			getMyDyns();
		} else {
			listView.stopLoadMore();
		}
	}
	
	@OnClick(R.id.title_btn_back)
	void back(View v) {
		finish();
	}
}
