/*
 * Renders conversation rows for MainSMSActivity from HistoryMsg items: avatar, name, last message,
 * formatted time, group icon, top marker and unread badge. The avatar's tag stores the last bound
 * image URL, so sizing and loading are skipped when a reused row already shows that image. Every
 * optional marker is reset or set on each call, so reused rows carry nothing over from earlier
 * items.
 */
package com.pelvano.palmwenzhou.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.activity.MainSMSActivity;
import com.pelvano.palmwenzhou.emoji.EmojiTextView;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.utils.GetTime;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class TalkingAdapter extends BaseListAdapter<HistoryMsg> {

	private MainSMSActivity context;

	public TalkingAdapter(MainSMSActivity context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sect_friend, null);
		}
		ImageView friendLogo = ViewHolder.get(convertView, R.id.friend_logo);
		TextView friendName = ViewHolder.get(convertView, R.id.friend_name);
		EmojiTextView lastMsg = ViewHolder.get(convertView, R.id.friend_signature);
		final TextView friendLine = ViewHolder.get(convertView, R.id.friend_line);
		final TextView isTop = ViewHolder.get(convertView, R.id.is_top);
		final TextView newMsgCircle = ViewHolder.get(convertView, R.id.new_msg_circle);
		ImageView groupIcon = ViewHolder.get(convertView, R.id.iv_group);
		TextView time = ViewHolder.get(convertView, R.id.tv_time);
		final HistoryMsg item = getItem(position);
		// A null tag means a first bind. The tag is cast to String, so friend_logo must not be
		// given a tag of any other type.
		if (friendLogo.getTag() == null || !((String) friendLogo.getTag()).equals(item.image)) {
			android.view.ViewGroup.LayoutParams para = friendLogo.getLayoutParams();
			para.height = (int) (BaseActivity.W * (8.0f / 54));
			para.width = (int) (BaseActivity.W * (8.0f / 54));
			friendLogo.setLayoutParams(para);
			BaseActivity.displayForCallBack(friendLogo, item.image.replace("YM0000", "100X100"), 5);
			friendLogo.setTag(item.image);
		}
		friendName.setText(item.name);
		lastMsg.setText(item.stanza);
		time.setText(GetTime.changeTime(item.date));
		// Any recordType other than "friend" counts as a group conversation and shows the group
		// icon.
		if (!item.recordType.equals("friend")) {
			groupIcon.setVisibility(View.VISIBLE);
		} else {
			groupIcon.setVisibility(View.GONE);
		}
		if (position == 0) {
			friendLine.setVisibility(View.GONE);
		} else {
			friendLine.setVisibility(View.VISIBLE);
		}
		isTop.setVisibility(View.GONE);
		// Only an orderNum of exactly 0 shows the top marker; any other value leaves it hidden.
		if (item.orderNum == 0) {
			isTop.setVisibility(View.VISIBLE);
		}
		newMsgCircle.setVisibility(View.GONE);
		if (item.noReadNum > 0) {
			// Counts above 99 are capped: 150 unread shows "99" and 42 shows "42". Zero or
			// negative counts keep the badge hidden.
			if (item.noReadNum < 100) {
				newMsgCircle.setText(item.noReadNum + "");
			} else {
				newMsgCircle.setText("99");
			}
			newMsgCircle.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
