/*
 * Screen for writing a forum post with a title, a body and attached images, then sending it to the
 * server. Attached photos live in the static ImageChooseBaseActivity.checkList, which the image
 * picker shares and the grid adapter displays; camera shots are added here in onActivityResult.
 * Publishing uploads images one at a time. clickPost starts uploadImageList, which compresses
 * large local files. uploadImage sends each file, stores its server address in uploadUrl and
 * advances uploadIndex. Once every image has an address, pubPost joins the addresses with commas
 * and submits the post. When a post comes in the intent, update fills the fields and the image
 * list from it.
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
import com.pelvano.palmwenzhou.model.YmPost;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.utils.TakePhotoUtils;
import com.pelvano.palmwenzhou.views.MyGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 论坛发帖
 */
@ContentView(R.layout.ac_pub_post)
public class PublicPostActivity extends BaseActivity {
	@ViewInject(R.id.title_name)
	TextView title;
	@ViewInject(R.id.title_save)
	TextView btnPost;
	@ViewInject(R.id.mine_theme_edit)
	TextView postTheme; // 所属板块
	@ViewInject(R.id.et_post_title)
	EditText postTitle; // 标题
	@ViewInject(R.id.et_post_content)
	EditText postContent; // 内容
	// 图片上传
	private MainAdapter mainAdapter;
	@ViewInject(R.id.iv_upload)
	MyGridView imageUpload;
	public static final String ARG_PHOTO_LIST = "my.android.app.chooseimages.PHOTO_LIST";
	public static final String RES_PHOTO_LIST = "my.android.app.chooseimages.PHOTO_LIST";
	public static final int RESULT_CHANGE = 10010;
	/**
	 * Comma-joined server addresses sent with the post; it is rebuilt from uploadUrl on every
	 * publish.
	 */
	private String image = "";
	/**
	 * File about to be sent; it may be swapped for a compressed copy before the upload.
	 */
	private File uploadFile = null;
	public static int MAX_SIZE = 10;
	private YmPost post = null;//帖子实体
	/**
	 * Index into checkList of the next image to upload; a failure does not reset it, so a later
	 * publish picks up from there.
	 */
	private int uploadIndex = 0;//上传索引
	/**
	 * Server addresses in checkList order; check compares its size with checkList's to tell
	 * whether all uploads are done.
	 */
	private List<String> uploadUrl = new ArrayList<String>();//上传图片的url

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("PublicPostActivity");
		ViewUtils.inject(this);
		
		// Optional post from the intent; when it is present, the screen edits it instead of
		// starting blank.
		post = (YmPost) getIntent().getSerializableExtra("post");
		title.setText("发帖子");
		btnPost.setText("发布");
		mainAdapter = new MainAdapter(context, R.layout.i_main, ImageChooseBaseActivity.checkList);
		imageUpload.setAdapter(mainAdapter);
		imageUpload.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A position equal to the list size lies past the last photo and opens the
				// add-image popup; any other position previews that photo.
				if (position == ImageChooseBaseActivity.checkList.size()) {
					new PopupWindows(PublicPostActivity.this, imageUpload);
				}else{
					Photo photo = ImageChooseBaseActivity.checkList.get(position);
					Intent intent = new Intent(PublicPostActivity.this, PhotoPreviewActivity.class);
					intent.putExtra(PhotoPreviewActivity.IMAGES, photo.imgPath);
					startActivity(intent);
				}
			}
		});
		update();
	}
	//重新加载界面数据
	public void update(){
		if (post != null) {
			postTitle.setText(post.subject);
			postContent.setText(post.content);
			if(!TextUtils.isEmpty(post.image) && post.image!= ""){
				// Clears whatever the shared list held before, so only this post's own images are
				// shown.
				ImageChooseBaseActivity.checkList.clear();
				String[] imgs = post.image.split(",");
				for (String string : imgs) {
					Photo photo  =new Photo();
					photo.imgPath  = string;
					ImageChooseBaseActivity.checkList.add(photo);
				}
				mainAdapter.notifyDataSetChanged();
				mainAdapter.setDeleteFlag(false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Redraws the grid on return so it shows the shared list's current contents.
		mainAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MobclickAgent.onPageEnd("PublicPostActivity");
		// The list is static, so it is emptied here to keep the next compose screen from starting
		// with these images.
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
	 * 发布帖子
	 */
	@OnClick(R.id.title_save)
	void clickPost(View v) {
		// With images attached, the button is disabled and deleting is turned off until the upload
		// chain ends; with none, the post is sent right away.
		if (ImageChooseBaseActivity.checkList.size() > 0) {
			btnPost.setClickable(false);
			startProgress(this);
			mainAdapter.setDeleteFlag(false);
			mainAdapter.notifyDataSetChanged();
			uploadImageList();
		} else {
			pubPost();
		}
	}

	/**
	 * 点击事件： 上传图片
	 */
	@OnClick(R.id.iv_upload)
	void clickUpload(View v) {
		new PopupWindows(PublicPostActivity.this, imageUpload);
	}

	/**
	 * 发布
	 */
	public void pubPost() {
		if (check()) {
			btnPost.setClickable(false);
			image = "";
			if (uploadUrl.size() > 0) {
				for (String str : uploadUrl) {
					image += str + ",";
				}
				// Drops the trailing comma, e.g. addresses a and b give "a,b".
				image = image.substring(0, image.length()-1);
			}
			CollectionHelper.getInstance().getForumDao()
					.pubPost(userId, sessionId, postTitle.getText().toString(), postContent.getText().toString(), image,
							new CallBackHandler(this) {

								@Override
								public void handleMessage(Message msg) {
									// Every reply, success or failure, re-enables the button,
									// restores deleting and closes the progress dialog.
									btnPost.setClickable(true);
									mainAdapter.setDeleteFlag(true);
									mainAdapter.notifyDataSetChanged();
									PublicPostActivity.cancleProgress();
									super.handleMessage(msg);
									switch (msg.what) {
									case 1:
										SCToastUtil.showToast(PublicPostActivity.this, "发布成功");
										finish();
										break;
									default:
										break;
									}
								}

							});
		} else {
			btnPost.setClickable(true);
			PublicPostActivity.cancleProgress();
		}
	}
	/**
	 * 发帖的各个条件检查处理
	 */
	public boolean check() {
		boolean result = false;
		// The checks run in order and only the first one that fails is reported; the count check
		// blocks publishing while any image still lacks a server address.
		if (postTitle.length() > 125) {
			SCToastUtil.showToast(this, "标题最大长度为125个字符");
		} else if (TextUtils.isEmpty(postContent.getText().toString())) {
			SCToastUtil.showToast(this, "请输入内容");
		} else if (postContent.length() > 1000) {
			SCToastUtil.showToast(this, "帖子内容最大长度为1000个字符");
		} else if (ImageChooseBaseActivity.checkList.size() > uploadUrl.size()) {
			SCToastUtil.showToast(this, "图片还在上传中");
		}else {
			result = true;
		}
		return result;
	}
	/**
	 * 处理上传图片
	 */
	public void uploadImageList(){
		if(ImageChooseBaseActivity.checkList.size() > 0 && uploadIndex <  ImageChooseBaseActivity.checkList.size()) {
			uploadFile = new File(ImageChooseBaseActivity.checkList.get(uploadIndex).imgPath);
			int uploadSizePercentage = 100;// 压缩比例
			long shouldTargetSize = uploadFile.length();// 需要上传文件的大小(字节)
			// Integer division gives whole kilobytes and the 100/100 ratio leaves that value as it
			// is, so only files over 100 KB are compressed; e.g. 250,000 bytes gives 244 and is
			// compressed, while 100,000 bytes gives 97 and is not.
			int percetage = Math.round((shouldTargetSize / 1024) * 100 / uploadSizePercentage);
			if (percetage > 100) {
				try {
					Bitmap bm = BitmapFactory.decodeFile(uploadFile
							.getAbsolutePath());
					// 压缩的副本另存，用户的原图不被覆盖；压缩失败时上传原图
					File compressed = new File(getCacheDir(), "upload_" + uploadFile.getName());
					FileOutputStream fos = new FileOutputStream(compressed);
					boolean done;
					try {
						// JPEG at quality 50; the finally block closes the stream even when
						// compress throws.
						done = bm.compress(Bitmap.CompressFormat.JPEG, 50, fos);
					} finally {
						fos.close();
					}
					bm.recycle();
					// Only a fully written copy replaces uploadFile; otherwise the original file
					// is sent.
					if (done) {
						uploadFile = compressed;
					}
				} catch (Exception | OutOfMemoryError e) {
				}
			}
			uploadImage();
		} 
		//图片全部上传完成后 推送帖子至服务端
		else if(uploadIndex > 0 && uploadIndex == ImageChooseBaseActivity.checkList.size()) {
			pubPost();
		}
	}
	/**
	 * 服务器上传图片
	 */
	public void uploadImage(){
		String path = ImageChooseBaseActivity.checkList.get(uploadIndex).imgPath;
		if (path.startsWith("http")) {
			// 编辑帖子时已在服务器上的图片，沿用其地址
			uploadUrl.add(path);
			uploadIndex += 1;
			// Goes straight on to the next image without a network call.
			uploadImageList();
		} else if (uploadFile != null && uploadFile.exists()) {
			CollectionHelper.getInstance()
			.getUploadDao()
			.uploadImage(uploadFile,1,1, new CallBackHandler(this) {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 1:
								ResourcesUrlResponse resourcesUrlResponse = (ResourcesUrlResponse) msg.obj;
								if(resourcesUrlResponse.result != null){
									uploadUrl.add(resourcesUrlResponse.result.url);
									// Each success advances the index and re-enters
									// uploadImageList, so uploads run strictly one after another.
									uploadIndex += 1;
									uploadImageList();
									break;
								}
								// 上传失败：结束进度，可再次点击发布，从失败的图片继续上传
							default:
								btnPost.setClickable(true);
								PublicPostActivity.cancleProgress();
								break;
							}
							
						}
					});

		} else {
			// A missing local file stops the chain and leaves uploadIndex on this image.
			SCToastUtil.showToast(this, getString(R.string.msg_text_file_not_exits));
			btnPost.setClickable(true);
			PublicPostActivity.cancleProgress();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// 如果是调用相机拍照时
			switch (requestCode) {
			// Request code 100 is the camera result; the picture's path comes from
			// TakePhotoUtils.path, not from the result intent.
			case 100:
				Photo photo = new Photo();
				photo.imgPath  = TakePhotoUtils.path;
				ImageChooseBaseActivity.checkList.add(photo);
				mainAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Bottom sheet with camera, gallery and cancel buttons, shown over the whole screen as soon as
	 * it is built.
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
			// A background drawable is set so that touches outside the popup can dismiss it.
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
					Intent intent = new Intent(PublicPostActivity.this,
							ImagesActivity.class);
					// The gallery screen gets the current shared list under ARG_PHOTO_LIST and is
					// started with request code 1, which onActivityResult sends to its default
					// branch.
					intent.putExtra(ARG_PHOTO_LIST, ImageChooseBaseActivity.checkList);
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
