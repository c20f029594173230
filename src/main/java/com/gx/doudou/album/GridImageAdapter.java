package com.gx.doudou.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gx.doudou.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Thumbnails of the picked local images. The list is the caller's own, and a cell's delete
 * button removes its path from it.
 */
public class GridImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> dataList;

	public GridImageAdapter(Context context, ArrayList<String> dataList) {
		mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A reused cell gets its image and a fresh delete listener below, bound to this call's
		// position.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.grid_item_image, parent, false);

		ImageLoader.getInstance().displayImage("file://" + dataList.get(position),
				(ImageView) convertView.findViewById(R.id.grid_image));

		// 删除该图片
		convertView.findViewById(R.id.grid_image_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Later paths shift down one place; notifyDataSetChanged then rebinds every cell,
				// so each listener holds its new position.
				dataList.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
