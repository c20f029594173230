/*
 * View data source for a wheel: it builds item views from a convertView that may be reused,
 * supplies a filler empty view, and accepts observers of data changes.
 */
package com.gx.doudou.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter
{
  public View getEmptyItem(View convertView, ViewGroup parent);

  public View getItem(int index, View convertView, ViewGroup parent);

  public int getItemsCount();

  public void registerDataSetObserver(DataSetObserver observer);

  public void unregisterDataSetObserver(DataSetObserver observer);
}
