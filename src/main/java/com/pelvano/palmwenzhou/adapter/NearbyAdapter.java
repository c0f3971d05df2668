/*
 * Lists nearby users with an avatar, a name, a sex icon, a signature, and a divider. The avatar is
 * loaded at its 100X100 variant and sized relative to BaseActivity.W. The name falls back to the
 * numeric user id, and the divider is hidden on the first row only.
 */
package com.pelvano.palmwenzhou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.emoji.EmojiTextView;
import com.pelvano.palmwenzhou.model.NearbyInfo;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class NearbyAdapter extends BaseListAdapter<NearbyInfo>{
	private Context context;

	public NearbyAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_nearby_friend, null);
		}
		NearbyInfo item = getItem(position);
		ImageView friendLogo = ViewHolder.get(convertView,
				R.id.friend_logo);
		TextView friendName = ViewHolder.get(convertView,
				R.id.friend_name);
		ImageView nearbySex = ViewHolder.get(convertView,
				R.id.nearby_sex);
		EmojiTextView friendSignature = ViewHolder.get(convertView,
				R.id.friend_signature);
		TextView friendLine = ViewHolder.get(convertView,
				R.id.friend_line);
		LayoutParams para = friendLogo.getLayoutParams();
		// The avatar side is about W divided by 7.2, so W = 1080 gives (int) 150.0 = 150 pixels.
		para.height = (int) (BaseActivity.W * 0.1388889f);
		para.width = (int) (BaseActivity.W * 0.1388889f);
		friendLogo.setLayoutParams(para);
		BaseActivity.displayForCallBack(friendLogo, item.image.replace("YM0000",
				"100X100"), 5);
		// An empty nick falls back to the user id, turned into text.
		if (!item.nick.equals("")) {
			friendName.setText(item.nick);
		} else {
			friendName.setText(item.userId + "");
		}
		// Only sex 0 gets the female icon; every other value shows the male icon.
		if (item.sex == 0) {
			nearbySex.setBackgroundResource(R.drawable.nearby_female_ico);
		} else {
			nearbySex.setBackgroundResource(R.drawable.nearby_male_ico);
		}
		friendSignature.setText(item.personalitySign);
		// Both branches set the visibility, so a recycled first-row view does not carry its hidden
		// divider to later rows. This leaves dividers only between rows.
		if(position == 0){
			friendLine.setVisibility(View.GONE);
		}else{
			friendLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
