/*
 * Swiping hangs on one flag. While it is off, the pager neither intercepts nor handles touches, so
 * they go on to its children and parents.
 */
package com.gx.doudou.chat;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping between pages can be turned off; setCurrentItem still works.
 */
public class MainViewPager extends ViewPager {

	private boolean mSlipping = true;

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlipping(boolean slipping) {
		mSlipping = slipping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so with swiping off super is never called and no drag can begin.
		return mSlipping && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mSlipping && super.onTouchEvent(ev);
	}
}
