/*
 * Text data source for a wheel: item strings, item count, maximum length.
 */
package com.gx.doudou.wheel;

public interface WheelAdapter
{
  public String getItem(int index);

  public int getItemsCount();

  public int getMaximumLength();
}
