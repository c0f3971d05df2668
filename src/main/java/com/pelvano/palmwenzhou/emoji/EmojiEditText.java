/*
 * An EditText that passes every text it is given through EmojiHandler.withEmojis, so "{f:N}"
 * tokens show as emoji images sized by the layout attribute emojiSize, or by the text size when
 * that is 0.
 */
package com.pelvano.palmwenzhou.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 显示表情的输入框：文本中的 "{f:N}" 显示为表情图片，大小为属性 emojiSize（默认文字大小）
 */
public class EmojiEditText extends EditText {

	private int emojiSize;

	/**
	 * Built in code with no attributes, emojiSize stays 0, so emojis take the current text size.
	 */
	public EmojiEditText(Context context) {
		super(context);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		emojiSize = EmojiHandler.getEmojiSize(context, attrs);
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		emojiSize = EmojiHandler.getEmojiSize(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(EmojiHandler.withEmojis(this, text, emojiSize), type);
	}
}
