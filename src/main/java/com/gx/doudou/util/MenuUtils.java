package com.gx.doudou.util;

import android.content.Context;

import com.gx.doudou.R;

import java.util.ArrayList;
import java.util.List;

public class MenuUtils {

	/**
	 * The twelve menu cells in MenuActivity's order: the sections of the menu ids 1, 2, 3, 4, 8,
	 * 5, 6, 7 (the home grid's cells 0-3, the service section, the cells 5-7), then chat, personal
	 * center (login), settings and about.
	 */
	public static List<MenuInfo> getMenuList(Context context) {
		List<MenuInfo> list = new ArrayList<MenuInfo>();
		list.add(new MenuInfo(context.getString(R.string.gv1), R.drawable.main_btn_9box_1));
		list.add(new MenuInfo(context.getString(R.string.gv2), R.drawable.main_btn_9box_2));
		list.add(new MenuInfo(context.getString(R.string.gv3), R.drawable.main_btn_9box_3));
		list.add(new MenuInfo(context.getString(R.string.gv4), R.drawable.main_btn_9box_4));
		list.add(new MenuInfo("便民服务", R.drawable.main_btn_9box_5));
		list.add(new MenuInfo(context.getString(R.string.gv6), R.drawable.main_btn_9box_6));
		list.add(new MenuInfo(context.getString(R.string.gv7), R.drawable.main_btn_9box_7));
		list.add(new MenuInfo(context.getString(R.string.gv8), R.drawable.main_btn_9box_8));
		list.add(new MenuInfo(context.getString(R.string.gv9), R.drawable.main_btn_9box_9));
		list.add(new MenuInfo("登录", R.drawable.main_btn_9box_10));
		list.add(new MenuInfo("设置", R.drawable.main_btn_9box_11));
		list.add(new MenuInfo("关于", R.drawable.main_btn_9box_12));
		return list;
	}
}
