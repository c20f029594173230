/*
 * Adapter over a caller-owned, mutable list of MenuInfo. SetItemTitle and SetItemImageURL change
 * entries in place, and getView reads them again on every bind, so edits appear once the grid
 * rebinds.
 */
package com.gx.doudou.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Cells of the menu grid. A cell with an image address shows that image instead of its icon.
 */
public class MenuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MenuInfo> mList;

	public MenuAdapter(Context context, List<MenuInfo> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	public void SetItemTitle(String title, int position) {
		// Edits the shared list directly. Nothing here refreshes the grid, so a
		// notifyDataSetChanged or rebind is needed before the change shows.
		mList.get(position).title = title;
	}

	public void SetItemImageURL(String url, int position) {
		mList.get(position).imageURL = url;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell reuses grid_item. Its image and text are both set below, so nothing from
		// the earlier cell remains.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.grid_item, null);
		MenuInfo info = mList.get(position);
		ImageView iv = (ImageView) convertView.findViewById(R.id.ItemImage);
		// A null or empty URL shows the local icon. Otherwise the image loader fetches the picture
		// into the view.
		if (TextUtils.isEmpty(info.imageURL))
			iv.setImageResource(info.imageId);
		else
			ImageLoader.getInstance().displayImage(info.imageURL, iv);
		((TextView) convertView.findViewById(R.id.ItemText)).setText(info.title);
		return convertView;
	}
}
