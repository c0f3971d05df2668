/*
 * Grid picker over every image path on the device, most recently modified first. loadImages fills
 * paths once in onCreate. Each grid cell draws its check state by looking its path up in the
 * static checkList, and a tap adds or removes that path. Because the selection lives in checkList,
 * the finish button returns RESULT_OK with no data. Back also leaves every toggle already made in
 * checkList.
 */
package com.pelvano.palmwenzhou.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.BaseListAdapter;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.bean.Photo;
import com.pelvano.palmwenzhou.utils.SCToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图
 * Lists the device's images (MediaStore); a tap adds the image to, or removes it from, the shared
 * checkList, up to MAX_SIZE images. The caller reads checkList when it resumes.
 */
@ContentView(R.layout.a_images)
public class ImagesActivity extends ImageChooseBaseActivity {

	/** 最多可选图片数 */
	public static int MAX_SIZE = 10;

	@ViewInject(R.id.title_name)
	TextView title;
	@ViewInject(R.id.title_save)
	TextView btnFinish;
	@ViewInject(R.id.gridview)
	GridView gridView;

	/**
	 * Absolute file paths from the MediaStore DATA column, in query order.
	 */
	private List<String> paths = new ArrayList<String>();
	private ImagesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate has already loaded ARG_PHOTO_LIST into checkList, so images chosen
		// earlier show as checked when the grid first draws.
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("ImagesActivity");
		ViewUtils.inject(this);
		title.setText("相册");
		btnFinish.setText("完成");
		loadImages();
		adapter = new ImagesAdapter();
		adapter.setListData(paths);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				int index = indexOfChecked(path);
				if (index >= 0) {
					checkList.remove(index);
				} else if (checkList.size() >= MAX_SIZE) {
					SCToastUtil.showToast(context, "最多只能选择" + MAX_SIZE + "张图片");
					return;
				} else {
					Photo photo = new Photo();
					photo.imgPath = path;
					checkList.add(photo);
				}
				// Every visible cell is redrawn so the tapped cell's check mark follows checkList.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 读取相册图片，最新的在前
	 */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves paths empty and the grid blank.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			paths.add(cursor.getString(0));
		}
		cursor.close();
	}

	/**
	 * Linear scan by path that returns the first match or -1; it runs once per tap and once per
	 * drawn cell.
	 */
	private int indexOfChecked(String path) {
		for (int i = 0; i < checkList.size(); i++) {
			if (path.equals(checkList.get(i).imgPath)) {
				return i;
			}
		}
		return -1;
	}

	@OnClick(R.id.title_back)
	void back(View v) {
		finish();
	}

	@OnClick(R.id.title_save)
	void done(View v) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("ImagesActivity");
	}

	private class ImagesAdapter extends BaseListAdapter<String> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.i_images, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
			ImageView check = (ImageView) convertView.findViewById(R.id.check);
			String path = getItem(position);
			IMApplication.bitmapUtils.display(image, "file:///" + path);
			// The check view's selected state follows whether the path is in checkList.
			check.setSelected(indexOfChecked(path) >= 0);
			return convertView;
		}
	}
}
