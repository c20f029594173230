/*
 * Shows one guessing question, takes the user's answer and submits it, then moves to the user
 * center with the reward when the answer is accepted. onCreate reads the question id and name from
 * the launching intent, builds the views, then loads the question by id. The coin count from that
 * load is kept in a field for use after an accepted answer. The submit control appears only while
 * the answer box has text, and submitting needs common.isLogin; without it, a dialog offers the
 * login screen.
 */
package com.gx.doudou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有奖竞猜详情页面
 * 
 */
public class CaiDetail extends BaseActivity {
	/**
	 * Question id from the intent; it goes into both the detail request query and the answer post.
	 */
	String szID;
	String szName;
	/**
	 * Reward exactly as the server returned it in CoinCount; it is filled only by a successful
	 * detail load and read when an answer is accepted.
	 */
	String szCaiZhongCoin;
	ImageView iv;
	TextView tv_tip;
	TextView tv_coin;
	EditText et;
	TextView tv_title;
	TextView tv_ok;

	/**
	 * Loading dialog for the detail request, shown before the request starts and released in
	 * onFinish.
	 */
	FlippingLoadingDialog pDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cai_detail);

		DisplaySearchBar = false;
		DisplayTopBanner = false;

		szID = getIntent().getStringExtra("id");
		szName = getIntent().getStringExtra("name");

		

		initViews();

		initData();

	}

	private void initData() {
		// The detail is fetched with a GET whose query holds only the id; a JSON error leaves the
		// tip, the coin text and the picture unset.
		String path =URLs.BaseURL_Pub+URLs.CaiDetail+"?id="+szID ;
		pDialog = new FlippingLoadingDialog(this, "数据加载中");
		pDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(path, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json=new JSONObject(result);
					szCaiZhongCoin=json.getString("CoinCount");
					tv_tip.setText("提示："+json.getString("desc"));
					tv_coin.setText("猜中奖励金币："+szCaiZhongCoin);
					String szURL=MyHttp.getAbsoluteImageUrl(json.getString("bigPic"));
					ImageLoader imageLoader = ImageLoader.getInstance();
			        imageLoader.displayImage(szURL, iv,
					common.options_list_thumbnail);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				// onFinish closes the dialog whether the request succeeded or failed.
				super.onFinish();
				pDialog.dismiss();
				pDialog = null;
			}

		});
	}

	private void initViews() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("有奖竞猜 " + szName);

		iv = (ImageView) findViewById(R.id.iv);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_coin = (TextView) findViewById(R.id.tv_coin);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		// Hidden at start and shown by the watcher below only while the answer is non-empty, so
		// the submit control can be reached only once some answer text exists.
		tv_ok.setVisibility(View.INVISIBLE);
		et = (EditText) findViewById(R.id.et);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					tv_ok.setVisibility(View.VISIBLE);
				} else {
					tv_ok.setVisibility(View.INVISIBLE);
				}
			}
		});

		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without login the request is not sent; the dialog's two buttons go to ocl, which
				// either opens the login screen or just closes the dialog.
				if (common.isLogin == false) {
					AlertDialog dlg = new AlertDialog.Builder(CaiDetail.this)
							.setIcon(android.R.drawable.btn_star)
							.setTitle("您尚未登录")
							.setMessage("需要登录才能参加竞猜，您尚未登录。\n立即登录兜兜吗？")
							.setNegativeButton("不登陆", ocl)
							.setPositiveButton("登陆", ocl).create();
					dlg.show();
					return;
				} else {
					final FlippingLoadingDialog dialog = new FlippingLoadingDialog(
							CaiDetail.this, "答案提交中，请稍等");
					dialog.show();

					AsyncHttpClient client = new AsyncHttpClient();
					String szURL=URLs.BaseURL_Pub+URLs.CaiDetail;
					
					// The post carries the question id, the logged-in user's openid from common
					// and the raw answer text.
					RequestParams params=new RequestParams();
					 params.add("id", szID);
					 params.add("openid", common.MyQQ_OPENID);
					 params.add("answer", et.getText().toString());
					client.post( szURL,params, new AsyncHttpResponseHandler() {

						@Override
						public void onFinish() {
							dialog.dismiss();

							super.onFinish();
						}

						@Override
						@Deprecated
						public void onFailure(Throwable error) {
							super.onFailure(error);

							MyToast.ShowToastShort(CaiDetail.this,
									"操作失败，请确保网络畅通。\n您可以重新操作",
									R.drawable.ic_chat_error);

						}

						@Override
						public void onSuccess(String result) {
							JSONObject json;
							try {
								json = new JSONObject(result);
								// err 0 means the answer was accepted; any other value shows the
								// server's msg text instead.
								if (json.getInt("err") == 0) {


									
									
									MyToast.ShowToastShort(CaiDetail.this,
											"竞猜成功",
											R.drawable.ic_chat_emote_normal);
									// A reward that did not load or is not a number adds no coins.
									int iCoin = 0;
									try {
										iCoin = Integer.parseInt(szCaiZhongCoin);
									} catch (NumberFormatException e) {
									}
									final int iJiangli=iCoin;
									// The Handler binds to the current thread's looper, so the
									// switch to MyCenterActivity and the finish run in a later
									// message, after this callback returns. The intent carries
									// cai=true and the reward as an int.
									Handler mHandler = new Handler();
									mHandler.post(new Runnable() {
										public void run() {
											Intent intent = new Intent(CaiDetail.this,MyCenterActivity.class);
											intent.putExtra("cai", true);
											intent.putExtra("jiangli", iJiangli);
											startActivity(intent);
											
											// Finishing removes this screen, so going back from
											// the user center does not return to the answered
											// question.
											CaiDetail.this.finish();
										}
									});
									
										
									
								} else {
									MyToast.ShowToastShort(CaiDetail.this,
											json.getString("msg"),
											R.drawable.ic_chat_info);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

					

				}

			}
		});

	}

	private void startAnim(String szCoinCount) {

	}

	private void ShowLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("login", true);
		startActivity(intent);
	}

	/**
	 * 登陆 对话框的监听器
	 */
	android.content.DialogInterface.OnClickListener ocl = new android.content.DialogInterface.OnClickListener() {
		// Positive opens LoginActivity with login=true, negative only closes the dialog, and other
		// button codes are ignored.
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				ShowLogin();
				break;
			case Dialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}

		}
	};

}
