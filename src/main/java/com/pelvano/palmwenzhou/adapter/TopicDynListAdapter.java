/*
 * Builds feed rows for TopicDyn posts: avatar, nick, time, like count, text led by a clickable
 * bracketed topic word, an expand toggle for long text and an optional image grid. Tapping the
 * avatar starts FriendInfoActivity, a grid image starts PhotoPreviewActivity and the topic word
 * starts WebActivity. Like taps go to the OnDoLikeBtnClickListener set through
 * setOnDoLikeListener. getImagesAdapter turns the comma-separated images string into a
 * PhotoAdapter for the grid. Listeners are made anew on each getView call and capture that row's
 * item, so a reused row acts on its current post.
 */
package com.pelvano.palmwenzhou.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.activity.FriendInfoActivity;
import com.pelvano.palmwenzhou.activity.PhotoPreviewActivity;
import com.pelvano.palmwenzhou.activity.WebActivity;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.model.TopicDyn;
import com.pelvano.palmwenzhou.utils.GetTime;
import com.pelvano.palmwenzhou.utils.ViewHolder;
import com.pelvano.palmwenzhou.views.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class TopicDynListAdapter extends BaseListAdapter<TopicDyn> {
	private Context context;
	/**
	 * Optional; while it is null, tapping like does nothing.
	 */
	private OnDoLikeBtnClickListener doLikeBtnClickListener;

	public TopicDynListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_topic, null);
		}
		ImageView headImage = ViewHolder.get(convertView, R.id.iv_head);
		TextView nameText = ViewHolder.get(convertView, R.id.tv_user_name);
		TextView timeText = ViewHolder.get(convertView, R.id.tv_time);
		final TextView praiseBtn = ViewHolder.get(convertView, R.id.btn_praise);
		final TextView contentText = ViewHolder.get(convertView, R.id.tv_content);
		final MyGridView imagesGridView = ViewHolder.get(convertView, R.id.gv_images);
		final TextView btnExplain = ViewHolder.get(convertView, R.id.btn_explain);
		final TopicDyn topicDyn = getItem(position);
		// Avatar setup is only redone when the image URL changes.
		if (headImage.getTag() == null || !((String) headImage.getTag()).equals(topicDyn.userImage)) {
			ViewGroup.LayoutParams para = headImage.getLayoutParams();
			para.height = (int) (BaseActivity.W * (8.0f / 54));
			para.width = (int) (BaseActivity.W * (8.0f / 54));
			headImage.setLayoutParams(para);
			BaseActivity.displayForCallBack(headImage, topicDyn.userImage.replace("YM0000", "100X100"), 5);
			headImage.setTag(new String(topicDyn.userImage));
		}
		headImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FriendInfoActivity.class);
				// The friend id is sent as a string built from userId.
				intent.putExtra("friendId", topicDyn.userId + "");
				context.startActivity(intent);
			}
		});
		nameText.setText(topicDyn.userNick);
		timeText.setText(GetTime.changeTime(topicDyn.createTime));
		praiseBtn.setText(topicDyn.goodNum + "");
		praiseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (doLikeBtnClickListener != null) {
					doLikeBtnClickListener.onDoLike(v, topicDyn);
				}
			}
		});
		// The text is cleared because the topic word and post text are appended below and would
		// otherwise add to a reused row's old text.
		contentText.setText("");
		// A recycled row may have been expanded or folded; each row starts as a newly inflated one.
		contentText.setMaxLines(Integer.MAX_VALUE);
		btnExplain.setText("点击展开");
		btnExplain.setSelected(false);
		// Only text longer than 100 characters gets the toggle; a post of exactly 100 characters
		// shows none.
		if (topicDyn.text.length() > 100) {
			btnExplain.setVisibility(View.VISIBLE);
			btnExplain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When the button is selected, a tap limits the text to 5 lines; otherwise it
					// lifts the limit. The flag is then flipped so the next tap does the opposite.
					if (v.isSelected()) {
						contentText.setMaxLines(5);
						btnExplain.setText("点击展开");
					} else {
						contentText.setMaxLines(Integer.MAX_VALUE);
						btnExplain.setText("点击收起");
					}
					btnExplain.setSelected(!v.isSelected());
					contentText.invalidate();
				}
			});
		} else {
			btnExplain.setVisibility(View.GONE);
		}
		SpannableString spannableString = new SpannableString("[" + topicDyn.topicWord + "]");
		ShuoMClickableSpan clickableSpan = new ShuoMClickableSpan(context, topicDyn.topicId, "[" + topicDyn.topicWord
				+ "]");
		// The span covers the word plus both brackets. For topicWord "rain" the text "[rain]" has
		// 6 characters, so the span runs from 0 to 6.
		spannableString.setSpan(clickableSpan, 0, topicDyn.topicWord.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// The bracketed topic goes first and the post text follows, so the clickable part always
		// starts the content.
		contentText.append(spannableString);
		contentText.append(topicDyn.text);
		// imageSize alone decides whether the grid shows. A new adapter is set only when
		// getImagesAdapter gets a non-empty images string.
		if (topicDyn.imageSize > 0) {
			imagesGridView.setVisibility(View.VISIBLE);
			PhotoAdapter adapter = getImagesAdapter(topicDyn.images);
			if (adapter != null) {
				imagesGridView.setAdapter(adapter);
				// A single image gets a one-column grid; two or more images use three columns.
				if (adapter.getCount() == 1) {
					imagesGridView.setNumColumns(1);
				} else {
					imagesGridView.setNumColumns(3);
				}
				adapter.notifyDataSetChanged();
			}
			imagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int imageIndex, long id) {
					Intent intent = new Intent(context, PhotoPreviewActivity.class);
					intent.putExtra(PhotoPreviewActivity.IMAGES, topicDyn.images);
					// imageIndex is the tapped cell's position, which matches the image's index in
					// the comma-separated string passed along.
					intent.putExtra(PhotoPreviewActivity.IMAGES_INDEX, imageIndex);
					context.startActivity(intent);
				}
			});
		} else {
			imagesGridView.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setOnDoLikeListener(OnDoLikeBtnClickListener listener) {
		doLikeBtnClickListener = listener;
	}

	/**
	 * Splits on commas using String.split, which drops trailing empty pieces but keeps inner ones,
	 * so "a,,b," gives a, an empty string and b. Returns null for null or empty input.
	 */
	public PhotoAdapter getImagesAdapter(String urls) {
		if (!TextUtils.isEmpty(urls)) {
			String strings[] = urls.split(",");
			List<String> data = new ArrayList<String>();
			for (String string : strings) {
				data.add(string);
			}
			PhotoAdapter adapter = new PhotoAdapter(context, R.layout.item_photo_layout, data);
			adapter.setMode(0);
			return adapter;
		}
		return null;
	}

	/**
	 * Receives the tapped like button and the post it belongs to.
	 */
	public interface OnDoLikeBtnClickListener {
		public void onDoLike(View view, TopicDyn dyn);
	}

	/**
	 * 说说中url点击
	 * 
	 */
	public class ShuoMClickableSpan extends ClickableSpan {

		private Context context;
		private String title;
		private long topicId;

		/**
		 * The title parameter is the bracketed topic text, used as the page title; "shopUrl" is the
		 * topic's page, mobile/topics/<topicId>.html.
		 */
		public ShuoMClickableSpan(Context context, long topicId, String title) {
			super();
			this.context = context;
			this.topicId = topicId;
			this.title = title;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("shopUrl", GlobalConfig.SERVER_URL + "mobile/topics/" + topicId + ".html");
			intent.putExtra("title", title);
			context.startActivity(intent);
		}

		/**
		 * Only the color is set. Because super is not called, the default ClickableSpan link color
		 * and underline are not applied.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(context.getResources().getColor(R.color.blue_008cef));
		}
	}

}
