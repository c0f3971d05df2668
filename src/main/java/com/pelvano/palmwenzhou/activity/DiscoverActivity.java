/*
 * Shows the friends' feed in an XListView backed by the data list. getDiscovers asks for page
 * pageNo, ten items per page, and appends what comes back. onRefresh goes back to page 1 and
 * clears the list first, and onLoadMore moves to the next page before fetching. The adapter calls
 * doLike and doShare back with a row position: a like updates that row locally once the server
 * accepts it, and a share builds text from the row and opens BaseActivity's share panel.
 */
package com.pelvano.palmwenzhou.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.DiscoverListAdapter;
import com.pelvano.palmwenzhou.api.response.DiscoverListResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.Discover;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.views.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈：好友及自己的最新动态
 * Pages api/Interactive_showing ten at a time, with pull-to-refresh and load-more. The rows'
 * praise and share taps come back through OnDiscoverButtonAction.
 */
@ContentView(R.layout.fragment_discover)
public class DiscoverActivity extends BaseActivity implements
		DiscoverListAdapter.OnDiscoverButtonAction, XListView.IXListViewListener {

	@ViewInject(R.id.title_name)
	TextView title;
	@ViewInject(R.id.lv_discovers)
	XListView mListView;

	private List<Discover> data;
	private DiscoverListAdapter adapter;
	/**
	 * Page number of the latest request; it starts at 1 and moves in onRefresh, onLoadMore and the
	 * -1 reply.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("DiscoverActivity");
		ViewUtils.inject(this);
		init();
	}

	void init() {
		title.setText("朋友圈");
		data = new ArrayList<Discover>();
		// The adapter shows the data list; all changes go through adapter.addAll and clear.
		adapter = new DiscoverListAdapter(this, R.layout.item_discover_layout, data);
		adapter.setAction(this);
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		getDiscovers();
	}

	@OnClick(R.id.title_back)
	void back(View view) {
		finish();
	}

	/**
	 * 获取动态列表
	 */
	void getDiscovers() {
		// userId and sessionId are the BaseActivity statics loaded in onCreate.
		CollectionHelper.getInstance().getInteractiveDao().showing(userId, sessionId, pageNo, 10, new CallBackHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				// Both indicators stop on every reply, because either a refresh or a load-more may
				// have started this request.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						DiscoverListResponse r = (DiscoverListResponse) msg.obj;
						// Appends, so rows keep the order in which pages were requested.
						adapter.addAll(r.result);
						adapter.notifyDataSetChanged();
						break;
					case -1:
						//没有更多数据时回退页码
						pageNo--;
						break;
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		// Clearing before the fetch makes page 1 replace the list instead of following the old
		// rows.
		adapter.clear();
		adapter.notifyDataSetChanged();
		getDiscovers();
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request; a -1 reply moves it back so the same page is asked for next
		// time.
		pageNo++;
		getDiscovers();
	}

	//点赞
	@Override
	public void doLike(int position) {
		final Discover discover = adapter.getItem(position);
		CollectionHelper.getInstance().getInteractiveDao().dynDoLike(userId, sessionId, discover.id, new CallBackHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						// Count and flag change only on a success reply, and the list is redrawn
						// without fetching again.
						discover.goodNum++;
						discover.isDoGood = 1;
						adapter.notifyDataSetChanged();
						SCToastUtil.showToast(context, "点赞成功了");
						break;
				}
			}
		});
	}

	//分享
	@Override
	public void doShare(int position) {
		Discover discover = adapter.getItem(position);
		String thumbUrl = "";
		// With no images, that empty or null value is passed on and sharedFunction sets no image.
		// Otherwise the first URL is used: "a.jpg,b.jpg" gives "a.jpg".
		if (TextUtils.isEmpty(discover.images)) {
			thumbUrl = discover.images;
		} else {
			thumbUrl = discover.images.split(",")[0];
		}
		sharedFunction(thumbUrl, "", discover.nickName + "发表一条心情，马上查看说说。", discover.text, discover.nickName + "发表一条心情，马上查看说说。" + discover.text);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟的支持
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//友盟的支持
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("DiscoverActivity");
	}
}
