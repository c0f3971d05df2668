/*
 * Shows one forum post and its comments, and lets the user comment on the post, like a comment,
 * collect the post, share it and open a poster's profile. onCreate reads the post id from the
 * intent, counts a page view, then starts getPost and getPostComments. Each server call reports
 * back through a CallBackHandler, and only msg.what 1 is treated as success. The fields post,
 * comments, pageNum and noData are shared by the callbacks, the scroll listener and the click
 * handlers. post stays null until the detail callback arrives, so handlers that need it return
 * early until then.
 */
package com.pelvano.palmwenzhou.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.CommentAdapter;
import com.pelvano.palmwenzhou.api.response.CommentListResponse;
import com.pelvano.palmwenzhou.api.response.PostResponse;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.YmComment;
import com.pelvano.palmwenzhou.model.YmPost;
import com.pelvano.palmwenzhou.utils.GetTime;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.views.MyListView;
import com.pelvano.palmwenzhou.views.SharePW;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情页 
 */
@ContentView(R.layout.ac_forum_detail)
@SuppressLint("ClickableViewAccessibility")
public class ForumDetailActivity extends BaseActivity implements CommentAdapter.OnCommentClickListener {
	@ViewInject(R.id.tv_forum_title)
	TextView forumTitle;//文章标题
	@ViewInject(R.id.tv_create_time) 
	TextView createTime;//发布的时间
	@ViewInject(R.id.tv_content)
	WebView content;//帖子的具体内容
	@ViewInject(R.id.layout)
	LinearLayout linearLayout;//包裹评论的布局
	@ViewInject(R.id.lv_comments)
	MyListView commentListView;//评论列表
	@ViewInject(R.id.tv_empty)
	TextView empty;//无数据文本提示
	@ViewInject(R.id.layout_btns)
	LinearLayout btnsLayout;//包裹按钮布局
	@ViewInject(R.id.layout_comment)
	LinearLayout commentLayout;//包裹评论布局

	@ViewInject(R.id.et_comment)
	EditText etComment;
	@ViewInject(R.id.iv_creator)
	ImageView imgCreate;//创建者的头像
	@ViewInject(R.id.tv_creator_name)
	TextView creatorName;//创建者的名字
	@ViewInject(R.id.btn_collect)
	TextView btnCollect;//收藏按钮
	@ViewInject(R.id.btn_send)
	Button btnSend;//发送
	@ViewInject(R.id.btn_comment)
	TextView btnComment;//评论按钮
	@ViewInject(R.id.btn_share)
	TextView btnShare;//分享按钮
	@ViewInject(R.id.btn_up_to_top)
	ImageView btnUp;//回到顶部按钮
	@ViewInject(R.id.sv)
	ScrollView sv;

	/**
	 * Set to true when a page request answers -1, which stops the scroll listener from asking for
	 * more pages; only refreshPostComments clears it again.
	 */
	private boolean noData = false;//是否有下页数据
	/**
	 * The 1-based page of comments that was requested last; pages hold 10 comments each.
	 */
	private int pageNum = 1;
	private YmPost post;
	private long postId;
	private CommentAdapter commentAdapter;
	private List<YmComment> comments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MobclickAgent.onPageStart("ForumDetailActivity"); //统计页面
		
		// The previous screen passes the id as a String extra, and it is parsed to a long here; a
		// missing or non-numeric extra would make onCreate throw.
		postId = Long.valueOf(getIntent().getExtras().getString("postId"));//获得前一个页面传递的帖子的id
		commentAdapter = new CommentAdapter(this);
		comments = new ArrayList<YmComment>();
		// The adapter is given the same list that later callbacks fill, clear and index into.
		commentAdapter.setListData(comments);
		
		etComment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button doubles as a cancel button: with an empty field it reads "取消",
				// and clickSend reads this label to decide what to do.
				if(s.length()==0){
					btnSend.setText("取消");
				}else{
					btnSend.setText("发送");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		//回到顶部按钮，评论的滑动显示和滑动到评论底部顶部时异步加载评论列表
		sv.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Checks run only when the finger lifts, not on every move event; returning false
				// lets the ScrollView still handle the touch itself.
				if(event.getAction() == MotionEvent.ACTION_UP){
					// The content is at the bottom when scrollY is at least the content height
					// minus the viewport height. Example: content 3000 px and viewport 1200 px
					// means bottom at scrollY 1800 or more. Each such lift loads the next page
					// while noData is false.
					if(!noData&&((sv.getScrollY() > linearLayout.getHeight()-sv.getHeight()) || sv.getScrollY() == linearLayout.getHeight()-sv.getHeight())){
						pageNum++;
						getPostComments();
					}
					if (sv.getScrollY()>H) {
						if(!btnUp.isShown()){
							btnUp.setVisibility(View.VISIBLE);
						}
					}else{
						if (btnUp.isShown()) {
							btnUp.setVisibility(View.GONE);
						}
					}
				}
				return false;
			}});
		
		//已经收藏的文章，收藏按钮为不可点击状态
		if(IMApplication.collectPostManager.isHave(userId+"", postId+"")){
			btnCollect.setSelected(true);
			btnCollect.setClickable(false);
		}
		 //文章浏览量增加
		CollectionHelper.getInstance().getForumDao().addPageViews(postId);
		// The detail and the first comment page are requested separately; either callback may
		// arrive first.
		getPost();
		getPostComments();
		commentListView.setAdapter(commentAdapter);
		commentAdapter.setOnBtnZanClickListener(this);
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
		MobclickAgent.onPageEnd("ForumDetailActivity");
	}

	/**
	 * 返回
	 * @param view
	 */
	@OnClick(R.id.btn_back)
	void back(View view){
		finish();
	}
	/**
	 * 文章详情顶部返回按钮
	 */
	@OnClick(R.id.iv_back)
	void clickBack(View view){
		finish();
	}
	
	/**
	 * 发送评论或取消评论
	 */
	@OnClick(R.id.btn_send)
	void clickSend(View view){
		// Compares the label set by the TextWatcher: cancel closes the input bar and shows the
		// action buttons again.
		if(btnSend.getText().equals("取消")){
			commentLayout.setVisibility(View.GONE);
			btnsLayout.setVisibility(View.VISIBLE); 
		}else{
			sendComment();
		}
	}
	
	/**
	 * 文章分享
	 * @param view
	 */
	@OnClick(R.id.btn_share)
	void clickShare(View view){
		// Nothing to share until the post detail has loaded.
		if (post == null) {
			return;
		}
		String icon = "";
		// When the post has images, only the first entry of the comma-separated image list is used
		// as the share icon.
		if(post.image != "" && !TextUtils.isEmpty(post.image)){
			icon = post.image.split(",")[0];
		}
		new SharePW(this,view,icon,"温州快报",post.subject,"news/" + post.id + ".html");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the social SDK's SSO handler for that request code, so a
		// login begun while sharing can finish.
		UMSsoHandler ssoHandler =mController.getConfig().getSsoHandler(requestCode) ;    
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	/**
	 * 回到顶部
	 */
	@OnClick(R.id.btn_up_to_top)
	void clickUp(View view){
		sv.scrollTo(0, 0);
		btnUp.setVisibility(View.GONE);;
	}
	/**
	 * 收藏
	 */
	@OnClick(R.id.btn_collect)
	void clickCollect(final View v){
		// The button only changes on success. The app-level collect manager is also updated, so
		// reopening this post shows it as collected.
		CollectionHelper.getInstance().getForumDao().collectPost(userId, sessionId, postId, new CallBackHandler(this) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					SCToastUtil.showToast(ForumDetailActivity.this, "收藏成功");
					v.setSelected(true);
					v.setClickable(false);
					IMApplication.collectPostManager.addCollectPost(userId+"", postId+"");
					break;
				}
			}
		});
	}
	
	/*
	 * 发表评论
	 */
	public void sendComment() {
		String content = etComment.getText().toString();
		// Rejects comments longer than 250 characters before anything is sent.
		if(content== "" || content.length()>250){
			SCToastUtil.showToast(this, "评论内容最多250字");//限制字数
			return;
		}
		// Disabling the button stops double sends while the request is pending. The first line of
		// the callback turns it back on, whatever the result.
		btnSend.setClickable(false);
		CollectionHelper.getInstance().getForumDao().subPostReplay(userId, sessionId, postId, content,new CallBackHandler(this) {
			public void handleMessage(android.os.Message msg) {
				btnSend.setClickable(true);
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					etComment.setText("");
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					Toast.makeText(context, "回帖成功！", Toast.LENGTH_LONG).show();
					// Reloads from page 1, so the new reply shows up in the list.
					refreshPostComments();//回复成功后刷新评论列表
					btnSend.setClickable(true);
					break;
				}
			}
		});
		
	}
	/**
	 * 输入评论框
	 */
	@OnClick(R.id.btn_comment)
	void clickComment(View view){
		btnsLayout.setVisibility(View.GONE);
		commentLayout.setVisibility(View.VISIBLE);
		etComment.requestFocus();
	}
	/**
	 * 查看发帖人信息
	 * @param view
	 */
	@OnClick(R.id.btn_creator)
	void seeCreator(View view){
		// The creator is known only once the post detail has loaded.
		if (post == null) {
			return;
		}
		Intent intent = new Intent(context, FriendInfoActivity.class);
		// The profile screen takes the user id as a String extra.
		intent.putExtra("friendId", post.user.id+"");
		startActivity(intent);
	}
	/**
	 * 更新视图
	 */
	public void updateView() {
		if(post != null){
			forumTitle.setText(post.subject);
			initWebView();
			createTime.setText(GetTime.changeTime(post.publictDate));
			creatorName.setText(post.user.nick);
			// The avatar URL is built by replacing a marker in the user's image path before it is
			// loaded.
			displayForCallBack(imgCreate, post.user.image.replace("YM0000", "100X100"), 5F);
		}
	}
	
	/*
	 * 初始化webView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView(){
		WebSettings webSettings = content.getSettings();
		webSettings.setJavaScriptEnabled(true);//javaScript支持
		webSettings.setDomStorageEnabled(true);
		// The body is not taken from the detail response. The server renders it as a page for this
		// post id, and the WebView loads that page.
		content.loadUrl(GlobalConfig.SERVER_URL+"mobile/Bbs_postHtml?postId="+post.id);//加载Url
		content.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link inside this WebView instead of handing it to an outside
				// browser.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onLoadResource(WebView view, String url) {
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error stops the page, shows a network toast and closes the whole
				// screen.
				view.stopLoading();
				view.clearView();
				SCToastUtil.showToast(ForumDetailActivity.this, "页面加载失败,请检查您的网络连接 !");
				finish();
			}
		});

		content.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The progress indicator is hidden only when loading reaches 100 percent.
				if (newProgress == 100){
					cancleProgress();
				}
			}
		});
	}
	
	/*
	 * 异步加载文章详情信息
	 */
	public void getPost(){
		CollectionHelper.getInstance().getForumDao().getPostDetail(postId, new CallBackHandler(this) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					PostResponse response = (PostResponse) msg.obj;
					// Stores the post for the share, creator and view code, which all return early
					// while it is null.
					post = response.result;
					updateView();
					break;
				}
			}
		});
	}
	/*
	 * 刷新评论列表
	 */
	public void refreshPostComments(){
		// Resets paging to page 1 and empties the list, so the next fetch replaces the comments
		// instead of adding to them.
		noData = false;
		pageNum = 1;
		comments.clear();
		getPostComments();
	}
	/*
	 * 加载评论列表
	 */
	public void getPostComments(){
		// A progress indicator shows for each page request and is cancelled first thing in the
		// callback, whatever the result.
		startProgress(this);
		CollectionHelper.getInstance().getForumDao().getPostReplayList(pageNum, 10, postId, new CallBackHandler(this) {
			public void handleMessage(android.os.Message msg) {
				cancleProgress();
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					CommentListResponse response = (CommentListResponse) msg.obj;
					// New pages are added to the end of the existing list, so pages build up in
					// order.
					comments.addAll(response.result);
					if (comments == null || comments.size() == 0) {
						empty.setVisibility(View.VISIBLE);
					} else {
						empty.setVisibility(View.GONE);
						commentAdapter.setListData(comments);//有数据，更新视图
						commentAdapter.notifyDataSetChanged();
					}
					break;
				case -1: //不可以加载更多
					// Undoes the increment made by the scroll listener. Example: page 3 answers
					// -1, so pageNum drops back to 2 and noData blocks further requests.
					pageNum--;
					noData = true;
					break;
				}
			}
		});
	}
	//评论页面的点赞按钮，赞+1
	@Override
	public void onZan(final int index, long commentId) {
		CollectionHelper.getInstance().getForumDao().lightReplay(userId, sessionId, commentId, new CallBackHandler(this) {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 1:
					// index is the row's position in comments. On success the like count goes up
					// by one locally and the row is marked selected without reloading the list.
					YmComment comment = comments.get(index);
					comment.supportView ++;
					comments.get(index).selected = true;
					commentAdapter.notifyDataSetChanged();
					break;
				}
			}
		});
	}
	
	// 回复列表中点击头像时
	@Override
	public void onSeeDetail(long friendId) {
		// Opens the profile of a commenter whose avatar was tapped, passing the id as a String
		// just as seeCreator does.
		Intent intent = new Intent(context, FriendInfoActivity.class);
		intent.putExtra("friendId", friendId+"");
		startActivity(intent);
	}
}
