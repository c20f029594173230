/*
 * Routes on intent extras. With "bcontent" false, a "url" starting with "http" is shown in a
 * WebView with loading indicators, and any other non-empty value is passed on as an order ID or
 * opens the chat screen. An empty "url" opens CheckUpdate instead. With "bcontent" true, the "id"
 * and "name" extras go to Item_Biz or Item_Pic. initViews must run first because it reads the
 * extras that onCreate branches on. The WebChromeClient swaps the WebView out for a fullscreen
 * custom view and puts it back when that view hides.
 */
package com.gx.doudou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.gx.doudou.base.common;

public class MyWebview extends Activity {
	protected WebView mWebView;

	private View mLoadingView ;
	private View pb_Title;
	String szURL;
	String szBiz_ID;
	String szBiz_Name;
	/**
	 * Set from the "bcontent" extra in initViews, defaulting to false.
	 */
	boolean bContent=false;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_webview);
		initViews();
		if(!bContent){
		   initEvents();
		   mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		   mWebView.getSettings().setJavaScriptEnabled(true);
		   mWebView.getSettings().setAllowFileAccess(true);
	

		 if(szURL.length()>0){
         if(szURL.startsWith("http")){
    	    mWebView.loadUrl(szURL);
    	    // The fullscreen-video client is attached only on the http branch.
    	    mWebView.setWebChromeClient(webChromeClient);
         }
         else{// a non-http url carries an order id
        	 // The "ispic" extra, default false, picks the order timeline, where the url value is
        	 // passed as "id", or the chat screen, which gets only the user's openid.
        	 Boolean bIsPic=getIntent().getBooleanExtra("ispic", false);
        	 if(!bIsPic){
        		 String szOrderID=szURL;
        		 Intent intent=new Intent(MyWebview.this,SonghuoMyOrderTimeline.class);
        		 intent.putExtra("id", szOrderID);
        		 startActivity(intent);
        		 finish();
        	 }else{
        		 Intent intent=new Intent(MyWebview.this,ChatAtActivity.class);
        		 intent.putExtra("openid",common.MyQQ_OPENID);
        		 startActivity(intent);
        		 finish();
        	 }
         }
        
         
		 }
		 else{
			 // Unlike the other branches, this one does not call finish, so this screen stays
			 // underneath CheckUpdate.
			 Intent intent=new Intent();
	     	 intent.setClass(this, CheckUpdate.class);
	     	 startActivity(intent);
		 }
		} else{
			Boolean bIsPic=getIntent().getBooleanExtra("ispic", false);
			if(!bIsPic){
		      Intent intent=new Intent(MyWebview.this,Item_Biz.class);
		      intent.putExtra("id", szBiz_ID);
		      intent.putExtra("name", szBiz_Name);
		      startActivity(intent);
	        }else{
	        	Intent intent=new Intent(MyWebview.this,Item_Pic.class);
		        intent.putExtra("id", szBiz_ID);
		        intent.putExtra("name", szBiz_Name);
		        startActivity(intent);
	        }
			finish();
		}

	}

	protected void initViews() {
		mLoadingView = findViewById(R.id.baseweb_loading_indicator);
		pb_Title=findViewById(R.id.pb_Title);
		mWebView = (WebView) findViewById(R.id.wv_webview);
		
		View linearTitleLeft=findViewById(R.id.linearTitleLeft);
		  linearTitleLeft.setOnClickListener(new   View.OnClickListener() {
	            @Override
		      public void onClick(View v) {
	            	MyWebview.this.finish();
		      }
		  });
		  szURL=getIntent().getStringExtra("url");
		  bContent=getIntent().getBooleanExtra("bcontent", false);
		  szBiz_ID=getIntent().getStringExtra("id");
		  szBiz_Name=getIntent().getStringExtra("name");

	}

	protected void initEvents() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded into this same WebView; returning true tells WebView the
				// app handled it.
				mWebView.loadUrl(url);
				return true;
			}
			
        
            
			 @Override
			    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			        // Any certificate error cancels the load.
			        handler.cancel() ;    
			    }
			  
			 @Override
			    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			        super.onPageStarted(view, url, favicon);
			        // Both indicators appear for each page start, including links followed through
			        // shouldOverrideUrlLoading.
			        showProgress();
			    }

			    private void showProgress() {
			    	mLoadingView.setVisibility(View.VISIBLE);
			    	pb_Title.setVisibility(View.VISIBLE);
			    }

			    private void dismissProgress() {
			    	mLoadingView.setVisibility(View.GONE);
			    	// The loading view is removed from layout, while the title bar progress only
			    	// hides and keeps its space.
			    	pb_Title.setVisibility(View.INVISIBLE);
			    }

			    @Override
			    public void onPageFinished(WebView view, String url) {
			        super.onPageFinished(view, url);
			        dismissProgress();
			    }  
		});
	}
	
	private WebChromeClient webChromeClient = new WebChromeClient() {// handles HTML5 fullscreen video
		 
        // Holds the fullscreen view and its callback between show and hide; both are null when
        // nothing is fullscreen.
        private View		   myView	  = null;
   
        private CustomViewCallback myCallback = null;
        //全屏视频的布局
        @Override
 
        public void onShowCustomView(View view, CustomViewCallback callback) {
 
            // If a callback is still held, a second show request ends the previous one and clears
            // it, without adding the new view.
            if(myCallback != null) {
 
                myCallback.onCustomViewHidden();
 
                myCallback = null;
 
            } else {
 
                // Replaces the WebView with the custom view in the same parent, filling it edge to
                // edge on a black background.
                ViewGroup parent = (ViewGroup)mWebView.getParent();
 
                parent.removeView(mWebView);
 
                parent.addView(view);
 
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams (
 
                         RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);  
 
                layoutParams.setMargins(0, 0, 0, 0);  
 
                view.setLayoutParams(layoutParams);  
 
                view.setBackgroundColor(Color.parseColor("#000000"));
 
 
                myView	  = view;
 
                myCallback = callback;
 
                webChromeClient = this;
 
            }
 
        }
 
 
        @Override
        public void onHideCustomView() {
 
            // Acts only while a custom view is shown: it notifies the callback, then puts the
            // WebView back into the parent the custom view occupied.
            if(myView != null) {
 
                if(myCallback != null){
 
                    myCallback.onCustomViewHidden();
 
                    myCallback = null;
 
                }
 
                ViewGroup viewgroup = (ViewGroup)myView.getParent();
 
                viewgroup.removeView(myView);
 
                viewgroup.addView(mWebView);
 
                myView = null;
 
            }
 
        }
 
    };
    

}
