/*
 * Collects a phone number and submits it to the User_Login endpoint, either to start registration
 * or, when the "findpwd" extra is true, to recover a password. onClick checks the input and calls
 * DoNext. DoNext builds the query, shows a single loading dialog and sends an asynchronous GET.
 * The reply's "err" decides the outcome: success either opens the detail form with the number or
 * shows the message and closes, and failure shows the message as an error.
 */
package com.gx.doudou;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoCellActivity extends Activity implements View.OnClickListener {
	/**
	 * 填写手机号
	 */
	TextView tv_title;
	ImageButton ivTitleBtnRight;
	ImageView ivTitleBtnLeft;
	EditText et_CellNum;
	Button btn_Info_Next;
	Button btn_cancel;
	private FlippingLoadingDialog pDialog = null;
	/**
	 * "0" means registration and "1" means password recovery. DoNext turns these into type=1 and
	 * type=3 in the query.
	 */
	String szType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info_cell);

		initViews();
	}

	private void initViews() {
		this.et_CellNum = (EditText) findViewById(R.id.et_CellNum);
		this.tv_title = (TextView) findViewById(R.id.tv_title);
		this.btn_Info_Next = (Button) findViewById(R.id.btn_Info_Next);
		this.ivTitleBtnLeft = (ImageView) findViewById(R.id.ivTitleBtnLeft);
		this.btn_cancel = (Button) findViewById(R.id.btn_cancel);
		this.ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		this.ivTitleBtnRight.setVisibility(View.INVISIBLE);
		this.ivTitleBtnLeft.setVisibility(View.VISIBLE);
		this.ivTitleBtnLeft.setOnClickListener(this);
		this.btn_cancel.setOnClickListener(this);
		this.btn_Info_Next.setOnClickListener(this);

		Intent intent = getIntent();
		boolean bFindPWD = intent.getBooleanExtra("findpwd", false);
		// In recovery mode, szType and the title both change here, before any click can reach
		// DoNext.
		if (bFindPWD) {
			szType = "1";
			tv_title.setText("找回密码");
		}
	}

	private void DoNext() {
		String szURL = URLs.BaseURL_Pub + URLs.User_Login;
		// The number goes into the query encoded. onClick checks only that it is
		// non-empty and 11 characters long.
		szURL = szURL + "?cell=" + Uri.encode(this.et_CellNum.getText().toString());
		// For example, registration with 13800000000 requests "?cell=13800000000&type=1", and
		// recovery sends "&type=3".
		if (szType.equals("0")) {
			szURL = szURL + "&type=1";
		} else {
			szURL = szURL + "&type=3";
		}

		// The null check keeps a second submission from stacking another dialog. onFinish resets
		// the field to null, so the next request gets a fresh dialog.
		if (pDialog == null) {
			pDialog = new FlippingLoadingDialog(this, "提交中");
			pDialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(szURL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only err == 0 counts as success. In every case the "msg" text is what the
					// user sees.
					int err = json.getInt("err");
					String msg = json.getString("msg");
					if (err == 0) {

						if (szType.equals("0")) {
							// 注册
							Intent myIntent = new Intent(
									MyInfoCellActivity.this,
									MyInfoDetailActivity.class);
							myIntent.putExtra("cell",
									et_CellNum.getText().toString());
							startActivity(myIntent);
							// Finishing here keeps Back from returning to the number screen once
							// the next step is open.
							finish();
						} else {
							MyToast.ShowToastLong(MyInfoCellActivity.this, msg,
									R.drawable.ic_chat_info);
							finish();
						}
					} else {
						MyToast.ShowToastLong(MyInfoCellActivity.this, msg,
								R.drawable.ic_chat_error);
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON shows nothing to the user, but onFinish still
					// closes the dialog.
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (pDialog != null) {
					pDialog.dismiss();
					pDialog = null;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_Info_Next:
			String szCell = this.et_CellNum.getText().toString();
			// Input "123" passes the empty check but fails the length check at 3, so no request is
			// sent.
			if (szCell.length() == 0) {
				MyToast.ShowToastShort(this, "请输入手机号！",
						R.drawable.ic_chat_error);
				break;
			}
			if (szCell.length() != 11) {
				MyToast.ShowToastShort(this, "请输入11位的手机号！",
						R.drawable.ic_chat_error);
				break;
			}
			DoNext();
			break;
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		default:
			// Clicks from any other view are ignored.
			;
		}
	}

}
