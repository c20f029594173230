/*
 * Fills grid cells from the parallel icon and title arrays, one cell per index.
 */
package com.gx.doudou.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.R;

/**
 * Grid cells of an icon above its title; icons and titles are given in the same order.
 */
public class Adapter_GridView extends BaseAdapter {
	private LayoutInflater mInflater;
	private int[] mIcons;
	private String[] mTitles;

	public Adapter_GridView(Context context, int[] icons, String[] titles) {
		mInflater = LayoutInflater.from(context);
		mIcons = icons;
		mTitles = titles;
	}

	@Override
	public int getCount() {
		// The count comes from the icon array, so the title array must be at least as long or
		// getView fails at the missing index.
		return mIcons.length;
	}

	@Override
	public Object getItem(int position) {
		return mTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused cell is only refilled, so the icon and the title are set on every call.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.grid_item, null);
		((ImageView) convertView.findViewById(R.id.ItemImage)).setImageResource(mIcons[position]);
		((TextView) convertView.findViewById(R.id.ItemText)).setText(mTitles[position]);
		return convertView;
	}
}
