package com.pelvano.palmwenzhou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.model.Topic;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 话题关键字飞入效果。feedKeyword gives the next batch of topics; go2Show replaces the words on
 * screen with that batch, one word per row at a random horizontal place and size, animated in over
 * the set duration. Each word carries its Topic as the R.id.topic tag and calls the item click
 * listener when tapped.
 */
public class KeywordsFlow extends FrameLayout {

	/** go2Show type: words grow in from small. Any other type shrinks them in from large. */
	private static final int ANIMATION_IN = 1;
	private static final int TEXT_SIZE_MIN = 14;
	private static final int TEXT_SIZE_MAX = 22;

	private final List<Topic> keywords = new ArrayList<Topic>();
	private final Random random = new Random();
	private long duration = 800;
	private OnClickListener itemClickListener;
	/** A go2Show that came before the view had a size, done at the next layout. */
	private boolean pending = false;
	private int pendingAnimType;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Copies the list, so later changes to the caller's list do not show. null clears it. Nothing
	 * is redrawn until go2Show.
	 */
	public void feedKeyword(List<Topic> topics) {
		keywords.clear();
		if (topics != null) {
			keywords.addAll(topics);
		}
	}

	public void go2Show(int animType) {
		// Before layout, only the last requested type is kept.
		if (getWidth() == 0 || getHeight() == 0) {
			pending = true;
			pendingAnimType = animType;
			return;
		}
		removeAllViews();
		int width = getWidth();
		// For example, a height of 600 with 5 words gives rows of 120. An empty list only clears
		// the view.
		int rowHeight = keywords.isEmpty() ? 0 : getHeight() / keywords.size();
		for (int i = 0; i < keywords.size(); i++) {
			Topic topic = keywords.get(i);
			TextView text = new TextView(getContext());
			text.setText(topic.topicWord);
			text.setGravity(Gravity.CENTER);
			// nextInt(9) gives 0 to 8, so the size is 14 to 22 sp, both ends included.
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					TEXT_SIZE_MIN + random.nextInt(TEXT_SIZE_MAX - TEXT_SIZE_MIN + 1));
			text.setTag(R.id.topic, topic);
			text.setOnClickListener(itemClickListener);
			// Measured after the size is set, so the width matches the drawn word. A null word
			// counts as "".
			int textWidth = (int) text.getPaint().measureText(topic.topicWord == null ? "" : topic.topicWord)
					+ text.getPaddingLeft() + text.getPaddingRight();
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The word is kept fully inside the width. A word wider than the view starts at 0.
			params.leftMargin = textWidth < width ? random.nextInt(width - textWidth + 1) : 0;
			params.topMargin = i * rowHeight;
			addView(text, params);
			text.startAnimation(inAnimation(animType));
		}
	}

	private AnimationSet inAnimation(int animType) {
		// Scale 0 grows to full size, and 2 shrinks to it. Both scale about the centre and fade
		// in.
		float from = animType == ANIMATION_IN ? 0f : 2f;
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.addAnimation(new ScaleAnimation(from, 1f, from, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		set.setDuration(duration);
		return set;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A resize with nothing pending does not redraw the words.
		if (pending && w > 0 && h > 0) {
			final int animType = pendingAnimType;
			pending = false;
			// Views are added after this layout pass, not during it.
			post(new Runnable() {
				@Override
				public void run() {
					go2Show(animType);
				}
			});
		}
	}
}
