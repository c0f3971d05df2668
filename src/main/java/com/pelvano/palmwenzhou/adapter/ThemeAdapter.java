/*
 * Lists YmTheme names and highlights one selected row. The constructor resolves the red and black
 * text colors once, and setSelected stores the index. getView then paints the matching position
 * red on bg_f0_dra and every other row black on white.
 */
package com.pelvano.palmwenzhou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.model.YmTheme;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class ThemeAdapter extends BaseListAdapter<YmTheme> {
	private Context context;
	private int red;
	private int black;
	/**
	 * Null means no row is highlighted. setSelected only stores the value, so the list must be
	 * refreshed before the new highlight appears.
	 */
	private Integer selection;

	public ThemeAdapter(Context context) {
		this.context = context;
		red = context.getResources().getColor(R.color.red_ec);
		black = context.getResources().getColor(R.color.black_3);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_theme, null);
		}
		TextView themeName = ViewHolder.get(convertView, R.id.tv_theme_name);
		YmTheme theme = getItem(position);
		themeName.setText(theme.name);
		if (selection != null) {
			// The Integer is unboxed for the comparison with position.
			if (selection == position) {
				convertView.setBackgroundResource(R.drawable.bg_f0_dra);
				themeName.setTextColor(red);
			} else {
				convertView.setBackgroundResource(R.drawable.white_dra);
				themeName.setTextColor(black);
			}
		} else {
			convertView.setBackgroundResource(R.drawable.white_dra);
			themeName.setTextColor(black);
		}
		return convertView;
	}

	public void setSelected(Integer index) {
		selection = index;
	}
}
