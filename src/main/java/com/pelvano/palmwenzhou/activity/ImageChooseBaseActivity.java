package com.pelvano.palmwenzhou.activity;

import android.os.Bundle;

import com.pelvano.palmwenzhou.bean.Photo;

import java.util.ArrayList;

/**
 * 图片选择基类：持有已选图片列表
 * The chosen photos live in the static checkList, shared by the picker (ImagesActivity) and the
 * screens that show the chosen photos (PublicPostActivity, PublishTopicDynAcitivty, MainAdapter).
 */
public class ImageChooseBaseActivity extends BaseActivity {

	public static final String ARG_PHOTO_LIST = "my.android.app.chooseimages.PHOTO_LIST";

	/** 已选图片 */
	public static ArrayList<Photo> checkList = new ArrayList<Photo>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A caller may pass its chosen photos; when it is a copy, the shared list takes its items.
		ArrayList<Photo> list = (ArrayList<Photo>) getIntent().getSerializableExtra(ARG_PHOTO_LIST);
		// Skipped when the extra is checkList itself, because clear() would empty the source
		// before addAll copied it.
		if (list != null && list != checkList) {
			checkList.clear();
			checkList.addAll(list);
		}
	}
}
