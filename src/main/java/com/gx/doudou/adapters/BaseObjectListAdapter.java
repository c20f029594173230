/*
 * Gives list adapters over a list of entities their count, item and id methods, leaving only
 * getView to subclasses. The list is held by reference, so changes the caller makes show after
 * notifyDataSetChanged.
 */
package com.gx.doudou.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.gx.doudou.MyApp;
import com.gx.doudou.entity.Entity;

import java.util.List;

/**
 * List adapter over entities; subclasses inflate their rows with mInflater in getView.
 */
public abstract class BaseObjectListAdapter extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<? extends Entity> mDatas;

	/**
	 * The application argument is not stored.
	 */
	public BaseObjectListAdapter(MyApp application, Context context,
			List<? extends Entity> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when rows are inserted or removed.
		return position;
	}
}
