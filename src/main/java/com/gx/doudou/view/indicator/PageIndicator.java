/*
 * Contract for an indicator tied to a HackyViewPager: it is itself a page-change listener and can
 * pass page events on to another listener.
 */
package com.gx.doudou.view.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{
  public void notifyDataSetChanged();

  public void setCurrentItem(int item);

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

  public void setViewPager(HackyViewPager view);

  public void setViewPager(HackyViewPager view, int initialPosition);
}
