/*
 * Shows the detail page of one vote option: a banner picture area sized from the screen width, the
 * option's name, the vote's name, and an HTML body from the server rendered in a WebView. onCreate
 * reads the id and name extras, sets up the views and starts the request. onPostCreate then
 * resizes the banner area once onCreate has looked up the views.
 */
package com.gx.doudou;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetail_Detail extends BaseActivity {
	
	private FlippingLoadingDialog pDialog;
	
	ImageView iv_activity_pic;

	TextView tv_activity_name;
	View  rl_activity;
	
	TextView tv_title;
	
	WebView wv_activity_wv;
	
	String szName;
	String szID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_activity_detail__detail);
		
		DisplaySearchBar = false;
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		szID = getIntent().getStringExtra("id");
		szName = getIntent().getStringExtra("name");
		
		initView();
		
		initHttpData();
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Runs after onCreate, so rl_activity has already been found by initView.
		AdjustTopImageView(iv_activity_pic);
	}


	/** 用屏幕宽度调整顶部图片区域的高度 **/
	private void AdjustTopImageView(ImageView iv) {
		Display display = getWindowManager().getDefaultDisplay();

		int iWidth = display.getWidth();
		// The height is half the width: a 720-pixel-wide screen gives a 360-pixel-tall area,
		// applied to rl_activity.
		int iHeight = iWidth / 2;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, iHeight);

		rl_activity.setLayoutParams(lp);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		
		iv_activity_pic = (ImageView) findViewById(R.id.iv_activity_pic);
		tv_activity_name = (TextView) findViewById(R.id.tv_activity_name);
		rl_activity = findViewById(R.id.rl_activity);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		tv_activity_name.setText(szName);
		tv_title.setText(getIntent().getStringExtra("ActivityName"));
		
		wv_activity_wv = (WebView) findViewById(R.id.wv_activity_wv);
		WebSettings webSettings = wv_activity_wv.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAppCacheEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		// Cached copies are used whenever they exist, and the network only when none do.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	private void initHttpData() {
		
		String urlString = URLs.BaseURL_Pub + URLs.ActivityDetalDetail;
		urlString += ("?id=" + szID);
		
		pDialog = new FlippingLoadingDialog(this, "数据加载中");
		pDialog.show();
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlString, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				
				try {
					JSONObject object = new JSONObject(response);
					// bigPic is the banner picture path and pContent the HTML body. A missing key
					// throws JSONException, and then nothing is shown.
					String avatar = object.getString("bigPic");
					String szCSS = common.AdjustImageCSS;
					String content = object.getString("pContent");
					
					content = szCSS + content;
					
					String szImageURL = MyHttp.getAbsoluteImageUrl(avatar);
					
					imageLoader.displayImage(szImageURL, iv_activity_pic, common.options_item_detail);
					
					WindowManager wm = getWindowManager();
					int width = wm.getDefaultDisplay().getWidth();
					int height = wm.getDefaultDisplay().getHeight();

					String szImageJs = "<script>" +
							"var objs = document.getElementsByTagName(\"img\"); " +
							"for(var i=0;i<objs.length;i++) {" +
							"alert('ok');" +  
							"}" +
							"</script>";
					
					// The prefixes stack up as script, then the CSS from common.AdjustImageCSS,
					// then the content, and the result is loaded as UTF-8 HTML.
					content = szImageJs + content;
					wv_activity_wv.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
				}catch (JSONException e) {
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the loading dialog after success or failure.
				pDialog.dismiss();
			}
		});
	}
}
