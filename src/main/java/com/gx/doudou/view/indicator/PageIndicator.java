package com.gx.doudou.view.indicator;

import android.support.v4.view.ViewPager;

/**
 * Indicators receive page changes themselves. setOnPageChangeListener lets outside code still get
 * those events.
 */
public abstract interface PageIndicator extends ViewPager.OnPageChangeListener
{
  public abstract void notifyDataSetChanged();

  public abstract void setCurrentItem(int paramInt);

  public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener paramOnPageChangeListener);

  /**
   * This takes a HackyViewPager, not a plain ViewPager.
   */
  public abstract void setViewPager(HackyViewPager paramViewPager);

  public abstract void setViewPager(HackyViewPager paramViewPager, int paramInt);
}
