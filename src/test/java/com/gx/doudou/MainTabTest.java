package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.gx.doudou.base.CartGoods;
import com.gx.doudou.mainui.MainActivity201510;
import com.gx.doudou.sao.MipcaActivityCapture;

/** Job 1, the start: the launcher opens its four tabs, the home tab first, and tabs switch. */
public class MainTabTest extends AppTest {

	@Test
	public void launcherOpensFourTabsAndSwitches() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainTab tab = Robolectric.buildActivity(MainTab.class, launcher).setup().get();
		TabHost host = tab.getTabHost();
		assertEquals(4, host.getTabWidget().getTabCount());
		assertEquals(MainActivity201510.class.getName(), host.getCurrentTabTag());
		final MainActivity201510 home = (MainActivity201510) tab.getCurrentActivity();
		// the recommended goods come from the server stand-in
		assertTrue(waitUntil(() -> ((ListView) home.findViewById(R.id.lv_goods)).getCount() > 0));

		tab.SetTabSelected(1);
		assertEquals(MipcaActivityCapture.class.getName(), host.getCurrentTabTag());
		login();
		tab.SetTabSelected(2);
		assertTrue(tab.getCurrentActivity() instanceof MainTabCartActivity);
		tab.SetTabSelected(3);
		assertTrue(tab.getCurrentActivity() instanceof SettingActivity);
		// goods added meanwhile show when the cart tab is entered again
		CartGoods.ClearCart();
		CartGoods.AddGoodsToCart("g1", "s1", ShopsTest.SHOP, "红富士苹果 5斤装", 1, 25.0);
		tab.SetTabSelected(2);
		assertEquals(1, ((ExpandableListView) tab.getCurrentActivity().findViewById(R.id.lv_goods)).getExpandableListAdapter().getGroupCount());
		// keys the cart leaves, like volume, go on to the window
		assertFalse(tab.getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, HomeTest.VOLUME));
	}
}
