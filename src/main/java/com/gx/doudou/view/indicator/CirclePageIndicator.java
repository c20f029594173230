/*
 * A dot row tied to a HackyViewPager. setViewPager makes the indicator the pager's page listener,
 * builds one dot per adapter page and selects the start page. onPageSelected keeps mCurrentPage in
 * step. Page events go on to the extra listener set with setOnPageChangeListener, because the
 * pager's own listener slot is taken.
 */
package com.gx.doudou.view.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.gx.doudou.R;

/**
 * A row of dots, one a page of the pager, with the current page's dot filled.
 */
public class CirclePageIndicator extends LinearLayout implements PageIndicator {

	private HackyViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setViewPager(HackyViewPager view) {
		setViewPager(view, view.getCurrentItem());
	}

	public void setViewPager(HackyViewPager view, int initialPosition) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
		setCurrentItem(initialPosition);
	}

	public void notifyDataSetChanged() {
		removeAllViews();
		// 8 dp in pixels. Density 2 gives 16 px dots with 8 px margins on each side.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		// With no adapter there are no dots. Call this again whenever the page count changes.
		int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			dot.setBackgroundResource(R.drawable.circle_indicator_dot);
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(size / 2, size / 2, size / 2, size / 2);
			addView(dot, lp);
		}
		// The new dots start unselected, so the selection is restored here.
		showCurrent();
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		showCurrent();
	}

	private void showCurrent() {
		for (int i = 0; i < getChildCount(); i++) {
			// The selected state picks the dot drawable. Only the dot at mCurrentPage is selected,
			// and an index past the last dot selects none.
			getChildAt(i).setSelected(i == mCurrentPage);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	public void onPageSelected(int position) {
		mCurrentPage = position;
		showCurrent();
		if (mListener != null)
			mListener.onPageSelected(position);
	}
}
