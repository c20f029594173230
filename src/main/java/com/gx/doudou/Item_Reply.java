/*
 * Reply screen that inflates its layout, turns off BaseActivity's search bar and top banner flags,
 * and looks up the reply list view.
 */
package com.gx.doudou;

import android.os.Bundle;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.views.CustomListView;

public class Item_Reply extends BaseActivity {

	int iPage = 0;
	CustomListView lv_reply;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_reply);
		
		DisplaySearchBar = false;
		DisplayTopBanner = false;

		initViews();
		initData();
	}

	private void initViews() {
		lv_reply = (CustomListView) findViewById(R.id.lv_reply);
	}

	private void initData() {

	}

}
