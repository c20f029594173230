/*
 * Shows one shop's goods categories in a grid loaded from the server, and opens the goods list
 * screen either for a tapped category or for a typed search keyword. onCreate reads the shop name
 * and id from the launching intent before initViews and initGridView run, because the title and
 * the request URL both depend on them. initGridView shows a loading dialog, sends an async GET,
 * parses the reply's "types" array into lstType with Gson and binds it to the grid, and onFinish
 * dismisses the dialog after success or failure.
 */
package com.gx.doudou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gx.doudou.adapters.SM_Goods_Type_Adapter;
import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.entity.SM_Goods_Type;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某个店的商品类别
 * 
 */
public class SonghuoGoodsTypesActivity extends BaseActivity {
	
	GridView gv_goods_type;
	List<SM_Goods_Type> lstType;
	String szBizName;
	TextView tv_title_single;
	String szBizID;
	ImageView main_top_search_btn;
	EditText main_top_search_et;

	FlippingLoadingDialog pDialog = null;
	SM_Goods_Type_Adapter mAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songhuo_goods_types);
		
		DisplaySearchBar = false;
	
		// Both extras are read before the view setup below, which puts the name in the title and
		// the id in the request URL.
		szBizName = this.getIntent().getStringExtra("name");
		szBizID = this.getIntent().getStringExtra("id");
		
		// 获取控件
		initViews();
		initGridView();
	}
	
	private void initViews(){
		gv_goods_type = (GridView)findViewById(R.id.gv_goods_type);
		tv_title_single = (TextView)findViewById(R.id.tv_title_single);
		tv_title_single.setText(szBizName + " 的商品分类");
		
		main_top_search_btn = (ImageView)findViewById(R.id.main_top_search_btn);
		main_top_search_et = (EditText)findViewById(R.id.main_top_search_et);
		main_top_search_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only a zero-length keyword is rejected; any other text, even spaces, is passed
				// as the "key" extra.
				if(main_top_search_et.getText().toString().length() == 0){
					MyToast.ShowToastShort(SonghuoGoodsTypesActivity.this, "请输入关键字后搜索", 0);
				}else{
					// 搜索商品
					Intent intent = new Intent(SonghuoGoodsTypesActivity.this, SonghuoGoodsList.class);
					intent.putExtra("key", main_top_search_et.getText().toString());
					startActivity(intent);
				}
			}
		});
	}
	
	private void initGridView(){
		// The id is appended as is; for id "12" the query part is "?id=12".
		String szURL = URLs.BaseURL_Pub + URLs.GoodsList + "?id=" + szBizID;
		
		// A dialog is created only when none is pending; onFinish resets the field to null so a
		// later load can show a new one.
		if(pDialog == null){
			pDialog = new FlippingLoadingDialog(this, "数据加载中");
			pDialog.show();
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
	    client.get(szURL, new AsyncHttpResponseHandler() {

	        @Override
	        public void onSuccess(String response) {
	        	try {
	        		JSONObject json = new JSONObject(response);
	        		// A reply without "types" throws JSONException, which is caught below, so the
	        		// grid then stays without an adapter.
	        		String szTypes = json.getString("types");
	        		
	        		//解析商品类别
	        		Gson gson = new Gson();
	    			lstType = new ArrayList<SM_Goods_Type>();
	        		// The TypeToken keeps the generic element type so Gson builds a List of
	        		// SM_Goods_Type rather than of untyped maps.
	        		lstType = gson.fromJson(szTypes, new TypeToken<List<SM_Goods_Type>>() {}.getType());
	        		
	        		mAdapter = new SM_Goods_Type_Adapter(mApplication, SonghuoGoodsTypesActivity.this, lstType);
	        		
	        		gv_goods_type.setAdapter(mAdapter);
	        		gv_goods_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        			@Override
	        			public void onItemClick(AdapterView<?> parent, View view,
	        					int position, long id) {
	        				
	        				//商家的某个类别的list
	        				Intent intent = new Intent(SonghuoGoodsTypesActivity.this, SonghuoGoodsList.class);
	        				// The grid position indexes lstType directly, since the adapter was
	        				// built from that same list.
	        				intent.putExtra("typeid", lstType.get(position).id);
	        				intent.putExtra("id", szBizID);
	        				intent.putExtra("name", szBizName);
	        				
	        				// 是否已打烊
	        				boolean bClosing = getIntent().getBooleanExtra("closing", false);
	        				intent.putExtra("closing", bClosing);
	        				
	        				startActivity(intent);
	        			}
	        		});
	        		
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	        
	        @Override
	        public void onFinish() {
	            super.onFinish();
	            if(pDialog != null){
	            	pDialog.dismiss();
	            	pDialog = null;
	            }

	        }
	    });
	}
}
