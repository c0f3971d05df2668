/*
 * Shows a page of topic keywords in a KeywordsFlow and opens a topic's detail screen when a
 * keyword is tapped. The title button and an upward swipe both move to the next page through
 * change. getKeys feeds each returned page into the view and goes back to page 1 once a request
 * runs past the end.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.api.response.TopicListResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.Topic;
import com.pelvano.palmwenzhou.views.KeywordsFlow;

/**
 * @Description: 话题
 */
@ContentView(R.layout.ac_topic_list)
public class TopicKeysActivity extends BaseActivity {
	/**
	 * Page of keywords shown; change moves it forward, and a -1 reply past the end puts it back to
	 * 1.
	 */
	private int pageNo = 1;
	@ViewInject(R.id.keys)
	KeywordsFlow keywordsFlow;
	@ViewInject(R.id.title_name)
	TextView titleName;
	@ViewInject(R.id.title_save)
	TextView btnChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("TopicKeysActivity");
		ViewUtils.inject(this);
		titleName.setText("话题集锦");
		btnChange.setText("换一批");
		btnChange.setVisibility(View.VISIBLE);
		getKeys();
		keywordsFlow.setDuration(400);
		keywordsFlow.setOnItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each keyword view must carry its Topic under the R.id.topic tag key.
				Topic topic = (Topic) v.getTag(R.id.topic);
				Intent intent = new Intent(context, TopicDetailActivity.class);
				intent.putExtra("topicId", "" + topic.topicId);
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
		MobclickAgent.onPageEnd("TopicKeysActivity");
	}

	@OnClick(R.id.title_back)
	void back(View v) {
		this.finish();
	}

	@OnClick(R.id.title_save)
	void change(View v) {
		// Advances the page before fetching; getKeys handles running past the last page.
		pageNo++;
		getKeys();
	}

	private void getKeys() {
		CollectionHelper.getInstance().getTopicDao().plazaList(pageNo,
				new CallBackHandler(this) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							TopicListResponse response = (TopicListResponse) msg.obj;
							keywordsFlow.feedKeyword(response.result);
							keywordsFlow.go2Show(1);
							break;
						case -1:
							// Running past the last page restarts at page 1 and requests again, once:
							// an empty page 1 asks no more.
							if (pageNo != 1) {
								pageNo = 1;
								getKeys();
							}
							break;
						}
					}
				});
	}

	/**
	 * Y positions of the last finger-down and finger-up, in pixels.
	 */
	float y1, y2;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			y1 = event.getY();
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			y2 = event.getY();
			// An upward swipe of more than 50 pixels loads the next batch: a finger-down at 600
			// and a finger-up at 520 gives 80.
			if (y1 - y2 > 50) { // 向上滑动
				change(null);
			}
		}
		return super.onTouchEvent(event);
	}
}
