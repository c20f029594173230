package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.gx.doudou.base.common;
import com.tencent.tauth.Tencent;

/** Job 9: logging in by phone or through QQ, and logging out. */
public class LoginTest extends AppTest {

	/** The login screen as the settings' login row opens it. */
	static LoginActivity loginScreen(Intent extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login", true).putExtras(extras);
		return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
	}

	static LoginActivity phoneLogin(String cell, String pwd) {
		LoginActivity a = loginScreen(new Intent());
		((EditText) a.findViewById(R.id.et_cell)).setText(cell);
		((EditText) a.findViewById(R.id.et_pwd)).setText(pwd);
		a.findViewById(R.id.btnLogin).performClick();
		return a;
	}

	static int coins(Context c) {
		return c.getSharedPreferences("now_account", 0).getInt("coin", -1);
	}

	@Test
	public void phoneLoginRegistersThePushTagAndLogoutForgetsTheUser() throws Exception {
		common.isRegistered = false;
		LoginActivity a = phoneLogin("13800000000", "123456");
		assertTrue(waitUntil(a::isFinishing));
		assertEquals("登录成功！", Steps.toast());
		assertTrue(common.isLogin && common.isSelfUser);
		assertEquals("dd_13800000000", common.MyQQ_OPENID);
		assertEquals("兜兜", common.MyQQ_name);
		assertTrue(waitUntil(() -> common.isRegistered)); // the push service took the openid as tag
		int held = Integer.parseInt(Steps.pub("coin.ashx?id=dd_13800000000"));
		assertTrue(waitUntil(() -> coins(a) == held)); // the centre then syncs the server's coins

		MyCenterActivity centre = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		assertTrue(waitUntil(() -> UserCentreTest.recordShown(centre))); // its user record is back before the logout
		centre.findViewById(R.id.btn_mycenter_logout).performClick();
		assertEquals("已成功注销", Steps.toast());
		assertTrue(centre.isFinishing());
		assertFalse(common.isLogin);
		assertFalse(centre.getSharedPreferences("login_status", 0).getBoolean("islogin", true));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity a = phoneLogin("13800000000", "654321");
		assertTrue(waitUntil(() -> Steps.toast().equals("手机号码或密码错误")));
		assertFalse(a.isFinishing() || common.isLogin);
	}

	@Test
	public void qqSignInReadsCoinsAndProfileForAtMostTwoAccountsPerDevice() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		common.mTencent = Tencent.createInstance(AppConstants.APP_ID, app); // as the home screen does
		try {
			// a known account: its coins and its profile, then the screen closes
			System.setProperty("doudou.qq.openid", "QQ0610");
			LoginActivity a = loginScreen(new Intent().putExtra("login_qq", true)); // as an activity's vote asks
			assertTrue(waitUntil(() -> a.isFinishing() && coins(app) == 35));
			assertEquals("QQ0610", common.MyQQ_OPENID);
			assertTrue(common.isFullInfo);
			assertEquals("13700000612", common.MyQQ_Phone);
			assertEquals("成功登陆兜兜！", Steps.toast());

			// a second account with no profile is sent to fill it in
			System.setProperty("doudou.qq.openid", "QQ0610B");
			LoginActivity b = loginScreen(new Intent());
			b.findViewById(R.id.login_qq).performClick();
			assertTrue(waitUntil(() -> b.isFinishing() && coins(app) == 0));
			Steps.next(b, MyMoreInfoActivity.class);

			// a third one is refused on this device and logged out again; the first still comes in
			System.setProperty("doudou.qq.openid", "QQ0610C");
			LoginActivity c = loginScreen(new Intent());
			c.findViewById(R.id.login_qq).performClick();
			assertTrue(waitUntil(() -> Steps.toast().startsWith("您本机登录不同的QQ次数超过2次")));
			assertFalse(common.isLogin || c.isFinishing());
			System.setProperty("doudou.qq.openid", "QQ0610");
			LoginActivity again = loginScreen(new Intent());
			again.findViewById(R.id.login_qq).performClick();
			assertTrue(waitUntil(again::isFinishing));
			assertTrue(common.isLogin);
		} finally {
			System.clearProperty("doudou.qq.openid");
		}
	}
}
