package com.gx.doudou.controls;

import java.util.ArrayList;
import java.util.List;

/**
 * A category and its items. Index 0 stands for the category itself and 1..n for its items, the
 * order of the rows CategoryAdapter shows.
 */
public class Category {
	private String mCategoryID;
	private String mCategoryName;
	private List<ColumnDetail_Pic> mCategoryItem = new ArrayList<ColumnDetail_Pic>();

	public Category(String id, String name) {
		mCategoryID = id;
		mCategoryName = name;
	}

	public String getID() {
		return mCategoryID;
	}

	public String getmCategoryName() {
		return mCategoryName;
	}

	public void addItem(String id, String name, String avatar) {
		mCategoryItem.add(new ColumnDetail_Pic(name, id, avatar));
	}

	// 分类标题加上各项
	public int getItemCount() {
		return mCategoryItem.size() + 1;
	}

	public ColumnDetail_Pic getItem(int index) {
		return mCategoryItem.get(index - 1);
	}
}
