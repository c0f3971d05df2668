/*
 * Shows the function grid for the private chat screen. Each Function item supplies a drawable
 * resource ID, used as the icon background, and a label.
 */
package com.pelvano.palmwenzhou.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.PrivateChatActivity;
import com.pelvano.palmwenzhou.model.Function;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class FunctionAdapter extends BaseListAdapter<Function> {
	private PrivateChatActivity context;
	public FunctionAdapter(PrivateChatActivity context) {
		this.context = context;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_function, null);
		}
		ImageView functionImage = ViewHolder.get(convertView, R.id.function_image);
		TextView functionName = ViewHolder.get(convertView, R.id.function_name);
		Function function = getItem(position);
		// getIndex is used as a drawable resource ID, so it must name an existing drawable.
		functionImage.setBackgroundResource(function.getIndex());
		functionName.setText(function.getName());
		return convertView;
	}
	
}
