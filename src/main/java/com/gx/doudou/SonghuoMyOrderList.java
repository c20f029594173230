/*
 * Lists the current user's orders and switches between two server lists; the button labels pair
 * type "0" with orders in progress and "1" with finished and cancelled ones. Each initListView
 * call shows a loading dialog, GETs szURL with the QQ openid and type, replaces lstMyorder and the
 * adapter, and attaches fresh click and long-click listeners. A tap opens the order's processing
 * timeline; a long press offers the detail web dialog, the timeline and, for statuses "9" and
 * "-1", deletion via a POST to the same URL.
 */
package com.gx.doudou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gx.doudou.adapters.MyOrderAdapter;
import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.WebDialog;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.entity.MyOrder;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单列表
 * 
 */
public class SonghuoMyOrderList extends BaseActivity {
	
	View title_notify;
	ListView lv_my_order;
	TextView tv_notify_order;
	Button btnMore;
	
	/**
	 * The same URL serves both the GET that lists orders and the POST that deletes one.
	 */
	String szURL = URLs.BaseURL_Pub + URLs.MyOrders;
	
	List<MyOrder> lstMyorder;
	FlippingLoadingDialog pDialog = null;
	MyOrderAdapter mAdapter = null;
	
	/**
	 * True means the next button click loads the "1" list; it starts true because onCreate loads
	 * "0".
	 */
	Boolean bHistory = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songhuo_my_order_list);
		DisplaySearchBar = false;
		
		initViews();
		initListView("0");
	}
	
	private void initViews(){
		lv_my_order = (ListView)findViewById(R.id.lv_my_order);
		title_notify = findViewById(R.id.title_notify);
		tv_notify_order = (TextView)findViewById(R.id.tv_notify_order);
		
		btnMore = (Button)findViewById(R.id.btnMore);
		btnMore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Trace: first click with bHistory true loads "1" and relabels, then the flag
				// flips to false, so the second click loads "0" again.
				if(bHistory){
					initListView("1");
					btnMore.setText(" 未完成的订单 ");
					tv_notify_order.setText("查看进行中的订单");
				}else{
					initListView("0");
					btnMore.setText(" 已完成的订单 ");
					tv_notify_order.setText("查看已完成和取消的订单");
				}
				bHistory = !bHistory;
			}
		});
		
		
		//ListView 无数据时显示的空视图
		View emptyView = common.getEmptyView(this ,"没有订单");
	    ((ViewGroup) lv_my_order.getParent()).addView(emptyView);
	    lv_my_order.setEmptyView(emptyView);
	}
	
	//获取我的订单
	private void initListView(String sType){		
		// Each call creates its own dialog; onFinish dismisses it and clears the field.
		pDialog = new FlippingLoadingDialog(this,  "正在获取您的订单信息");
		pDialog.show();
        
		RequestParams param = new RequestParams();  
		param.add("openid", common.MyQQ_OPENID);
		param.add("type", sType);
        
		AsyncHttpClient client = new AsyncHttpClient();
	    client.get(szURL, param, new AsyncHttpResponseHandler() {
	    	
	        @Override
	        public void onSuccess(String response) {
	        	
	        	//解析数据
	    		Gson gson = new Gson();
				// The whole response body is read as a JSON array of orders, unlike the delete
				// reply below, which is an object with "err" and "msg".
				lstMyorder = gson.fromJson(response, new TypeToken<List<MyOrder>>() {}.getType());
	    		
	    		mAdapter = new MyOrderAdapter(mApplication, SonghuoMyOrderList.this, lstMyorder);					
	    		
	    		common.SetListViewAnimation(SonghuoMyOrderList.this, mAdapter, lv_my_order);
	    		
				// ListView 选中操作
				lv_my_order.setOnItemClickListener(new ItemClickListener());
				// The listeners read lstMyorder when clicked, so after a reload they index the
				// newly loaded list.
				lv_my_order.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,	View view, final int position, long id) {
						final String szStatus = lstMyorder.get(position).status;
						CharSequence[] items ;
						
						// 没有完成和取消的订单，不能删除
						if(szStatus.equals("9") || szStatus.equals("-1")){
							items = new CharSequence[] { "订单详情", "处理记录", "删除订单"};
						}else{
							items= new CharSequence[] { "订单详情", "处理记录"};
						}
						
						// Captured as final so the dialog callbacks below can use the id of the
						// pressed row.
						final String szOrderID = lstMyorder.get(position).id;
						AlertDialog dlg = new AlertDialog.Builder(SonghuoMyOrderList.this)
							.setTitle("请选择操作")
							.setIcon(R.drawable.ic_launcher)
							.setItems(items, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int item) {
									
									// 删除订单
									if(item == 2){
										RequestParams param = new RequestParams();  
										param.add("openid", common.MyQQ_OPENID);
										param.add("orderid",szOrderID);
										
									    AsyncHttpClient client = new AsyncHttpClient();
									    client.post(szURL, param, new AsyncHttpResponseHandler() {
									        @Override
									        public void onSuccess(String response) {
									        	try {
									        		JSONObject json = new JSONObject(response);
									        		
									        		if(json.getInt("err") == 0){										
									    				// The row is removed only when "err" is 0, using the
									    				// position captured at long-press time; the server's
									    				// "msg" is toasted either way.
									    				lstMyorder.remove(position);
									    				mAdapter.notifyDataSetChanged();	    				
									        		}
										        	
													MyToast.ShowToastShort(SonghuoMyOrderList.this, json.getString("msg"), 0);
										        	
												} catch (JSONException e) {
													e.printStackTrace();	
												}
									        }
									        
									        
									    });
									}
									
									// 处理记录
									else if(item == 1){
										Intent intent = new Intent(SonghuoMyOrderList.this, SonghuoMyOrderTimeline.class);
										intent.putExtra("id", szOrderID);
										// The timeline screen receives the same "otherIntent"
										// value "1" from this menu and from a plain tap.
										intent.putExtra("otherIntent", "1");
										startActivity(intent);
									}
									
									// 订单详情
									else{
										String szDetailURL = URLs.BaseURL_Pub + URLs.MyOrderDetail;
										// For order "A1" the detail URL ends with
										// "?&type=0&orderid=A1".
										szDetailURL += "?&type=0&orderid=" + szOrderID;
	
										final WebDialog webdialog = new WebDialog(SonghuoMyOrderList.this);
										webdialog.init("订单详情", "确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												
												webdialog.dismiss();
											}
										});
										webdialog.loadUrl(szDetailURL);
										webdialog.show();
										
									}
								}
							}
						).create();
						dlg.show();
						
						// Returning true consumes the long press, so the plain click handler does
						// not also open the timeline.
						return true;
					}
				});
	    		
				
				
	        }
	        
	        @Override
	        public void onFinish() {
	            super.onFinish();
	            // onFinish runs after success or failure, so the loading dialog always closes.
	            pDialog.dismiss();
	            pDialog = null;        	      	
	        }
	        
	    });
	}

	// ListView Item被单击，查看处理记录
		public class ItemClickListener implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// The list position is used unchanged as the index into lstMyorder.
				int iRealPosition = position;				
				Intent intent = new Intent(SonghuoMyOrderList.this, SonghuoMyOrderTimeline.class);
				
				String szID = lstMyorder.get(iRealPosition).id;
				intent.putExtra("id", szID);
				intent.putExtra("otherIntent", "1");
				startActivity(intent);
			}
		}
}
