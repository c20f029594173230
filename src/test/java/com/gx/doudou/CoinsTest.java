package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.gx.doudou.base.common;
import com.gx.doudou.coin.FloatView;
import com.gx.doudou.dialog.FlippingCoin;

/** Job 26, coins on screen: the coin flipped on opening a business, and the floating coin. */
public class CoinsTest extends AppTest {

	static SharedPreferences account() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("now_account", Context.MODE_PRIVATE);
	}

	/** A business opened from a category list, which sends "showcoin". */
	static Item_Biz openBusiness() {
		Intent fromList = new Intent(RuntimeEnvironment.getApplication(), Item_Biz.class)
				.putExtra("id", "b1").putExtra("name", "老巡场凉糕").putExtra("showcoin", true);
		return Robolectric.buildActivity(Item_Biz.class, fromList).setup().get();
	}

	/** The coin dialog shown since the last reset, if any. */
	static FlippingCoin flipped() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof FlippingCoin)
				return (FlippingCoin) d;
		return null;
	}

	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void openingABusinessFlipsACoin() {
		login();
		int before = account().getInt("coin", 0);
		openBusiness();
		assertEquals(before + 1, account().getInt("coin", 0));
		Dialog coin = flipped();
		assertTrue(coin.isShowing());
		assertEquals(View.VISIBLE, coin.findViewById(R.id.coin_icon).getVisibility());

		later(1100);
		assertEquals(View.GONE, coin.findViewById(R.id.coin_icon).getVisibility());
		assertEquals(View.VISIBLE, coin.findViewById(R.id.coin_icon_plus).getVisibility());
		later(400);
		assertFalse(coin.isShowing());
	}

	@Test
	public void coinFlipOnlyWhenLoggedInWithAnimationOn() {
		// logged out: the coin is counted on the device, nothing flips
		int before = account().getInt("coin", 0);
		openBusiness();
		assertEquals(before + 1, account().getInt("coin", 0));
		assertNull(flipped());

		// animation turned off: nothing flips either
		login();
		account().edit().putBoolean("anim", false).commit();
		openBusiness();
		assertNull(flipped());

		// Back can't close a flipping coin; closing it twice is harmless
		account().edit().putBoolean("anim", true).commit();
		openBusiness();
		Dialog coin = flipped();
		assertTrue(coin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(coin.isShowing());
		coin.dismiss();
		coin.dismiss();
		later(1500);
		assertFalse(coin.isShowing());
	}

	@Test
	public void floatingCoinSpinsThenLeavesTheWindow() {
		// Robolectric's own animation stepper can't animate a window's root view; Android's can
		ShadowView.setUseRealViewAnimations(true);
		try {
			floatCoin();
		} finally {
			ShadowView.setUseRealViewAnimations(false);
		}
	}

	static void floatCoin() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		common.createFloatCoin(100, 200, screen, (MyApp) screen.getApplication());
		FloatView coin = common.floatView;
		assertNotNull(coin.getParent()); // in its window
		assertNotNull(coin.getAnimation());
		// one coin at a time
		common.createFloatCoin(10, 20, screen, (MyApp) screen.getApplication());
		assertSame(coin, common.floatView);

		later(50);
		assertEquals(View.GONE, coin.getVisibility());
		later(900);
		assertNull(coin.getParent());
		assertNull(common.floatView);
		// gone, the next call floats a new coin
		common.createFloatCoin(100, 200, screen, (MyApp) screen.getApplication());
		assertTrue(common.floatView != coin && common.floatView.getParent() != null);
		later(950);
	}
}
