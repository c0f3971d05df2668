/*
 * Shows each Topic as a square image beside its word and participant count. The image view's tag
 * holds the last bound URL, so a reused row with the same image skips sizing and loading.
 */
package com.pelvano.palmwenzhou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.Topic;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class TopicListAdapter extends BaseListAdapter<Topic> {
	private Context context;

	public TopicListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_topi_list, null);
		}
		ImageView image = ViewHolder.get(convertView, R.id.iv_topic_image);
		TextView topicName = ViewHolder.get(convertView, R.id.tv_topic_name);
		TextView topicDisc = ViewHolder.get(convertView, R.id.tv_topic_disc);
		final Topic topic = getItem(position);
		if (image.getTag() == null || !((String) image.getTag()).equals(topic.topicImage)) {
			// The side is 240/1080 of W in integer math. W 1080 gives 240 and W 720 gives 160,
			// both over 150, so the 240X240 URL loads. W 600 gives 133, so the 100X100 URL loads.
			int w = BaseActivity.W * 240 / 1080;
			android.view.ViewGroup.LayoutParams params = image.getLayoutParams();
			params.width = w;
			params.height = w;
			image.setLayoutParams(params);
			if (w > 150) {
				IMApplication.bitmapUtils.display(image, topic.topicImage.replace("YM0000", "240X240"));
			} else {
				IMApplication.bitmapUtils.display(image, topic.topicImage.replace("YM0000", "100X100"));
			}
			// The tag is set after loading so the next bind of the same URL skips the work above.
			image.setTag(topic.topicImage);
		}
		topicName.setText("话题：" + topic.topicWord);
		topicDisc.setText("已经有" + topic.sayNum + "参与话题");
		return convertView;
	}
}
