/*
 * Shows one trade listing, chosen by the "id" extra. It fetches the listing's JSON, fills the text
 * fields and renders the HTML body in a WebView. After the page loads, a script resizes the images
 * inside it. onCreate binds the views before initData, because the response handler writes into
 * them. It also creates the WeChat API that wechatShare uses. Tapping the phone number opens the
 * dialer. The share menu offers dialing or sharing the listing to WeChat friends or the timeline.
 * The search box clears itself and opens JiaoyiActivity with the typed text.
 */
package com.gx.doudou;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.MMAlert;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class Item_Jiaoyi extends BaseActivity {

	WebView wv;
	TextView jiaoyi_title;
	TextView  jiaoyi_phone;
	TextView jiaoyi_place;
	TextView jiaoyi_Price;
	TextView jiaoyi_username;
	TextView jiaoyi_date;
	ImageView item_pic_pic;

	EditText main_top_search_et;
	ImageView main_top_search_btn;
	ImageButton btnShare;
	String szID;
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		AdjustTopImageView();
	}
	private void AdjustTopImageView() 
	{
		Display display = getWindowManager().getDefaultDisplay();
		int iWidth = display.getWidth();
		
		// The top picture is made half as tall as the screen is wide; a 1080-pixel-wide screen
		// gives a 540-pixel-high image.
		int iHeight = iWidth / 2;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,iHeight);
		
		item_pic_pic.setLayoutParams(lp);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_jiaoyi);
		
		// The keyboard stays hidden when the page opens, even though a search field is present.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		DisplaySearchBar = false;
		
		szID = getIntent().getStringExtra("id");
		
		initView();
		initData();
		

		jiaoyi_phone.setOnClickListener(new View.OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {

	    		String szPhone = jiaoyi_phone.getText().toString();
	    		// ACTION_DIAL only fills the dialer with the number shown in the field; the user
	    		// still has to place the call.
	    		Uri uri = Uri.parse("tel:" + szPhone);
	    		Intent it = new Intent(Intent.ACTION_DIAL, uri);
	    		Item_Jiaoyi.this.startActivity(it);
	    	}
	    });
		
		main_top_search_btn.setOnClickListener(new View.OnClickListener() {
			
		
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed and the field is cleared before the text is
				// passed to JiaoyiActivity as "key".
				String szSearch = main_top_search_et.getText().toString().trim();
				main_top_search_et.setText("");
				Intent intent = new Intent(Item_Jiaoyi.this, JiaoyiActivity.class);
				intent.putExtra("key", szSearch);
				startActivity(intent);
			}
		});
		
		// The API is registered here, so wechatShare only works after onCreate has finished.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		
	}
	
	private IWXAPI api;
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://appserver.example/wx/news?type=4&id=" + szID;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = jiaoyi_title.getText().toString();
		msg.description = jiaoyi_title.getText().toString();
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each share request its own transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// A flag of 0 sends to a friend chat, and any other value posts to the timeline.
		req.scene = flag==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
	private void initData() {
		
		String urlString = URLs.BaseURL_Pub + URLs.Jiaoyi_Detail;
		// The listing id goes into the query string as the only parameter.
		urlString = urlString + "?id=" + szID;
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlString,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					jiaoyi_title.setText(json.getString("title"));
					jiaoyi_date.setText(json.getString("date"));
					jiaoyi_phone.setText(json.getString("phone"));
					jiaoyi_place.setText(json.getString("place"));
					jiaoyi_Price.setText(json.getString("price"));
					jiaoyi_username.setText(json.getString("username"));
					
					String szContent = json.getString("content");
					String szCSS = common.AdjustImageCSS;
					
					// The shared CSS is put in front of the listing's HTML so that its image rules
					// apply; no base URL is given.
					wv.loadDataWithBaseURL(null, szCSS+szContent, "text/html", "UTF-8", null);

					
					wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

					wv.getSettings().setAppCacheEnabled(true);
					wv.getSettings().setLoadsImagesAutomatically(true);
					wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
					final WindowManager wm = getWindowManager();
					final int window_width = wm.getDefaultDisplay().getWidth();
					final int window_height = wm.getDefaultDisplay().getHeight();
					wv.setWebViewClient(new WebViewClient() {
						
						@Override
						public void onPageFinished(WebView view, String url) {

							view.setWebChromeClient(new WebChromeClient());

							// Each img element gets common.ImageJS with the screen size reduced by
							// margins; a 1080 by 1920 screen gives 1060 and 1840.
							view.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++) {"
									+ common.ImageJS+String.valueOf(window_width-20)+","+String.valueOf(window_height-80)+");}})()");
							super.onPageFinished(view, url);
						}
					});
					
					String szAvatar = json.getString("avatar");
					// The avatar is loaded only when the field is non-empty, after being turned
					// into an absolute image URL.
					if(szAvatar != null && szAvatar.length() > 0)
					{
						szAvatar  = MyHttp.getAbsoluteImageUrl_Jiaoyi(szAvatar);
						imageLoader.displayImage(szAvatar,	item_pic_pic, common.options_item_detail);
					}			
				} catch (JSONException e) {
				}
			}
		});
	}
	
	private void initView()
	{
		wv = (WebView)this.findViewById(R.id.jiaoyi_wv);
		jiaoyi_title = (TextView)this.findViewById(R.id.jiaoyi_title);
		jiaoyi_Price = (TextView)this.findViewById(R.id.jiaoyi_Price);
		jiaoyi_place = (TextView)this.findViewById(R.id.jiaoyi_place);
		jiaoyi_phone = (TextView)this.findViewById(R.id.jiaoyi_phone);
		jiaoyi_username = (TextView)this.findViewById(R.id.jiaoyi_username);
		jiaoyi_date = (TextView)this.findViewById(R.id.jiaoyi_date);
		item_pic_pic =(ImageView)this.findViewById(R.id.item_pic_pic);
		
		main_top_search_btn = (ImageView)findViewById(R.id.main_top_search_btn);
		main_top_search_et = (EditText)findViewById(R.id.main_top_search_et);
		btnShare = (ImageButton)findViewById(R.id.btnShare);
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] items = new String[]{"直接拨打电话", "分享到微信朋友圈", "分享到微信好友"};
				MMAlert.showAlert(Item_Jiaoyi.this, "请选择操作", items, null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						
						// Menu index 0 dials, 1 shares to the timeline through wechatShare(1), and
						// 2 shares to a friend through wechatShare(0).
						if(whichButton == 0)
						{
							String szPhone = jiaoyi_phone.getText().toString();
				    		Uri uri = Uri.parse("tel:" + szPhone);
				    		Intent it = new Intent(Intent.ACTION_DIAL, uri);
				    		Item_Jiaoyi.this.startActivity(it);
						}
						else if(whichButton == 1)
						{
							wechatShare(1);
						}
						if(whichButton == 2)
						{
							wechatShare(0);
						}
					}
				});
			}
		});
	}
}
