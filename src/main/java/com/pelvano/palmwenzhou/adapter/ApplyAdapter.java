/*
 * Builds one row per roster application, showing the applicant's avatar, name, message and time.
 * Each row shows either agree/refuse buttons or a coloured result label, depending on the
 * application's state. Button taps are forwarded to ApplyActivity.friendAction, which receives the
 * item, a code and the matching ApplyStatus.
 */
package com.pelvano.palmwenzhou.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.ApplyActivity;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.model.RosterApplay;
import com.pelvano.palmwenzhou.utils.ViewHolder;

import org.jivesoftware.smack.packet.ApplyExt;

public class ApplyAdapter extends BaseListAdapter<RosterApplay> {

	private ApplyActivity context;

	public ApplyAdapter(ApplyActivity context) {
		this.context = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_apply, null);
		ImageView applayLogo = ViewHolder.get(convertView, R.id.applay_logo);
		TextView name = ViewHolder.get(convertView, R.id.apply_user_name);
		TextView askMark = ViewHolder.get(convertView, R.id.applay_ask_mark);
		TextView date = ViewHolder.get(convertView, R.id.apply_date);
		TextView btnAgree = ViewHolder.get(convertView, R.id.apply_yes);
		TextView btnRefuse = ViewHolder.get(convertView, R.id.apply_no);
		TextView tvResult = ViewHolder.get(convertView, R.id.apply_state);
		final RosterApplay item = getItem(position);
		// Rows are recycled, so the buttons and the result label are hidden first and only the
		// views that fit this item's state are shown again.
		btnAgree.setVisibility(View.GONE);
		btnRefuse.setVisibility(View.GONE);
		tvResult.setVisibility(View.GONE);
		BaseActivity.displayForCallBack(applayLogo,
				item.image.replace("YM0000", "100X100"), 5.0f);
		// If the nickname is empty, the numeric user id is shown in its place.
		if (!item.nick.equals("")) {
			name.setText(item.nick);
		} else {
			name.setText(item.userId + "");
		}
		askMark.setText(item.askMark);
		// Keeps characters 5 to 15 of the timestamp; for text in the form "yyyy-MM-dd HH:mm:ss"
		// that leaves "MM-dd HH:mm".
		date.setText(item.creationDate.substring(5, 16));
		// State 0 shows both action buttons. State 1 shows "已同意" in red and state 2 shows "已拒绝" in
		// grey. Any other state shows none of these views.
		if (item.state == 0) {
			btnAgree.setVisibility(View.VISIBLE);
			btnRefuse.setVisibility(View.VISIBLE);
			btnAgree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.friendAction(item, 1,
							ApplyExt.ApplyStatus.agree);
				}
			});
			btnRefuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.friendAction(item, 2,
							ApplyExt.ApplyStatus.refuse);
				}
			});
		} else if (item.state == 1) {
			tvResult.setVisibility(View.VISIBLE);
			tvResult.setText("已同意");
			tvResult.setTextColor(Color.rgb(251, 70, 52));
		} else if (item.state == 2) {
			tvResult.setVisibility(View.VISIBLE);
			tvResult.setText("已拒绝");
			tvResult.setTextColor(Color.rgb(153, 153, 153));
		}
		return convertView;
	}
}
