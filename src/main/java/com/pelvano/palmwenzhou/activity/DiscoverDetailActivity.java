/*
 * Shows one dynamic post, chosen by id, with its author, text, photos and a paged comment list,
 * and lets the user comment on it or share it. init() reads the "discoverId" intent extra and sets
 * up the comment adapter and a scroll touch listener. It then requests the post through
 * getDiscover(), whose reply fills the header in updateView(). Comments are fetched ten per
 * request by getCommentInfo(). pageNo, noData and loading are shared by the touch listener,
 * onResume() and comment(), each of which resets or advances them before a fetch. Every request
 * answers through a CallBackHandler whose what == 1 case carries the response object.
 */
package com.pelvano.palmwenzhou.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.DiscoverCommentAdapter;
import com.pelvano.palmwenzhou.adapter.PhotoAdapter;
import com.pelvano.palmwenzhou.api.response.DiscoverResponse;
import com.pelvano.palmwenzhou.api.response.ReviewListResponse;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.Discover;
import com.pelvano.palmwenzhou.model.Review;
import com.pelvano.palmwenzhou.utils.GetTime;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.views.MyGridView;
import com.pelvano.palmwenzhou.views.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈详情
 */

@ContentView(R.layout.activity_discover_detail_layout)
public class DiscoverDetailActivity extends BaseActivity {

    /**
     * Bound to R.id.iv_icon; updateView() writes the author's age into it and picks its background
     * from discover.sex.
     */
    @ViewInject(R.id.iv_icon)
    TextView sex;

    @ViewInject(R.id.gv_images)
    MyGridView gvImages;
    @ViewInject(R.id.tv_disc)
    TextView tvDisc;
    @ViewInject(R.id.iv_discover_logo)
    ImageView mLogo;

    /**
     * Bound to the same R.id.iv_discover_logo view as mLogo, so the focus set in init() and the
     * size and image set in updateView() land on one view.
     */
    @ViewInject(R.id.iv_discover_logo)
    ImageView mHeadLogo;

    @ViewInject(R.id.tv_nick_name)
    TextView tvName;
    @ViewInject(R.id.tv_time)
    TextView tvTime;

    @ViewInject(R.id.lv_comment_list)
    MyListView mlistView;
    private List<Review> data;
    private DiscoverCommentAdapter adapter;
    /**
     * Read from the "discoverId" intent extra and 0 when that extra is absent; every request in
     * this class sends it.
     */
    long discoverId;
    private Discover discover;
    @ViewInject(R.id.et_content)
    EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onPageStart("DiscoverDetailActivity");
        // Must run before init(), which dereferences the injected views.
        ViewUtils.inject(this);
        init();
    }

    @ViewInject(R.id.sv)
    ScrollView scrollView;
    /**
     * 1-based page index sent to seeReviews; the touch listener advances it and a what == -1 reply
     * winds it back.
     */
    private int pageNo = 1;
    /**
     * Set when a page request answers what == -1; only onResume() or a successful comment clears
     * it.
     */
    private boolean noData = false;
    // Set while a page of comments is on its way, so touches then ask for no other page.
    private boolean loading = false;
    @ViewInject(R.id.linearLayout)
    LinearLayout linearLayout;

    void init() {
        discoverId = getIntent().getLongExtra("discoverId", 0);
        data = new ArrayList<Review>();
        adapter = new DiscoverCommentAdapter(this, R.layout.item_discover_comment_layout, data);
        mlistView.setAdapter(adapter);
        // Pulling focus to the logo view keeps the comment box from holding focus when the screen
        // opens.
        mLogo.setFocusable(true);
        mLogo.setFocusableInTouchMode(true);
        mLogo.requestFocus();
        // A fully transparent drawable (color 0) removes the pressed highlight from comment rows.
        ColorDrawable color = new ColorDrawable(0);
        mlistView.setSelector(color);
        mlistView.setAdapter(adapter);
        images = new ArrayList<String>();
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // 当滚动视图滚动到底时加载下一页数据
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 判断滚动视图是否滚到底部
                    if (!noData && !loading && mlistView.getLastVisiblePosition() == adapter.getCount() - 1) {
                        // The next page is requested only when the last comment row is visible and
                        // no fetch is pending; e.g. with 10 rows loaded and position 9 visible,
                        // pageNo moves from 1 to 2.
                        pageNo++;
                        getCommentInfo();
                    }
                }
                // Returning false leaves the touch to the ScrollView so it still scrolls.
                return false;
            }
        });

        // Comments are not fetched here; onResume(), which follows onCreate(), loads page 1.
        getDiscover();
    }

    private PhotoAdapter photoAdapter;
    private List<String> images;

    /**
     * Returns at once on null, which also covers a detail reply whose result is null.
     */
    public void updateView(Discover discover) {
        if (discover == null) {
            return;
        }
        //头像
        ViewGroup.LayoutParams para = mHeadLogo.getLayoutParams();
        // The icon is a square 0.148148148 × BaseActivity.W on each side, roughly 160 px when W is
        // 1080.
        para.height = (int) (BaseActivity.W * 0.148148148f);
        para.width = (int) (BaseActivity.W * 0.148148148f);
        mHeadLogo.setLayoutParams(para);
        // The "YM0000" token in the image path is replaced with "240X240" before the image is
        // loaded.
        IMApplication.bitmapUtils.display(mHeadLogo, discover.image.replace("YM0000", "240X240"));
        //心情描述
        tvDisc.setText(discover.text);
        //发布时间
        tvTime.setText(GetTime.changeTime(discover.createTime));
        //昵称
        if (TextUtils.isEmpty(discover.nickName)) {
            // Without a nickname, the numeric userId is shown instead.
            tvName.setText(discover.userId + "");
        } else {
            tvName.setText(discover.nickName);
        }
        //生日(年龄)
        if (!TextUtils.isEmpty(discover.birthday)) {
            String age = GetTime.getAge(discover.birthday);
            // Age text is set only when a birthday exists; the background below is set either way,
            // with sex == 1 giving the male icon and any other value the female one.
            sex.setText(age);
        }
        //性别
        sex.setBackgroundResource(discover.sex == 1 ? R.drawable.icon_sex_man : R.drawable.icon_sex_female);

        //判断是否有图片
        if (!TextUtils.isEmpty(discover.images)) {
            // Comma-separated list: "a.jpg,b.jpg" appends two entries to images and shows the
            // grid, while an empty or null string hides it.
            String[] ims = discover.images.split(",");
            for (String im : ims) {
                images.add(im);
            }
            gvImages.setVisibility(View.VISIBLE);
            photoAdapter = new PhotoAdapter(context, R.layout.item_photo_layout, images);
            gvImages.setAdapter(photoAdapter);
        } else {
            gvImages.setVisibility(View.GONE);
        }
    }

    public void getDiscover() {
        // Only a what == 1 reply sets discover and draws the header, so shareClick() does nothing
        // until then.
        CollectionHelper.getInstance().getInteractiveDao().dynDetail(userId, sessionId, discoverId, new CallBackHandler(this) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        DiscoverResponse r = (DiscoverResponse) msg.obj;
                        discover = r.result;
                        updateView(discover);
                        break;
                }
            }
        });
    }

    @OnClick(R.id.ib_back)
    void back(View view) {
        finish();
    }

    //朋友圈响应分享
    @OnClick(R.id.btn_share)
    void shareClick(View view) {
        // Nothing to share until the detail request has returned the dynamic.
        if (discover == null) {
            return;
        }
        // When images is empty or null, that same value is passed as the thumbnail; otherwise the
        // first comma-separated entry is used, e.g. "a.jpg" from "a.jpg,b.jpg".
        String thumbUrl = "";
        if (TextUtils.isEmpty(discover.images)) {
            thumbUrl = discover.images;
        } else {
            thumbUrl = discover.images.split(",")[0];
        }
        // The nickname-based title text is passed alone and again followed by the post text.
        sharedFunction(thumbUrl, "", discover.nickName + "发表一条心情，马上查看说说。", discover.text, discover.nickName + "发表一条心情，马上查看说说。" + discover.text);
    }

    @OnClick(R.id.iv_submit_btn)
    void commentClick(View v) {
        // Empty input only shows a hint toast and sends nothing.
        if (TextUtils.isEmpty(mContent.getText().toString())) {
            SCToastUtil.showToast(context, "说点什么吧...");
        } else {
            comment();
        }
    }

    void comment() {
        mContent.clearFocus();
        startProgress(this);
        CollectionHelper.getInstance().getInteractiveDao().dynDoReview(userId, sessionId, discoverId, mContent.getText().toString(), new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                // The progress indicator is dismissed on every reply, not only on success.
                cancleProgress();
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        SCToastUtil.showToast(context, "评论成功");
                        mContent.setText("");
                        // After a successful comment the list is emptied and paging restarts at
                        // page 1, so the fresh fetch includes the new comment.
                        adapter.clear();
                        pageNo = 1;
                        noData = false;
                        getCommentInfo();
                        break;
                }
            }
        });
    }

    @OnItemClick(R.id.lv_comment_list)
    //item响应，进入新朋友主页
    void itemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, FriendInfoActivity.class);
        // The reviewer's userId goes to FriendInfoActivity as a string extra named "friendId".
        intent.putExtra("friendId", adapter.getItem(position).userId + "");
        startActivity(intent);
    }

    public void doLikeAction(long friendDynId) {
        // The request names discoverId; on success goodNum is incremented in the in-memory
        // discover only.
        CollectionHelper.getInstance().getInteractiveDao().dynDoLike(userId, sessionId, discoverId, new CallBackHandler(this) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (discover != null) {
                            discover.goodNum++;
                        }
                        SCToastUtil.showToast(context, "点赞成功了");
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//友盟的支持
        // Every resume, including the first one after onCreate(), discards loaded comments and
        // refetches from page 1, so returning from another screen shows current comments.
        if (adapter != null && data != null) {
            data.clear();
            adapter.clear();
        }
        pageNo = 1;
        noData = false;
        getCommentInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//友盟的支持
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPageEnd("DiscoverDetailActivity");
    }




    /**
     * 获取评论信息
     */
    void getCommentInfo() {
        // Set before the request and cleared first thing in the reply, which blocks further
        // touch-triggered page requests until a reply arrives.
        loading = true;
        CollectionHelper.getInstance().getInteractiveDao().seeReviews(userId, sessionId, discoverId, pageNo, 10, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                loading = false;
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        ReviewListResponse r = (ReviewListResponse) msg.obj;
                        // data now points at this page's list, and its items are appended after
                        // those of earlier pages.
                        data = r.result;
                        adapter.addAll(data);
                        adapter.notifyDataSetChanged();
                        break;
                    case -1:
                        //没有更多数据时停止加载并回退页码
                        noData = true;
                        // e.g. asking for page 3 with none left sets pageNo back to 2, and noData
                        // stops further touch-triggered requests.
                        pageNo--;
                        break;
                }
            }
        });
    }

}
