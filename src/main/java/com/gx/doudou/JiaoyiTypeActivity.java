/*
 * Shows the trade categories as a grid of at most 12 cells. A tap opens JiaoyiActivity for that
 * category, and a typed search opens it in search mode. initData fetches the category list, and
 * initViews and then initEvents run only after the request succeeds or fails, because the click
 * handler reads lstID and the grid that initViews builds. The server ids decide how many cells
 * there are and which id is sent, while each cell's icon and label come from app resources at the
 * same index.
 */
package com.gx.doudou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.gx.doudou.base.BaseActivity;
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

public class JiaoyiTypeActivity extends BaseActivity {

	GridView myGridView = null;
	ImageView main_top_search_btn;
	EditText main_top_search_et;
	/**
	 * Category ids in server order. Grid index i sends lstID.get(i).
	 */
	List<String> lstID;
	/**
	 * Kept in a field so that onFinish can close it whatever the request's outcome.
	 */
	FlippingLoadingDialog pDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaoyi_type);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		DisplaySearchBar = false;
		initData();
	}
	
	void initData()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		String szURL = URLs.BaseURL_Pub + URLs.Jiaoyi_Type;
		pDialog = new FlippingLoadingDialog(this,
				"交易类别加载中");
		pDialog.show();
		client.get(szURL, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				pDialog.dismiss();
			}

			@Override
			@Deprecated
			public void onFailure(Throwable error) {
				super.onFailure(error);
				// Without the categories the grid stays empty, but the search still works.
				lstID = new ArrayList<String>();
				initViews();
				initEvents();
				MyToast.ShowToastShort(getApplicationContext(), "交易类别加载失败，请确保网络畅通。", R.drawable.ic_chat_error);
			}

			@Override
			public void onSuccess(String response) {		
				try {
					JSONArray jsonArray = new JSONArray(response);
					
					// lstID is set only after the array parses, so a malformed body leaves it
					// unset and no views are built.
					lstID = new ArrayList<String>();
					
					for(int i=0;i<jsonArray.length();i++)
					{
		                JSONObject json = (JSONObject) jsonArray.get(i);
		                lstID.add(json.getString("id"));
					}
				
					initViews();
					initEvents();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});		
	}

	void initEvents()
	{
        //GridView点击时的响应，转到新的界面
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int index,long id) {
        		Intent it = new Intent(JiaoyiTypeActivity.this,JiaoyiActivity.class);
        		it.putExtra("typeid", lstID.get(index));
        		// The label passed on comes from the resource array at the tapped index, not from
        		// the server's category name.
        		it.putExtra("typename", getResources().getStringArray(R.array.jiaoyitype)[index]);
        		startActivity(it);
        	}     
        }); 
	}
	
	void initViews()
	{
        myGridView = (GridView) findViewById(R.id.myGridView);
        
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		
		// The grid shows a cell for each category id the server returns, at most 12.
		// R.array.jiaoyitype needs at least 12 entries.
		int iMaxCount = Math.min(12, lstID.size());
		String prefix = "jiaoyi";
		
        for(int i=0;i<iMaxCount;i++)
        {
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	// Icons are looked up by the names "jiaoyi0" up to "jiaoyi11". getIdentifier returns 0
        	// when no such drawable exists.
        	int iDrawable = getResources().getIdentifier(prefix+ String.valueOf(i), "drawable", this.getPackageName());
        	String szText = getResources().getStringArray(R.array.jiaoyitype)[i];
        	
        	map.put("ItemImage", iDrawable );
        	map.put("ItemText", szText);
        	lstImageItem.add(map);        	
        }
        
        SimpleAdapter saImageItems = new SimpleAdapter(this,
        		lstImageItem,
        		R.layout.grid_item,
        		new String[] {"ItemImage","ItemText"},
        		new int[] {R.id.ItemImage,R.id.ItemText}
        		);
        myGridView.setAdapter(saImageItems);
        
        main_top_search_et = (EditText)findViewById(R.id.main_top_search_et);
		main_top_search_btn = (ImageView)findViewById(R.id.main_top_search_btn);
 
		// Same behaviour as the search button in JiaoyiActivity: a non-empty query opens
		// JiaoyiActivity with "key", and an empty one shows a toast.
		main_top_search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String szSearch = main_top_search_et.getText().toString().trim();
				if(szSearch.length()>0)
				{
					main_top_search_et.setText("");
					Intent it = new Intent(JiaoyiTypeActivity.this,JiaoyiActivity.class);
					it.putExtra("key", szSearch);
					startActivity(it);
				}
				else
				{
					MyToast.ShowToastShort(getApplicationContext(), "请输入搜索关键字！", R.drawable.ic_chat_info);
				}
			}
		});
     	
	}
	
}
