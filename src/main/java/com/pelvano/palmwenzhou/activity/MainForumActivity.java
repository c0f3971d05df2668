/*
 * Shows a paged forum post list in one of three sort orders and lets the user open, create or
 * scroll back to the top of posts. Requests go through CollectionHelper's forum dao and return to
 * `handler`. The handler appends each page to `postData`, which the adapter shares. `pageNum`,
 * `postData` and `currentOrderBy` are the shared state: a refresh or tab change resets to page 1
 * and clears the list, load-more steps the page forward, and a failed request steps it back. The
 * list, page, order and tapped position are saved with the instance state and put back, with the
 * matching tab highlighted, when the screen is recreated.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.pelvano.palmwenzhou.utils.GetTime;
import com.pelvano.palmwenzhou.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.ac_sect_forum)
public class MainForumActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.lv_forums)
	XListView dropDownListView;
	@ViewInject(R.id.btn_up_to_head)
	ImageView btnUp;
	@ViewInject(R.id.layout_type_newc)
	RelativeLayout newcLayout;
	@ViewInject(R.id.layout_type_comment)
	RelativeLayout commentcLayout;
	@ViewInject(R.id.layout_type_review)
	RelativeLayout reviewLayout;
	@ViewInject(R.id.tv_themes)
	TextView mTheme;
	@ViewInject(R.id.title_name)
	TextView mTitle;

	/**
	 * One-based page number sent to the dao with a page size of 10; it must already name the
	 * wanted page when `findPostList` runs.
	 */
	private int pageNum = 1;

	private ForumAdapter forumAdapter;

	private List<YmPost> postData;
	
	private int selectPostIndex = 0;

	/**
	 * Always one of `new_desc`, `rView_desc` or `pView_desc`; each is set by a tab and sent as the
	 * order argument.
	 */
	private String currentOrderBy = "new_desc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("MainForumActivity");
		ViewUtils.inject(this);
		postData = new ArrayList<YmPost>();
		forumAdapter = new ForumAdapter(this);
		forumAdapter.setListData(postData);
		dropDownListView.setAdapter(forumAdapter);
		dropDownListView.setXListViewListener(this);
		dropDownListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The back-to-top button shows as soon as the first row has scrolled off, and
				// hides again at the top. The `isShown` checks avoid setting the same visibility
				// on every scroll callback.
				if (firstVisibleItem > 0) {
					if (!btnUp.isShown()) {
						btnUp.setVisibility(View.VISIBLE);
					}
				} else {
					if (btnUp.isShown()) {
						btnUp.setVisibility(View.GONE);
					}
				}
			}
		});
		dropDownListView.setPullLoadEnable(true);
		// The newest tab is highlighted to match the default `currentOrderBy`.
		newcLayout.setSelected(true);
		newcLayout.setOnClickListener(clickListener);
		commentcLayout.setOnClickListener(clickListener);
		reviewLayout.setOnClickListener(clickListener);
		// A recreated screen shows the list it saved (onRestoreInstanceState) instead of adding
		// page 1 to it.
		if (savedInstanceState == null) {
			findPostList(1);
		}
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

	@OnClick(R.id.btn_up_to_head)
	void clickUp(View view) {
		dropDownListView.setSelection(0);
		btnUp.setVisibility(View.GONE);
	}

	@OnClick(R.id.btn_create_post)
	void clickBtnCreate(View view) {
		Intent intent = new Intent(MainForumActivity.this,
				PublicPostActivity.class);
		startActivity(intent);
	}

	@OnItemClick(R.id.lv_forums)
	void getDetail(AdapterView<?> adapterView, View view, int position, long id) {
		if (forumAdapter.getCount() > 0) {
			// the list header occupies position 0
			YmPost post = forumAdapter.getItem(position-1);
			Intent intent = new Intent(this, ForumDetailActivity.class);
			intent.putExtra("postId", post.id + "");
			// The raw list position is kept, not the item index, so `setSelection` can use it
			// directly after restore. For example, tapping the third post stores 3 and opens item
			// 2.
			selectPostIndex = position;
			startActivity(intent);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each tab highlights only itself, sets its order and reloads from page 1 through
			// `onRefresh`.
			case R.id.layout_type_newc:
				newcLayout.setSelected(true);
				reviewLayout.setSelected(false);
				commentcLayout.setSelected(false);
				currentOrderBy = "new_desc";
				onRefresh();
				break;
			case R.id.layout_type_comment:
				newcLayout.setSelected(false);
				reviewLayout.setSelected(false);
				commentcLayout.setSelected(true);
				currentOrderBy = "rView_desc";
				onRefresh();
				break;
			case R.id.layout_type_review:
				newcLayout.setSelected(false);
				reviewLayout.setSelected(true);
				commentcLayout.setSelected(false);
				currentOrderBy = "pView_desc";
				onRefresh();
				break;
			case R.id.tv_create_post:
				startActivity(new Intent(MainForumActivity.this,
						PublicPostActivity.class));
				break;
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d("onSaveInstanceState", "onSaveInstanceState");
		outState.putInt("pageNum", pageNum);
		outState.putInt("selectPostIndex", selectPostIndex);
		outState.putString("currentOrderBy", currentOrderBy);
		// The list is wrapped in a HashMap so `putSerializable` gets a Serializable type.
		// `onRestoreInstanceState` reads it back under the same key.
		HashMap<String, List<YmPost>> map = new HashMap<String, List<YmPost>>();
		map.put("postData", postData);
		outState.putSerializable("postData", map);
		super.onSaveInstanceState(outState);
	}

	
	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d("onRestoreInstanceState", "onRestoreInstanceState");
		// Android calls this after `onCreate`, so the adapter and views already exist. The
		// restored list replaces `postData`, and later pages are appended to it.
		if (savedInstanceState != null) {
			pageNum = savedInstanceState.getInt("pageNum");
			currentOrderBy = savedInstanceState.getString("currentOrderBy");
			if(currentOrderBy.equals("new_desc")){
				newcLayout.setSelected(true);
				reviewLayout.setSelected(false);
				commentcLayout.setSelected(false);
			}
			if(currentOrderBy.equals("rView_desc")){
				newcLayout.setSelected(false);
				reviewLayout.setSelected(false);
				commentcLayout.setSelected(true);
			}
			if(currentOrderBy.equals("pView_desc")){
				newcLayout.setSelected(false);
				reviewLayout.setSelected(true);
				commentcLayout.setSelected(false);
			}
			selectPostIndex = savedInstanceState.getInt("selectPostIndex");
			HashMap<String, List<YmPost>> map = (HashMap<String, List<YmPost>>) savedInstanceState.getSerializable("postData");
			postData = map.get("postData");
			forumAdapter.setListData(postData);
			forumAdapter.notifyDataSetChanged();
			// An empty saved list means nothing loaded before; the page-1 fetch skipped in
			// `onCreate` is made here instead.
			if (postData.isEmpty()) {
				onRefresh();
			}
			if(selectPostIndex != 0){
				dropDownListView.setSelection(selectPostIndex);
			}
		}
	}

	private CallBackHandler handler = new CallBackHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// Both spinners are stopped on every reply, success or failure, so neither stays
			// stuck.
			dropDownListView.stopLoadMore();
			dropDownListView.stopRefresh();
			switch (msg.what) {
			case 1:
				PostListResponse response = (PostListResponse) msg.obj;
				// Pages are appended, so a refresh relies on `onRefresh` having already cleared
				// the list.
				postData.addAll(response.result);
				forumAdapter.setListData(postData);
				forumAdapter.notifyDataSetChanged();
				break;
			default:
				// The page that failed is asked for again by the next load-more.
				pageNum--;
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("MainForumActivity");
	}

	public void getHomePagePostList() {
		CollectionHelper
				.getInstance()
				.getForumDao()
				.homePagePostList(pageNum,
						10, currentOrderBy,
						handler);
	}

	/**
	 * The `isTop` argument is not passed on; the dao call always gets 0 in that position.
	 */
	public void findPostList(int isTop) {
		CollectionHelper
				.getInstance()
				.getForumDao()
				.findPostList(pageNum,
						10, currentOrderBy, 0, handler);
	}

	@Override
	public void onRefresh() {
		// The page is reset and the list cleared before the request, so the reply becomes the
		// whole list instead of being added to old rows.
		pageNum = 1;
		postData.clear();
		findPostList(1);
		dropDownListView.setRefreshTime(GetTime.getDate());
	}

	@Override
	public void onLoadMore() {
		// The page is stepped up first so the dao gets the next page. For example, after page 2 it
		// asks for 3, and the handler turns a failure back into 2.
		pageNum++;
		findPostList(1);
	}
}
