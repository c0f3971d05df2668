/*
 * Binds the user's groups into rows with a logo, a name, a description and an owner badge. The
 * badge is shown only when isMaster is 1. The logo is resized and reloaded on every bind.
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
import com.pelvano.palmwenzhou.emoji.EmojiTextView;
import com.pelvano.palmwenzhou.model.GroupInfo;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class GroupListAdapter extends BaseListAdapter<GroupInfo> {
	private Context context;
	public GroupListAdapter(Context context) {
		this.context = context;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group, null);
		}
		ImageView groupLogo = ViewHolder.get(convertView, R.id.group_logo);
		TextView groupName = ViewHolder.get(convertView, R.id.group_name);
		ImageView masterIcon = ViewHolder.get(convertView, R.id.iv_master);
		EmojiTextView groupSignature = ViewHolder.get(convertView, R.id.group_signature);
		
		GroupInfo entry = getItem(position);

        // The badge is set in both branches so a recycled row never keeps another group's badge.
        if (entry.isMaster == 1) {
            masterIcon.setVisibility(View.VISIBLE);
        } else {
            masterIcon.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams para;
        para=groupLogo.getLayoutParams();
        // The logo is made square at BaseActivity.W times the factor. For example, W = 1080 gives
        // (int)(1080 * 0.1388889f) = 150.
        para.height=(int)(BaseActivity.W*0.1388889f);
        para.width=(int)(BaseActivity.W*0.1388889f);
        groupLogo.setLayoutParams(para);
        // groupImage is passed as stored, without the YM0000 replacement the other adapters apply,
        // and with no tag check, so every bind reloads it.
        BaseActivity.displayForCallBack(groupLogo, entry.groupImage, 5);
        groupName.setText(entry.groupName);
        groupSignature.setText(entry.description);
		
		return convertView;
	}
	
}
