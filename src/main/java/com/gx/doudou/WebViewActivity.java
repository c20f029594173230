package com.gx.doudou;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.common;

/**
 * A titled web page: extra "name" is the title and "url" the page; with "bcontent" true the HTML
 * of "content" is shown instead.
 */
public class WebViewActivity extends BaseActivity {

	WebView wv_webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		DisplaySearchBar = false;
		DisplayTopBanner = false;
		setTitleText(getIntent().getStringExtra("name"));

		wv_webview = (WebView) findViewById(R.id.wv_webview);
		wv_webview.getSettings().setJavaScriptEnabled(true);
		// Links open in this page, not in a browser.
		wv_webview.setWebViewClient(new WebViewClient());

		if (getIntent().getBooleanExtra("bcontent", false)) {
			wv_webview.loadDataWithBaseURL(null, common.AdjustImageCSS + getIntent().getStringExtra("content"), "text/html", "UTF-8", null);
		} else {
			wv_webview.loadUrl(getIntent().getStringExtra("url"));
		}
	}
}
