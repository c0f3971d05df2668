/*
 * Keeps the caller's list by reference, so changes to it show up after notifyDataSetChanged.
 * getCount is 0 while no list is set, and item ids are simply positions.
 */
package com.pelvano.palmwenzhou.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有调用方传入的列表（不复制），子类只需实现getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	private List<T> list;

	/** 设置数据，之后由调用方调用notifyDataSetChanged */
	public void setListData(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
