/*
 * Turns "{f:N}" tokens in text into inline emoji images. A static table maps N from 1 to 25 to
 * drawable ids. addEmojis lays an ImageSpan over each known token, and withEmojis copies the text
 * and picks the size for the Emoji views. getEmojiSize reads that size from layout attributes, and
 * getCusEmojisResource maps a drawable id back to N.
 */
package com.pelvano.palmwenzhou.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义表情：表情面板的第 N 个表情（图片 R.drawable.emoji_N）在文本中写作 "{f:N}"
 */
public class EmojiHandler {

	/** 表情编号 N（从1开始）→ 图片资源id */
	public static final Map<Integer, Integer> sCustomizeEmojisMap = new HashMap<Integer, Integer>();

	/**
	 * Group 1 holds the digits of N; a run too long for an int fails Integer.valueOf and is
	 * treated as an unknown number.
	 */
	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\{f:(\\d+)\\}");

	static {
		int[] resources = { R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3,
				R.drawable.emoji_4, R.drawable.emoji_5, R.drawable.emoji_6, R.drawable.emoji_7,
				R.drawable.emoji_8, R.drawable.emoji_9, R.drawable.emoji_10, R.drawable.emoji_11,
				R.drawable.emoji_12, R.drawable.emoji_13, R.drawable.emoji_14, R.drawable.emoji_15,
				R.drawable.emoji_16, R.drawable.emoji_17, R.drawable.emoji_18, R.drawable.emoji_19,
				R.drawable.emoji_20, R.drawable.emoji_21, R.drawable.emoji_22, R.drawable.emoji_23,
				R.drawable.emoji_24, R.drawable.emoji_25 };
		// Numbering starts at 1, so resources[0] becomes token {f:1} and the last entry {f:25}.
		for (int i = 0; i < resources.length; i++) {
			sCustomizeEmojisMap.put(i + 1, resources[i]);
		}
	}

	/**
	 * 图片资源id → 表情编号 N，不是表情时返回 0
	 */
	public static int getCusEmojisResource(int resource) {
		// Linear scan over the 25 entries; the Integer value is compared with an int, so ==
		// unboxes and compares by value.
		for (Map.Entry<Integer, Integer> entry : sCustomizeEmojisMap.entrySet()) {
			if (entry.getValue() == resource) {
				return entry.getKey();
			}
		}
		return 0;
	}

	/**
	 * 把文本中的 "{f:N}" 显示为表情图片（文本内容不变）；未知的编号保留原文
	 */
	public static void addEmojis(Context context, Spannable text, int emojiSize) {
		Matcher matcher = EMOJI_PATTERN.matcher(text);
		while (matcher.find()) {
			Integer resource;
			try {
				// Example: "{f:3}" gives group "3" and the id of emoji_3; "{f:99}" finds no entry
				// and stays as plain text.
				resource = sCustomizeEmojisMap.get(Integer.valueOf(matcher.group(1)));
			} catch (NumberFormatException e) {
				resource = null;
			}
			if (resource == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resource);
			// Square bounds of emojiSize on each side; the span only draws over the token's
			// characters and leaves them in the text.
			drawable.setBounds(0, 0, emojiSize, emojiSize);
			text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * 布局中的属性 emojiSize（R.styleable.Emoji），未设置时为 0
	 */
	public static int getEmojiSize(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Emoji);
		// Index 0 is the first attribute of R.styleable.Emoji; the dimension is truncated to whole
		// pixels.
		int emojiSize = (int) a.getDimension(0, 0);
		a.recycle();
		return emojiSize;
	}

	/**
	 * EmojiTextView、EmojiEditText 显示的文本：表情大小为 emojiSize，为 0 时用控件的文字大小
	 */
	public static CharSequence withEmojis(TextView view, CharSequence text, int emojiSize) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		// Copying leaves the caller's text unchanged and gives a Spannable even when plain String
		// input is passed.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		addEmojis(view.getContext(), builder, emojiSize > 0 ? emojiSize : (int) view.getTextSize());
		return builder;
	}
}
