package com.pelvano.palmwenzhou.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelvano.palmwenzhou.R;

/**
 * 显示表情的输入框：文本中的 "{f:N}" 显示为表情图片，大小为属性 emojiSize（默认文字大小）
 */
public class EmojiEditText extends EditText {

	private int emojiSize;

	public EmojiEditText(Context context) {
		super(context);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emoji);
		emojiSize = (int) a.getDimension(0, 0);
		a.recycle();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!TextUtils.isEmpty(text)) {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			EmojiHandler.addEmojis(getContext(), builder,
					emojiSize > 0 ? emojiSize : (int) getTextSize());
			text = builder;
		}
		super.setText(text, type);
	}
}
