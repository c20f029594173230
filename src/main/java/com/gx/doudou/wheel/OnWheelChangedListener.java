/*
 * Callback told when a WheelView's value changes, with old and new values.
 */
package com.gx.doudou.wheel;

public interface OnWheelChangedListener
{
  public void onChanged(WheelView wheel, int oldValue, int newValue);
}
