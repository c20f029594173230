/*
 * Shows a full-screen grid menu built by MenuUtils and dispatches taps by position: the first
 * eight open category lists, followed by chat, personal center, settings and about. The
 * personal-center item opens MyCenterActivity when the QQ session is valid, and otherwise starts a
 * QQ login whose listener fetches user info on a worker thread. That thread posts message 1 to
 * myHandler, which loads coins and profile details over HTTP and updates grid item 9. The public
 * static _instance exposes the most recently created menu.
 */
package com.gx.doudou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.MenuAdapter;
import com.gx.doudou.util.MenuInfo;
import com.gx.doudou.util.MenuUtils;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends Activity {
	// 定义私有变量mGridView,用户存入GridView中用户控件的id
	private GridView menuGridView;
	// 定义Menu List变量menulists,用户存入自定义的列表信息
	private List<MenuInfo> menulists;
	// 定义menuAdapter成员，自定义的Adapter内部存有该列表的控件
	private MenuAdapter menuAdapter;
	// 点击取消
	private Button btnCancel;

	// 提供给外部访问因的_instance
	public static MenuActivity _instance = null;

	private boolean _doLogin;
	JSONObject jsonQQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		_instance = this;

		// 初始化View
		menuGridView = (GridView) findViewById(R.id.gvmenu);
		// 初始化列表内容
		menulists = MenuUtils.getMenuList(this);
		// 初始化Adapter
		menuAdapter = new MenuAdapter(this, menulists);

		// 判断是否登录成功
		if (common.isLogin) {
			menuAdapter.SetItemTitle("个人中心", 9);
			menuAdapter.SetItemImageURL(common.MyQQ_avatar, 9);
		}

		btnCancel = (Button) findViewById(R.id.menu_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 单击事件，响应不同菜单项
		menuGridView.setAdapter(menuAdapter);
		menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// Positions 0 to 7 map to category ids. Positions 0 to 3 become position + 1 (for
				// example, 2 gives 3), 4 becomes 8, and 5 to 7 keep their own number. Only
				// position 0 sends type 0.
				if (position < 8) { // 跳转到分类页面
					Intent intent = new Intent(MenuActivity.this,
							MultiCategory.class);
					int id = 0;
					switch (position) {
					case 4:
						id = 8;
						break;
					case 5:
						id = 5;
						break;
					case 6:
						id = 6;
						break;
					case 7:
						id = 7;
						break;

					default:
						id = position + 1;
						break;
					}

					intent.putExtra("id", id);
					if (position == 0)
						intent.putExtra("type", 0);
					else
						intent.putExtra("type", 1);
					startActivity(intent);
					finish();
				} else if (position == 8) { // 聊天页面
					Intent iChat = new Intent(MenuActivity.this,
							ChatActivity.class);
					startActivity(iChat);
				} else if (position == 9) { // 个人中心
					doLogin();
				} else if (position == 10) { // 设置
					Intent iSetting = new Intent(MenuActivity.this,
							SettingActivity.class);
					iSetting.putExtra("url", "兜兜设置");

					startActivity(iSetting);
					finish();
				} else if (position == 11) { // 关于
					Intent iAbout = new Intent(MenuActivity.this,
							WebViewActivity.class);
					iAbout.putExtra("name", "关于我们");
					iAbout.putExtra("url", common.AboutUs);
					startActivity(iAbout);
					finish();
				}
			}
		});

		// 根据启动参数自动触发登录
		_doLogin = getIntent().getBooleanExtra("login", false);
		if (_doLogin) {
			doLogin();
		}
	}

	/**
	 * Decides by the Tencent session, not by common.isLogin: an invalid session starts a QQ login
	 * with scope "all", and a valid one goes to MyCenterActivity and closes the menu.
	 */
	public void doLogin() {
		// 本地判断是否存在sessionvalid
		if (!common.mTencent.isSessionValid()) {
			// 开启QQ授权页面，client端login
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					// 已成功登录
					MyToast.ShowToastShort(MenuActivity.this, "已成功登录",
							R.drawable.ic_chat_emote_normal);
					// Login success only starts the profile fetch; the grid is updated later from
					// myHandler.
					getUserInfoInThread();
				}
			};
			common.mTencent.login(this, "all", listener);
		} else {
			// 登录成功之后，展现个人中心页面
			Intent intent = new Intent(MenuActivity.this, MyCenterActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The blocking QQ request runs off the main thread. Message 1 hands control back to myHandler
	 * on the main thread once common.Login has processed the reply.
	 */
	public void getUserInfoInThread() {
		new Thread() {
			public void run() {
				jsonQQ = common.mTencent.request("user/get_simple_userinfo",
						null, "GET");
				common.Login(jsonQQ, getApplicationContext());

				Message msg = new Message();
				msg.what = 1;
				myHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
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
						// The body must be a plain integer; otherwise parseInt throws, and the
						// grid item is not refreshed.
						editor.putInt("coin", Integer.parseInt(content));
						editor.commit();

						// 本地客户端完成显示
						menuAdapter.SetItemTitle("个人中心", 9);
						menuAdapter.SetItemImageURL(common.MyQQ_avatar, 9);
						// notifyDataSetChanged makes the grid redraw cell 9 with the new title and
						// image.
						menuAdapter.notifyDataSetChanged();
					}
				});

				// 获取个人信息
				final FlippingLoadingDialog pDialog = new FlippingLoadingDialog(
						MenuActivity.this, "正在获取您的个人信息");
				pDialog.show();

				szURL = URLs.BaseURL_Pub + URLs.UserInfo + "?id="
						+ common.MyQQ_OPENID;
				AsyncHttpClient client1 = new AsyncHttpClient();
				client1.get(szURL, new AsyncHttpResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
						// Dismissed in onFinish so that the dialog closes on both success and
						// failure.
						pDialog.dismiss();
					}

					@Override
					@Deprecated
					public void onSuccess(String content) {
						// 如果获取到了手机和联系人，则自动保存到本地
						if (!content.equals("0")) {
							try {
								JSONObject json = new JSONObject(content);
								// getString throws if any key is missing, and then FullInfo is
								// skipped.
								String szQQ = json.getString("qq");
								String szPhone = json.getString("phone");
								String szName = json.getString("name");

								// 保存到本地
								common.FullInfo(szName, szPhone, szQQ,
										getApplicationContext());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needed so the QQ login launched in doLogin can return its result to the listener.
		common.mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * QQ登录回调的基础实现，子类覆盖doComplete处理登录成功
	 */
	public class BaseUiListener implements IUiListener {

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
	 * The Menu and Back keys close the menu, and false is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Adds no items to the options menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch not handled by the grid or the cancel button, such as one outside them, closes
		// the menu.
		finish();
		return true;
	}

}
