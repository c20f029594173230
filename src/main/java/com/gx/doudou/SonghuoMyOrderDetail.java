/*
 * Shows the detail screen of one order: inflates its layout, turns the search bar off, then calls
 * initViews.
 */
package com.gx.doudou;

import android.os.Bundle;

import com.gx.doudou.base.BaseActivity;

/**
 * 单个订单的详细信息
 * 
 */
public class SonghuoMyOrderDetail extends BaseActivity {

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songhuo_my_order_detail);
		DisplaySearchBar = false;	
		
		initViews();
		
	}
	
	private void initViews(){

	}

}
