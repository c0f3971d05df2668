/*
 * Shows a paged list of the posts written by one user, whose id arrives in the "userId" intent
 * extra (0 if absent). init builds the list and requests page 1; pull-to-refresh and load-more
 * both change pageNum and then call getPost. The callback in getPost appends each returned page to
 * the shared posts list that the adapter displays. Tapping a row opens ForumDetailActivity for
 * that post.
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
import com.pelvano.palmwenzhou.adapter.ForumAdapter;
import com.pelvano.palmwenzhou.api.response.PostListResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.YmPost;
import com.pelvano.palmwenzhou.views.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户发帖列表
 */
@ContentView(R.layout.ac_mine_collect)
public class UserPostListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	@ViewInject(R.id.lv_forums)
	XListView forumsListView;
	@ViewInject(R.id.title_name)
	TextView title;
	@ViewInject(R.id.title_save)
	TextView btnPubCreate;

	/**
	 * Page to request next, starting at 1; onLoadMore raises it before each request and a failed
	 * request lowers it again.
	 */
	private int pageNum = 1;
	private ForumAdapter postAdapter;
	/**
	 * The same list instance is handed to the adapter, so adding or clearing here changes what the
	 * list shows once notifyDataSetChanged runs.
	 */
	private List<YmPost> posts;
	private long userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("UserPostListActivity");
		ViewUtils.inject(this);
		title.setText("帖子列表");
		btnPubCreate.setVisibility(View.GONE);
		// Injected views are only usable after ViewUtils.inject, so title and button setup must
		// follow it.
		userId = getIntent().getLongExtra("userId", 0);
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
		MobclickAgent.onPageEnd("UserPostListActivity");
	}

	public void init() {
		posts = new ArrayList<YmPost>();
		// The request is asynchronous, so the adapter can be built after it; the callback only
		// touches posts and postAdapter, which are both set by the time it runs.
		getPost();
		postAdapter = new ForumAdapter(this);
		postAdapter.setListData(posts);
		forumsListView.setAdapter(postAdapter);
		forumsListView.setXListViewListener(this);
		forumsListView.setPullLoadEnable(true);
		forumsListView.setPullRefreshEnable(true);
	}

	@OnClick(R.id.title_back)
	void back(View v) {
		finish();
	}

	@OnItemClick(R.id.lv_forums)
	void getDetail(AdapterView<?> parent, View view, int position, long id) {
		// The guard skips clicks while no posts are loaded.
		if (postAdapter.getCount() > 0) {
			// The clicked position is shifted down by one to get the post index, so list position
			// 1 maps to the first post.
			YmPost post = postAdapter.getItem(position - 1);
			Intent intent = new Intent(this, ForumDetailActivity.class);
			// The id is sent as a String, so the receiving activity must read it with
			// getStringExtra.
			intent.putExtra("postId", post.id + "");
			startActivity(intent);
		}
	}

	public void getPost() {
		// Requests one page of 10 posts for userId; the handler below runs once the result
		// arrives.
		CollectionHelper.getInstance().getForumDao()
				.getUserPostList(userId, pageNum, 10, new CallBackHandler(this) {
					@Override
					public void handleMessage(Message msg) {
						// Both loading indicators are stopped on every reply, whichever action
						// started the request.
						forumsListView.stopLoadMore();
						forumsListView.stopRefresh();
						super.handleMessage(msg);
						switch (msg.what) {
						// Success: the page's posts are appended after those already shown.
						case 1:
							PostListResponse response = (PostListResponse) msg.obj;
							posts.addAll(response.result);
							postAdapter.notifyDataSetChanged();
							break;
						case -1:
							// Failure undoes the increment from onLoadMore, so the next load-more
							// asks for the same page again; for example, page 3 fails, pageNum
							// goes back to 2, and the next pull requests 3.
							pageNum--;
							break;
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		// The list is cleared and redrawn before the request goes out, so the list is empty until
		// page 1 arrives.
		posts.clear();
		postAdapter.notifyDataSetChanged();
		getPost();
	}

	@Override
	public void onLoadMore() {
		pageNum++;
		getPost();
	}
}
