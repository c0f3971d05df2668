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

/**
 * Photo picker grid that reads its items from the shared checkList, not from mList.
 */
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
		// One extra cell holds the add button until MAX_SIZE photos are chosen; then only the
		// photos are shown.
		return ImageChooseBaseActivity.checkList.size() == ImagesActivity.MAX_SIZE ? ImagesActivity.MAX_SIZE
				: ImageChooseBaseActivity.checkList.size() + 1;
	}

	@Override
	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated for every position, so no state from a recycled view can leak in.
		Holdler holdler = new Holdler();
		View view = mInflater.inflate(R.layout.i_main, null);
		holdler.imageView = (ImageView) view.findViewById(R.id.iv_image);
		holdler.btnDelete = (ImageView) view.findViewById(R.id.btn_delete);
		// 判断显示+号
		if (position == mList.size()) {
			holdler.imageView.setBackgroundResource(R.drawable.icon_upload_img);
			holdler.btnDelete.setVisibility(View.GONE);
			// Only happens if mList is full while checkList is not; the add cell is then hidden.
			if (position == ImagesActivity.MAX_SIZE) {
				holdler.imageView.setVisibility(View.GONE);
			}
		} else {
			holdler.imageView.setBackgroundResource(0);
			Photo photo = getItem(position);
			String url;
			if(photo.imgPath.contains("http")){
				url = photo.imgPath.replace("YM0000", "240X240");
			}else{
				// Local paths are given a file URI scheme so the bitmap loader reads them from
				// disk.
				url ="file:///" + photo.imgPath; 
			}
			IMApplication.bitmapUtils.display(holdler.imageView, url);

			if (deleteFlag) {
				holdler.btnDelete.setVisibility(View.VISIBLE);
				//设置删除点击监听
				holdler.btnDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Removes by index from the shared list, then redraws so the remaining
						// positions shift down.
						ImageChooseBaseActivity.checkList.remove(position);
						notifyDataSetChanged();
					}
				});
			} else {
				holdler.btnDelete.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public Photo getItem(int arg0) {
		return ImageChooseBaseActivity.checkList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	private class Holdler {
		public ImageView imageView;
		public ImageView btnDelete;
	}

	public void setData(ArrayList<Photo> data) {
		mList = data;
	}

	public void setDeleteFlag(boolean flag) {
		this.deleteFlag = flag;
	}

}
