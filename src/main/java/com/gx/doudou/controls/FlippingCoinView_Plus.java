/*
 * A text view that defaults to an orange "+" beside the coin picture. startAnimation makes it
 * drift up by half its height while fading out, and it stays hidden afterwards.
 */
package com.gx.doudou.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.gx.doudou.R;

/**
 * The "+" and coin shown after the flipping coin, unless the layout gives its own text.
 * startAnimation() lets it rise and fade out.
 */
public class FlippingCoinView_Plus extends TextView {

	public FlippingCoinView_Plus(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The defaults apply only when the layout gave no text, so text from the layout keeps its
		// own styling.
		if (getText().length() == 0) {
			setText("+");
			setTextSize(40);
			setTextColor(0xFFFF8800);
			setGravity(Gravity.CENTER);
			setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.coin, 0);
		}
	}

	public void startAnimation() {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(400);
		// Fill-after keeps the end state, faded and raised, so the view does not snap back when
		// the 400 ms run ends.
		set.setFillAfter(true);
		startAnimation(set);
	}
}
