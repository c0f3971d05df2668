/*
 * Shows a list of discover posts, one row per Discover item, and binds each row's avatar, text,
 * image grid, counters and action areas. getView reuses row views through a Holder kept in the
 * view's tag. It wires a fresh ButtonClickListener for each bind. Comment and avatar taps open
 * other activities directly. Share and praise taps are passed to the single OnDiscoverButtonAction
 * set through setAction. Image URLs come as one comma-separated string, which getImagesAdapter
 * turns into a PhotoAdapter for the row's grid.
 */
package com.pelvano.palmwenzhou.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.activity.DiscoverDetailActivity;
import com.pelvano.palmwenzhou.activity.FriendInfoActivity;
import com.pelvano.palmwenzhou.activity.PhotoPreviewActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.Discover;
import com.pelvano.palmwenzhou.utils.GetTime;
import com.pelvano.palmwenzhou.views.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class DiscoverListAdapter extends ArrayAdapter<Discover> {

    /**
     * Kept so that getImagesAdapter, the click handlers and the grid item listener can build
     * adapters and start activities.
     */
    private Context context;
    protected LayoutInflater inflater;

    /**
     * Holds the share and praise callback. It stays null until setAction is called, and while null
     * those two taps do nothing.
     */
    private OnDiscoverButtonAction action;

    public DiscoverListAdapter(Context context, int textViewResourceId,
                               List<Discover> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        // Taken once from the system service and reused for every row that getView inflates.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The Holder caches the row's child views, so findViewById runs only when a row is first
        // inflated, not on each recycle.
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_discover_layout, null);
            holder.mLogo = (ImageView) convertView.findViewById(R.id.iv_discover_logo);
            holder.mBtnPraise = (Button) convertView.findViewById(R.id.iv_praise);
            holder.mIcon = (TextView) convertView.findViewById(R.id.iv_icon);
            holder.mImages = (MyGridView) convertView.findViewById(R.id.gv_images);
            holder.mNickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
            holder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mDisc = (TextView) convertView.findViewById(R.id.tv_disc);
            holder.mPraiseNum = (TextView) convertView.findViewById(R.id.tv_praise_num);
            holder.mCommentNum = (TextView) convertView.findViewById(R.id.tv_comment_num);
            holder.mCommentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_comment);
            holder.mShareLayout = (RelativeLayout) convertView.findViewById(R.id.layout_share);
            holder.mPraiseLayout = (RelativeLayout) convertView.findViewById(R.id.layout_praise);
            // The holder is stored in the tag so the else branch can get it back when the list
            // hands this view in again.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final Discover discover = getItem(position);

        // The avatar's tag keeps the last image string loaded into it. Resizing and loading are
        // skipped when the recycled row already shows this item's image, and a first bind (tag
        // null) always loads.
        if(holder.mLogo.getTag()==null||!((String) holder.mLogo.getTag()).equals(discover.image)){
            ViewGroup.LayoutParams para;
            para=holder.mLogo.getLayoutParams();
            // Width and height are both BaseActivity.W times the same factor, so the avatar is
            // square. For example, a W of 1080 gives (int)(1080 * 0.14814815f) = 160.
            para.height=(int)(BaseActivity.W*0.14814815f);
            para.width=(int)(BaseActivity.W*0.14814815f);
            holder.mLogo.setLayoutParams(para);
            // The URL has its YM0000 token replaced by 240X240 before loading. The unchanged
            // string is what goes into the tag, so later comparisons use the original.
            IMApplication.bitmapUtils.display(holder.mLogo, discover.image.replace("YM0000", "240X240"));
            holder.mLogo.setTag(discover.image);
        }

        // dycType 1 is text only, 2 is images only, 3 is text with images. Any other value leaves
        // the text and grid as the recycled row had them.
        switch (discover.dycType) {
            /** 文字 */
            case 1:
                holder.mImages.setVisibility(View.GONE);
                holder.mDisc.setText(discover.text);
                break;
            /** 图片 */
            case 2:
                // The text is cleared because the recycled row may still show text from an earlier
                // item.
                holder.mDisc.setText("");
                holder.mImages.setVisibility(View.VISIBLE);
                PhotoAdapter adapter = getImagesAdapter(discover.images);
                if (adapter != null) {
                    holder.mImages.setAdapter(adapter);
                    // A single image gets one column and anything more gets three. For example,
                    // images "a,b" gives a count of 2, which means three columns.
                    if (adapter.getCount() == 1) {
                        Log.d("setNumColumns", "setNumColumns(1)");
                        holder.mImages.setNumColumns(1);
                    } else {
                        Log.d("setNumColumns", "setNumColumns(3)");
                        holder.mImages.setNumColumns(3);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            /** 图文 */
            case 3:
                holder.mDisc.setText(discover.text);
                holder.mImages.setVisibility(View.VISIBLE);
                adapter = getImagesAdapter(discover.images);
                if (adapter != null) {
                    holder.mImages.setAdapter(adapter);
                    if (adapter.getCount() == 1) {
                        Log.d("setNumColumns", "setNumColumns(1)");
                        holder.mImages.setNumColumns(1);
                    } else {
                        Log.d("setNumColumns", "setNumColumns(3)");
                        holder.mImages.setNumColumns(3);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
        }

        // When there is no nickname, the numeric userId is shown instead, turned into a string by
        // concatenation.
        if(TextUtils.isEmpty(discover.nickName)){
            holder.mNickName.setText(""+discover.userId);
        }else{
            holder.mNickName.setText(discover.nickName);
        }
        holder.mTime.setText(GetTime.changeTime(discover.createTime));

        holder.mCommentNum.setText(discover.reviews+"");
        holder.mPraiseNum.setText(discover.goodNum+"");

        // Without a birthday the badge text is blank. Its background is the male icon only when
        // sex is 1; any other value, 0 included, shows the female icon.
        holder.mIcon.setText(TextUtils.isEmpty(discover.birthday) ? "" : GetTime.getAge(discover.birthday));
        holder.mIcon.setBackgroundResource(discover.sex ==1 ? R.drawable.nearby_male_ico :R.drawable.nearby_female_ico);

        // Praise is enabled only while isDoGood is 0, so a post the user has already praised can't
        // be tapped again.
        holder.mPraiseLayout.setEnabled(discover.isDoGood ==0);
        holder.mBtnPraise.setEnabled(discover.isDoGood ==0);

        // A new listener is made on every bind so it carries the current position. A recycled row
        // therefore never acts on the item it showed before.
        ButtonClickListener clickListener = new ButtonClickListener(position);
        holder.mLogo.setOnClickListener(clickListener);
        holder.mPraiseLayout.setOnClickListener(clickListener);
        holder.mShareLayout.setOnClickListener(clickListener);
        holder.mCommentLayout.setOnClickListener(clickListener);

        // A grid tap opens the photo preview with the full comma-separated image string and the
        // index of the tapped cell. The string is passed as is and is not split here.
        holder.mImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int imageIndex,
                                    long id) {
                Intent intent = new Intent(context, PhotoPreviewActivity.class);
                intent.putExtra(PhotoPreviewActivity.IMAGES, discover.images);
                intent.putExtra(PhotoPreviewActivity.IMAGES_INDEX, imageIndex);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Splits the comma-separated URL string into a list for a PhotoAdapter in mode 1. For example,
     * "a,b,c" gives three entries. A null or empty string returns null, and callers then keep the
     * grid's current adapter.
     */
    public PhotoAdapter getImagesAdapter(String urls) {
        if (!TextUtils.isEmpty(urls)) {
            String[] strings = urls.split(",");
            List<String> data = new ArrayList<>();
            for (String string : strings) {
                data.add(string);
            }
            PhotoAdapter adapter = new PhotoAdapter(context, R.layout.item_photo_layout, data);
            adapter.setMode(1);
            return adapter;
        }

        return null;
    }

    /**
     * Caches the child views of one inflated row. It is created only when a row is inflated and is
     * then reused through the view tag.
     */
    private class Holder {
        public TextView mIcon;
        public ImageView mLogo;
        public TextView mNickName;
        public TextView mDisc;
        public MyGridView mImages;
        public TextView mTime;
        public TextView mPraiseNum;
        public TextView mCommentNum;

        private Button mBtnPraise;

        public RelativeLayout mPraiseLayout;
        public RelativeLayout mCommentLayout;
        public RelativeLayout mShareLayout;
    }

    /** 按钮点击事件 */
    private class ButtonClickListener implements android.view.View.OnClickListener {
        /**
         * The adapter position at bind time, used to fetch the item again with getItem when the
         * click happens.
         */
        public final int position;

        public ButtonClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            // Tells the tap source apart by view id, because one listener is attached to the
            // avatar and to the comment, share and praise layouts.
            switch (v.getId()) {
                /** 评论 */
                case R.id.layout_comment:
                    intent = new Intent(context, DiscoverDetailActivity.class);
                    intent.putExtra("discoverId", getItem(position).id);
                    context.startActivity(intent);
                    break;
                /** 头像 */
                case R.id.iv_discover_logo:
                    intent = new Intent(context, FriendInfoActivity.class);
                    // The friend id is sent as a String, made from userId by concatenation.
                    intent.putExtra("friendId", ""+getItem(position).userId);
                    context.startActivity(intent);
                    break;
                /** 分享 */
                case R.id.layout_share:
                    if (action != null)
                        action.doShare(position);
                    break;
                /** 点赞 */
                case R.id.layout_praise:
                    if (action != null)
                        action.doLike(position);
                    break;
            }

        }
    }

    /**
     * Callback for the actions the adapter doesn't handle itself. Each method gets the adapter
     * position of the tapped row.
     */
    public interface OnDiscoverButtonAction {
        public void doLike(int position);

        public void doShare(int position);
    }

    /**
     * Replaces any earlier listener, because only one is held at a time.
     */
    public void setAction(OnDiscoverButtonAction listener) {
        this.action = listener;
    }


}
