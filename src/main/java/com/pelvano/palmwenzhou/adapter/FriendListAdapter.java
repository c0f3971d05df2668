/*
 * Shows friends in a list grouped by the first letter of their pinyin spelling. setMap stores the
 * map keyed by nick string and sorts its keys with PinyinComparator into nicks. getCount, getItem
 * and getView all read that sorted array. A letter header appears on the first row and wherever
 * the first letter changes from the row above; rows that keep the letter show a divider line
 * instead.
 */
package com.pelvano.palmwenzhou.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.activity.MainFriendActivity;
import com.pelvano.palmwenzhou.emoji.EmojiTextView;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.utils.PingYinUtil;
import com.pelvano.palmwenzhou.utils.PinyinComparator;
import com.pelvano.palmwenzhou.utils.ViewHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** 好友列表适配器 */
public class FriendListAdapter extends BaseAdapter {
	
	/**
	 * Maps each sorted key to its FriendInfo. getView looks up the signature and image by the same
	 * key found in nicks.
	 */
	private Map<String, FriendInfo> map = new HashMap<>();
	private MainFriendActivity context;
	/**
	 * The map's keys in pinyin order. It is rebuilt only when setMap receives a non-null map.
	 */
	private String[] nicks;

	public FriendListAdapter(MainFriendActivity context) {
		this.context = context;
	}
	
	/** 设置数据 */
    public void setMap(Map<String, FriendInfo> map) {
    	this.map = map;
        if (map != null) {
        	Set<String> set = map.keySet();
        	nicks = new String[set.size()];
        	set.toArray(nicks);
        	Arrays.sort(nicks, new PinyinComparator());
        }
    }
	
	@Override
	public int getCount() {
		return nicks == null ? 0 : nicks.length;
	}

	@Override
	public String getItem(int position) {
		// Returns the key string, not the FriendInfo.
		return nicks[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sect_friend, null);
		}
		TextView firstSpell = ViewHolder.get(convertView, R.id.friend_first_spell);
        // The header and line start hidden on each bind because recycled rows may carry the
        // visibility of another position.
        firstSpell.setVisibility(View.GONE);
		
		ImageView friendLogo = ViewHolder.get(convertView, R.id.friend_logo);
		TextView friendName = ViewHolder.get(convertView, R.id.friend_name);
		EmojiTextView friendSignature = ViewHolder.get(convertView, R.id.friend_signature);
		TextView friendLine = ViewHolder.get(convertView, R.id.friend_line);
		friendLine.setVisibility(View.GONE);

        String nickName = nicks[position];

        String firstLetter = PingYinUtil.converterToFirstSpell(nickName).substring(0, 1);

        // The header is shown when the first letter differs from the previous key's. For example,
        // sorted keys Alex, Anna, Bob give header A on row 0, a line on row 1 and header B on row
        // 2.
        if (position == 0) {
            firstSpell.setText(firstLetter);
			firstSpell.setVisibility(View.VISIBLE);
		} else {
			String previousFirstLetter = PingYinUtil.converterToFirstSpell(nicks[position-1]).substring(0, 1);
			if (firstLetter.equals(previousFirstLetter)) {
				firstSpell.setVisibility(View.GONE);
				friendLine.setVisibility(View.VISIBLE);
			} else {
				firstSpell.setVisibility(View.VISIBLE);
				firstSpell.setText(firstLetter);
			}
		}
        // Keys may carry a "@_#_@" separator, and only the text before it is displayed as the
        // name.
        String nick = nickName.split("@_#_@")[0];
        friendName.setText(nick);
        friendSignature.setText(map.get(nickName).personalitySign);

        // As in the other adapters, the tag holds the last image string loaded, so an unchanged
        // avatar is neither resized nor reloaded.
        if(friendLogo.getTag()==null||!((String) friendLogo.getTag()).equals(map.get(nickName).image)){
            ViewGroup.LayoutParams para;
            para=friendLogo.getLayoutParams();
            para.height=(int)(BaseActivity.W*0.14814815f);
            para.width=(int)(BaseActivity.W*0.14814815f);
            friendLogo.setLayoutParams(para);
            BaseActivity.displayForCallBack(friendLogo, map.get(nickName).image.replace("YM0000", "100X100"), 5);
            friendLogo.setTag(map.get(nickName).image);
        }

		return convertView;
	}
	

}
