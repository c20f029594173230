package com.gx.doudou.wheel;

public abstract interface OnWheelChangedListener
{
  /**
   * The order of the two int arguments is fixed by the WheelView that calls this.
   */
  public abstract void onChanged(WheelView paramWheelView, int paramInt1, int paramInt2);
}
