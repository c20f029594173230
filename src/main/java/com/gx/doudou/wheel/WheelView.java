/*
 * A vertical picker that shows three rows: the current item in the middle, at full opacity, with
 * its neighbours dimmed on each side. Every change of item rebuilds the rows from the adapter. The
 * wheel takes all touches from its rows: a vertical drag steps the current item by one for each
 * row height moved, and a touch that lifts without stepping is a tap on the row under the finger.
 * Change listeners hear each new index. Scroll listeners hear the start and end of a drag, and
 * click listeners hear a tapped index before it becomes current.
 */
package com.gx.doudou.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.gx.doudou.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel showing the current item between its neighbours. Dragging up or down moves one
 * item per row height; tapping an item reports the click and makes it current.
 */
public class WheelView extends LinearLayout {

	/**
	 * Must be odd so that one row sits in the middle; VISIBLE_ITEMS / 2 rows show on each side of
	 * the current item.
	 */
	private static final int VISIBLE_ITEMS = 3;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem = 0;
	private float mLastY;
	/**
	 * Set by the first whole-row step in a gesture; it decides at lift whether the gesture was a
	 * drag or a tap.
	 */
	private boolean mScrolling;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		// The index is reset without notifying change listeners.
		mCurrentItem = 0;
		showItems();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * An index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem)
			return;
		int old = mCurrentItem;
		mCurrentItem = index;
		showItems();
		// Listeners run after the rows are redrawn, with the old and the new index.
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, mCurrentItem);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void showItems() {
		// Every row view is dropped and new ones are asked for with no view to reuse.
		removeAllViews();
		for (int i = mCurrentItem - VISIBLE_ITEMS / 2; i <= mCurrentItem + VISIBLE_ITEMS / 2; i++) {
			// Slots before the first item or after the last one are filled with the adapter's
			// empty item, so the rows keep their place at the ends.
			View item = (i >= 0 && i < mAdapter.getItemsCount())
					? mAdapter.getItem(i, null, this) : mAdapter.getEmptyItem(null, this);
			// A blank view stands in for a null item, so each of the three slots still takes its
			// share of the height.
			if (item == null)
				item = new View(getContext());
			item.setAlpha(i == mCurrentItem ? 1f : 0.4f);
			// Height 0 with weight 1 gives each row a third of the wheel's height, which is the
			// itemHeight used in onTouchEvent.
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Always intercepting means the rows never get touches; all taps and drags are decoded in
		// onTouchEvent.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int itemHeight = getHeight() / VISIBLE_ITEMS;
		// A height below three pixels gives an itemHeight of 0. That height, or an unset adapter,
		// makes the wheel decline the whole gesture.
		if (mAdapter == null || itemHeight == 0)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mScrolling = false;
			// Keeps an enclosing scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// The division is truncated, so partial rows are carried forward. Example: with a
			// height of 300, itemHeight is 100; a drag of 250 pixels down gives 2.
			int items = (int) ((ev.getY() - mLastY) / itemHeight);
			if (items != 0) {
				if (!mScrolling) {
					mScrolling = true;
					for (OnWheelScrollListener listener : scrollingListeners)
						listener.onScrollingStarted(this);
				}
				// Only the whole rows used are taken off the drag, so the leftover 50 pixels of
				// the example count toward the next step.
				mLastY += items * itemHeight;
				// A drag downward moves to earlier items. With the example, the current item goes
				// from 5 to 3; the result is clamped to the first and last item.
				setCurrentItem(Math.max(0, Math.min(mAdapter.getItemsCount() - 1, mCurrentItem - items)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mScrolling) {
				for (OnWheelScrollListener listener : scrollingListeners)
					listener.onScrollingFinished(this);
			} else {
				// The row under the finger, offset from the middle row. Example: with itemHeight
				// 100, y=250 is row 2, which gives current + 1.
				int index = mCurrentItem + (int) (ev.getY() / itemHeight) - VISIBLE_ITEMS / 2;
				if (index >= 0 && index < mAdapter.getItemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners)
						listener.onItemClicked(this, index);
					// Click listeners are told before the tapped item becomes current, and so
					// before any change listener.
					setCurrentItem(index);
				}
			}
			break;
		}
		return true;
	}
}
