package com.gx.doudou.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the text of a chat message.
 */
public class EmotionTextView extends TextView {

	public EmotionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
