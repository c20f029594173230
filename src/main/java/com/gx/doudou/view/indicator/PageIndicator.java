package com.gx.doudou.view.indicator;

import android.support.v4.view.ViewPager;

/**
 * Indicators receive page changes themselves. setOnPageChangeListener lets outside code still get
 * those events.
 */
public abstract interface PageIndicator extends ViewPager.OnPageChangeListener
{
  public abstract void notifyDataSetChanged();

  public abstract void setCurrentItem(int item);

  public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

  /**
   * This takes a HackyViewPager, not a plain ViewPager.
   */
  public abstract void setViewPager(HackyViewPager view);

  public abstract void setViewPager(HackyViewPager view, int initialPosition);
}
