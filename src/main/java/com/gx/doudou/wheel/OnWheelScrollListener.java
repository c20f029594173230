package com.gx.doudou.wheel;

/**
 * Start and finish are separate callbacks, and implementers must supply both, even if one is
 * empty.
 */
public abstract interface OnWheelScrollListener
{
  public abstract void onScrollingFinished(WheelView wheel);

  public abstract void onScrollingStarted(WheelView wheel);
}
