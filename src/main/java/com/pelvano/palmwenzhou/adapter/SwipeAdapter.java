/*
 * Builds the rows of a swipeable list of collected posts. A row is inflated once and then reused,
 * its child views are fetched through ViewHolder.get, and each row is filled from the YmPost
 * inside the CollectPost.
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
import com.pelvano.palmwenzhou.model.CollectPost;
import com.pelvano.palmwenzhou.model.YmPost;
import com.pelvano.palmwenzhou.swipe.interfaces.SwipeAdapterInterface;
import com.pelvano.palmwenzhou.utils.GetTime;
import com.pelvano.palmwenzhou.utils.ViewHolder;

/**
 * 我的收藏列表：每行是一个收藏的帖子(标题、收藏时间、评论数、首图)
 */
public class SwipeAdapter extends BaseListAdapter<CollectPost> implements SwipeAdapterInterface {

	private Context context;

	public SwipeAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row returns the same swipe container id.
		return R.id.swipe;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// Inflates only when there is no recycled row; a reused row keeps its previous texts until
		// they are overwritten below.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_swipe_collectpost, null);
		TextView title = ViewHolder.get(convertView, R.id.tv_forum_title);
		TextView time = ViewHolder.get(convertView, R.id.tv_forum_time);
		TextView commentNum = ViewHolder.get(convertView, R.id.tv_comment);
		ImageView image = ViewHolder.get(convertView, R.id.iv_forum);
		CollectPost collectPost = getItem(position);
		// A collect entry without a post leaves the row as it was.
		if (collectPost != null && collectPost.post != null) {
			YmPost post = collectPost.post;
			title.setText(post.subject);
			// Formats publictDate with GetTime.changeTime, whereas the own-post list uses
			// GetTime.getFormatDate.
			time.setText(GetTime.changeTime(post.publictDate));
			// replayView fills the forum_comment_num placeholder.
			commentNum.setText(context.getString(R.string.forum_comment_num,
					post.replayView));
			if (TextUtils.isEmpty(post.image)) {
				image.setVisibility(View.GONE);
			} else {
				// Only the first comma-separated entry is loaded, with YM0000 replaced by 240X240;
				// for example "p_YM0000.jpg,q.jpg" loads "p_240X240.jpg".
				image.setVisibility(View.VISIBLE);
				// 只显示第一张图
				IMApplication.bitmapUtils.display(image,
						post.image.split(",")[0].replace("YM0000", "240X240"));
			}
		}
		return convertView;
	}
}
