/*
 * Lists ComType reasons and marks exactly one row as selected through the view's selected state.
 * The selection starts at 0. setSelectPosition moves it and redraws the list, and
 * getSelectedComtype reads it back.
 */
package com.pelvano.palmwenzhou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.model.ComType;

import java.util.ArrayList;

public class InformReasonAdapter extends ArrayAdapter<ComType> {
	
	private Context context;
	private int selectedPosition = 0;

	public InformReasonAdapter(Context context, int resource,
			ArrayList<ComType> list) {
		super(context, resource, list);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (null == convertView) {
			holder = new Holder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_inform_reason_layout, null);
			holder.mName = (TextView) convertView.findViewById(R.id.tv_inform_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ComType comType = getItem(position);
		holder.mName.setText(comType.typeName);
		// The flag is set on every bind, true or false, so a recycled row never keeps the
		// highlight of the row it showed before.
		holder.mName.setSelected(position == selectedPosition);
		return convertView;
	}

	public void setSelectPosition(int select) {
		this.selectedPosition = select;
		notifyDataSetChanged();
	}
	
	public ComType getSelectedComtype(){
		// Gives null when the stored index is past the end, for example the default 0 on an empty
		// list.
		return selectedPosition < getCount() ? getItem(selectedPosition) : null;
	}

	private class Holder {
		public TextView mName;

	}

}
