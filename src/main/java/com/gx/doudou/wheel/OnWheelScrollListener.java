/*
 * Callback told when scrolling of a WheelView starts and finishes.
 */
package com.gx.doudou.wheel;

public interface OnWheelScrollListener
{
  public void onScrollingFinished(WheelView wheel);

  public void onScrollingStarted(WheelView wheel);
}
