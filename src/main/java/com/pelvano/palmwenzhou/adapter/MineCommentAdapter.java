/*
 * Renders the current user's replies to forum posts. Each row shows the reply time formatted by
 * GetTime.changeTime, the reply text, and a fixed phrase that names the post's subject, styled as
 * HTML.
 */
package com.pelvano.palmwenzhou.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.model.PostReplay;
import com.pelvano.palmwenzhou.utils.GetTime;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class MineCommentAdapter extends BaseListAdapter<PostReplay> {
	private Context context;

	public MineCommentAdapter(Context context) {
		this.context = context;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// Rows are reused when possible; ViewHolder.get fetches the child views by id from the
		// row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_other_comment, null);
		}
		TextView title = ViewHolder.get(convertView,
				R.id.tv_post_title);
		TextView time = ViewHolder.get(convertView,
				R.id.tv_forum_time);
		TextView content = ViewHolder.get(convertView,
				R.id.tv_content);
		PostReplay postReplay = getItem(position);
		// A null item leaves the row untouched, so a recycled row would keep the texts it showed
		// before.
		if (postReplay != null) {
			// publictDate is passed unchanged to GetTime.changeTime, which does all the
			// formatting.
			time.setText(GetTime.changeTime(postReplay.publictDate));
			content.setText(postReplay.reContent);
			// The subject title, escaped, is wrapped in a coloured tag and rendered as HTML.
			String titleStr = "我对主题"
					+ "<font color='#fb4634'><a>《"
					+ TextUtils.htmlEncode(postReplay.subject)
					+ "》</a></font>" + "发表了评论：";
			title.setText(Html.fromHtml(titleStr));
		}
		return convertView;
	}

}
