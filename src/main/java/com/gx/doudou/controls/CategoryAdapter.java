/*
 * Flattens a list of categories into one list position space, in which each category takes
 * getItemCount() positions with its title first. getCategory and getIndex walk the categories and
 * subtract counts to map a position back to its category and offset. getItem, getItemID, the view
 * type and getView all build on that pair. Title-row buttons pass their category to the listener
 * set with setTitleMoreButtonClickListener.
 */
package com.gx.doudou.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.R;
import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.common;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Sectioned list: for each category a title row with "more" and "upload" buttons, then one row
 * per item. List positions count the title rows too; title rows are not clickable items.
 */
public class CategoryAdapter extends BaseAdapter {
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;

	private ArrayList<Category> mListData;
	private LayoutInflater mInflater;
	private OnTitleMoreButtonClick mListener;

	public CategoryAdapter(Context context, ArrayList<Category> pData) {
		mListData = pData;
		mInflater = LayoutInflater.from(context);
	}

	public void setTitleMoreButtonClickListener(OnTitleMoreButtonClick listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		int count = 0;
		// 解析失败时数据为null
		if (mListData != null) {
			for (Category category : mListData)
				count += category.getItemCount();
		}
		return count;
	}

	// 该位置所属的分类
	private Category getCategory(int position) {
		// Example: categories with 2 and 3 items have counts 3 and 4. Position 5 skips the first
		// (5 - 3 = 2), and 2 < 4 picks the second.
		for (Category category : mListData) {
			if (position < category.getItemCount())
				return category;
			position -= category.getItemCount();
		}
		// Reached only for positions at or past getCount(). Callers dereference the result, so
		// positions must stay below getCount().
		return null;
	}

	// 该位置在所属分类中的序号，0为分类标题
	private int getIndex(int position) {
		// Same walk as getCategory, but it returns the remaining offset. Position 5 above gives 2,
		// the second item of that category.
		for (Category category : mListData) {
			if (position < category.getItemCount())
				return position;
			position -= category.getItemCount();
		}
		return -1;
	}

	/**
	 * The item's name, or the category's name on a title row.
	 */
	@Override
	public Object getItem(int position) {
		int index = getIndex(position);
		// Index 0 is the title row, so it yields the category name. For items, Category.getItem
		// subtracts one from the index.
		return index == 0 ? getCategory(position).getmCategoryName() : getCategory(position).getItem(index).name;
	}

	public String getItemID(int position) {
		int index = getIndex(position);
		// Title rows give the category id, item rows the item id.
		return index == 0 ? getCategory(position).getID() : getCategory(position).getItem(index).id;
	}

	public String getItemParent(int position) {
		return getCategory(position).getmCategoryName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// With two view types the list recycles title rows and item rows separately, so a
		// convertView always comes from the matching layout.
		return getIndex(position) == 0 ? TYPE_CATEGORY_ITEM : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabling title rows means list clicks and selection reach only item rows.
		return getItemViewType(position) != TYPE_CATEGORY_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Category category = getCategory(position);
		int index = getIndex(position);

		if (index == 0) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.listview_item_category_title, null);
			((TextView) convertView.findViewById(R.id.category_title)).setText(category.getmCategoryName());
			// Listeners are set again on every bind, recycled views included. A reused title row
			// therefore reports the final category it now shows.
			convertView.findViewById(R.id.category_more).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mListener != null)
						mListener.OnMoreButtonClick(category);
				}
			});
			convertView.findViewById(R.id.category_upload).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mListener != null)
						mListener.OnUploadButtonClick(category);
				}
			});
		} else {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.listview_item, null);
			ColumnDetail_Pic item = category.getItem(index);
			((TextView) convertView.findViewById(R.id.content)).setText(item.name);
			// The thumbnail address is CommonImage.ashx with the item's avatar appended as its id.
			ImageLoader.getInstance().displayImage(MyHttp.getAbsoluteUrl("CommonImage.ashx?id=") + item.avatar,
					(ImageView) convertView.findViewById(R.id.content_icon), common.options_list_thumbnail);
		}
		return convertView;
	}
}
