/*
 * Shows the photos picked so far, plus one upload cell, with an optional delete button on each
 * photo. The photos themselves are read from the static ImageChooseBaseActivity.checkList; mList
 * only decides where the upload cell falls. A fresh row is inflated on every getView call.
 */
package com.pelvano.palmwenzhou.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.ImageChooseBaseActivity;
import com.pelvano.palmwenzhou.activity.ImagesActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.bean.Photo;

import java.util.ArrayList;

public class MainAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Photo> mList;
	private boolean deleteFlag = true;

	public MainAdapter(Context context, int viewId, ArrayList<Photo> list) {
		mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public int getCount() {
		// There is one cell per chosen photo, plus the upload cell, until MAX_SIZE is reached. For
		// example, 3 chosen photos give 4 cells, while a full list gives exactly MAX_SIZE cells
		// and no upload cell.
		return ImageChooseBaseActivity.checkList.size() == ImagesActivity.MAX_SIZE ? ImagesActivity.MAX_SIZE
				: ImageChooseBaseActivity.checkList.size() + 1;
	}

	@Override
	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.i_main, null);
		holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
		holder.btnDelete = (ImageView) view.findViewById(R.id.btn_delete);
		// 判断显示+号
		if (position == mList.size()) {
			holder.imageView.setBackgroundResource(R.drawable.icon_upload_img);
			holder.btnDelete.setVisibility(View.GONE);
			// At the cap, the upload image is hidden instead of shown.
			if (position == ImagesActivity.MAX_SIZE) {
				holder.imageView.setVisibility(View.GONE);
			}
		} else {
			holder.imageView.setBackgroundResource(0);
			Photo photo = getItem(position);
			String url;
			if(photo.imgPath.contains("http")){
				url = photo.imgPath.replace("YM0000", "240X240");
			}else{
				url ="file:///" + photo.imgPath; 
			}
			IMApplication.bitmapUtils.display(holder.imageView, url);

			if (deleteFlag) {
				holder.btnDelete.setVisibility(View.VISIBLE);
				//设置删除点击监听
				holder.btnDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// This removes by the position captured at bind time from the shared
						// static list. The redraw that follows shifts the later photos down one
						// index.
						ImageChooseBaseActivity.checkList.remove(position);
						notifyDataSetChanged();
					}
				});
			} else {
				holder.btnDelete.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public Photo getItem(int position) {
		return ImageChooseBaseActivity.checkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	private class Holder {
		public ImageView imageView;
		public ImageView btnDelete;
	}

	/**
	 * Only swaps the list reference and does not redraw; callers must call notifyDataSetChanged
	 * themselves.
	 */
	public void setData(ArrayList<Photo> data) {
		mList = data;
	}

	/**
	 * Takes effect on the next getView, because no redraw is triggered here.
	 */
	public void setDeleteFlag(boolean flag) {
		this.deleteFlag = flag;
	}

}
