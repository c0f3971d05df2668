/*
 * Lists candidate members for GroupAddMemActivity, keyed by a display string. setMap copies the
 * map's keys into nicks and sorts them with PinyinComparator. getView reads nicks by position,
 * looks up the FriendInfo in the map, and adds a first-letter header wherever that letter changes
 * from the previous row. selectedUserIds decides which rows show their select button as selected,
 * and setSelectedUserIds redraws the list. Because nicks starts null and getCount reports zero
 * until then, setMap must run before any rows appear.
 */
package com.pelvano.palmwenzhou.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.activity.GroupAddMemActivity;
import com.pelvano.palmwenzhou.emoji.EmojiTextView;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.utils.PingYinUtil;
import com.pelvano.palmwenzhou.utils.PinyinComparator;
import com.pelvano.palmwenzhou.utils.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectMemAdapter extends BaseAdapter {
	private Map<String, FriendInfo> map = new HashMap<String, FriendInfo>();
	/**
	 * Sorted copy of the map's keys; its order is the row order.
	 */
	private String[] nicks;
	private GroupAddMemActivity context;
	/**
	 * Held by reference: getSelectedUserIds hands out this same list, so changes made through it
	 * appear when the list next redraws.
	 */
	private List<Long> selectedUserIds = new ArrayList<Long>();

	public SelectMemAdapter(GroupAddMemActivity context) {
		this.context = context;
	}

	public List<Long> getSelectedUserIds() {
		return selectedUserIds;
	}

	public void setSelectedUserIds(List<Long> selectedUserIds) {
		this.selectedUserIds = selectedUserIds;
		notifyDataSetChanged();
	}

	public void setMap(Map<String, FriendInfo> map) {
		this.map = map;
		if (map != null) {
			Set<String> set = map.keySet();
			nicks = new String[set.size()];
			nicks = set.toArray(nicks);
		}
		// Sorting here keeps keys with the same first letter adjacent, which the header logic in
		// getView depends on.
		Arrays.sort(nicks, new PinyinComparator());
	}

	@Override
	public int getCount() {
		return nicks == null ? 0 : nicks.length;
	}

	@Override
	public String getItem(int position) {
		return nicks[position];
	}

	public FriendInfo getFriendInfo(int position) {
		return map.get(nicks[position]);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sect_friend, null);
		}
		final TextView firstSpell = ViewHolder.get(convertView, R.id.friend_first_spell);
		// The header and divider start hidden because convertView may be a reused row that was
		// showing them.
		firstSpell.setVisibility(View.GONE);
		ImageView friendLogo = ViewHolder.get(convertView, R.id.friend_logo);
		TextView friendName = ViewHolder.get(convertView, R.id.friend_name);
		EmojiTextView friendSignature = ViewHolder.get(convertView, R.id.friend_signature);
		TextView friendLine = ViewHolder.get(convertView, R.id.friend_line);
		final ImageView selectRadio = ViewHolder.get(convertView, R.id.select_mem_btn);
		friendLine.setVisibility(View.GONE);
		String nickName = nicks[position];
		String firstLetter = PingYinUtil.converterToFirstSpell(nickName).substring(0, 1);
		// The header appears only when the letter differs from the previous row's. For example,
		// rows with letters A, B, B get headers on rows 0 and 1, and row 2 shows its divider
		// instead.
		if (position == 0) {
			firstSpell.setText(firstLetter);
			firstSpell.setVisibility(View.VISIBLE);
		} else {
			String previousFirstLetter = PingYinUtil.converterToFirstSpell(nicks[position - 1]).substring(0, 1);
			if (firstLetter.equals(previousFirstLetter)) {
				firstSpell.setVisibility(View.GONE);
				friendLine.setVisibility(View.VISIBLE);
			} else {
				firstSpell.setVisibility(View.VISIBLE);
				firstSpell.setText(firstLetter);
			}
		}
		friendName.setText(nickName.split("@_#_@")[0]);
		friendSignature.setText(map.get(nickName).personalitySign);
		android.view.ViewGroup.LayoutParams para = friendLogo.getLayoutParams();
		// 8/54 of W: with W at 1080 the avatar is 160 by 160.
		para.height = (int) (BaseActivity.W * (8.0f / 54));
		para.width = (int) (BaseActivity.W * (8.0f / 54));
		friendLogo.setLayoutParams(para);
		BaseActivity.displayForCallBack(friendLogo, map.get(nickName).image.replace("YM0000", "100X100"), 5);
		selectRadio.setVisibility(View.VISIBLE);
		// The selection state is recomputed for every row, so a reused row never keeps another
		// friend's selected look.
		if (selectedUserIds.contains(map.get(nickName).userId)) {
			selectRadio.setSelected(true);
		} else {
			selectRadio.setSelected(false);
		}
		return convertView;
	}
}
