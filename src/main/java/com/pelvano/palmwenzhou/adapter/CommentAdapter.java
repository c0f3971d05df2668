/*
 * Shows comments with the author's avatar, nickname, text, time and a like button carrying the
 * support count. Taps on the avatar and the like button are passed to one OnCommentClickListener
 * set through setOnBtnZanClickListener; if none has been set, taps do nothing.
 */
package com.pelvano.palmwenzhou.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.model.YmComment;
import com.pelvano.palmwenzhou.utils.GetTime;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class CommentAdapter extends BaseListAdapter<YmComment> {
	private Context context;
	private OnCommentClickListener listener;

	public CommentAdapter(Context context) {
		this.context = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_comment, null);
		ImageView head = ViewHolder.get(convertView, R.id.iv_head);
		TextView name = ViewHolder.get(convertView, R.id.tv_name);
		TextView content = ViewHolder.get(convertView, R.id.tv_content);
		TextView time = ViewHolder.get(convertView, R.id.tv_time);
		TextView btnZan = ViewHolder.get(convertView, R.id.btn_zan);
		final YmComment comment = getItem(position);

		// The avatar view's tag holds the image URL last loaded into it, so a recycled row reloads
		// and resizes only when the URL differs from the one it already shows.
		if (head.getTag() == null
				|| !((String) head.getTag()).equals(comment.user.image)) {
			ViewGroup.LayoutParams para;
			para = head.getLayoutParams();
			// Sizes the avatar as a square about one ninth of BaseActivity.W wide; for W = 1080
			// that is 120 by 120 pixels.
			para.height = (int) (BaseActivity.W * 0.11111111f);
			para.width = (int) (BaseActivity.W * 0.11111111f);
			head.setLayoutParams(para);
			BaseActivity.displayForCallBack(head,
					comment.user.image.replace("YM0000", "100X100"), 5.0f);
			head.setTag(comment.user.image);
		}
		// Listeners are set again on each bind so they capture this row's comment and position
		// instead of those of the row the view last showed.
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSeeDetail(comment.user.id);
				}
			}
		});
		name.setText(comment.user.nick);
		content.setText(comment.reContent);
		time.setText(GetTime.changeTime(comment.publictDate));
		// The like button's selected state follows comment.selected, and its label shows
		// supportView as text.
		btnZan.setSelected(comment.selected);
		btnZan.setText("" + comment.supportView);
		btnZan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onZan(position, comment.id);
				}
			}
		});
		return convertView;
	}

	public void setOnBtnZanClickListener(OnCommentClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks for the row's two tap targets: onZan receives the adapter position and the comment
	 * id, and onSeeDetail receives the commenter's user id.
	 */
	public interface OnCommentClickListener {
		public void onZan(int position, long commentId);

		public void onSeeDetail(long userId);
	}
}
