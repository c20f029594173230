package com.gx.doudou.wheel;

/**
 * This is the text-only adapter. WheelViewAdapter is the View-based counterpart.
 */
public abstract interface WheelAdapter
{
  public abstract String getItem(int index);

  public abstract int getItemsCount();

  public abstract int getMaximumLength();
}
