/*
 * Lets the user rate one order, whose id comes from the "id" extra, with a star bar and optional
 * text. The submit button stays hidden until the rating bar reports a change, which also stores
 * the value in iRating. Submitting asks for confirmation, then POSTs id, rate and reply; when
 * "err" is 0 it toasts and closes the screen, otherwise it shows the server's "msg". Reset clears
 * stars and text and hides submit again.
 */
package com.gx.doudou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价订单
 * 
 */
public class SonghuoMyOrderRateActivity extends BaseActivity implements View.OnClickListener {
	
	String szOrderID;
	
	TextView tv_rate;
	RatingBar ratingBar;
	EditText et;
	Button btn_ok;
	Button btn_reset;
	
	/**
	 * Stays -1 until the rating bar first reports a change.
	 */
	int iRating = -1;
	FlippingLoadingDialog pDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songhuo_my_order_rate);
		
		szOrderID = this.getIntent().getStringExtra("id"); // 订单id
		DisplaySearchBar = false;
		
		initViews();
		initEvents();
	}
	
	//初始化界面
	private void initViews(){
		tv_rate = (TextView)findViewById(R.id.tv_rate);
		ratingBar = (RatingBar)findViewById(R.id.ratingBar);
		et = (EditText)findViewById(R.id.et);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.INVISIBLE);
		btn_reset = (Button)findViewById(R.id.btn_reset);
	}

	//为控件设置点击等事件
	private void initEvents(){
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			 @Override
	          public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				 // The cast drops any fraction, so a rating of 3.5 is stored and sent as 3.
				 iRating = (int) rating;
				 btn_ok.setVisibility(View.VISIBLE);
	          }
	      });
		
		btn_ok.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_ok){
			
			//提交评价前，确认一下
			Dialog dialog = new AlertDialog.Builder(this)   
			    .setIcon(R.drawable .ic_launcher )   
			    .setTitle("确认提交评价")   
			    .setMessage("请确认您的评价\n分数为 " + String.valueOf(iRating) + " 分")   
			    .setNegativeButton("不提交", null )   
			    .setPositiveButton("提交", new DialogInterface.OnClickListener() {   
			        public void onClick(DialogInterface dialog , int which) {   
			            
						// The comment text is read at confirmation time and may be empty.
						String szReply = et.getText().toString();
						String szRate = String.valueOf(iRating);
						
						String szURL = URLs.BaseURL_Pub + URLs.GoodsOrder_Rate;
				
						RequestParams params = new RequestParams();
						params.add("id", szOrderID);
						params.add("rate", szRate);
						params.add("reply", szReply);
						
						pDialog = new FlippingLoadingDialog(SonghuoMyOrderRateActivity.this, "正在提交评价");
						pDialog.show();
						
						AsyncHttpClient client = new AsyncHttpClient();
						client.post(szURL, params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								try {
									JSONObject json = new JSONObject(response);
										
									if(json.getInt("err") == 0){								
										MyToast.ShowToastShort(mApplication, "提交评价成功", R.drawable.ic_chat_emote_normal);
										// The screen closes only on success; on an error reply the
										// user stays here and can submit again.
										finish();
									
									}else{
										MyToast.ShowToastShort(mApplication, json.getString("msg"), R.drawable.ic_chat_error);
									}
									
									} catch (JSONException e) {
										e.printStackTrace();
									}
							}
							
							@Override
							public void onFinish() {
							    super.onFinish();
							    
							    // Runs after success or failure, so the dialog created before the
							    // POST is always dismissed.
							    pDialog.dismiss();
	            				pDialog = null;
							}
						});
			        }   
			    })
			    .setCancelable(false)
			    .create();
			
			dialog.show();
		}
		
		//取消评价
		else if(v.getId() == R.id.btn_reset){
			// Setting the stars to 0 can notify the change listener, which sets iRating to 0 and
			// shows the submit button, so hiding it comes after this call.
			ratingBar.setRating((float)0.0);
			et.setText("");
			btn_ok.setVisibility(View.INVISIBLE);
		}
	}

}
