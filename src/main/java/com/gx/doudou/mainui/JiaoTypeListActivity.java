/*
 * Shows a grid of trading categories and a keyword search box; both open JiaoyiActivity. onCreate
 * calls initData, which fetches the category ids while a loading dialog is up. The response
 * handler fills lstID before it calls initViews, so initViews never sees it null. initViews builds
 * up to twelve tiles from local drawables and the jiaoyitype string array. It wires each tile to
 * send the matching id and label, and wires the search button to send the trimmed keyword.
 */
package com.gx.doudou.mainui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.JiaoyiActivity;
import com.gx.doudou.R;
import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.controls.MyGridLayout;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class JiaoTypeListActivity extends BaseActivity {

	MyGridLayout list = null;
	FlippingLoadingDialog pDialog = null;
	EditText main_top_search_et;
	ImageView main_top_search_btn;
	/**
	 * Category ids in server order; null until the request returns, then read by tile index in
	 * initViews and the click handler.
	 */
	List<String> lstID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiao_type_list);

		// Keeps the soft keyboard closed when the screen opens, even though the layout has a text
		// field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		DisplaySearchBar = false;
		super.setTitleText("交易信息平台");
		
		initData();
	}

	/**
	 * Views are built after a successful parse, or without tiles after a network error. On a JSON
	 * error the grid stays empty and the search button gets no listener.
	 */
	void initData() {
		AsyncHttpClient client = new AsyncHttpClient();
		String szURL = URLs.BaseURL_Pub + URLs.Jiaoyi_Type;
		
		pDialog = new FlippingLoadingDialog(JiaoTypeListActivity.this,"交易类别加载中");
		pDialog.show();
		
		client.get(szURL, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				
				// onFinish follows both onSuccess and onFailure, so the loading dialog closes in
				// either case.
				pDialog.dismiss();
			}

			@Override
			@Deprecated
			public void onFailure(Throwable error) {
				super.onFailure(error);
				// Without the categories the grid stays empty, but the search still works.
				lstID = new ArrayList<String>();
				initViews();
				MyToast.ShowToastShort(getApplicationContext(), "交易类别加载失败，请确保网络畅通。", R.drawable.ic_chat_error);
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONArray jsonArray = new JSONArray(response);
					lstID = new ArrayList<String>();
					// An element without "id" makes getString throw, so one bad entry drops every
					// id and no views are built.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = (JSONObject) jsonArray.get(i);
						lstID.add(json.getString("id"));
					}
					
					initViews();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	void initViews() {

		// Looked up only once the request has returned, not in onCreate.
		list = (MyGridLayout) findViewById(R.id.list);

		// 网格显示
		final ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

		// One tile per category id received, at most 12. Drawables jiaoyi0…jiaoyi11 are looked up
		// by name, and getIdentifier yields 0 for a missing one.
		int iMaxCount = Math.min(12, lstID.size());
		String prefix = "jiaoyi";
		// With 15 ids from the server, iMaxCount is 12 and tiles 0 to 11 are built; with 5 ids,
		// only tiles 0 to 4.
		for (int i = 0; i < iMaxCount; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			int iDrawable = getResources().getIdentifier(
					prefix + String.valueOf(i), "drawable", getPackageName());

			// The string array is read again for each tile; it needs at least iMaxCount entries,
			// or the index is out of bounds.
			String szText = getResources().getStringArray(R.array.jiaoyitype)[i];

			// The id is stored boxed as Integer; getView gets it back through toString and
			// parseInt.
			map.put("ItemImage", iDrawable);
			map.put("ItemText", szText);

			lstImageItem.add(map);
		}

		list.setGridAdapter(new MyGridLayout.GridAdatper() {

			@Override
			public View getView(int index) {
				// A fresh view is inflated for every index with a null parent, so the layout
				// root's own layout parameters are not applied.
				View view = getLayoutInflater().inflate(R.layout.actions_item,
						null);

				ImageView iv = (ImageView) view.findViewById(R.id.iv);
				TextView tv = (TextView) view.findViewById(R.id.tv);

				iv.setImageResource(Integer.parseInt(lstImageItem.get(index)
						.get("ItemImage").toString()));

				tv.setText(lstImageItem.get(index).get("ItemText").toString());

				return view;
			}

			@Override
			public int getCount() {
				// Tile count follows lstImageItem, so it stays at most 12 even when lstID is
				// longer.
				return lstImageItem.size();
			}
		});

		list.setOnItemClickListener(new MyGridLayout.OnItemClickListener() {

			@Override
			public void onItemClick(View v, int index) {
				Intent intent = new Intent(JiaoTypeListActivity.this, JiaoyiActivity.class);
				// The tile index goes straight into lstID and jiaoyitype. The server must return
				// the ids in the same order as the local labels.
				intent.putExtra("typeid", lstID.get(index));
				intent.putExtra("typename",getResources().getStringArray(R.array.jiaoyitype)[index]);

				startActivity(intent);
			}

		});

		// 搜索

		main_top_search_et = (EditText) findViewById(R.id.main_top_search_et);
		main_top_search_btn = (ImageView) findViewById(R.id.main_top_search_btn);

		main_top_search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input trims to empty and gets the prompt toast instead of a
				// search.
				String szSearch = main_top_search_et.getText().toString()
						.trim();
				if (szSearch.length() > 0) {
					// The box is cleared before the new screen starts, so it is empty on return.
					main_top_search_et.setText("");

					// 搜索
					Intent intent = new Intent(JiaoTypeListActivity.this, JiaoyiActivity.class);
					// Unlike a tile click, this Intent carries only "key", with no typeid or
					// typename.
					intent.putExtra("key", szSearch);

					startActivity(intent);
				} else {
					MyToast.ShowToastShort(getApplicationContext(),"请输入搜索关键字！", R.drawable.ic_chat_info);
				}
			}
		});
	}

}
