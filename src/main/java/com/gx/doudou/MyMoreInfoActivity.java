/*
 * Collects a real name, phone number and QQ number, prefilling them from common when
 * common.isFullInfo is set, and posts them to the UserInfo endpoint keyed by common.MyQQ_OPENID.
 * Save validates the fields in a fixed order (name, QQ, phone, phone length), stopping at the
 * first failure and focusing that field. The server replies with a plain string: "1" stores the
 * values through common.FullInfo and returns RESULT_OK, "-1" reports a taken phone number, and
 * anything else is a generic failure. onStop sends a broadcast every time the screen stops.
 */
package com.gx.doudou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MyMoreInfoActivity extends BaseActivity {

	EditText et_Name,et_phone,et_QQ;
	Button btnReset,btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_more_info);
		
		// Keeps the soft keyboard hidden when the screen opens, even though the fields can take
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		
		this.DisplaySearchBar = false;
		
		initView();
		initEvent();
		// Runs after initView, because it writes into the fields that initView binds.
		initValues();
	}
	
	private void initValues()
	{
		// 已经填过用户信息了
		if( common.isFullInfo ) {

			this.et_Name.setText(common.MyQQ_RealName);
			this.et_phone.setText(common.MyQQ_Phone);
			this.et_QQ.setText(common.MyQQ_QQNum);
			
		}
	}

	private void initEvent()
	{
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset clears only the inputs, leaving the saved values in common unchanged.
				et_Name.setText("");
				et_QQ.setText("");
				et_phone.setText("");
				et_Name.requestFocus();
			}
		});
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Lengths are taken untrimmed, so a field holding only spaces passes as filled.
				if(et_Name.getText().toString().length()==0)//未输入姓名
				{
					MyToast.ShowToastShort(MyMoreInfoActivity.this, "请输入您的姓名！", 0);
					et_Name.requestFocus();
				}
				else if(et_QQ.getText().toString().length()==0)//未输入QQ号码
				{
					MyToast.ShowToastShort(MyMoreInfoActivity.this, "请输入您的QQ号码！", 0);
					et_QQ.requestFocus();
				}
				else if(et_phone.getText().toString().length()==0)//未输入手机号码
				{
					MyToast.ShowToastShort(MyMoreInfoActivity.this, "请输入您的手机号！", 0);
					et_phone.requestFocus();
				}
				else 
					if(et_phone.getText().toString().length()!=11)//输入的手机号码不完整!
					{
						MyToast.ShowToastShort(MyMoreInfoActivity.this, "请确保为中国大陆的手机号！", 0);
						et_phone.requestFocus();
					}
				else
				{
					//开启线程提交数据
					final FlippingLoadingDialog pDialog = new FlippingLoadingDialog(MyMoreInfoActivity.this, 
							"数据保存中");
					// A local final dialog is captured by the handler, so each save's onFinish
					// dismisses exactly the dialog that save opened.
					pDialog.show();
					AsyncHttpClient client = new AsyncHttpClient();
					String szURL = URLs.BaseURL_Pub + URLs.UserInfo;
					RequestParams params = new RequestParams();
					params.put("openid", common.MyQQ_OPENID);
					params.put("name", et_Name.getText().toString());
					params.put("phone", et_phone.getText().toString());
					params.put("qq", et_QQ.getText().toString());
					client.post(szURL, params, new AsyncHttpResponseHandler(){
						@Override
						public void onFinish() {
							super.onFinish();
							pDialog.dismiss();
						}

						@Override
						public void onSuccess(String response) {
							// The reply is compared as a raw string rather than parsed as JSON, so
							// surrounding whitespace would fall through to the generic failure
							// toast.
							if(response.equals("1"))
							{
								//将数据写入到COMMON里面
								common.FullInfo(et_Name.getText().toString(), et_phone.getText().toString(), 
										et_QQ.getText().toString(),getApplicationContext());
								MyToast.ShowToastShort(MyMoreInfoActivity.this, "数据保存成功", R.drawable.ic_chat_emote_normal);
								Intent intent = MyMoreInfoActivity.this.getIntent();
		        				MyMoreInfoActivity.this.setResult(RESULT_OK, intent);
		        				
								finish();
							}
							else
								if(response.equals("-1"))
							{
									MyToast.ShowToastShort(MyMoreInfoActivity.this, "手机号已存在，请重填手机号", R.drawable.ic_chat_error);
									
							}
								else
									MyToast.ShowToastShort(MyMoreInfoActivity.this, "数据保存失败，请重填", R.drawable.ic_chat_error);
						}
						@Override
						public void onFailure(Throwable error, String content) {
							// Network failures show their own message, and onFinish still
							// dismisses the dialog afterwards.
							super.onFailure(error, content);
							MyToast.ShowToastShort(MyMoreInfoActivity.this, "数据保存失败，请检查网络连接", R.drawable.ic_chat_error);
						}
					});
				
				}
			}
		});
	}
	
	/**
	 * 发送关闭广播
	 */
	@Override
	protected void onStop() {
		// Sent on every stop, including after a successful save and when another screen covers
		// this one.
		SendBroadcast();
		super.onStop();
	}
	
	/**
	 * Unlike the registration broadcast, this one carries login_status true but no cell number.
	 */
	private void SendBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.gx.doudou.broadcast");
        intent.putExtra("login_status", true);
        sendBroadcast(intent);
	}
	
	private void initView()
	{
		btnReset = (Button)findViewById(R.id.btnReset);
		btnSave = (Button)findViewById(R.id.btnSave);
		et_Name =(EditText)findViewById(R.id.et_Name);
		et_QQ =(EditText)findViewById(R.id.et_QQ);
		et_phone =(EditText)findViewById(R.id.et_phone);
	}
}
