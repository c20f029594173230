/*
 * Shows the settings and account screen: login status, three chat display switches, an animation
 * style choice, the app version, info pages opened in WebViewActivity and an update check. The
 * switches and the animation index are saved at once in the private "chat" preferences. Any switch
 * change sets bChangeChatSetting, which finish() turns into RESULT_OK or RESULT_CANCELED when the
 * screen was started with extra "chat". getLoginStatus redraws the login row from the static login
 * fields in common; it runs at start, after the login or personal-centre screen returns, and when
 * a broadcast reports a login status change.
 */
package com.gx.doudou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.MMAlert;
import com.gx.doudou.update.Config;
import com.umeng.update.UmengUpdateAgent;

public class SettingActivity extends BaseActivity {

	TextView tv_setting_anim, tv_setting_title, tv_setting_version, tv_setting_loginstatus, tv_setting_loginstatus_title;
	CheckBox setting_chat_name, setting_chat_date, setting_chat_sliding;
	String szURL;
	View rl_setting_loginstatus;
	/**
	 * Set true by any of the three chat switch listeners and never reset, so toggling a switch and
	 * toggling it back still reports RESULT_OK.
	 */
	boolean bChangeChatSetting = false;
	/**
	 * Request code shared by the login and personal-centre launches.
	 */
	int REQUEST_LOGIN_STATUS = 100;
	/**
	 * Registered in onCreate and removed in onDestroy; the two calls must stay paired, since a
	 * receiver left registered leaks with the activity.
	 */
	MyBroadcastReciver rcv;

	@Override
	public void finish() {

		Intent intent = getIntent();
		String szExtra = intent.getStringExtra("extra");
		// Only a caller that passed extra "chat" gets a result. The result must be set before
		// super.finish() to be delivered, and the launching intent is returned as its data.
		if (szExtra != null && szExtra.equals("chat")) {

			if (bChangeChatSetting)
				this.setResult(RESULT_OK, intent);
			else
				this.setResult(RESULT_CANCELED, intent);
		}

		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		szURL = this.getIntent().getStringExtra("url");

		initView();
		showTitleBtnLeft = false;
		DisplaySearchBar = false;
		super.setTitleText("我的兜兜");

		RegisterBroadcastRcv();

	}

	private void RegisterBroadcastRcv() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gx.doudou.broadcast");
		rcv = new MyBroadcastReciver();
		this.registerReceiver(rcv, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(rcv);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen when it was started on its own (from ChatActivity or
		// MenuActivity); as MainTab's tab it switches MainTab to tab 0. Other keys go to super,
		// and what super returns is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() == null) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainTab._instance.SetTabSelected(0);
		}

		else {
			return super.onKeyDown(keyCode, event);
		}
		// Both back branches consume the key, so the default back handling does not also run.
		return true;
	}

	private void initView() {

		tv_setting_title = (TextView) findViewById(R.id.tv_setting_title);
		tv_setting_loginstatus = (TextView) findViewById(R.id.tv_setting_loginstatus);
		tv_setting_loginstatus_title = (TextView) findViewById(R.id.tv_setting_loginstatus_title);
		rl_setting_loginstatus = findViewById(R.id.rl_setting_loginstatus);

		tv_setting_version = (TextView) findViewById(R.id.tv_setting_version);
		tv_setting_version.setText(Config.getVerName(this.getApplicationContext()));

		setting_chat_name = (CheckBox) findViewById(R.id.setting_chat_name);
		setting_chat_date = (CheckBox) findViewById(R.id.setting_chat_date);
		setting_chat_sliding = (CheckBox) findViewById(R.id.setting_chat_sliding);
		// Saved values are applied before the listeners are attached, so filling in the saved
		// state does not fire them and mark a change; the defaults are date off, name off and
		// sliding on.
		final SharedPreferences sp = getSharedPreferences("chat", Context.MODE_PRIVATE);
		setting_chat_date.setChecked(sp.getBoolean("date", false));
		setting_chat_name.setChecked(sp.getBoolean("name", false));
		setting_chat_sliding.setChecked(sp.getBoolean("sliding", true));

		setting_chat_date.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				SharedPreferences sp = getSharedPreferences("chat",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("date", isChecked);
				// commit() writes synchronously, so the value is stored before the listener
				// returns.
				editor.commit();
				bChangeChatSetting = true;
			}
		});

		setting_chat_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				SharedPreferences sp = getSharedPreferences("chat",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("name", isChecked);
				editor.commit();
				bChangeChatSetting = true;
			}
		});

		setting_chat_sliding.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				SharedPreferences sp = getSharedPreferences("chat",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("sliding", isChecked);
				editor.commit();
				bChangeChatSetting = true;
			}
		});

		getLoginStatus();
		// 关于我们
		findViewById(R.id.setting_about).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent iAbout = new Intent(SettingActivity.this, WebViewActivity.class);
				iAbout.putExtra("name", "关于我们");
				iAbout.putExtra("url", common.AboutUs);
				startActivity(iAbout);
			}
		});

		// 加入我们
		findViewById(R.id.setting_join).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iJoin = new Intent(SettingActivity.this, WebViewActivity.class);
				iJoin.putExtra("name", "加入我们");
				iJoin.putExtra("url", common.JoinUs);
				startActivity(iJoin);
			}
		});

		// 联系我们
		findViewById(R.id.setting_contact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iContact = new Intent(SettingActivity.this, WebViewActivity.class);
				iContact.putExtra("name", "联系我们");
				iContact.putExtra("url", common.ContactUs);
				startActivity(iContact);
			}
		});

		// 检查更新
		findViewById(R.id.setting_check_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUpdateAgent.forceUpdate(SettingActivity.this);
			}
		});

		// 打开选择动画效果的Dialog
		tv_setting_anim = (TextView) findViewById(R.id.tv_setting_anim);
		// The animation index shares the "chat" preference file; when nothing is saved, the
		// default 1 selects AnimName[1].
		tv_setting_anim.setText(common.AnimName[sp.getInt("animstyle", 1)]);
		findViewById(R.id.rl_setting_anim).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MMAlert.showAlert(SettingActivity.this, "请选择操作", common.AnimName, null,
						new MMAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {

								// Only indices 0 to 5 are stored. Any larger whichButton is
								// ignored and the saved style kept, so the stored index stays
								// within the first six names.
								if (whichButton <= 5) {
									SharedPreferences.Editor editor = sp.edit();
									editor.putInt("animstyle", whichButton);
									editor.commit();
									// The label is read back from preferences rather than from
									// whichButton, so it shows what was actually stored.
									tv_setting_anim.setText(common.AnimName[sp.getInt(
											"animstyle", 1)]);
								}
							}
						});
			}
		});
	}

	private void getLoginStatus() {

		if (common.isLogin) {
			String szName = common.MyQQ_name;
			// A null or empty real name falls back to MyQQ_name.
			if (common.MyQQ_RealName != null && common.MyQQ_RealName.length() > 0)
				szName = common.MyQQ_RealName;

			tv_setting_loginstatus_title.setText("欢迎您，" + szName);
			tv_setting_loginstatus.setTextColor(Color.rgb(0x00, 0x00, 0x00));
			tv_setting_loginstatus.setText("进入个人中心");
			// Each call replaces the row's click listener, so after a state change the row opens
			// the screen that matches the new state; the logged-in state shows black text and
			// opens MyCenterActivity.
			rl_setting_loginstatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(SettingActivity.this, MyCenterActivity.class);
					startActivityForResult(i, REQUEST_LOGIN_STATUS);
				}
			});
		} else {
			tv_setting_loginstatus_title.setText("您好，欢迎使用兜兜");
			tv_setting_loginstatus.setTextColor(Color.rgb(0xff, 0x00, 0x00));
			tv_setting_loginstatus.setText("未登录，点击登录");
			rl_setting_loginstatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The logged-out row uses red text and opens LoginActivity with "login" set to
					// true. Both targets share REQUEST_LOGIN_STATUS, so onActivityResult refreshes
					// the row either way.
					Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
					intent.putExtra("login", true);
					startActivityForResult(intent, REQUEST_LOGIN_STATUS);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The status is redrawn whatever resultCode is, since getLoginStatus reads the login
		// fields in common directly rather than from data.
		if (requestCode == REQUEST_LOGIN_STATUS) {
			getLoginStatus();
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.gx.doudou.broadcast")) {

				// A broadcast without the "login_status" extra defaults to false and leaves the
				// row unchanged.
				Boolean bUpdate = intent.getBooleanExtra("login_status", false);
				if (bUpdate) {
					getLoginStatus();
				}
			}
		}
	}
}
