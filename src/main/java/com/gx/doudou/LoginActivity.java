/*
 * Signs a user in to the app, either by posting a cell number and password to the server or
 * through the Tencent QQ SDK. A successful password login stores the profile via common.Login_My,
 * refreshes the coin balance and registers a JPush tag, then closes the screen. A QQ login fetches
 * the QQ profile on a background thread and posts MSG_SET_USER_HEADIMG to myHandler. There it
 * checks the per-device QQ quota, loads the server profile, and either finishes or opens
 * MyMoreInfoActivity. All JPush tag changes go through MSG_SET_TAGS on the same handler, and
 * mTagsCallback can re-queue them.
 */
package com.gx.doudou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener{

	TextView tvTitle;
	ImageView ivTitleBtnLeft;
	ImageButton ivTitleBtnRight;
	
	Button btnLogin, btnRegister;
	TextView tv_title, tv_forget_password;
	EditText et_cell, et_pwd;
	ImageView login_qq;
	Button btn_show_pwd;
	/**
	 * Non-null only while a password login request is in flight; the request's onFinish dismisses
	 * it and sets it back to null.
	 */
	private FlippingLoadingDialog pDialog = null;
	private MyBroadcastReciver rcv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		//注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        // Registered in onCreate and unregistered in onDestroy, so the receiver only updates the
        // cell field while this activity exists.
        intentFilter.addAction("com.gx.doudou.broadcast");
        rcv = new MyBroadcastReciver();
        registerReceiver(rcv, intentFilter);

		InitView();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(rcv);
		super.onDestroy();
	}

	private void InitView(){
		tvTitle = (TextView) findViewById(R.id.ivTitleName);
		tvTitle.setText("登录兜兜");
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_forget_password = (TextView)findViewById(R.id.tv_forget_password);
		tv_forget_password.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
        ivTitleBtnRight.setVisibility(View.INVISIBLE);
		btn_show_pwd = (Button)findViewById(R.id.btn_show_pwd);
		btnLogin = (Button) findViewById(R.id.btnLogin);  
		btnRegister = (Button) findViewById(R.id.btnRegister);
		et_cell = (EditText) findViewById(R.id.et_cell);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		login_qq = (ImageView) findViewById(R.id.login_qq);
		ivTitleBtnLeft = (ImageView) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setVisibility(View.VISIBLE);
		ivTitleBtnLeft.setOnClickListener(this);	
		
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        login_qq.setOnClickListener(this);
        
        // The password shows as plain text while the button is pressed and is masked again on
        // release; returning false leaves the event to the button's normal handling.
        btn_show_pwd.setOnTouchListener(new View.OnTouchListener() {   
            @Override  
            public boolean onTouch(View view, MotionEvent event) {   
            	if(event.getAction() == MotionEvent.ACTION_UP){  
            		//抬起就变成***显示  
            		et_pwd.setTransformationMethod(PasswordTransformationMethod  
                            .getInstance());  
                } else if (event.getAction() == MotionEvent.ACTION_DOWN){  
                	//按住就变成明文显示  
                	et_pwd.setTransformationMethod(HideReturnsTransformationMethod  
                            .getInstance());    
                }  
                return false;  
            }   
        });   
        
        // When started with this extra, the login form is hidden and the QQ flow starts at once,
        // so the user never sees the password form.
        boolean b_qq_login = this.getIntent().getBooleanExtra("login_qq", false);
        if(b_qq_login){
        	findViewById(R.id.rl_main).setVisibility(View.INVISIBLE);//登陆，但不显示旧界面
			tv_title.setText("珙县兜兜：正在使用QQ登录");
			qq_login();
        }


	}
	
	/**
	 * Sends type "2" with the typed password and cell as a POST; an "err" of 0 means success and
	 * any other value is shown to the user using the server's "msg".
	 */
	private void doLogin() {
		String urlString = URLs.BaseURL_Pub + URLs.User_Login;
		// A second tap while a request is pending reuses the open dialog, though it still sends
		// another request.
		if(pDialog == null){
			pDialog = new FlippingLoadingDialog(LoginActivity.this, "正在登录，请保持网络畅通");
			pDialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams param = new RequestParams();
		param.add("type", "2");
		param.add("pwd", et_pwd.getText().toString());
		param.add("cell", et_cell.getText().toString());
		
		client.post(urlString, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				JSONObject json;
				try {
					json = new JSONObject(response);

					int err = json.getInt("err");
					if (err == 0) {
						MyToast.ShowToastLong(
								LoginActivity.this, 
								"登录成功！", 
								R.drawable.ic_chat_info);
						String szName = json.getString("name");
						String szSex = json.getString("sex");						
						String szCell = json.getString("cell");
						String szImg = json.getString("img");
						common.Login_My(szName, szSex, szCell, szImg, getApplicationContext());
						// Runs after common.Login_My, so getCoin and setTag use common.MyQQ_OPENID
						// as it stands after that call.
						getCoin();
						setTag(common.MyQQ_OPENID);
						LoginActivity.this.finish();
					} else {
						String msg = json.getString("msg");
						MyToast.ShowToastShort(
								LoginActivity.this, 
								msg, 
								R.drawable.ic_chat_error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			@Override
			public void onFinish() {
				// Runs after success or failure, including a JSONException, so the dialog is
				// always closed and the next login can create a new one.
				super.onFinish();
				if(pDialog != null)
				{
					pDialog.dismiss();
					pDialog = null;
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.tv_forget_password:
        	//忘记密码
        	Intent intentx = new Intent(this, MyInfoCellActivity.class);
        	intentx.putExtra("findpwd", true);
            startActivity(intentx);
            break;
        case R.id.btnLogin:
        	this.doLogin();
			break;

		case R.id.btnRegister:
			Intent intent = new Intent(this, MyInfoCellActivity.class);
			startActivity(intent);
			break;

		case R.id.login_qq:
			this.qq_login();
			break;

		case R.id.ivTitleBtnLeft:
			this.finish();
			break;
		}
	}

    /**
     * Default listener: onComplete forwards to doComplete, which does nothing unless overridden,
     * while errors and cancels are ignored and the activity stays open.
     */
    private class BaseUiListener implements IUiListener {
    	
        @Override
        public void onComplete(JSONObject response) {
            doComplete(response);
        }
        
        protected void doComplete(JSONObject values) {            
        }
        
        @Override
        public void onError(UiError e) {
        }
        @Override
        public void onCancel() {
        }
    }
	/**
	 * Only a completed QQ login continues, by starting getUserInfoInThread; the result reaches the
	 * listener through onActivityResult.
	 */
	private void qq_login() {
        IUiListener listener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
            	LoginActivity.this.getUserInfoInThread();
            }
        };
        
        common.mTencent.login(this, "all", listener);
	}

	/**
	 * common.mTencent.request is called synchronously, so it runs on a new thread. common.Login
	 * stores the QQ profile, and the rest of the work is handed to myHandler on the main thread.
	 */
	public void getUserInfoInThread(){
		new Thread(){
	        public void run(){ 
	    	   JSONObject jsonQQ = common.mTencent.request("user/get_simple_userinfo", null, "GET");
	    	   // 设置个人信息json对象
	    	   common.Login(jsonQQ, getApplicationContext());
	    	   	
	    	   LoginActivity.this.setTag(common.MyQQ_OPENID);
     			// Posting to myHandler moves the quota check, toasts and dialogs onto the UI
     			// thread, where the handler was created.
     			Message msg = new Message();
	    		msg.what = MSG_SET_USER_HEADIMG;
	    		myHandler.sendMessage(msg);
	       }
		}.start();

	}
	
	/** Reads the logged-in user's coins from the server into "now_account". */
	private void getCoin() {
		String szURL = URLs.BaseURL_Pub + URLs.GetCoinInfo+"?id="+common.MyQQ_OPENID;  
		AsyncHttpClient client = new AsyncHttpClient(); 
		client.get(szURL,
				new AsyncHttpResponseHandler() {  
					@Override  
					public void onSuccess(String content) {   
						SharedPreferences sp = getSharedPreferences("now_account", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						
						//编辑编号为openid的内容
						editor.putString("openid", common.MyQQ_OPENID);
						//编辑编号为coin的内容
						editor.putInt("coin", Integer.parseInt(content));
						editor.commit();
					}  
				});  
	}
	
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_USER_HEADIMG:
				// The "detail" preference holds a JSON array of openids. Example: with [A,B]
				// stored, a login by C finds no match and the array is not below 2, so bCheck
				// stays false and C is logged out. With [A] stored, C is appended to give [A,C].
				int iMaxQQCount = 2;
				SharedPreferences spx = getApplicationContext().getSharedPreferences("doudou_qq", Context.MODE_PRIVATE); 
				String szDetail = spx.getString("detail", "");
				Boolean bCheck = false;
				JSONArray groupArray = new JSONArray();
				
				//判断该用户是不是在本机登录过了
				try {
					if (szDetail.length() != 0)	{//如果记录存在
						groupArray = new JSONArray(szDetail);
						for (int i=0; i<groupArray.length(); i++){//遍历所有
							JSONObject json = groupArray.getJSONObject(i);
							String szId = json.getString("id");
							if (szId.equals(common.MyQQ_OPENID)){//与当前手机上的用户相吻合
								bCheck = true;
								break;
							}
						}
						// A known openid passes without being added again, so the array never
						// holds duplicates.
						if ((groupArray.length() < iMaxQQCount) && (!bCheck)){
							//如果系统还能容纳QQ，则容纳之
							JSONObject newJson = new JSONObject();
							newJson.put("id", common.MyQQ_OPENID);
							groupArray.put(newJson);				
							bCheck = true;
						}
					} else { //如果记录不存在
						JSONObject newJson = new JSONObject();
						newJson.put("id", common.MyQQ_OPENID);
						groupArray.put(newJson);				
						bCheck = true;
					}
					
					//写入记录
					SharedPreferences.Editor editor = spx.edit();
					editor.putString("detail", groupArray.toString());
					editor.commit();					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// This is also reached when the stored JSON cannot be parsed, because bCheck is
				// then still false.
				if (!bCheck){
					
					MyToast.ShowToastShort(
							LoginActivity.this, 
							"您本机登录不同的QQ次数超过" + String.valueOf(iMaxQQCount) + "次，系统拒绝再次登录！", 
							R.drawable.ic_chat_error);
					logout_qq();
					return;
				}
				//访问服务器，获取个人资料，并初始化本机的个人资料信息，然后关闭该Activity
				
        		//立刻刷新个人信息
        		getCoin();
        				
        		//从服务器读取信息
        		final FlippingLoadingDialog pDialog = new FlippingLoadingDialog(LoginActivity.this, "正在获取您的个人信息");
    			pDialog.show();
    			String szQQName = "";
    		    // The QQ nickname is URL-encoded as UTF-8 before it goes into the query string; if
    		    // encoding fails, an empty name is sent.
    		    try {
    		    	szQQName = URLEncoder.encode(common.MyQQ_name, "utf-8");
				} catch (UnsupportedEncodingException e) {
				}
    			String szURL = URLs.BaseURL_Pub + URLs.UserInfo + "?id=" + common.MyQQ_OPENID + "&name=" + szQQName;  
        		AsyncHttpClient client1 = new AsyncHttpClient(); 
        		client1.get(szURL,
        				new AsyncHttpResponseHandler() {  
        				@Override  
        				public void onFinish() {
        					super.onFinish();
        					// This is the local dialog created above, not the pDialog field used
        					// by doLogin.
        					pDialog.dismiss();
        				}
        					@Override  
        					public void onSuccess(String content) {   
        						// A body of exactly "0" means the server has no profile for this
        						// openid, so the user is sent to MyMoreInfoActivity to fill it in.
        						if (!content.equals("0")){
        							JSONObject json;
        							try {
        								json = new JSONObject(content);
        								String szQQ = json.getString("qq");
        								String szPhone = json.getString("phone");
        								String szName = json.getString("name");
        								common.FullInfo(szName, szPhone, szQQ, getApplicationContext());
        								
        								// Sends login_status true on the shared action, so other
        								// receivers of that action learn that the login succeeded.
        								SendBroadcast();
        								MyToast.ShowToastShort(
            									LoginActivity.this, 
            									"成功登陆兜兜！", 
            									R.drawable.ic_chat_emote_normal);
        								LoginActivity.this.finish();
        							} catch (JSONException e) {
        								e.printStackTrace();
        							}
        						}else{
        							//跳转到补充信息界面
        							MyToast.ShowToastShort(
        									LoginActivity.this, 
        									"您尚未输入兜兜系统信息，请补填后方可正常使用兜兜各功能", 
        									R.drawable.ic_chat_keyboard_normal);
        							Intent intent = new Intent(LoginActivity.this,MyMoreInfoActivity.class);
        							startActivity(intent);
        							LoginActivity.this.finish();
        						}
        					}  
        				});
			
				break;
			// A null alias with the given tag set replaces the device's JPush registration; an
			// empty set comes from the no-argument setTag.
			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(),null,
						(Set<String>) msg.obj, mTagsCallback);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Code 0 marks common.isRegistered. Code 6002 re-queues the same tags after 60000 ms if a
	 * network is up, and the retry repeats for as long as that code keeps coming back.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				common.isRegistered = true;
				break;
			case 6002:
				//联网时60秒后重试
				if (isConnected(getApplicationContext())) {
					myHandler.sendMessageDelayed(myHandler.obtainMessage(MSG_SET_TAGS, tags), 60000L);
				}
				break;
			default:
				String s = "注册失败，您将不能使用送货上门，请注销后重试。\n错误代码为： " + code;
				break;
			}
		}
	};

	private final static int MSG_SET_USER_HEADIMG = 1001;
	private final static int MSG_SET_TAGS = 1002;
	/**
	 * Wraps the single tag in a set and sends it through myHandler rather than calling JPush
	 * directly, so calls from the login thread also register on the UI thread.
	 */
	private void setTag(String szTag){
		Set<String> tagSet = new LinkedHashSet<String>();			
		tagSet.add(szTag);
		myHandler.sendMessage(myHandler.obtainMessage(MSG_SET_TAGS, tagSet));			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the SDK's activity result to common.mTencent so the login listener from qq_login
		// receives its callback.
		common.mTencent.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Undoes a QQ login that failed the quota check: logs out of the SDK and common, wipes
	 * "now_account", and clears the JPush tags.
	 */
	private void logout_qq(){
		Tencent mTencent = Tencent.createInstance(AppConstants.APP_ID,
				getApplicationContext());
		
		mTencent.logout(this);
		//现在退出所有账户
		common.Logout(getApplicationContext());
        
      		//退出的时候，清除数据
      		SharedPreferences sp = getSharedPreferences("now_account", Context.MODE_PRIVATE);
      		SharedPreferences.Editor editor = sp.edit();
      		editor.clear();
      		editor.commit();
        
      setTag();//清除Alias 和 tag
	}

	private void setTag(){
		Set<String> tagSet = new LinkedHashSet<String>();
		myHandler.sendMessage(myHandler.obtainMessage(MSG_SET_TAGS, tagSet));			
	}
	
    /**
     * Receives the app-wide action; when login_status is true, it copies the "cell" extra into the
     * phone field, so a completed registration pre-fills this form.
     */
    private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.gx.doudou.broadcast")){
				Boolean bLoginStatus = intent.getBooleanExtra("login_status", false);
				if(bLoginStatus){//如果注册成功
					String szCell = intent.getStringExtra("cell"); //获取电话号
					et_cell.setText(szCell);
				}
			}
		}
		
	}
    private void SendBroadcast(){
        //发登录状态广播
        Intent intent = new Intent();
        intent.setAction("com.gx.doudou.broadcast");
        intent.putExtra("login_status", true);
        sendBroadcast(intent);
    }
    
    /**
     * Returns false when there is no active network, which stops the 6002 retry.
     */
    boolean isConnected(Context context) { 
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo info = conn.getActiveNetworkInfo(); 
        return (info != null && info.isConnected()); 
     } 
    
    
}
