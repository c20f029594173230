package com.gx.doudou.coin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The coin floated over the screen in its own window.
 */
public class FloatView extends ImageView {

	public FloatView(Context context) {
		super(context);
	}

	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Spins the coin about its centre until it is removed.
	 */
	public void setRotateAnimation() {
		RotateAnimation rotate = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(500);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		startAnimation(rotate);
	}
}
