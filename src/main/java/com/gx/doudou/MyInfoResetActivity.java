/*
 * Changes the signed-in user's password. The cancel button just closes the screen. The change
 * button first compares the two new-password entries and, if they match, posts the current and new
 * passwords with type "4" and common.MyQQ_Phone to the shared user endpoint. The reply's "err"
 * decides between closing the screen and showing the server's "msg", and the dialog held in
 * pDialog is dismissed once the request finishes.
 */
package com.gx.doudou;

import android.os.Bundle;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoResetActivity extends BaseActivity {

	EditText et_now_pwd, et_new_pwd, et_new_pwd_again;
	Button		btn_cancel, btn_change;
	
	FlippingLoadingDialog pDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info_reset);
		
		this.DisplaySearchBar = false;
		this.showTitleBtnLeft = true;
		
		this.initViews();
	}

	private void initViews()
	{
		this.et_now_pwd 		= (EditText)findViewById(R.id.et_now_pwd);
		this.et_new_pwd 		= (EditText)findViewById(R.id.et_new_pwd);
		this.et_new_pwd_again = (EditText)findViewById(R.id.et_new_pwd_again);
		
		this.btn_cancel = (Button)findViewById(R.id.btn_cancel);
		this.btn_change = (Button)findViewById(R.id.btn_change);
		
		this.btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 退出
				MyInfoResetActivity.this.finish();
			}
		});
		
		this.btn_change.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the two new entries are compared, untrimmed, and no field is checked for
				// emptiness, so two empty new-password fields pass this test.
				if( !MyInfoResetActivity.this.et_new_pwd.getText().toString().equals(MyInfoResetActivity.this.et_new_pwd_again.getText().toString()) )
					MyToast.ShowToastShort(MyInfoResetActivity.this, "两次输入的新密码不一致，请重新输入", R.drawable.ic_chat_error);
				else {
					
					// Every click that passes the check builds a new dialog and overwrites the
					// field reference.
					MyInfoResetActivity.this.pDialog = new FlippingLoadingDialog(MyInfoResetActivity.this, "正在修改密码");
					MyInfoResetActivity.this.pDialog.show();
					
					String urlString = URLs.BaseURL_Pub + URLs.User_Login;
					RequestParams params = new RequestParams();
					
					params.add("type", "4");
					// The account comes from the shared common state, not from an intent extra.
					params.add("cell", common.MyQQ_Phone);
					params.add("oldpwd", MyInfoResetActivity.this.et_now_pwd.getText().toString());
					params.add("pwd", MyInfoResetActivity.this.et_new_pwd.getText().toString());
					
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(urlString, params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							try {
								
								// An "err" of 0 means the password changed and the screen closes;
								// any other value shows the server's "msg". A JSON parse error is
								// only logged.
								JSONObject json = new JSONObject(response);
								
								int err = json.getInt("err");
								String msg = json.getString("msg");
								
								if (err == 0) {
									MyToast.ShowToastShort(MyInfoResetActivity.this, "您的密码已修改，请牢记新密码", R.drawable.ic_chat_info);
									MyInfoResetActivity.this.finish();
								} else 
									MyToast.ShowToastLong(MyInfoResetActivity.this, msg, R.drawable.ic_chat_error);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							
							// The check-and-null lets onFinish close the dialog that this request
							// opened, whether the reply succeeded or not.
							if( MyInfoResetActivity.this.pDialog != null ) {
								MyInfoResetActivity.this.pDialog.dismiss();
								MyInfoResetActivity.this.pDialog = null;
							}
							
						}

					});
					
					
				}
			}
		});
	}
}
