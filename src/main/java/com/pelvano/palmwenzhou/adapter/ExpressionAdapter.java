/*
 * Shows a grid of expression icons for the private chat screen. Each item is an Integer drawable
 * resource ID, which is set as the icon's background. The icon is sized again on every bind.
 */
package com.pelvano.palmwenzhou.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.activity.PrivateChatActivity;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class ExpressionAdapter extends BaseListAdapter<Integer> {
	private PrivateChatActivity context;
	public ExpressionAdapter(PrivateChatActivity context) {
		this.context = context;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_expression, null);
		}
		ImageView expressionIndex = ViewHolder.get(convertView, R.id.expression_index);
		ViewGroup.LayoutParams para;
		para=expressionIndex.getLayoutParams();
		// The icon is made square at BaseActivity.W times the factor. For example, W = 1080 gives
		// (int)(1080 * 0.06666667f) = 72.
		para.height=(int) (BaseActivity.W*0.06666667f);
		para.width=(int) (BaseActivity.W*0.06666667f);
		expressionIndex.setLayoutParams(para);
		// The item is used as a drawable resource ID and unboxed from Integer, so it must not be
		// null.
		expressionIndex.setBackgroundResource(getItem(position));
		return convertView;
	}
	
}
