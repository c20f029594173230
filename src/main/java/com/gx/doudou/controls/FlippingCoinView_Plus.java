package com.gx.doudou.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * The "+N" shown after the coin; the layout gives its text. startAnimation() lets it rise and
 * fade out.
 */
public class FlippingCoinView_Plus extends TextView {

	public FlippingCoinView_Plus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAnimation() {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(400);
		set.setFillAfter(true);
		startAnimation(set);
	}
}
