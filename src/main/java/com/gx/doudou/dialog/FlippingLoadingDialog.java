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

	@Override
	public void dismiss() {
		// 请求结束时界面可能已关闭，未显示时不再关闭
		if (isShowing())
			super.dismiss();
	}
}
