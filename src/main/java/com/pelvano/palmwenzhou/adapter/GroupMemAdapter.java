/*
 * Builds the grid cells of a group's members, each with an avatar, a role or delete tag, and the
 * display name. An image value of "0" or "1" marks a placeholder cell that shows a fixed drawable
 * instead of a loaded picture. Which tag a cell gets depends on the showDelete mode and on the
 * viewer's master and manager flags passed to the constructor. A tap on a delete tag hands that
 * row's member back to GroupInfoActivity.deleteGroupMem.
 */
package com.pelvano.palmwenzhou.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.activity.GroupInfoActivity;
import com.pelvano.palmwenzhou.model.GroupMember;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class GroupMemAdapter extends BaseListAdapter<GroupMember> {
	private boolean showDelete = false;
	/**
	 * Only the value 1 counts for master and manager; any other value means the viewer lacks that
	 * role.
	 */
	private int master = 0;
	private int manager = 0;
	private GroupInfoActivity context;

	public boolean isShowDelete() {
		return showDelete;
	}

	/**
	 * Redraws every visible cell, because the tags depend on this flag.
	 */
	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
		notifyDataSetChanged();
	}

	public GroupMemAdapter(GroupInfoActivity context, int master, int manager) {
		this.context = context;
		this.master = master;
		this.manager = manager;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group_mem, null);
		}
		ImageView memLogo = ViewHolder.get(convertView,
				R.id.group_mem_logo);
		ImageView memTag = ViewHolder.get(convertView,
				R.id.group_mem_tag);
		TextView memName = ViewHolder.get(convertView,
				R.id.group_mem_name);
		final GroupMember item = getItem(position);
		LayoutParams para = memLogo.getLayoutParams();
		// The avatar is a square one fifth of the stored width W, so W = 1080 gives 216 by 216
		// pixels.
		para.height = BaseActivity.W / 5;
		para.width = BaseActivity.W / 5;
		memLogo.setLayoutParams(para);
		// The view's tag holds the image string last bound to it, so a recycled view already
		// showing the same image skips the reload; the cast expects only strings as tags.
		if (memLogo.getTag() == null
				|| !((String) memLogo.getTag()).equals(item.image)) {
			if (item.image.equals("0")) {
				memLogo.setBackgroundResource(R.drawable.invitate_group_member);
			} else if (item.image.equals("1")) {
				memLogo.setBackgroundResource(R.drawable.delete_group_member);
			} else {
				// Real avatars are loaded from their URL, with the YM0000 token swapped for
				// 240X240.
				BaseActivity.displayForCallBack(memLogo, item.image.replace(
						"YM0000", "240X240"), 50);
			}
			memLogo.setTag(item.image);
		}
		// Clearing first keeps a recycled view from showing the previous row's icon, or removing
		// the previous row's member on a tap, when this row sets neither.
		memTag.setBackgroundResource(0);
		memTag.setOnClickListener(null);
		memTag.setClickable(false);
		// In delete mode a master may remove anyone but the master; a manager may also not remove
		// other managers. A viewer with neither flag sees no tags here.
		if (showDelete) {
			if (master == 1) {
				if (item.isMaster == 1) {
					memTag.setBackgroundResource(R.drawable.group_master_ico);
				} else if (!item.image.equals("0") && !item.image.equals("1")) {
					memTag.setBackgroundResource(R.drawable.group_delete_member);
					memTag.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							context.deleteGroupMem(item);
						}
					});
				}
			} else {
				if (manager == 1) {
					if (item.isMaster == 1) {
						memTag.setBackgroundResource(R.drawable.group_master_ico);
					} else if (item.isManager == 1) {
						memTag.setBackgroundResource(R.drawable.group_manager_ico);
					} else {
						if (!item.image.equals("0") && !item.image.equals("1")) {
							memTag.setBackgroundResource(R.drawable.group_delete_member);
							memTag.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									context.deleteGroupMem(item);
								}
							});
						}
					}
				}
			}
		} else {
			// Outside delete mode, every viewer sees the master and manager icons, whatever their
			// own role.
			if (item.isMaster == 1) {
				memTag.setBackgroundResource(R.drawable.group_master_ico);
			} else {
				if (item.isManager == 1) {
					memTag.setBackgroundResource(R.drawable.group_manager_ico);
				}
			}
		}
		memName.setText(item.showName);
		return convertView;
	}
}
