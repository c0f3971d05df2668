/*
 * Lists group join requests or invitations and lets the user accept or refuse the pending ones.
 * recordType, either "apply" or "invite", chooses the label on the user line. Accept and refuse
 * call back into ApplyActivity.groupAction with the item, the record type, a code of 1 or 2 and
 * the matching ApplyStatus.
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
import com.pelvano.palmwenzhou.model.GroupApplyInvite;
import com.pelvano.palmwenzhou.utils.ViewHolder;

import org.jivesoftware.smack.packet.ApplyExt;

public class GroupApplyAdapter extends BaseListAdapter<GroupApplyInvite> {
	private ApplyActivity context;
	private String recordType;
	public GroupApplyAdapter(ApplyActivity context, String recordType) {
		this.context = context;
		this.recordType = recordType;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_apply, null);
		}
		ImageView applayLogo = ViewHolder.get(convertView, R.id.applay_logo);
		TextView name = ViewHolder.get(convertView, R.id.apply_group_name);
		TextView askMark = ViewHolder.get(convertView, R.id.applay_ask_mark);
		TextView user = ViewHolder.get(convertView, R.id.applay_user);
		TextView date = ViewHolder.get(convertView, R.id.apply_date);
		TextView yes = ViewHolder.get(convertView, R.id.apply_yes);
		TextView no = ViewHolder.get(convertView, R.id.apply_no);
		TextView state = ViewHolder.get(convertView, R.id.apply_state);
		
		final GroupApplyInvite item = getItem(position);
		// The buttons and the state label are hidden first because a recycled row may have shown
		// another state.
		yes.setVisibility(View.GONE);
		no.setVisibility(View.GONE);
		state.setVisibility(View.GONE);
		
		BaseActivity.displayForCallBack(applayLogo, item.getGroupImage().replace("YM0000", "100X100"), 5);
		name.setText(item.getGroupName());
		askMark.setText(item.getAskMark());
		// Takes characters 5 to 15. For a "yyyy-MM-dd HH:mm:ss" string that is "MM-dd HH:mm", and
		// a string shorter than 16 characters throws.
		date.setText(item.getCreationDate().substring(5, 16));
		// State 0 shows accept and refuse, state 1 a red agreed label and state 2 a grey refused
		// label. Any other value shows none of them.
		if(item.getState() == 0){
			yes.setVisibility(View.VISIBLE);
			no.setVisibility(View.VISIBLE);
			yes.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Accept passes code 1 with ApplyStatus.agree, and refuse below passes code 2
					// with refuse. These match states 1 and 2 used above.
					context.groupAction(item, recordType, 1, ApplyExt.ApplyStatus.agree);
				}
			});
			no.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.groupAction(item, recordType, 2, ApplyExt.ApplyStatus.refuse);
				}
			});
		}else if(item.getState() == 1){
			state.setVisibility(View.VISIBLE);
			state.setText("已同意");
			state.setTextColor(Color.rgb(251, 70, 52));
		}else if(item.getState() == 2){
			state.setVisibility(View.VISIBLE);
			state.setText("已拒绝");
			state.setTextColor(Color.rgb(153, 153, 153));
		}
		// An empty nick falls back to the user ID with its own prefix. A recordType other than the
		// two handled leaves the recycled row's user text unchanged.
		if(recordType.equals("apply")){
			if(item.getUserNick().equals("")){
				user.setText("申请人ID：" + item.getUserId());
			}else{
				user.setText("申请人：" + item.getUserNick());
			}
		}else if(recordType.equals("invite")){
			if(item.getUserNick().equals("")){
				user.setText("邀请人ID：" + item.getUserId());
			}else{
				user.setText("邀请人：" + item.getUserNick());
			}
		}
		
		return convertView;
	}
	
}
