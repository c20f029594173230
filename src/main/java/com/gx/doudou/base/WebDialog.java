/*
 * An alert dialog whose body is a WebView; callers set the title and the single positive button
 * with init and the page with loadUrl.
 */
package com.gx.doudou.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

/**
 * Dialog showing a web page under a title, with one button.
 */
public class WebDialog extends AlertDialog {
	private WebView mWebView;

	public WebDialog(Context context) {
		super(context);
		mWebView = new WebView(context);
		setView(mWebView);
	}

	public void init(String title, String buttonText, DialogInterface.OnClickListener listener) {
		setTitle(title);
		// Only the positive button is set, and a tap on it runs the given listener.
		setButton(BUTTON_POSITIVE, buttonText, listener);
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}
}
