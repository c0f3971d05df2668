/*
 * Shows a paged list of forum posts: either the home-page list, when no theme is chosen, or the
 * posts of one theme picked from a sliding side menu, sorted by one of three order keys. Every
 * fetch goes through the ForumDao with the shared pageNum and currentOrderBy and replies to one
 * handler, which appends the page to postData. Refresh, theme change and the home-page button
 * first reset pageNum to 1 and clear postData; load-more only increments pageNum. A null
 * currentTheme selects the home-page request. Page, order, theme, list and tapped position are
 * saved and restored when the screen is recreated.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.pelvano.palmwenzhou.adapter.ThemeAdapter;
import com.pelvano.palmwenzhou.api.response.PostListResponse;
import com.pelvano.palmwenzhou.api.response.ThemeListResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.YmPost;
import com.pelvano.palmwenzhou.model.YmTheme;
import com.pelvano.palmwenzhou.sidemenu.SlidingMenu;
import com.pelvano.palmwenzhou.utils.GetTime;
import com.pelvano.palmwenzhou.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.ac_sect_forum)
public class GroupForumActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.lv_forums)
	XListView dropDownListView;

	private SlidingMenu menu;
	/**
	 * Page of posts last requested, starting at 1; each request asks for 10 posts of this page.
	 */
	private int pageNum = 1;

	@ViewInject(R.id.tv_themes)
	TextView mTheme;

	private ThemeAdapter themeAdapter;
	private ForumAdapter forumAdapter;

	private List<YmPost> postData;
	private List<YmTheme> themeData;

	@ViewInject(R.id.title_name)
	TextView mTitle;

	@ViewInject(R.id.layout_type_newc)
	RelativeLayout newcLayout;
	
	@ViewInject(R.id.layout_type_review)
	RelativeLayout reviewLayout;
	
	@ViewInject(R.id.layout_type_comment)
	RelativeLayout commentcLayout;
	
	private TextView btnHomePage;
	
	@ViewInject(R.id.btn_up_to_head)
	ImageView btnUp;
	
	/**
	 * null means the home-page list; otherwise this is the theme whose posts are shown and whose
	 * id goes with each request.
	 */
	private YmTheme currentTheme = null;
	
	private ListView mThemeListView;
	
	/**
	 * Raw list position of the last opened post, used after recreation to scroll back to it.
	 */
	private int selectPostIndex = 0;
	
	/**
	 * Sort key sent with every request; the three sort tabs set it to new_desc, rView_desc or
	 * pView_desc.
	 */
	private String currentOrderBy = "new_desc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("GroupForumActivity");
		// Must run before the menu, adapters and tabs below touch any injected view.
		ViewUtils.inject(this);
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, 1);

		
		// The side-menu content is built separately and handed to the sliding menu by setMenu
		// further down.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_menu,
				null);
		mThemeListView = (ListView) view.findViewById(R.id.lv_themes);

		TextView btnCreate = (TextView) view.findViewById(R.id.tv_create_post);
		TextView btnBack = (TextView) view.findViewById(R.id.tv_back);
		btnHomePage = (TextView) view.findViewById(R.id.tv_home_page);

		btnBack.setOnClickListener(clickListener);
		btnCreate.setOnClickListener(clickListener);
		btnHomePage.setOnClickListener(clickListener);

		postData = new ArrayList<YmPost>();
		themeAdapter = new ThemeAdapter(this);

		themeData = new ArrayList<YmTheme>();
		mThemeListView.setAdapter(themeAdapter);
		mThemeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				YmTheme ymTheme = themeAdapter.getItem(position);
				menu.toggle();
				currentTheme = ymTheme;
				mTitle.setText(currentTheme.name);
				// Switching theme resets paging and empties the visible list at once, so page 1 of
				// the new theme starts from empty instead of being appended to the old theme's
				// posts.
				pageNum = 1;
				postData.clear();
				forumAdapter.notifyDataSetChanged();
				findPostListByThemeId(currentTheme.id, 1);
				themeAdapter.setSelected(position);
				themeAdapter.notifyDataSetChanged();
				// The home-page entry is shown in the plain colour while a theme is selected; the
				// home-page button turns it red again.
				btnHomePage.setTextColor(getResources().getColor(
						R.color.black_3));
			}
		});
		// The theme list loads asynchronously; on code 1 the response list replaces themeData, and
		// any other code leaves the menu as it is.
		CollectionHelper.getInstance().getForumDao()
				.findThemeList(new CallBackHandler(this) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							ThemeListResponse response = (ThemeListResponse) msg.obj;
							
							themeData = response.result;
							themeAdapter.setListData(themeData);
							themeAdapter.notifyDataSetChanged();
							break;

						default:
							break;
						}
					}
				});
		menu.setMenu(view);

		forumAdapter = new ForumAdapter(this);
		// The adapter holds the same list object that the handler appends to and that refresh
		// clears.
		forumAdapter.setListData(postData);
		dropDownListView.setAdapter(forumAdapter);
		dropDownListView.setXListViewListener(this);
		// Lets the list call onLoadMore when the user pulls past the end.
		dropDownListView.setPullLoadEnable(true);
		
		// new_desc is the starting sort key, so its tab starts selected.
		newcLayout.setSelected(true);
		newcLayout.setOnClickListener(clickListener);
		commentcLayout.setOnClickListener(clickListener);
		reviewLayout.setOnClickListener(clickListener);
		
		// A recreated screen shows the list it saved (onRestoreInstanceState) instead of adding
		// page 1 to it.
		if (savedInstanceState == null) {
			updateView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//友盟数据统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟数据统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("GroupForumActivity");
	}

	/**
	 * Requests the current pageNum for the current theme, or the home page when currentTheme is
	 * null; onCreate calls it with pageNum still 1.
	 */
	public void updateView(){
		if(currentTheme != null){	
			findPostListByThemeId(currentTheme.id, 1);
			mTitle.setText(currentTheme.name);
		}else{
			getHomePagePostList();
		}
	}
	@OnClick(R.id.title_type)
	void toggle(View v) {
		menu.toggle();
	}

	@OnClick(R.id.btn_up_to_head)
	void clickUp(View view) {
		dropDownListView.setSelection(0);
	}

	@OnClick(R.id.title_create_post)
	void clickBtnCreate(View view) {
		Intent intent = new Intent(this, PublicPostActivity.class);
		// A theme id is passed only when a theme is chosen; from the home page the new post has
		// none.
		if (currentTheme != null) {
			intent.putExtra("themeId", currentTheme.id);
		}
		startActivity(intent);
	}

	@OnItemClick(R.id.lv_forums)
	void getDetail(AdapterView<?> parent, View view, int position, long id) {
		if (forumAdapter.getCount() > 0) {
			// The adapter index is one less than the list position: position 3 opens adapter item
			// 2. The raw position is kept for restoring the scroll.
			YmPost post = forumAdapter.getItem(position - 1);
			Intent intent = new Intent(this, ForumDetailActivity.class);
			intent.putExtra("postId", post.id + "");
			selectPostIndex = position;
			startActivity(intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d("onSaveInstanceState", "onSaveInstanceState");
		outState.putInt("pageNum", pageNum);
		outState.putInt("selectPostIndex", selectPostIndex);
		outState.putString("currentOrderBy", currentOrderBy);
		outState.putSerializable("currentTheme", currentTheme);

		// List is an interface type, so the list is wrapped in a HashMap, which is Serializable,
		// and is read back under the same key in onRestoreInstanceState.
		HashMap<String, List<YmPost>> map = new HashMap<String, List<YmPost>>();
		map.put("postData", postData);
		outState.putSerializable("postData", map);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d("onRestoreInstanceState", "onRestoreInstanceState");
		if (savedInstanceState != null) {
			pageNum = savedInstanceState.getInt("pageNum");
			currentTheme = (YmTheme) savedInstanceState
					.getSerializable("currentTheme");
			currentOrderBy = savedInstanceState.getString("currentOrderBy");
			// The key-to-tab mapping matches clickListener: rView_desc selects the comment tab and
			// pView_desc the review tab.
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
			HashMap<String, List<YmPost>> map = (HashMap<String, List<YmPost>>) savedInstanceState
					.getSerializable("postData");
			// The restored list replaces the one made in onCreate, so the adapter is pointed at it
			// below; later appends and clears then act on this list.
			postData = map.get("postData");
			if(currentTheme != null){
				mTitle.setText(currentTheme.name);
			}
			forumAdapter.setListData(postData);
			forumAdapter.notifyDataSetChanged();
			// Nothing was saved to show, so page 1 is fetched afresh.
			if (postData.isEmpty()) {
				onRefresh();
			}
			if (selectPostIndex != 0) {
				dropDownListView.setSelection(selectPostIndex);
			}
		}

	}

	public void getHomePagePostList() {
		// Ten posts per page; the reply goes to the shared handler, which appends them.
		CollectionHelper
				.getInstance()
				.getForumDao()
				.homePagePostList(pageNum, 10, currentOrderBy, handler);
	}

	public void findPostListByThemeId(long themeId, int isTop) {
		CollectionHelper
				.getInstance()
				.getForumDao()
				.findPostListByThemeId(pageNum, 10, currentOrderBy, themeId, 0,
						handler);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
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

			// The side-menu create button opens the editor without a theme id, even when a theme
			// is chosen.
			case R.id.tv_create_post:
				startActivity(new Intent(GroupForumActivity.this,
						PublicPostActivity.class));
				menu.toggle();
				break;
			case R.id.tv_back:
				menu.toggle();
				break;
			case R.id.tv_home_page:
				menu.toggle();
				// Returning to the home page resets paging, clears the list and the theme
				// selection, then fetches page 1 of the home-page list.
				pageNum = 1;
				postData.clear();
				currentTheme = null;
				forumAdapter.notifyDataSetChanged();
				btnHomePage.setTextColor(getResources().getColor(
						R.color.red_ec));
				themeAdapter.setSelected(null);
				themeAdapter.notifyDataSetChanged();
				mTitle.setText("热点");
				getHomePagePostList();
				break;
			default:
				break;
			}
		}
	};

	private CallBackHandler handler = new CallBackHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// Both indicators are stopped on every reply, whichever gesture started the request.
			dropDownListView.stopLoadMore();
			dropDownListView.stopRefresh();
			switch (msg.what) {
			case 1:
				PostListResponse response = (PostListResponse) msg.obj;
				// Appends to postData; after a refresh or a theme change the list was cleared
				// first, so page 1 replaces the old contents.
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
	public void onRefresh() {
		// Clearing before the request means the handler's append rebuilds the list from page 1 in
		// the current sort order and theme.
		pageNum = 1;
		postData.clear();
		if(currentTheme == null){
			getHomePagePostList();
		}else{
			findPostListByThemeId(currentTheme.id, 1);
		}
		
		dropDownListView.setRefreshTime(GetTime.getDate());
	}

	@Override
	public void onLoadMore() {
		// Increments before the request: after page 2 has loaded, pageNum goes to 3 and page 3 is
		// asked for; if that request fails, the handler sets it back to 2.
		pageNum = pageNum + 1;
		if(currentTheme == null){
			getHomePagePostList();
		}else{
			findPostListByThemeId(currentTheme.id, 1);
		}
		
	}
}
