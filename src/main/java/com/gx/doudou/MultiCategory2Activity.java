/*
 * Shows the subcategories of the category given by the "categoryid" extra as an image grid, and
 * opens a subcategory's list when its cell is tapped. onCreate reads the extras and finds the
 * grid, then initGridView shows a dialog and sends one asynchronous GET. On success, each JSON
 * object's image, name and id are stored as a map in lstImageItem. The inner ImageAdapter and the
 * click listener both index that shared list by position.
 */
package com.gx.doudou;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.controls.MyGridView;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiCategory2Activity extends BaseActivity {
	/**
	 * 宫格风格的分类显示
	 * 
	 */
	MyGridView main_gridview = null;
	/**
	 * Appended to the query string exactly as received from the Intent.
	 */
	String szCategoryID;
	private FlippingLoadingDialog pDialog;
	/**
	 * Each map holds "ItemImage" (a Bitmap), "ItemText" and "id" as a String. Its order is the
	 * grid order, so position n in the grid is element n here.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	int iType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_category2);
		DisplaySearchBar = false;
		Intent intent = getIntent();
		szCategoryID = intent.getStringExtra("categoryid");
		// Defaults to 0 here and is forwarded unchanged to SingleCategory2Activity.
		this.iType = intent.getIntExtra("type", 0);
		// initView must run first because the response callback uses the main_gridview field it
		// sets.
		initView();
		initGridView(main_gridview);
	}

	private void initView() {

		main_gridview = (MyGridView) findViewById(R.id.main_gridview);
	}

	private void initGridView(MyGridView gv) {

		pDialog = new FlippingLoadingDialog(this, "正在获取分类信息");
		pDialog.show();
		String szURL = URLs.BaseURL_Pub + URLs.GetCategory2 + "?id="
				+ szCategoryID;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(szURL, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				pDialog.dismiss();
				super.onFinish();
			}

			@Override
			public void onSuccess(String response) {
				try {
					// If any element lacks a key or fails to parse, the loop stops. Items already
					// added stay in the list, but no adapter or listener is set.
					JSONArray json = new JSONArray(response);
					for (int i = 0; i < json.length(); i++) {
						JSONObject obj = json.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						String szImage = obj.getString("image");
						// The "image" value is a name resolved through the application's asset
						// lookup, not a URL.
						Bitmap bmp = mApplication.getAssetsImage(szImage);
						map.put("ItemImage", bmp);
						map.put("ItemText", obj.getString("name"));
						map.put("id", obj.getString("id"));
						lstImageItem.add(map);
					}

					main_gridview.setAdapter(new ImageAdapter(
							MultiCategory2Activity.this));

					/** 监听grid点击事件 */
					main_gridview
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									// The tapped position indexes lstImageItem directly, which
									// matches the adapter's order.
									String szID = lstImageItem.get(position)
											.get("id").toString();
									String szName = lstImageItem.get(position)
											.get("ItemText").toString();
									Intent jumpDirectly = new Intent(
											MultiCategory2Activity.this,
											SingleCategory2Activity.class);
									jumpDirectly.putExtra("id", szID);
									jumpDirectly.putExtra("name", szName);
									jumpDirectly.putExtra("type", iType);
									startActivity(jumpDirectly);

								}
							});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	// 适配器
	private class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public ImageAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			// The cell count follows the list's size when the adapter is queried, so the adapter
			// is set after the loop fills the list.
			return lstImageItem.size();
		}

		@Override
		public Object getItem(int position) {
			// Both getItem and getItemId return the position itself. Cell data is always read from
			// lstImageItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell keeps its ViewHolder in the tag, so findViewById runs only when a
			// cell is first inflated.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.grid_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.ItemText);
				holder.image = (ImageView) convertView
						.findViewById(R.id.ItemImage);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(lstImageItem.get(position).get("ItemText")
					.toString());
			holder.image.setImageBitmap((Bitmap) lstImageItem.get(position)
					.get("ItemImage"));

			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView image;
		}

	}

}
