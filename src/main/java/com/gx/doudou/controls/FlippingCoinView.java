package com.gx.doudou.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.gx.doudou.R;

/**
 * The coin of the reward dialogs, showing the coin picture unless the layout gives another.
 * startAnimation() spins it about its vertical axis until it is hidden.
 */
public class FlippingCoinView extends ImageView {

	public FlippingCoinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getDrawable() == null)
			setImageResource(R.drawable.coin);
	}

	public void startAnimation() {
		ScaleAnimation flip = new ScaleAnimation(1f, -1f, 1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		flip.setDuration(250);
		flip.setRepeatCount(Animation.INFINITE);
		flip.setRepeatMode(Animation.REVERSE);
		startAnimation(flip);
	}
}
