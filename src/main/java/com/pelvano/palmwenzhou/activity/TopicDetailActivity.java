/*
 * Shows one topic, named by the string extra topicId, with its image, word and participant count
 * above a paged list of its dynamics. init starts getTopicInfo and getTopicDyns together. The
 * topic reply fills the header through updateView, and each dynamics reply appends its rows to
 * data. Further pages load when a touch lifts while the list's last row is visible, guarded by
 * loading and noData. Publishing opens PublishTopicDynAcitivty for a result, and a RESULT_OK
 * return reloads the list from page 1.
 */
package com.pelvano.palmwenzhou.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelvano.palmwenzhou.api.response.TopicResponse;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.Topic;
import com.pelvano.palmwenzhou.model.TopicDyn;
import com.pelvano.palmwenzhou.views.MyListView;
import com.pelvano.palmwenzhou.views.SharePW;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 话题详情
 */
@ContentView(R.layout.ac_topic_detail)
public class TopicDetailActivity extends BaseActivity implements
		TopicDynListAdapter.OnDoLikeBtnClickListener {
	@ViewInject(R.id.tv_topic_disc)
	TextView topicDisc;
	@ViewInject(R.id.tv_topic_name)
	TextView topicName;
	@ViewInject(R.id.iv_topic_image)
	ImageView topicImage;
	@ViewInject(R.id.lv_topics)
	MyListView topicListView;
	@ViewInject(R.id.title_name)
	TextView title;
	@ViewInject(R.id.content_layout)
	LinearLayout layout;
	@ViewInject(R.id.sv)
	ScrollView sv;
	@ViewInject(R.id.title_save)
	ImageView btnPublish;

	/**
	 * Parsed from the topicId string extra; Long.valueOf throws NumberFormatException if that
	 * extra is missing or not a number.
	 */
	private long topicId;
	private TopicDynListAdapter dynListAdapter;
	private List<TopicDyn> data = new ArrayList<TopicDyn>();
	private int pageNo = 1;
	private boolean noData = false;
	/** Set while a page of dynamics is on its way, so touches then ask for no other page. */
	private boolean loading = false;
	/**
	 * Stays null until singleInfo returns. Publish and share read it; share does nothing until then.
	 */
	private Topic topic = null;
	/**
	 * Request code that onActivityResult matches to reload the list after publishing.
	 */
	private static int PUBLISH_CODE = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("TopicDetailActivity");
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		title.setText("话题专栏");
		topicId = Long.valueOf(getIntent().getStringExtra("topicId"));
		dynListAdapter = new TopicDynListAdapter(this);
		dynListAdapter.setListData(data);
		dynListAdapter.setOnDoLikeListener(this);
		topicListView.setAdapter(dynListAdapter);
		// Loads the next page on finger-up whenever the last list row is visible and no page is
		// still loading.
		sv.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a finger-up is checked. Returning false leaves the scroll view to handle
				// the touch as usual.
				if (event.getAction() == MotionEvent.ACTION_UP && !noData && !loading) {
					// The final row is on screen when the last visible position equals count minus
					// one: with 20 rows loaded, that is position 19.
					if (topicListView.getLastVisiblePosition() == topicListView
							.getCount() - 1) {
						pageNo++;
						getTopicDyns();
					}
				}
				return false;
			}
		});
		getTopicInfo();
		getTopicDyns();
	}

	private void getTopicInfo() {
		CollectionHelper.getInstance().getTopicDao().singleInfo(topicId,
				new CallBackHandler(this) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							TopicResponse response = (TopicResponse) msg.obj;
							topic = response.result;
							updateView();
							break;
						}
					}
				});
	}

	private void getTopicDyns() {
		// Set before the request so the touch listener cannot start another page while this one is
		// pending; the reply clears it first, whatever its result.
		loading = true;
		CollectionHelper.getInstance().getTopicDao().dynamicNewList(topicId, pageNo,
				new CallBackHandler(this) {
					@Override
					public void handleMessage(Message msg) {
						loading = false;
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							TopicDynListResponse response = (TopicDynListResponse) msg.obj;
							data.addAll(response.result);
							dynListAdapter.setListData(data);
							dynListAdapter.notifyDataSetChanged();
							break;
						// A -1 reply stops further page loads and steps pageNo back to the last
						// page that returned rows.
						case -1:
							noData = true;
							pageNo--;
							break;
						}
					}
				});
	}

	private void updateView() {
		if (topic != null) {
			// The image side is 70 dp in pixels, and the URL size is chosen from it: density 2
			// gives 140 and the 100X100 image, density 3 gives 210 and the 240X240 image.
			int w = (int) (70 * density);
			ViewGroup.LayoutParams params = topicImage.getLayoutParams();
			params.width = w;
			params.height = w;
			topicImage.setLayoutParams(params);
			if (w > 150) {
				IMApplication.bitmapUtils.display(topicImage, topic.topicImage.replace(
						"YM0000", "240X240"));
			} else {
				IMApplication.bitmapUtils.display(topicImage, topic.topicImage.replace(
						"YM0000", "100X100"));
			}

			topicName.setText("话题：" + topic.topicWord);
			topicDisc.setText("已经有" + topic.sayNum + "个人参与话题");
		}
	}

	@OnClick(R.id.title_save)
	void publish(View v) {
		Intent intent = new Intent(context, PublishTopicDynAcitivty.class);
		// Passes whatever topic holds, which is still null if singleInfo has not replied yet.
		intent.putExtra("topic", topic);
		startActivityForResult(intent, PUBLISH_CODE);
	}

	@OnClick(R.id.title_back)
	void back(View v) {
		this.finish();
	}

	@OnClick(R.id.share_btn)
	void share(View v) {
		if (topic == null) {
			return;
		}
		// Builds the share popup from the loaded topic, using a relative page path made from its
		// id.
		new SharePW(this, v, topic.topicImage, "温州快报-"+topic.topicWord, "已经有"+topic.sayNum+"个人参与话题", "mobile/topics/"+topic.topicId+".html");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PUBLISH_CODE && resultCode == RESULT_OK) {
			// Resets paging and empties the list so page 1 is fetched again; the adapter is
			// notified when that page arrives.
			pageNo = 1;
			this.data.clear();
			noData = false;
			getTopicDyns();
		}
	}

	@Override
	public void onDoLike(final View v, final TopicDyn topic) {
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
		MobclickAgent.onPageEnd("TopicDetailActivity");
	}
}
