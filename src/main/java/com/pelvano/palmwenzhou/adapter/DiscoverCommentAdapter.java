/*
 * An ArrayAdapter that shows reviews with a logo, a name, a relative time and the review text.
 * Each row's child views are kept in a Holder stored as the row's tag, so a recycled row skips the
 * findViewById lookups.
 */
package com.pelvano.palmwenzhou.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.Review;
import com.pelvano.palmwenzhou.utils.GetTime;

import java.util.List;

public class DiscoverCommentAdapter extends ArrayAdapter<Review> {
	/**
	 * Obtained from the context's system service in the constructor and used in getView to build
	 * new rows.
	 */
	protected LayoutInflater inflater;

	public DiscoverCommentAdapter(Context context, int textViewResourceId,
			List<Review> objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated and its views are found only when no view is given for reuse; a
		// reused row brings its Holder back from its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(
					R.layout.item_discover_comment_layout, null);
			holder.mLogo = (ImageView) convertView
					.findViewById(R.id.iv_comment_logo);
			holder.mName = (TextView) convertView
					.findViewById(R.id.tv_comment_name);
			holder.mTime = (TextView) convertView
					.findViewById(R.id.tv_comment_time);
			holder.mContent = (TextView) convertView
					.findViewById(R.id.tv_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Review comment = getItem(position);
		// The logo view's own tag holds the image URL it last loaded, apart from the Holder on the
		// row, so the logo is resized and reloaded only when the review's image changes.
		if (holder.mLogo.getTag() == null
				|| !((String) holder.mLogo.getTag()).equals(comment.image)) {
			ViewGroup.LayoutParams para;
			para = holder.mLogo.getLayoutParams();
			// The logo is a square about 4/27 of BaseActivity.W wide; for W = 1080 that is 160
			// pixels.
			para.height = (int) (BaseActivity.W * 0.14814815f);
			para.width = (int) (BaseActivity.W * 0.14814815f);
			holder.mLogo.setLayoutParams(para);
			IMApplication.bitmapUtils.display(holder.mLogo,
					comment.image.replace("YM0000", "240X240"));
			holder.mLogo.setTag(comment.image);
		}
		holder.mContent.setText(comment.text);
		// If the nickname is null or empty, the numeric user id is shown instead.
		if (TextUtils.isEmpty(comment.nick)) {
			holder.mName.setText("" + comment.userId);
		} else {
			holder.mName.setText(comment.nick);
		}
		holder.mTime.setText(GetTime.changeTime(comment.createTime));
		return convertView;
	}

	private class Holder {
		private ImageView mLogo;
		private TextView mName;
		private TextView mTime;
		private TextView mContent;
	}
}
