/*
 * Shows the topic home screen: seven featured topics at the top and a paged feed of topic dynamics
 * below, inside a pull-to-refresh layout. init sizes the three image tiles and wires the
 * listeners, then starts getTopics and getTopicDyns, whose CallBackHandler replies fill the views.
 * The fields pageNo, noData and data hold the feed's paging state. A header pull resets them to
 * page 1, a footer pull moves one page forward, and getTopicDyns appends each page and closes
 * whichever refresh matches the page number. Tapping a feed row, or a tile once its topic has
 * loaded, opens TopicDetailActivity with the topic id as a string extra.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.TopicDynListAdapter;
import com.pelvano.palmwenzhou.api.response.TopicDynListResponse;
import com.pelvano.palmwenzhou.api.response.TopicListResponse;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.Topic;
import com.pelvano.palmwenzhou.model.TopicDyn;
import com.pelvano.palmwenzhou.views.MyListView;
import com.pelvano.palmwenzhou.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @Description: 话题首页
 */
@ContentView(R.layout.ac_topic)
public class TopicActivity extends BaseActivity implements
		TopicDynListAdapter.OnDoLikeBtnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	@ViewInject(R.id.globleLayout)
	PullToRefreshView globleLayout;
	@ViewInject(R.id.iv_1)
	ImageView topic1;
	@ViewInject(R.id.iv_2)
	ImageView topic2;
	@ViewInject(R.id.iv_3)
	ImageView topic3;
	@ViewInject(R.id.content_layout)
	LinearLayout layout;
	@ViewInject(R.id.et_search)
	EditText editSearch;
	@ViewInject(R.id.tv_1)
	TextView topicText1;
	@ViewInject(R.id.tv_2)
	TextView topicText2;
	@ViewInject(R.id.tv_3)
	TextView topicText3;
	@ViewInject(R.id.tv_4)
	TextView topic4;
	@ViewInject(R.id.tv_5)
	TextView topic5;
	@ViewInject(R.id.tv_6)
	TextView topic6;
	@ViewInject(R.id.tv_7)
	TextView topic7;

	@ViewInject(R.id.lv_topic)
	MyListView topicListView;
	@ViewInject(R.id.sv)
	ScrollView sc;
	private TopicDynListAdapter dynListAdapter;
	/**
	 * Feed rows shared with the adapter; each page is appended here, and only a header refresh
	 * empties it.
	 */
	private List<TopicDyn> data = new ArrayList<TopicDyn>();
	/**
	 * Page of the feed last requested; raised before a footer fetch and lowered again when that
	 * page returns -1.
	 */
	private int pageNo = 1;
	/**
	 * Set when a page returns -1; until a header refresh clears it, footer pulls only close the
	 * footer instead of fetching.
	 */
	private boolean noData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Begins the page-level analytics session that onDestroy ends with onPageEnd.
		MobclickAgent.onPageStart("TopicActivity");
		// Sets the layout named by @ContentView and fills the @ViewInject fields, which init reads
		// straight away.
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		dynListAdapter = new TopicDynListAdapter(this);
		dynListAdapter.setListData(data);
		dynListAdapter.setOnDoLikeListener(this);
		topicListView.setAdapter(dynListAdapter);

		// topic1 becomes a square with sides of half of W; with W = 720 that is 360 by 360.
		ViewGroup.LayoutParams params = topic1.getLayoutParams();
		params.width = W / 2;
		params.height = W / 2;
		topic1.setLayoutParams(params);

		params = topic2.getLayoutParams();
		params.width = W / 2;
		// topic2 and topic3 are half of W wide and a quarter of W less one dp high: W = 720 at
		// density 2 gives 360 by 178. Both tiles get this same LayoutParams object, so a later
		// change to it affects both.
		params.height = (int) (W / 4 - 1 * getResources().getDisplayMetrics().density);

		topic2.setLayoutParams(params);
		topic3.setLayoutParams(params);

		globleLayout.setOnFooterRefreshListener(this);
		globleLayout.setOnHeaderRefreshListener(this);
		topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(context, TopicDetailActivity.class);
				// The id goes as a string because TopicDetailActivity reads it back with
				// Long.valueOf.
				intent.putExtra("topicId",
						"" + dynListAdapter.getItem(position).topicId);
				startActivity(intent);
			}
		});

		// All seven tiles share one listener, which opens the Topic kept in the tile's tag once
		// getTopics has set it.
		topic1.setOnClickListener(clickListener);
		topic2.setOnClickListener(clickListener);
		topic3.setOnClickListener(clickListener);
		topic4.setOnClickListener(clickListener);
		topic5.setOnClickListener(clickListener);
		topic6.setOnClickListener(clickListener);
		topic7.setOnClickListener(clickListener);

		getTopics();
		getTopicDyns();
	}

	public void getTopicDyns() {
		CollectionHelper.getInstance().getTopicDao().indexDynamicList(pageNo,
				new CallBackHandler(this) {
					@Override
					public void handleMessage(Message msg) {
						// The first page closes the header refresh with the current local time,
						// and any later page closes the footer. This also runs for the first load
						// from init, when no pull was made.
						if (pageNo == 1) {
							globleLayout
									.onHeaderRefreshComplete(Calendar
											.getInstance().getTime()
											.toLocaleString());
						} else {
							globleLayout.onFooterRefreshComplete();
						}
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							TopicDynListResponse response = (TopicDynListResponse) msg.obj;
							// Each page is appended, so the feed shows pages in the order their
							// replies arrive.
							data.addAll(response.result);
							dynListAdapter.setListData(data);
							dynListAdapter.notifyDataSetChanged();
							break;
						case -1:
							noData = true;
							// Steps pageNo back to the last page that returned rows.
							pageNo--;
							break;
						}
					}
				});
	}

	@OnClick(R.id.title_save)
	void clickPublish(View v) {
		Intent intent = new Intent(this, PublishTopicDynAcitivty.class);
		startActivity(intent);
	}

	@OnClick(R.id.search)
	void search(View v) {
		Intent intent = new Intent(context, SearchTopicActivity.class);
		intent.putExtra("word", editSearch.getText().toString());
		// The field is cleared before the search screen opens; the word has already been copied
		// into the extra.
		editSearch.setText("");
		startActivity(intent);
	}

	public void getTopics() {
		CollectionHelper.getInstance().getTopicDao().indexTopicList(new CallBackHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					TopicListResponse topics = (TopicListResponse) msg.obj;
					List<Topic> list = topics.result;
					// Fills the three image tiles and the four text tiles from the first seven
					// topics in order, so the list must hold at least seven entries. Each tile's
					// tag keeps its Topic for clickListener, and each image URL has YM0000
					// replaced by 240X240.
					if (list != null) {
						IMApplication.bitmapUtils.display(topic1, list.get(0).topicImage
								.replace("YM0000", "240X240"));
						topic1.setTag(list.get(0));
						topicText1.setText("[" + list.get(0).topicWord + "]");
						IMApplication.bitmapUtils.display(topic2, list.get(1).topicImage
								.replace("YM0000", "240X240"));
						topic2.setTag(list.get(1));
						topicText2.setText("[" + list.get(1).topicWord + "]");
						IMApplication.bitmapUtils.display(topic3, list.get(2).topicImage
								.replace("YM0000", "240X240"));
						topic3.setTag(list.get(2));
						topicText3.setText("[" + list.get(2).topicWord + "]");

						topic4.setText("[" + list.get(3).topicWord + "]");
						topic4.setTag(list.get(3));
						topic5.setText("[" + list.get(4).topicWord + "]");
						topic5.setTag(list.get(4));
						topic6.setText("[" + list.get(5).topicWord + "]");
						topic6.setTag(list.get(5));
						topic7.setText("[" + list.get(6).topicWord + "]");
						topic7.setTag(list.get(6));
					}
					break;
				}
			}
		});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tiles stay untagged until getTopics succeeds, so earlier taps do nothing.
			if (v.getTag() != null) {
				Intent intent = new Intent(context, TopicDetailActivity.class);
				Topic topic = (Topic) v.getTag();
				intent.putExtra("topicId", "" + topic.topicId);
				startActivity(intent);
			}
		}
	};

	@OnClick(R.id.topic_keys)
	void clickTopicKeys(View v) {
		Intent intent = new Intent(context, TopicKeysActivity.class);
		startActivity(intent);
	}

	@Override
	public void onDoLike(final View v, final TopicDyn topic) {
		// On a successful like, the tapped view, which must be a TextView, shows goodNum plus one
		// and is disabled. goodNum on the TopicDyn itself is not changed.
		CollectionHelper.getInstance().getTopicDao().dynamicDoLike(userId, sessionId,
				topic.topicDynamicId, new CallBackHandler(this) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							TextView tv = (TextView) v;
							tv.setText((topic.goodNum + 1) + "");
							tv.setEnabled(false);
							break;
						}
					}
				});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a -1 reply has set noData, a pull only closes the footer so its indicator does not
		// keep spinning.
		if (!noData) {
			pageNo++;
			getTopicDyns();
		} else {
			globleLayout.onFooterRefreshComplete();
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Empties the feed and notifies the adapter at once, so the old rows disappear before page
		// 1 arrives.
		data.clear();
		dynListAdapter.notifyDataSetChanged();
		pageNo = 1;
		noData = false;
		getTopicDyns();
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
		MobclickAgent.onPageEnd("TopicActivity");
	}
}
