/*
 * Pages through the user's collected forum posts in a pull-to-refresh list, ten per request.
 * pageNum and collectPosts are shared by refresh, load-more and the network callback. Refresh
 * resets to page 1 and empties the list, load-more advances the page, and each successful response
 * appends its results. Tapping a row opens that post's detail screen, and the title button opens
 * the post composer.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.SwipeAdapter;
import com.pelvano.palmwenzhou.api.response.CollectPostListResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.CollectPost;
import com.pelvano.palmwenzhou.model.YmPost;
import com.pelvano.palmwenzhou.views.XListView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.ac_mine_collect)
public class MineCollectPostActivity extends BaseActivity implements
		XListView.IXListViewListener {

	@ViewInject(R.id.title_name)
	TextView title;

	@ViewInject(R.id.title_save)
	TextView btnPubCreate;

	@ViewInject(R.id.lv_forums)
	XListView forumsListView;

	/**
	 * One-based page number of the latest request; it is changed before each call and undone by
	 * the callback on failure.
	 */
	private int pageNum = 1;
	private List<CollectPost> collectPosts;
	private SwipeAdapter postAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("MineCollectPostActivity");
		ViewUtils.inject(this);

		title.setText("收藏");
		btnPubCreate.setText("写帖子");
		init();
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
		MobclickAgent.onPageEnd("MineCollectPostActivity");
	}

	public void init() {
		// The list is created before the first request so the callback has something to append to;
		// the same object is then given to the adapter, so appends show after
		// notifyDataSetChanged.
		collectPosts = new ArrayList<CollectPost>();
		getMyCollectPost();
		postAdapter = new SwipeAdapter(MineCollectPostActivity.this);
		postAdapter.setListData(collectPosts);
		forumsListView.setAdapter(postAdapter);
		forumsListView.setXListViewListener(this);
		forumsListView.setPullLoadEnable(true);
		forumsListView.setPullRefreshEnable(true);
	}

	@OnClick(R.id.back_btn)
	void back(View v) {
		finish();
	}

	@OnClick(R.id.title_save)
	void create(View v) {
		startActivity(new Intent(this, PublicPostActivity.class));
	}

	@OnItemClick(R.id.lv_forums)
	void getDetail(AdapterView<?> parent, View view, int position, long id) {
		// The adapter index is the click position minus one, and the count check ignores taps
		// while nothing has loaded.
		if (postAdapter.getCount() > 0) {
			YmPost post = postAdapter.getItem(position - 1).post;
			Intent intent = new Intent(this, ForumDetailActivity.class);
			intent.putExtra("postId", post.id + "");
			startActivity(intent);
		}
	}

	public void getMyCollectPost() {
		CollectionHelper.getInstance().getForumDao()
				.collectPostList(userId, sessionId, pageNum, 10, new CallBackHandler(this) {
					public void handleMessage(Message msg) {
						// Both stop calls run for every outcome, so whichever pull indicator
						// started the request is cleared even on failure.
						forumsListView.stopLoadMore();
						forumsListView.stopRefresh();
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							CollectPostListResponse response = (CollectPostListResponse) msg.obj;
							collectPosts.addAll(response.result);
							postAdapter.notifyDataSetChanged();
							break;
						// A failed page is rolled back so the next load-more asks for it again;
						// for example, if page 3 fails, pageNum returns to 2 and the next
						// load-more requests 3.
						case -1:
							pageNum--;
							break;
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		// Clearing before the request means the refreshed first page lands in an empty list
		// instead of after the old rows.
		collectPosts.clear();
		postAdapter.notifyDataSetChanged();
		getMyCollectPost();
	}

	@Override
	public void onLoadMore() {
		pageNum++;
		getMyCollectPost();
	}
}
