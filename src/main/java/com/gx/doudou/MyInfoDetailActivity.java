/*
 * Lets a user either register a new account or edit an existing profile on one screen, chosen by
 * the "edit" boolean extra of the starting intent. onCreate reads the extras, binds the views,
 * installs the avatar and gender wheel adapters, then wires the submit button. On submit the
 * inputs are checked, then doRegister or doChangeProfile posts the nickname, password, wheel
 * positions and the "cell" extra to one shared endpoint, told apart by the "type" parameter. Both
 * requests share the pDialog field, which is shown before posting and cleared once the request
 * finishes.
 */
package com.gx.doudou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gx.doudou.adapters.HeadAdapter;
import com.gx.doudou.adapters.SexAdapter;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.gx.doudou.wheel.WheelView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoDetailActivity extends Activity {

	EditText et_name, et_pwd, et_pwd_again;
	
	Button btn_register;
	WheelView mHeadWheel, mSexWheel;
	
	/**
	 * Value of the "cell" extra, sent as "cell" in both requests and in the broadcast;
	 * getStringExtra yields null when the extra is absent.
	 */
	String szCell = "";
	/**
	 * True selects edit mode, which changes the button label, the prefilled fields, the validation
	 * and which request is sent.
	 */
	Boolean bEdit = false;
	
	/**
	 * Null whenever no request is in progress; both onFinish handlers reset it so the next submit
	 * builds a fresh dialog.
	 */
	private FlippingLoadingDialog pDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info_detail);
		
		this.szCell = getIntent().getStringExtra("cell");
		this.bEdit  = getIntent().getBooleanExtra("edit", false);
		
		// This order is required, because initEvents writes to the button, name field and wheels,
		// which would still be null if it ran first.
		this.initViews();
		this.initWheels();
		this.initEvents();
	}
	
	private void initWheels()
	{
		this.mHeadWheel 	= (WheelView)this.findViewById(R.id.wheel_img);
		this.mSexWheel  	= (WheelView)this.findViewById(R.id.wheel_sex);
		
		this.mHeadWheel.setViewAdapter(new HeadAdapter(this));
		this.mSexWheel.setViewAdapter(new SexAdapter(this));
	}

	private void initEvents()
	{
		// The password and account rows are hidden in edit mode, so the validation below checks
		// only the name.
		if( this.bEdit ) {
			this.btn_register.setText("修改资料");
			
			this.et_name.setText(common.MyQQ_name);
			
			this.findViewById(R.id.ll_password).setVisibility(View.GONE);
			this.findViewById(R.id.ll_account).setVisibility(View.GONE);
			
			// The stored avatar and gender strings are used directly as wheel indices, so gender
			// "1" selects the second row; a non-numeric value makes parseInt throw a
			// NumberFormatException.
			int iHeadImage = Integer.parseInt(common.MyQQ_avatar);
			int iSex = Integer.parseInt(common.MyQQ_gender);
			
			this.mSexWheel.setCurrentItem(iSex);
			this.mHeadWheel.setCurrentItem(iHeadImage);
		}
		
		this.btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String szName = MyInfoDetailActivity.this.et_name.getText().toString().trim();
				String szPwd  = MyInfoDetailActivity.this.et_pwd.getText().toString().trim();
				String szPwdAgain = MyInfoDetailActivity.this.et_pwd_again.getText().toString().trim();
				
				// 检查用户名、密码
				if( !bEdit ) {
					if( szName.length() == 0 || szPwd.toString().length() == 0 || szPwdAgain.toString().length() == 0 ) {
						MyToast.ShowToastLong(MyInfoDetailActivity.this, "所有都为必填项，请补填完整", R.drawable.ic_chat_error);
						return;
					}
					
					// The comparison uses the trimmed copies, so "abc " and " abc" count as equal.
					if( !szPwd.equals(szPwdAgain) ) {
						MyToast.ShowToastLong(MyInfoDetailActivity.this, "两次输入的密码不一致", R.drawable.ic_chat_error);
						return;
					}

				} else {
					
					if( szName.trim().length() == 0 ) {
						MyToast.ShowToastLong(MyInfoDetailActivity.this, "姓名为必填项，请补填完整", R.drawable.ic_chat_error);
						return;
					}
					
				}
				
				if( bEdit )
					doChangeProfile();
				else 
					doRegister();
				
			}
			
		});
	}
	
	private void doRegister()
	{
		// Registration and profile change post to the same URL; the server distinguishes them by
		// type "1" here and "3" in doChangeProfile.
		String urlString = URLs.BaseURL_Pub + URLs.User_Login;
		
		// A dialog is created only if none is open, so a repeat tap during a request reuses it
		// instead of stacking a second.
		if( pDialog == null ) {
			pDialog = new FlippingLoadingDialog(this, "正在提交注册申请，请保持网络畅通");
			pDialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams param = new RequestParams();
		
		param.add("cell", szCell);
		param.add("type", "1");
		// The fields are read again here without trimming, unlike the trimmed copies that onClick
		// validated.
		param.add("nick", et_name.getText().toString());
		param.add("pwd",  et_pwd.getText().toString());
		// Wheel positions are sent as zero-based indices, so the third avatar is sent as "2".
		param.add("sex", String.valueOf(mSexWheel.getCurrentItem()));
		param.add("img", String.valueOf(mHeadWheel.getCurrentItem()));

		client.post(urlString, param, new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(String response) {
	        	try {
	        		// The reply must be JSON with an int "err" and a string "msg". An "err" of 0
	        		// means success, and any other value shows "msg". A parse failure is only
	        		// logged, and the dialog is still closed by onFinish.
	        		JSONObject json = new JSONObject(response);
	        		
	        		int err = json.getInt("err");
	        		String  msg = json.getString("msg");
	        		
	        		if(err == 0) {
	        			
	        			MyToast.ShowToastLong(MyInfoDetailActivity.this, "注册成功！", R.drawable.ic_chat_info);

	        			// The broadcast goes out before finish, telling its receivers of the login
	        			// together with the cell number.
	        			SendBroadcast();
	        			finish();
	        			
	        		} else 
	        			MyToast.ShowToastShort(MyInfoDetailActivity.this, msg, R.drawable.ic_chat_error);
	        		
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	        
	        @Override
	        public void onFinish() {
	        	super.onFinish();
	        	// onFinish runs after the reply handling, so the dialog closes on both success and
	        	// error paths.
	        	if( pDialog != null ) {
	        		pDialog.dismiss();
	        		pDialog = null;
	        	}
	        }
	    });
	}
	
	private void doChangeProfile()
	{
		String urlString = URLs.BaseURL_Pub + URLs.User_Login;
		if( pDialog == null ) {
			pDialog = new FlippingLoadingDialog(this, "正在提交修改，请保持网络畅通");
			pDialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams param = new RequestParams();
		
		param.add("cell", szCell);
		param.add("type", "3");
		param.add("nick", et_name.getText().toString());
		// In edit mode this sends the hidden password field's text as it stands.
		param.add("pwd",  et_pwd.getText().toString());
		param.add("sex", String.valueOf(mSexWheel.getCurrentItem()));
		param.add("img", String.valueOf(mHeadWheel.getCurrentItem()));

		client.post(urlString, param, new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(String response) {
	        	try {
	        		JSONObject json = new JSONObject(response);
	        		
	        		int err = json.getInt("err");
	        		String  msg = json.getString("msg");
	        		
	        		if(err == 0) {
	        			
	        			MyToast.ShowToastLong(MyInfoDetailActivity.this, "修改成功！", R.drawable.ic_chat_info);
	        			
	        			// After a successful edit, the shared profile values in common are updated
	        			// from the current wheels and name, so other screens see the change; the
	        			// small avatar gets the same index.
	        			common.MyQQ_avatar = Integer.toString(mHeadWheel.getCurrentItem());
	        			common.MyQQ_avatar_small = common.MyQQ_avatar;
	        			common.MyQQ_gender = String.valueOf(mSexWheel.getCurrentItem());
	        			common.MyQQ_name = MyInfoDetailActivity.this.et_name.getText().toString();
	        			
	        			// The starting intent is returned with RESULT_OK, which lets the caller
	        			// detect the edit.
	        			Intent intent = MyInfoDetailActivity.this.getIntent();
	        			MyInfoDetailActivity.this.setResult(RESULT_OK, intent);
	        			
	        			finish();
	        			
	        		} else 
	        			MyToast.ShowToastShort(MyInfoDetailActivity.this, msg, R.drawable.ic_chat_error);
	        		
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	        
	        @Override
	        public void onFinish() {
	        	super.onFinish();
	        	if( pDialog != null ) {
	        		pDialog.dismiss();
	        		pDialog = null;
	        	}
	        }
	    });
	}
	
	private void initViews()
	{
		this.et_name = (EditText)this.findViewById(R.id.et_name);
		this.et_pwd  = (EditText)this.findViewById(R.id.et_pwd);
		this.et_pwd_again = (EditText)this.findViewById(R.id.et_pwd_again);
		
		this.btn_register = (Button)this.findViewById(R.id.btn_register);
	}
	
	//发送广播
	private void SendBroadcast() {
		// Receivers registered for this action get login_status true and the cell number.
		Intent intent = new Intent();
		intent.setAction("com.gx.doudou.broadcast");
		intent.putExtra("login_status", true);
		intent.putExtra("cell", this.szCell);
		sendBroadcast(intent);
	}
}
