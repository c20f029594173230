/*
 * Form for creating or editing one delivery address. A null "addressid" extra means a new address,
 * prefilled from the user's stored name and phone. Any other value, including an empty one, first
 * loads that address from the server. Save validates the fields and POSTs them to the same address
 * URL. On err 0 it finishes and broadcasts MyAddress=true so the list screen reloads. pDialog is
 * shared by the load and save requests and is set to null after each dismissal.
 */
package com.gx.doudou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.entity.MyAddress;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的送货地址(新增+编辑)
 */
public class MyMoreInfoAddressEditActivity extends BaseActivity implements View.OnClickListener {

	TextView tv_address,tv_phone,tv_cell,tv_name,tv_title;
	Button btnAddress_Save,btnAddress_Reset;
	/**
	 * Stays null for a new address; otherwise holds the id passed by the list screen.
	 */
	String szAddressID=null;
	FlippingLoadingDialog pDialog=null;
	MyAddress myAddress=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_more_info_address_edit);
		DisplaySearchBar=false;
		initViews();
	}
	private void initViews() {
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_phone=(TextView)findViewById(R.id.tv_phone);
		tv_cell=(TextView)findViewById(R.id.tv_cell);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_title=(TextView)findViewById(R.id.tv_title);
		
		btnAddress_Save=(Button)findViewById(R.id.btnAddress_Save);
		btnAddress_Reset=(Button)findViewById(R.id.btnAddress_Reset);
		
		btnAddress_Reset.setOnClickListener(this);
		btnAddress_Save.setOnClickListener(this);
		
		szAddressID=getIntent().getStringExtra("addressid");
		if(szAddressID==null){
			tv_title.setText("新增送货地址");
			tv_name.setText(common.MyQQ_RealName);			
			tv_cell.setText(common.MyQQ_Phone);
		}else{
			tv_title.setText("编辑送货地址");
			initData();
		}
	}
	private void initData() {
		pDialog=new FlippingLoadingDialog(this, "正在获取送货信息");
		pDialog.show();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams param =new RequestParams();
		String szURL=URLs.BaseURL_Pub+URLs.MyAddress;
		param.put("id", common.MyQQ_OPENID);
		// With addressid set, the same URL returns a single JSON object, which is parsed as one
		// MyAddress rather than a list.
		param.put("addressid", szAddressID);
		client.get(szURL, param, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				Gson gson=new Gson();
				myAddress=gson.fromJson(response, new TypeToken<MyAddress>(){}.getType());
				tv_address.setText(myAddress.address);
				tv_cell.setText(myAddress.cell );
				tv_phone.setText(myAddress.phone);	
				tv_name.setText(myAddress.name);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The null check and reset keep a dialog from being dismissed twice.
				if(pDialog!=null){
					pDialog.dismiss();
					pDialog=null;	
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btnAddress_Save:
			// The checks run left to right with &&, so only the first failing field shows a toast
			// and takes focus. The mobile check runs only once address, cell and name are all
			// filled; for example, an empty address stops at the first check.
			if(CheckTextView(tv_address, "地址") && CheckTextView(tv_cell, "手机号") &&CheckTextView(tv_name, "姓名") &&CheckMobileNumber(tv_cell, "手机号")){
				pDialog=new FlippingLoadingDialog(this, "正在保存送货信息");
				pDialog.show();
				AsyncHttpClient client=new AsyncHttpClient();
				RequestParams param =new RequestParams();
				String szURL=URLs.BaseURL_Pub+URLs.MyAddress;
				param.put("id", common.MyQQ_OPENID);
				param.put("name", tv_name.getText().toString());
				param.put("cell", tv_cell.getText().toString());
				param.put("phone", tv_phone.getText().toString());
				param.put("address", tv_address.getText().toString());
				// addressid is sent only when editing; a new address is posted without one.
				if(szAddressID!=null)
					param.put("addressid", szAddressID);
				client.post(szURL, param, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject json=new JSONObject(response);
							int errCode=json.getInt("err");
							String errMsg=json.getString("msg");
							// The server's msg is shown on both success and failure.
							MyToast.ShowToastShort(MyMoreInfoAddressEditActivity.this, errMsg, 0);
							if(errCode==0){
								// finish only schedules the close, so the broadcast below is still
								// sent.
								finish();
								SendBroadcast();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}				
					}

					@Override
					public void onFinish() {
						super.onFinish();	
						if(pDialog!=null){
							pDialog.dismiss();
							pDialog=null;	
						}
					}
					
				});
			}
			break;
		case R.id.btnAddress_Reset:
			tv_address.setText("");
			tv_cell.setText("");
			tv_name.setText("");
			tv_phone.setText("");
			// Clears all four fields and puts focus back on the name field.
			tv_name.requestFocus();
			break;
		}
	}

	private void SendBroadcast() {
		Intent intent = new Intent();  
		intent.setAction("com.gx.doudou.broadcast");  
		// The list screen reloads only when this extra is true.
		intent.putExtra("MyAddress", true);
		sendBroadcast(intent);  
	}
	private boolean CheckTextView(TextView tv,String szToast){
		boolean isValid=true;
		if(tv.getText().toString().length()==0){
			isValid=false;
			MyToast.ShowToastShort(MyMoreInfoAddressEditActivity.this,szToast+" 为必填项", R.drawable.ic_chat_error);
			tv.requestFocus();
		}
		return isValid;
	}
	private boolean CheckMobileNumber(TextView tv,String szToast) {
		boolean isValid = true;
		if (!isMobileNO(tv.getText().toString())) {
			isValid = false;
			MyToast.ShowToastShort(MyMoreInfoAddressEditActivity.this, szToast + " 必须为中国大陆的手机号", R.drawable.ic_chat_error);
		}
		return isValid;
	}
	/**
	 * Accepts any string of exactly 11 characters, without checking what the characters are:
	 * "12345678901" passes and "1234567890" (10 characters) fails.
	 */
	boolean isMobileNO(String mobiles) {
		boolean flag = false;
		if (mobiles.length() != 11) {
			flag = false;
		} else
			flag = true;
		return flag;
	}
}
