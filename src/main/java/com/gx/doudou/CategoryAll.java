/*
 * Shows one top-level category as swipeable tabs, one per subcategory fetched from the server.
 * onCreate reads the category id and name from the intent and seeds the two parallel lists with
 * one loading entry. That way the pager and tab indicator built in initControls have a page before
 * data arrives. initData then replaces both lists with the server's captions and ids and attaches
 * a new adapter, whose pages are CategoryAllFragment instances built from the same position in
 * each list.
 */
package com.gx.doudou;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.gx.doudou.No3.viewpagerindicator.TabPageIndicator;
import com.gx.doudou.base.BaseFragmentActivity;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * （一级栏目） 查看大栏目--分页滑动的ViewPager
 */
public class CategoryAll extends BaseFragmentActivity {



	TabPageIndicatorAdapter adapter;
	ViewPager pager;
	TabPageIndicator indicator;

	private String categoryID; // 此一级栏目编号
	private String categoryName; // 此一级栏目名
	/**
	 * lstTitle and lstID are read at the same index and the page count comes from lstTitle, so
	 * both must stay the same length.
	 */
	private ArrayList<String> lstTitle = new ArrayList<String>();
	private ArrayList<String> lstID = new ArrayList<String>();

	private FlippingLoadingDialog pDialog = null;	

	ArrayList<Fragment> lstFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_all);
		DisplayTopBanner=false;
		DisplaySearchBar = false;
		categoryID = getIntent().getStringExtra("id");
		categoryName = getIntent().getStringExtra("name");
		
		// A loading title paired with the id "null" gives the pager one initial tab.
		lstTitle.add("加载中...");
		lstID.add("null");
		
		initControls();

		initData();

	}

	private void initData() {
		String path = URLs.BaseURL_Pub;
		path = path+ URLs.MultiNew+ "?id=" + categoryID ;

		pDialog = new FlippingLoadingDialog(this,
				"数据加载中");
		pDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(path, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				try {
					// If the body is not a JSON array, nothing is replaced and the loading tab
					// stays.
					JSONArray groupArray = new JSONArray(result);
					// New lists are built rather than the old ones cleared, and a new adapter is
					// then set so the pager rebuilds its pages from the new lists.
					lstID = new ArrayList<String>();
					lstTitle = new ArrayList<String>();
					for (int j = 0; j < groupArray.length(); j++) 
					{
						JSONObject obj = groupArray.getJSONObject(j);
						String itemName = obj.getString("caption");
						String itemID = obj.getString("id");
						lstID.add(itemID);
						lstTitle.add(itemName);
					}

					TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(
							getSupportFragmentManager());
					pager.setAdapter(adapter);
					// notifyDataSetChanged makes the indicator rebuild its tabs from the pager's
					// new adapter.
					indicator.notifyDataSetChanged();

				} catch (JSONException e) {
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				pDialog.dismiss();
				pDialog = null;
			}

		});
	}

	private void initControls() {
		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.refreshDrawableState(); 
	}

	/**
	 * FragmentStatePagerAdapter 与 FragmentPagerAdapter不同的地方在于 当某个Fragment在不显示在用户面前时，
	 * 会自动销毁这个Fragment，从而可以释放Fragment占用的内存。
	 * 
	 * 
	 */
	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment =new CategoryAllFragment();
				Bundle args = new Bundle();

			args.putString("name", lstTitle.get(position));
			args.putString("id", lstID.get(position));
			// Type 0 is passed only when this category's id is "0"; every other category gives its
			// pages type 1.
			int iType=1;
			if(categoryID.equals("0"))
				iType=0;
			args.putInt("type", iType );
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return lstTitle.get(position);
		}

		@Override
		public int getCount() {

			return CategoryAll.this.lstTitle.size();

		}
	}

	
}
