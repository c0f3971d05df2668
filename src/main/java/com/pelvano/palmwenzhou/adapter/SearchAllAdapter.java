/*
 * Binds FriendInfo items into item_sect_friend rows for SearchAllActivity. Each getView call sizes
 * the avatar from BaseActivity.W, loads the image through BaseActivity.displayForCallBack, picks a
 * display name and hides the divider on the first row only.
 */
package com.pelvano.palmwenzhou.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.activity.SearchAllActivity;
import com.pelvano.palmwenzhou.emoji.EmojiTextView;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class SearchAllAdapter extends BaseListAdapter<FriendInfo> {

	private SearchAllActivity context;

	public SearchAllAdapter(SearchAllActivity context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sect_friend, null);
		}
		ImageView friendLogo = ViewHolder.get(convertView, R.id.friend_logo);
		TextView friendName = ViewHolder.get(convertView, R.id.friend_name);
		EmojiTextView friendSignature = ViewHolder.get(convertView, R.id.friend_signature);
		final TextView friendLine = ViewHolder.get(convertView, R.id.friend_line);
		FriendInfo item = getItem(position);
		ViewGroup.LayoutParams para = friendLogo.getLayoutParams();
		// With W at 1080, 1080 × 0.1388889 gives 150, so the avatar becomes 150 by 150.
		para.height = (int) (BaseActivity.W * 0.1388889F);
		para.width = (int) (BaseActivity.W * 0.1388889F);
		friendLogo.setLayoutParams(para);
		BaseActivity.displayForCallBack(friendLogo, item.image.replace("YM0000", "100X100"), 5);
		// The name falls back from remark to nick to the numeric userId when the earlier fields
		// are empty strings. Both remark and nick must be non-null because equals is called on
		// them.
		if (!item.remark.equals("")) {
			friendName.setText(item.remark);
		} else if (!item.nick.equals("")) {
			friendName.setText(item.nick);
		} else {
			friendName.setText(item.userId + "");
		}
		friendSignature.setText(item.personalitySign);
		// Only row 0 hides the divider, so there is no line above the first row but one between
		// every later pair.
		if (position == 0) {
			friendLine.setVisibility(View.GONE);
		} else {
			friendLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
