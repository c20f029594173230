/*
 * Gives a wheel picker the two sex labels as text rows; getItem fills the row that getEmptyItem
 * reuses or inflates and blanks.
 */
package com.gx.doudou.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gx.doudou.R;
import com.gx.doudou.wheel.adapters.WheelViewAdapter;

/**
 * Wheel of the sexes; the wheel's index is the code sent to the server (0 男, 1 女).
 */
public class SexAdapter implements WheelViewAdapter {
	/**
	 * Order matters here: each label's position is the code used for it, 0 then 1.
	 */
	private String[] mSexes = { "男", "女" };
	private LayoutInflater mInflater;

	public SexAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemsCount() {
		return mSexes.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView tv = (TextView) getEmptyItem(convertView, parent);
		tv.setText(mSexes[index]);
		return tv;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.wheel_text_item, parent, false);
		((TextView) convertView).setText("");
		return convertView;
	}

	/**
	 * The labels are fixed, so observers are neither stored nor notified.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
