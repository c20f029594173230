/*
 * Callback that receives the position of a tapped pager page.
 */
package com.gx.doudou.view.continueview;

public interface InfiniteLoopViewPagerClickListener {
  public void doClickViewPager(int position);
}
