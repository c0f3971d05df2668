/*
 * Lists saved posts, showing each post's subject, relative time, comment count and an optional
 * thumbnail in the forum row layout.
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
import com.pelvano.palmwenzhou.utils.GetTime;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class CollectPostAdapter extends BaseListAdapter<CollectPost> {

	private Context context;

	public CollectPostAdapter(Context context) {
		this.context = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_forum, null);
		TextView title = ViewHolder.get(convertView, R.id.tv_forum_title);
		TextView time = ViewHolder.get(convertView, R.id.tv_forum_time);
		TextView commentNum = ViewHolder.get(convertView, R.id.tv_comment);
		ImageView image = ViewHolder.get(convertView, R.id.iv_forum);
		CollectPost collectPost = getItem(position);
		// Entries with no CollectPost or no embedded post skip all the binding below.
		if (collectPost != null && collectPost.post != null) {
			YmPost post = collectPost.post;
			title.setText(post.subject);
			time.setText(GetTime.changeTime(post.publictDate));
			commentNum.setText(context.getString(R.string.forum_comment_num,
					post.replayView));
			// Visibility is set in both branches because a recycled row may still carry the last
			// item's image state.
			if (TextUtils.isEmpty(post.image)) {
				image.setVisibility(View.GONE);
			} else {
				image.setVisibility(View.VISIBLE);
				// The "YM0000" part of the URL is replaced with "240X240" to request a thumbnail
				// of that size.
				IMApplication.bitmapUtils.display(image,
						post.image.replace("YM0000", "240X240"));
			}
		}
		return convertView;
	}
}
