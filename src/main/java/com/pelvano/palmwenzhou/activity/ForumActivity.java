/*
 * Hosts the forum screen: a pager of two fragments, the user's own posts at index 0 and comments
 * at index 1, switched by two tab views. onCreate() injects the views, builds the fragment list
 * and pager adapter, and marks the posts tab selected to match page 0. Clicking a tab flips the
 * selected state of both tabs and moves the pager. The title button opens PublicPostActivity for a
 * result tagged PUBLIC_POST_CODE.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.fragment.CommentFragment;
import com.pelvano.palmwenzhou.fragment.MyPubPostFragment;
import com.pelvano.palmwenzhou.views.MyViewPager;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.ac_forum)
public class ForumActivity extends FragmentActivity implements View.OnClickListener {
    @ViewInject(R.id.title_name)
    TextView title;

    @ViewInject(R.id.title_save)
    TextView btnPubCreate;

    @ViewInject(R.id.tv_my_post)
    TextView btnMyPost;

    @ViewInject(R.id.tv_post_comment)
    TextView btnComment;

    @ViewInject(R.id.view_pager)
    MyViewPager viewPager;

    /**
     * Order matters: onClick() maps the posts tab to index 0 and the comments tab to index 1.
     */
    private List<Fragment> fragments;
    private FragmentManager fm;
    private MyPagerFragmentAdapter fragmentAdapter;
    /**
     * Request code for the post-creation screen started from createPost().
     */
    public static final int PUBLIC_POST_CODE = 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onPageStart("ForumActivity");
        // Must come before the title and button text are set, since those fields are null until
        // injected.
        ViewUtils.inject(this);
        title.setText("论坛");
        btnPubCreate.setText("写帖子");

        fm = getSupportFragmentManager();

        // Pre-selects the posts tab so it agrees with page 0 set on the pager below.
        btnMyPost.setSelected(true);
        fragments = new ArrayList<Fragment>();

        MyPubPostFragment pubPostFragment = new MyPubPostFragment();
        CommentFragment commentFragment = new CommentFragment();

        fragments.add(pubPostFragment);
        fragments.add(commentFragment);

        fragmentAdapter = new MyPagerFragmentAdapter(fm, fragments);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.setCurrentItem(0);
        // The page shown is set only by setCurrentItem calls here and in onClick().
        viewPager.setNoScroll(true);

        // The tabs use this activity as their listener, while back() and createPost() are bound
        // through @OnClick by the injection above.
        btnMyPost.setOnClickListener(this);
        btnComment.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//友盟的支持
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPageEnd("ForumActivity");
    }

    @OnClick(R.id.ib_back)
    void back(View view) {
        finish();
    }

    @OnClick(R.id.title_save)
    void createPost(View v) {
        Intent intent = new Intent(this, PublicPostActivity.class);
        startActivityForResult(intent, PUBLIC_POST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Serves fragments straight from the list passed in, keeping a reference to it rather than a
     * copy.
     */
    private class MyPagerFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList; //声明一个集合用于存放Fragment

        /**
         * 构造函数
         *
         * @param fm FragmentManager对象
         * @param list Fragment集合
         */
        public MyPagerFragmentAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.fragmentList = list;
        }
        /**
         * 获取集合的某一项数据
         *
         * @param position 要获取的数据下标
         */
        @Override
        public Fragment getItem(int position) {
            // A null or empty list yields null instead of throwing; otherwise position must be
            // within the list.
            return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(position);
        }

        /**
         * 集合的长度
         */
        @Override
        public int getCount() {
            // Zero pages when the list is null.
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }

    @Override
    public void onClick(View view) {
        // Both tab states are written on every click, so exactly one of the two tabs shows as
        // selected.
        switch (view.getId()) {
            case R.id.tv_my_post:
                btnMyPost.setSelected(true);
                btnComment.setSelected(false);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_post_comment:
                btnMyPost.setSelected(false);
                btnComment.setSelected(true);
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
