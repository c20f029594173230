package com.gx.doudou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.gx.doudou.R;

/**
 * Modal loading dialog: a spinner with a message, shown while a screen waits for the server.
 */
public class FlippingLoadingDialog extends Dialog {

	public FlippingLoadingDialog(Context context, String text) {
		super(context, R.style.Theme_Light_Coin);
		setContentView(R.layout.common_flipping_loading_dialog);
		((TextView) findViewById(R.id.loadingdialog_text)).setText(text);
		setCanceledOnTouchOutside(false);
	}
}
