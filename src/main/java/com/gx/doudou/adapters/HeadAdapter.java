/*
 * Feeds a wheel picker one image view per built-in head picture. getItem builds on getEmptyItem,
 * which reuses or inflates the row and clears its picture before the indexed drawable is set.
 */
package com.gx.doudou.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gx.doudou.MyApp;
import com.gx.doudou.R;
import com.gx.doudou.wheel.adapters.WheelViewAdapter;

/**
 * Wheel of the built-in head pictures; the wheel's index is the index into MyApp.heads.
 */
public class HeadAdapter implements WheelViewAdapter {
	private LayoutInflater mInflater;

	public HeadAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemsCount() {
		// The wheel's range is exactly MyApp.heads, so each index from 0 to length - 1 maps to one
		// drawable.
		return MyApp.heads.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) getEmptyItem(convertView, parent);
		iv.setImageResource(MyApp.heads[index]);
		return iv;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.wheel_head_item, parent, false);
		((ImageView) convertView).setImageDrawable(null);
		return convertView;
	}

	/**
	 * The head list is fixed, so no observers are kept and none are told of changes.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
