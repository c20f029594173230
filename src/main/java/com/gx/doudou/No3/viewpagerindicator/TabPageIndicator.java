/*
 * Shows one tab per pager page in a horizontally scrolling strip and keeps the tab and pager
 * selections in step. setViewPager registers this view as the pager's page listener and builds the
 * tabs. Swipes come back through onPageSelected and taps go through setCurrentItem; both end in
 * setCurrentItem, which marks the tab selected and centres it. Because this view takes the pager's
 * listener slot, another listener has to be set through setOnPageChangeListener here, and it
 * receives the events this view forwards.
 */
package com.gx.doudou.No3.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gx.doudou.R;

/**
 * A scrolling row of tabs, one a page, titled by the pager adapter's getPageTitle. Tapping a tab
 * shows its page; the current page's tab is highlighted and scrolled into view.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Index of the highlighted tab; it survives rebuilds and is clamped to the last tab in
	 * notifyDataSetChanged.
	 */
	private int mSelectedTabIndex;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		setViewPager(view, view.getCurrentItem());
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		mViewPager = view;
		// This replaces any listener already on the pager.
		mViewPager.setOnPageChangeListener(this);
		mSelectedTabIndex = initialPosition;
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the tabs from the adapter the pager holds now.
	 */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// 10dp in pixels, with twice that on the sides: at density 2.0 a tab gets 40px left and
		// right and 20px top and bottom.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding * 2, padding, padding * 2, padding);
			tab.setTextColor(getResources().getColorStateList(R.color.tab_page_indicator_text));
			tab.setText(title == null ? "" : title);
			// A final copy of i, so each click listener keeps its own tab index.
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// With 5 tabs and a saved index of 7 the index becomes 4; with no pages it becomes -1, and
		// the range check in setCurrentItem then skips the scroll.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			mTabLayout.getChildAt(i).setSelected(i == item);
		}
		if (item >= 0 && item < mTabLayout.getChildCount()) {
			final View tab = mTabLayout.getChildAt(item);
			// Posted so the tab's left edge and width are read after layout. The target centres
			// the tab: with left 300, tab width 100 and strip width 400, it scrolls to 300 - (400
			// - 100) / 2 = 150.
			post(new Runnable() {
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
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
		// Swipes also reach setCurrentItem, which calls the pager's setCurrentItem with the page
		// already shown.
		setCurrentItem(position);
		if (mListener != null)
			mListener.onPageSelected(position);
	}
}
