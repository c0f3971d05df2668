/*
 * Shows friend search results as rows of avatar, name and signature, reusing recycled rows and
 * hiding each row's divider line. The avatar is sized from screen width on every bind, and the
 * name falls back to the user id when no nickname is set.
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
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class SearchAdapter extends BaseListAdapter<FriendInfo> {
	
	private Context context;

	public SearchAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sect_friend, null);		
		}
		  
		FriendInfo item = getItem(position);
		   
		ImageView friendLogo = ViewHolder.get(convertView, R.id.friend_logo); 
		TextView friendName = ViewHolder.get(convertView, R.id.friend_name); 
		EmojiTextView friendSignature = ViewHolder.get(convertView, R.id.friend_signature);
		TextView line = ViewHolder.get(convertView, R.id.friend_line); 
		line.setVisibility(View.GONE);
		LayoutParams para = friendLogo.getLayoutParams();
		// The avatar is a square 0.1388889 of screen width, e.g. W 1080 gives 150 px.
		para.height = (int) (BaseActivity.W*0.1388889f);
		para.width = (int) (BaseActivity.W*0.1388889f);
		friendLogo.setLayoutParams(para); 
		// The "YM0000" URL token becomes 100X100, and the image is shown with corner radius 5.
		BaseActivity.displayForCallBack(friendLogo,item.image.replace("YM0000", "100X100"), 5.0f);
		
		// An empty nickname falls back to showing the numeric user id.
		if(!item.nick.equals("")){
			friendName.setText(item.nick);
		}else{
			friendName.setText(item.userId+"");
		}
		 
		friendSignature.setText(item.personalitySign);
		
		
		return convertView;
	}
}
