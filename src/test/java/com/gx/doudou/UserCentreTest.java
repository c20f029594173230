package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingCoinCai;

/** Job 11, the user centre: coins and cash-out, the links to my screens, the guess reward. */
public class UserCentreTest extends AppTest {

	/** Logs in as the seeded user kept for these tests, holding the given coins on the device. */
	private static void loginWithCoins(int coins) {
		Context ctx = RuntimeEnvironment.getApplication();
		common.Login_My("金豆", "1", "13700000011", "2", ctx);
		ctx.getSharedPreferences("now_account", 0).edit().putInt("coin", coins).commit();
	}

	private static String text(MyCenterActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Whether the centre shows its user record, so that no reply of it is left for a later test. */
	static boolean recordShown(MyCenterActivity a) {
		return !text(a, R.id.tv_my_level_tip).isEmpty();
	}

	private static int localCoins() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("now_account", 0).getInt("coin", -1);
	}

	@Test
	public void coinsAreSyncedAndCashedOut() throws Exception {
		loginWithCoins(130);
		// the settings row opens the centre with no extras (SettingActivity:249)
		final MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		assertTrue(waitUntil(() -> text(a, R.id.tv_mycenter_phone).equals("13700000011")));
		assertEquals("女", text(a, R.id.tv_mycenter_gender));
		assertEquals("注册用户", text(a, R.id.tv_my_level));
		assertEquals("130", text(a, R.id.tv_mycenter_coin_count));
		assertEquals("130", Steps.pub("coin.ashx?id=dd_13700000011"));
		assertEquals("我的金币（点击兑换金币）", text(a, R.id.tv_mycenter_coin_info));

		a.findViewById(R.id.mycenter_coin).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("手机号：13700000011"));
		Steps.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(waitUntil(() -> localCoins() == 30));
		assertEquals("提交成功，请等待管理员审核", Steps.toast());
		assertEquals("30", Steps.pub("coin.ashx?id=dd_13700000011"));
	}

	@Test
	public void linksOpenMyScreens() throws Exception {
		login();
		MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		assertTrue(waitUntil(() -> text(a, R.id.tv_mycenter_upload_result).startsWith("投稿数：") && recordShown(a)));
		a.findViewById(R.id.mycenter_jiaoyi).performClick();
		assertEquals("dd_13800000000", Steps.next(a, JiaoyiActivity.class).getStringExtra("openid"));
		a.findViewById(R.id.mycenter_chat).performClick();
		Steps.next(a, ChatAtActivity.class);
		a.findViewById(R.id.mycenter_songhuo).performClick();
		Steps.next(a, SonghuoMyOrderList.class);
		a.findViewById(R.id.mycenter_address).performClick();
		Steps.next(a, MyMoreInfoAddressActivity.class);
		a.findViewById(R.id.mycenter_upload).performClick();
		Steps.next(a, UploadActivity.class);
	}

	@Test
	public void guessRewardIsAddedOnceOnArrival() throws Exception {
		loginWithCoins(20);
		// as CaiDetail sends a right answer's reward
		Intent won = new Intent(RuntimeEnvironment.getApplication(), MyCenterActivity.class)
				.putExtra("cai", true).putExtra("jiangli", 5);
		MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class, won).setup().get();
		// the synced count shows first, under the reward's coin dialog
		assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof FlippingCoinCai));
		assertEquals("20", text(a, R.id.tv_mycenter_coin_count));
		// after 1.5 s the dialog closes and the count with the reward is synced
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(waitUntil(() -> text(a, R.id.tv_mycenter_coin_count).equals("25")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		idleFor(500);
		assertEquals("25", text(a, R.id.tv_mycenter_coin_count));
		assertEquals("25", Steps.pub("coin.ashx?id=dd_13700000011"));
	}

	@Test
	public void belowTheThresholdThereIsNoCashOut() throws Exception {
		loginWithCoins(40);
		MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		assertTrue(waitUntil(() -> text(a, R.id.tv_mycenter_coin_count).equals("40") && recordShown(a)));
		a.findViewById(R.id.mycenter_coin).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("40", Steps.pub("coin.ashx?id=dd_13700000011"));
	}
}
