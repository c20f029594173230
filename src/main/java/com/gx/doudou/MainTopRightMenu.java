/*
 * Shows the main page's top-right drop-down menu and sends each row to scanning, the personal
 * center or login, or one of three web pages. When a user is logged in, the header row shows
 * either a bundled drawable or a downloaded small avatar. After a QQ login, getUserInfoInThread
 * fetches the profile off the UI thread and then posts to myHandler. myHandler registers the
 * openid as a push tag and loads the user's coins and contact details over HTTP. A successful
 * details load broadcasts the login state, and this activity's own receiver picks it up to refresh
 * the header.
 */
package com.gx.doudou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.sao.MipcaActivityCapture;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// 主页面右上角菜单
public class MainTopRightMenu extends Activity {
	/**
	 * Set from the "login" intent extra. When it is true, onCreate goes straight into doLogin,
	 * which also closes this menu.
	 */
	private boolean _doLogin;

	private final static int MSG_SET_USER_HEADIMG = 1001;// 设置用户登陆后的头像
	private final static int MSG_SET_TAGS = 1002;// 设置Tag

	LinearLayout ll_sao;
	LinearLayout ll_user;
	LinearLayout ll_guize;
	LinearLayout ll_shuoming;
	LinearLayout ll_shiyong;
	TextView tv_user;
	ImageView iv_user;

	/**
	 * Raw simple-userinfo reply from the QQ request, written on the worker thread in
	 * getUserInfoInThread.
	 */
	JSONObject jsonQQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_top_right_menu);

		init();
		initEvent();

		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gx.doudou.broadcast");
		// Listens for the same action that SendBroadcast emits, so any broadcast with this action
		// refreshes the header while the menu is open.
		registerReceiver(new MyBroadcastReciver(), intentFilter);

		if (common.isLogin)// 头像可见
		{
			tv_user.setText("个人中心");
			ImageLoader imageLoader = ImageLoader.getInstance();
			// For self-registered users, MyQQ_avatar holds a decimal index into MyApp.heads; for
			// example, "2" selects MyApp.heads[2], and parseInt throws if the value is not a
			// number. Other users get the small avatar URL, loaded asynchronously.
			if (common.isSelfUser) {
				int img_index = Integer.parseInt(common.MyQQ_avatar);
				int id = MyApp.heads[img_index];
				BitmapFactory.decodeResource(getResources(), id);
				iv_user.setImageDrawable(MainTopRightMenu.this.getResources()
						.getDrawable(id));
				iv_user.invalidate();
			} else {
				imageLoader.displayImage(common.MyQQ_avatar_small, iv_user,
						common.options_normal);
			}
		}

		_doLogin = this.getIntent().getBooleanExtra("login", false);
		if (_doLogin) {
			doLogin();
		}
	}

	private void init() {
		ll_sao = (LinearLayout) findViewById(R.id.ll_sao);
		ll_user = (LinearLayout) findViewById(R.id.ll_user);
		ll_shuoming = (LinearLayout) findViewById(R.id.ll_about);
		ll_guize = (LinearLayout) findViewById(R.id.ll_contact);
		ll_shiyong = (LinearLayout) findViewById(R.id.ll_join);

		iv_user = (ImageView) findViewById(R.id.iv_user);
		tv_user = (TextView) findViewById(R.id.tv_user);
	}

	private void initEvent() {
		// Only the user row closes this menu; the scan and web-page rows open on top of it.
		ll_sao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainTopRightMenu.this,
						MipcaActivityCapture.class);// 转至扫描页面
				intent.putExtra("direct", true);
				startActivity(intent);
			}
		});

		ll_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doLogin();
			}
		});

		ll_shiyong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each web-page row passes a title under "name" and the page address from common
				// under "url".
				Intent iAbout = new Intent(MainTopRightMenu.this,
						WebViewActivity.class);
				iAbout.putExtra("name", "兜兜使用");
				iAbout.putExtra("url", common.ShiYong);
				startActivity(iAbout);
			}
		});

		ll_shuoming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent iAbout = new Intent(MainTopRightMenu.this,
						WebViewActivity.class);
				iAbout.putExtra("name", "兜兜说明");
				iAbout.putExtra("url", common.ShuoMing);
				startActivity(iAbout);
			}
		});

		ll_guize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent iContact = new Intent(MainTopRightMenu.this,
						WebViewActivity.class);
				iContact.putExtra("name", "兜兜规则");
				iContact.putExtra("url", common.GuiZe);
				startActivity(iContact);
			}
		});
	}

	/**
	 * Chooses the target from common.isLogin alone: a logged-in user goes to MyCenterActivity,
	 * anyone else to LoginActivity. Both branches finish this menu, so pressing back does not
	 * return to it.
	 */
	public void doLogin() {
		if (common.isLogin)// 已登录
		{
			Intent intent = new Intent(MainTopRightMenu.this,
					MyCenterActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			this.finish();
		}
	}

	/**
	 * The QQ request blocks on network I/O, so it runs on a new thread. common.Login consumes the
	 * reply on that same thread before any message is queued to myHandler.
	 */
	public void getUserInfoInThread() {
		new Thread() {
			public void run() {
				jsonQQ = common.mTencent.request("user/get_simple_userinfo",
						null, "GET");
				common.Login(jsonQQ, getApplicationContext());

				// start to set tag
				setTag(common.MyQQ_OPENID);

				Message msg = new Message();
				// setTag queued its message first, so the tag call is handled before this one.
				msg.what = MSG_SET_USER_HEADIMG;
				myHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_USER_HEADIMG:
				// 根据OPENID获取用户当前积分，成功后获取用户个人信息
				String szURL = URLs.BaseURL_Pub + URLs.GetCoinInfo + "?id="
						+ common.MyQQ_OPENID;
				AsyncHttpClient client = new AsyncHttpClient();
				client.get(szURL, new AsyncHttpResponseHandler() {
					@Override
					@Deprecated
					public void onSuccess(String content) {
						// 存储本地共享参数
						SharedPreferences sp = getSharedPreferences(
								"now_account", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("openid", common.MyQQ_OPENID);
						// The coin reply must be a plain integer such as "120". For anything else
						// Integer.parseInt throws NumberFormatException, and nothing below it in
						// this callback runs.
						editor.putInt("coin", Integer.parseInt(content));
						editor.commit();

						// 本地客户端完成显示
						tv_user.setText("个人中心");
						tv_user.refreshDrawableState();

						// here to load my photo's pic.
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(common.MyQQ_avatar_small,
								iv_user, common.options_normal);
					}
				});

				// 获取个人信息
				final FlippingLoadingDialog pDialog = new FlippingLoadingDialog(
						MainTopRightMenu.this, "正在获取您的个人信息");
				pDialog.show();

				szURL = URLs.BaseURL_Pub + URLs.UserInfo + "?id="
						+ common.MyQQ_OPENID;
				AsyncHttpClient client1 = new AsyncHttpClient();
				client1.get(szURL, new AsyncHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
						pDialog.dismiss();
					}

					@Override
					@Deprecated
					public void onSuccess(String content) {
						// 如果获取到了手机和联系人，则自动保存到本地，否则直接跳转到个人信息界面
						if (!content.equals("0")) {
							try {
								JSONObject json = new JSONObject(content);
								// getString throws JSONException if qq, phone or name is absent;
								// in that case neither FullInfo nor the broadcast happens.
								String szQQ = json.getString("qq");
								String szPhone = json.getString("phone");
								String szName = json.getString("name");

								// 保存到本地
								common.FullInfo(szName, szPhone, szQQ,
										getApplicationContext());

								// 发广播通知登录状态
								SendBroadcast();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							MyToast.ShowToastShort(MainTopRightMenu.this,
									"您尚未输入兜兜系统信息，请补填后方可登录系统",
									R.drawable.ic_chat_emote_normal);

							Intent intent = new Intent(MainTopRightMenu.this,
									MyMoreInfoActivity.class);
							startActivity(intent);
						}
					}
				});

				break;

			case MSG_SET_TAGS:
				// Passes the tag set built in setTag, or the one re-posted by the timeout retry;
				// the outcome arrives in mTagsCallback.
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void setTag(String szTag) {
		// setTag runs on the worker thread, so the single-element set is posted to myHandler and
		// the JPush call then happens on the main thread.
		Set<String> tagSet = new LinkedHashSet<String>();
		tagSet.add(szTag);

		myHandler.sendMessage(myHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			// Code 0 marks the device as registered in common.isRegistered.
			case 0:
				// 设置成功
				common.isRegistered = true;
				break;

			// On 6002 the same tags are re-posted after 60 000 ms (1000 * 60), but only if a
			// network is connected at that moment; without a connection no retry is scheduled.
			case 6002:
				// 超时，有网络时60秒后重试
				if (isConnected(getApplicationContext())) {
					myHandler.sendMessageDelayed(myHandler.obtainMessage(
							MSG_SET_TAGS, tags), 1000 * 60);
				}
				break;

			// Any other code ends here with no retry, and isRegistered is left as it is.
			default:
				logs = "注册失败，您将不能使用送货上门，请注销后重试。\n错误代码为： " + code;
			}
		}

	};

	/**
	 * The action string must match the filter registered in onCreate, and login_status=true is
	 * what makes the receiver refresh the header.
	 */
	private void SendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.gx.doudou.broadcast");
		intent.putExtra("login_status", true);
		sendBroadcast(intent);
	}

	boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so both checks are needed
		// before returning true.
		NetworkInfo info = conn.getActiveNetworkInfo();

		return (info != null && info.isConnected());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards activity results to the Tencent SDK so that a QQ login started from this
		// activity can deliver its result to its listener.
		common.mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Forwards onComplete to doComplete, which does nothing unless overridden; errors and
	 * cancellation are ignored.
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
	 * The Menu and Back keys both close the menu. Every key returns false, so the event is not
	 * reported as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes, such as taps outside the menu rows, close the menu;
		// returning true consumes the event.
		finish();
		return true;
	}

	// 定义广播接收器
	private class MyBroadcastReciver extends BroadcastReceiver {
		// 接收广播的响应
		@Override
		public void onReceive(Context context, Intent intent) {
			// step1: 分析广播类型
			if (intent.getAction().equals("com.gx.doudou.broadcast")) {

				// A missing extra reads as false, which leaves the header unchanged.
				Boolean bLogin = intent.getBooleanExtra("login_status", false);
				if (bLogin) {
					tv_user.setText("个人中心");
					tv_user.refreshDrawableState();

					// here to load my photo's pic.
					ImageLoader imageLoader = ImageLoader.getInstance();
					// Same avatar choice as in onCreate: a drawable from MyApp.heads by index for
					// self-registered users, otherwise the small avatar URL.
					if (common.isSelfUser) {
						int img_index = Integer.parseInt(common.MyQQ_avatar);
						int id = MyApp.heads[img_index];
						BitmapFactory.decodeResource(getResources(), id);
						iv_user.setImageDrawable(MainTopRightMenu.this
								.getResources().getDrawable(id));
						iv_user.invalidate();
					} else {
						imageLoader.displayImage(common.MyQQ_avatar_small,
								iv_user, common.options_normal);
					}
				}
			}
		}
	}
}
