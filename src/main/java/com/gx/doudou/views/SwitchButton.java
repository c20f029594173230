/*
 * A horizontal two-segment switch: two text sides of equal width, one of which is chosen at a
 * time. Tapping the side that is not chosen records it, repaints both sides and then tells the
 * listener; tapping the chosen side does nothing. The starting choice is the left side, set
 * without a callback.
 */
package com.gx.doudou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-segment toggle. The left side is chosen at first; tapping the other side chooses it and
 * tells the listener.
 */
public class SwitchButton extends LinearLayout {

	public enum SwitcherButtonState {
		LEFT, RIGHT
	}

	public interface onSwitcherButtonClickListener {
		void onClick(SwitcherButtonState state);
	}

	private TextView mLeft;
	private TextView mRight;
	/**
	 * Starts on LEFT; only a tap on the other side changes it, since no setter is exposed.
	 */
	private SwitcherButtonState mState = SwitcherButtonState.LEFT;
	private onSwitcherButtonClickListener mListener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mLeft = addSide(context, SwitcherButtonState.LEFT);
		mRight = addSide(context, SwitcherButtonState.RIGHT);
		// Must follow both addSide calls, since showState paints both sides.
		showState();
	}

	private TextView addSide(Context context, final SwitcherButtonState state) {
		TextView side = new TextView(context);
		side.setGravity(Gravity.CENTER);
		int padding = (int) (6 * getResources().getDisplayMetrics().density);
		// The horizontal padding is twice the vertical padding, which gives each segment a wider
		// tap area.
		side.setPadding(padding * 2, padding, padding * 2, padding);
		side.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Repeated taps on the chosen side are ignored, so the listener hears only real
				// changes.
				if (mState != state) {
					mState = state;
					showState();
					if (mListener != null)
						mListener.onClick(state);
				}
			}
		});
		// Width 0 with weight 1 splits the row equally between the two sides, whatever their text.
		addView(side, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return side;
	}

	private void showState() {
		boolean left = mState == SwitcherButtonState.LEFT;
		// The chosen side gets the first colour as its background and the second as its text; the
		// other side gets them the other way round.
		mLeft.setBackgroundColor(left ? 0xFFFF8800 : 0xFFFFFFFF);
		mLeft.setTextColor(left ? 0xFFFFFFFF : 0xFFFF8800);
		mRight.setBackgroundColor(left ? 0xFFFFFFFF : 0xFFFF8800);
		mRight.setTextColor(left ? 0xFFFF8800 : 0xFFFFFFFF);
	}

	public void setLeftText(String text) {
		mLeft.setText(text);
	}

	public void setRightText(String text) {
		mRight.setText(text);
	}

	public void setOnSwitcherButtonClickListener(onSwitcherButtonClickListener listener) {
		mListener = listener;
	}
}
