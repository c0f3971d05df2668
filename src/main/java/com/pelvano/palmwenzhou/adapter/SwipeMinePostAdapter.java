/*
 * Fills each row of the user's own post list from a YmPost. The row layout is inflated once and
 * reused, its views come from ViewHolder.get, and the image view is hidden when the post has no
 * pictures.
 */
package com.pelvano.palmwenzhou.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.YmPost;
import com.pelvano.palmwenzhou.swipe.interfaces.SwipeAdapterInterface;
import com.pelvano.palmwenzhou.utils.GetTime;
import com.pelvano.palmwenzhou.utils.ViewHolder;

/**
 * 我的帖子列表(已通过/审核中/未通过)：标题、时间、浏览数、首图
 */
public class SwipeMinePostAdapter extends BaseListAdapter<YmPost> implements SwipeAdapterInterface {

	private Context context;

	public SwipeMinePostAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// The same swipe container id is used for every row.
		return R.id.swipe;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			// Inflated with a null parent, which is why the InflateParams lint warning is
			// suppressed.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_swipe_post, null);
		}
		TextView title = ViewHolder.get(convertView, R.id.tv_forum_title);
		TextView time = ViewHolder.get(convertView, R.id.tv_forum_time);
		TextView commentNum = ViewHolder.get(convertView, R.id.tv_comment);
		ImageView image = ViewHolder.get(convertView, R.id.iv_forum);

		YmPost post = getItem(position);
		// A null item leaves a reused row showing its previous post.
		if (post != null) {
			title.setText(post.subject);
			// 发布时间，未发布时用创建时间
			if (TextUtils.isEmpty(post.publictDate)) {
				// Both dates go through GetTime.getFormatDate, so they look alike in the list.
				time.setText(GetTime.getFormatDate(post.creationDate));
			} else {
				time.setText(GetTime.getFormatDate(post.publictDate));
			}
			// Here pageView fills the forum_comment_num placeholder.
			commentNum.setText(context.getString(R.string.forum_comment_num, post.pageView));
			if (TextUtils.isEmpty(post.image)) {
				image.setVisibility(View.GONE);
			} else {
				// Keeps only the first comma-separated URL and replaces YM0000 with 240X240; for
				// example "m_YM0000.png,n.png" becomes "m_240X240.png".
				image.setVisibility(View.VISIBLE);
				// 只显示第一张图
				IMApplication.bitmapUtils.display(image, post.image.split(",")[0].replace("YM0000", "240X240"));
			}
		}
		return convertView;
	}
}
