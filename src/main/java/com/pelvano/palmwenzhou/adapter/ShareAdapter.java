/*
 * Adapter over two parallel arrays. Position indexes both iconIds and names, and getCount follows
 * iconIds. getItem returns the drawable id that getView sets as the icon background.
 */
package com.pelvano.palmwenzhou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.utils.ViewHolder;

/**
 * Shows share targets as a grid of icons; iconIds holds drawable resource ids and names must be at
 * least as long as iconIds.
 */
public class ShareAdapter extends BaseAdapter {

	private Context context;
	private int[] iconIds;
	private String[] names;

	public ShareAdapter(Context context, int[] iconIds, String[] names) {
		this.context = context;
		this.iconIds = iconIds;
		this.names = names;
	}

	@Override
	public int getCount() {
		return iconIds.length;
	}

	@Override
	public Integer getItem(int position) {
		return iconIds[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so only the position tells share targets apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_share, null);
		}
		ImageView image = ViewHolder.get(convertView, R.id.share_btn);
		TextView name = ViewHolder.get(convertView, R.id.share_btn_name);
		ViewGroup.LayoutParams para = image.getLayoutParams();
		// Integer division: W at 1080 gives 135 by 135, and W at 1085 also gives 135.
		para.height = (BaseActivity.W / 8);
		para.width = (BaseActivity.W / 8);
		image.setLayoutParams(para);
		// getItem unboxes to the resource id. Setting it replaces whatever icon a reused view was
		// showing.
		image.setBackgroundResource(getItem(position));
		name.setText(names[position]);
		return convertView;
	}
}
