/*
 * Collects a topic word, text and images, then publishes them in steps. clickPublish validates the
 * input, disables the button and shows the shared progress dialog. uploadImageList and uploadImage
 * then send the chosen images one at a time, appending each returned URL to uploadUrl and
 * advancing uploadIndex. After the last image, publish sends the comma-joined URLs with the topic
 * id and text. The images live in ImageChooseBaseActivity.checkList, which the album picker and
 * the camera popup add to and onDestroy clears. uploadIndex and uploadUrl survive a failed upload,
 * so pressing publish again resumes at the first image not yet uploaded.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.MainAdapter;
import com.pelvano.palmwenzhou.api.response.ResourcesUrlResponse;
import com.pelvano.palmwenzhou.bean.Photo;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.Topic;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.utils.TakePhotoUtils;
import com.pelvano.palmwenzhou.views.MyGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发表话题动态
 * From TopicActivity (no topic: the user types the topic word) or TopicDetailActivity ("topic",
 * whose word is fixed). Images upload first, then api/Topic_publishDyn; RESULT_OK on success.
 */
@ContentView(R.layout.ac_publish_topic)
public class PublishTopicDynAcitivty extends BaseActivity {
	@ViewInject(R.id.title_name)
	TextView title;
	@ViewInject(R.id.title_save)
	TextView btnPublish;
	@ViewInject(R.id.et_topic)
	EditText topicEdit; // 话题
	@ViewInject(R.id.et_content)
	EditText contentEdit; // 内容
	// 图片上传
	private MainAdapter mainAdapter;
	@ViewInject(R.id.iv_upload)
	MyGridView imageUpload;
	/**
	 * Null when opened without a "topic" extra; the typed word is then sent with topic id 0.
	 */
	private Topic topic = null;//话题实体
	/**
	 * The file being uploaded: uploadImageList sets it and uploadImage sends it.
	 */
	private File uploadFile = null;
	/**
	 * Position in checkList of the next image to upload. Because each success adds one URL and
	 * then one to this index, it equals uploadUrl.size().
	 */
	private int uploadIndex = 0;//上传索引
	/**
	 * Server URLs in checkList order, joined with commas by publish.
	 */
	private List<String> uploadUrl = new ArrayList<String>();//上传图片的url

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("PublishTopicDynAcitivty");
		ViewUtils.inject(this);

		topic = (Topic) getIntent().getSerializableExtra("topic");
		title.setText("发表话题");
		btnPublish.setText("发布");
		if (topic != null) {
			topicEdit.setText(topic.topicWord);
			topicEdit.setEnabled(false);
		}
		// The grid shows the shared checkList itself, so changes made by the picker or the camera
		// appear once the adapter is refreshed.
		mainAdapter = new MainAdapter(context, R.layout.i_main, ImageChooseBaseActivity.checkList);
		imageUpload.setAdapter(mainAdapter);
		imageUpload.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap one past the last image (position checkList.size()) opens the photo source
				// popup; any other tap previews that image.
				if (position == ImageChooseBaseActivity.checkList.size()) {
					new PopupWindows(PublishTopicDynAcitivty.this, imageUpload);
				} else {
					Photo photo = ImageChooseBaseActivity.checkList.get(position);
					Intent intent = new Intent(PublishTopicDynAcitivty.this, PhotoPreviewActivity.class);
					intent.putExtra(PhotoPreviewActivity.IMAGES, photo.imgPath);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Refreshed on every resume, so images added in ImagesActivity or by the camera appear
		// when the user returns.
		mainAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("PublishTopicDynAcitivty");
		// Clearing the shared list means the next screen that uses checkList starts with no
		// images.
		ImageChooseBaseActivity.checkList.clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@OnClick(R.id.title_btn_back)
	void back(View v) {
		finish();
	}

	/**
	 * 发布
	 */
	@OnClick(R.id.title_save)
	void clickPublish(View v) {
		if (!check()) {
			return;
		}
		// Stays disabled until a publish reply or an upload failure turns it back on, which blocks
		// a second submission in the meantime.
		btnPublish.setClickable(false);
		startProgress(this);
		// More images than uploaded URLs means uploads remain. With 3 images and 1 URL from an
		// earlier try, uploading resumes at index 1.
		if (ImageChooseBaseActivity.checkList.size() > uploadUrl.size()) {
			// Turned off while uploading and turned back on when the attempt ends, whether it
			// fails or publishes.
			mainAdapter.setDeleteFlag(false);
			mainAdapter.notifyDataSetChanged();
			uploadImageList();
		} else {
			publish();
		}
	}

	/**
	 * 发布前检查
	 */
	public boolean check() {
		boolean result = false;
		// The topic is trimmed before the test but the content is not, so content made only of
		// spaces passes.
		if (TextUtils.isEmpty(topicEdit.getText().toString().trim())) {
			SCToastUtil.showToast(this, "请输入话题");
		} else if (TextUtils.isEmpty(contentEdit.getText().toString())) {
			SCToastUtil.showToast(this, "请输入内容");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 推送话题动态至服务端
	 */
	public void publish() {
		String images = "";
		if (uploadUrl.size() > 0) {
			// ["u1","u2"] becomes "u1,u2"; with no uploads the string stays "".
			images = TextUtils.join(",", uploadUrl);
		}
		long topicId = 0;
		// topicId is checked for null before it is assigned to the primitive long.
		if (topic != null && topic.topicId != null) {
			topicId = topic.topicId;
		}
		CollectionHelper.getInstance().getTopicDao().publishDyn(userId, sessionId, topicId,
				topicEdit.getText().toString().trim(), images, contentEdit.getText().toString(),
				new CallBackHandler(this) {

					@Override
					public void handleMessage(Message msg) {
						// The button, delete flag and dialog are restored for every reply before
						// the base handler runs.
						btnPublish.setClickable(true);
						mainAdapter.setDeleteFlag(true);
						mainAdapter.notifyDataSetChanged();
						cancleProgress();
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							SCToastUtil.showToast(PublishTopicDynAcitivty.this, "发布成功");
							setResult(RESULT_OK);
							finish();
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * 处理上传图片：逐张上传，全部完成后发布
	 */
	public void uploadImageList() {
		// Called again from each upload's success callback, so the images go up one after another
		// until the index reaches the list size and publish runs.
		if (uploadIndex < ImageChooseBaseActivity.checkList.size()) {
			uploadFile = new File(ImageChooseBaseActivity.checkList.get(uploadIndex).imgPath);
			// length() is 0 for a missing file, which skips compression.
			long shouldTargetSize = uploadFile.length();// 需要上传文件的大小(字节)
			// 大于100K的图片压缩后上传
			if (shouldTargetSize / 1024 > 100) {
				// Integer division: 250 KB gives 250 and is recompressed, but 102400 bytes gives
				// exactly 100 and is uploaded unchanged.
				try {
					Bitmap bm = BitmapFactory.decodeFile(uploadFile.getAbsolutePath());
					// The compressed JPEG is written over the chosen file at the same path.
					FileOutputStream fos = new FileOutputStream(uploadFile);
					bm.compress(Bitmap.CompressFormat.JPEG, 50, fos);
					fos.close();
					bm.recycle();
				} catch (Exception e) {
				}
			}
			// The upload runs even when compression threw an exception.
			uploadImage();
		} else {
			publish();
		}
	}

	/**
	 * 服务器上传图片
	 */
	public void uploadImage() {
		CollectionHelper.getInstance().getUploadDao()
				.uploadImage(uploadFile, 1, 1, new CallBackHandler(this) {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							ResourcesUrlResponse resourcesUrlResponse = (ResourcesUrlResponse) msg.obj;
							if (resourcesUrlResponse.result != null) {
								uploadUrl.add(resourcesUrlResponse.result.url);
								// The index moves only after the URL has been stored, which keeps
								// it equal to uploadUrl.size().
								uploadIndex += 1;
								uploadImageList();
							}
							break;
						default:
							// 上传失败：可再次点击发布，从未上传的图片继续
							btnPublish.setClickable(true);
							mainAdapter.setDeleteFlag(true);
							mainAdapter.notifyDataSetChanged();
							cancleProgress();
							break;
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// 如果是调用相机拍照时
			switch (requestCode) {
			// Request 100 is treated as a camera shot; the new file's path is read from
			// TakePhotoUtils.path.
			case 100:
				Photo photo = new Photo();
				photo.imgPath = TakePhotoUtils.path;
				ImageChooseBaseActivity.checkList.add(photo);
				mainAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Bottom popup offering camera, album or cancel; it is shown from the constructor, so creating
	 * one displays it.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(final Context context, View parent) {
			View view = View.inflate(context, R.layout.image_pws, null);
			view.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.fade_ins));
			final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_bottom_in_2));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable is set so the focusable popup can be dismissed by touching
			// outside it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			update();
			Button btnCamera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button btnPhoto = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button btnCancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			btnCamera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 拍照
					TakePhotoUtils.photo(context);
					dismiss();
				}
			});
			btnPhoto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(PublishTopicDynAcitivty.this,
							ImagesActivity.class);
					// The picker opens with the images already chosen marked.
					intent.putExtra(ImageChooseBaseActivity.ARG_PHOTO_LIST, ImageChooseBaseActivity.checkList);
					// Request 1 is not handled in onActivityResult, because the picker edits
					// checkList directly and onResume redraws the grid.
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.activity_translate_in,
							R.anim.activity_translate_out);
					dismiss();
					ll_popup.clearAnimation();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
