/*
 * Binds forum posts into rows with a subject, a date, a count line and an optional thumbnail. The
 * date shown is the first one present of replayDate, publictDate and creationDate, each formatted
 * by GetTime.getFormatDate. The thumbnail is the first URL in the comma-separated image field.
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
import com.pelvano.palmwenzhou.utils.GetTime;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class ForumAdapter extends BaseListAdapter<YmPost> {
	private Context context;
	public ForumAdapter(Context context) {
		this.context = context;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_forum, null);
		}
		TextView title = ViewHolder.get(convertView, R.id.tv_forum_title);
		TextView time = ViewHolder.get(convertView, R.id.tv_forum_time);
		TextView commentNum = ViewHolder.get(convertView, R.id.tv_comment);
        ImageView image = ViewHolder.get(convertView, R.id.iv_forum);

		YmPost post =  getItem(position);
		// A null item leaves the recycled row's old contents in place, because nothing is reset
		// before this check.
		if (post != null) {
            title.setText(post.subject);

            // The date is chosen in order: a non-empty replayDate wins, then publictDate, then
            // creationDate.
            if (!TextUtils.isEmpty(post.replayDate)) {
                time.setText(GetTime.getFormatDate(post.replayDate));
            } else {
                if (TextUtils.isEmpty(post.publictDate)) {
                    time.setText(GetTime.getFormatDate(post.creationDate));
                } else {
                    time.setText(GetTime.getFormatDate(post.publictDate));
                }
            }
            // The count line shows pageView filled into the forum_comment_num format string.
            commentNum.setText(context.getString(R.string.forum_comment_num, post.pageView));

            if (TextUtils.isEmpty(post.image)) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                // Only the first comma-separated URL is shown. For example, "a,b" displays "a",
                // with the YM0000 token replaced by 240X240.
                String[] strings = post.image.split(",");
                IMApplication.bitmapUtils.display(image, strings[0].replace("YM0000", "240X240"));
            }

        }

		return convertView;
	}
	
}
