package com.gx.doudou.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * This adapter builds item views. Observers registered here should be unregistered once the wheel
 * no longer needs updates.
 */
public abstract interface WheelViewAdapter
{
  public abstract View getEmptyItem(View convertView, ViewGroup parent);

  public abstract View getItem(int index, View convertView, ViewGroup parent);

  public abstract int getItemsCount();

  public abstract void registerDataSetObserver(DataSetObserver observer);

  public abstract void unregisterDataSetObserver(DataSetObserver observer);
}
