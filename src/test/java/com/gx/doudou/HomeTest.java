package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gx.doudou.base.common;
import com.gx.doudou.mainui.FragmentActivity;
import com.gx.doudou.mainui.MainActivity201510;
import com.gx.doudou.update.Config;
import com.gx.doudou.util.URLs;

/** Jobs 2 and 3: the home screen from the launcher, and the older home screens started by intent. */
public class HomeTest extends AppTest {

	/** The next screen started, once the taps and dialog buttons so far have been handled. */
	static Intent next() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static View row(AdapterView<?> list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/** The first page of the banner once its picture has loaded (its tap opens the page's target). */
	static View bannerPage(ViewPager pager) throws Exception {
		assertTrue(waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0
				&& pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.main_image).hasOnClickListeners()));
		return pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.main_image);
	}

	@Test
	public void homeShowsBannerSectionsGoodsAndMenu() throws Exception {
		// a fresh device: the app's image folder is not made yet
		File images = new File(common.Doudou_Image_Path);
		if (images.exists())
			for (File f : images.listFiles())
				f.delete();
		images.delete();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainTab tab = Robolectric.buildActivity(MainTab.class, launcher).setup().get();
		MainActivity201510 home = (MainActivity201510) tab.getCurrentActivity();
		// splash.ashx answers "1": the splash image is kept
		assertTrue(waitUntil(() -> new File(common.Doudou_Image_Splash).exists()));
		// keys it leaves, like volume, go on to the window
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, VOLUME));

		// the banner holds the three home slides of sliding.ashx; the first opens its business
		ViewPager pager = (ViewPager) home.findViewById(R.id.main_pager);
		View slide = bannerPage(pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("老巡场凉糕", ((TextView) home.findViewById(R.id.main_pager_tv)).getText().toString());
		next();
		slide.performClick();
		Intent biz = next();
		assertEquals(Item_Biz.class.getName(), biz.getComponent().getClassName());
		assertEquals("b1", biz.getStringExtra("id"));

		// section grid and the two big buttons
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gridview);
		clickRow(grid, 0);
		Intent news = next();
		assertEquals(CategoryAll.class.getName(), news.getComponent().getClassName());
		assertEquals("0", news.getStringExtra("id"));
		clickRow(grid, 1);
		Intent baoliao = next();
		assertEquals(FragmentActivity.class.getName(), baoliao.getComponent().getClassName());
		assertEquals("爆料有奖", baoliao.getStringExtra("name"));
		home.findViewById(R.id.btnMain_Mall).performClick();
		assertEquals(MainTabSonghuo.class.getName(), next().getComponent().getClassName());
		home.findViewById(R.id.btnMain_ShangJia).performClick();
		assertEquals(BizList.class.getName(), next().getComponent().getClassName());

		// recommended goods open the goods detail with the goods' shop
		ListView goods = (ListView) home.findViewById(R.id.lv_goods);
		assertTrue(waitUntil(() -> goods.getCount() > 0 && goods.getChildCount() > 0));
		assertEquals("红富士苹果 5斤装", ((TextView) goods.getChildAt(0).findViewById(R.id.content)).getText().toString());
		clickRow(goods, 0);
		Intent detail = next();
		assertEquals(SonghuoGoodsDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("g1", detail.getStringExtra("id"));
		assertEquals("兜兜生鲜超市", detail.getStringExtra("BizName"));

		// the title-bar menu: logged out, its user row leads to the login screen
		home.findViewById(R.id.ivTitleBtnRight).performClick();
		Intent menuIntent = next();
		assertEquals(MainTopRightMenu.class.getName(), menuIntent.getComponent().getClassName());
		MainTopRightMenu menu = Robolectric.buildActivity(MainTopRightMenu.class, menuIntent).setup().get();
		menu.findViewById(R.id.ll_sao).performClick();
		Intent scan = next();
		assertEquals(com.gx.doudou.sao.MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		assertTrue(scan.getBooleanExtra("direct", false));
		menu.findViewById(R.id.ll_user).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(menu.isFinishing());
		// logged in, the same row reads 个人中心 and opens the user centre
		login();
		menu = Robolectric.buildActivity(MainTopRightMenu.class, menuIntent).setup().get();
		assertEquals("个人中心", ((TextView) menu.findViewById(R.id.tv_user)).getText().toString());
		menu.findViewById(R.id.ll_user).performClick();
		assertEquals(MyCenterActivity.class.getName(), next().getComponent().getClassName());
	}

	static final KeyEvent VOLUME = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);

	@Test
	public void olderHomeScreensOpenTheirSections() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity home = screen.get();
		// the title bar's banner (sliding type 1) and the bottom banner (type 2) open their businesses
		View top = home.findViewById(R.id.topbanner), bottom = home.findViewById(R.id.bottombanner);
		assertTrue(waitUntil(() -> top.hasOnClickListeners() && bottom.hasOnClickListeners()));
		next();
		top.performClick();
		assertEquals("b18", next().getStringExtra("id"));
		bottom.performClick();
		assertEquals("b2", next().getStringExtra("id"));
		// a grid cell's badge hides when that cell is tapped; the cell opens its section
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.gridview);
		home.ShowBadge_9(5);
		View badge = ((ViewGroup) grid.getChildAt(5).findViewById(R.id.ItemImage).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		clickRow((AdapterView<?>) grid, 5);
		assertEquals(View.GONE, badge.getVisibility());
		Intent section = next();
		assertEquals(CategoryAll.class.getName(), section.getComponent().getClassName());
		assertEquals("5", section.getStringExtra("id"));
		clickRow((AdapterView<?>) grid, 4);
		assertEquals(QiangListActivity.class.getName(), next().getComponent().getClassName());
		home.findViewById(R.id.btnMain_Huoguo).performClick();
		Intent column = next();
		assertEquals(SingleCategory2Activity.class.getName(), column.getComponent().getClassName());
		assertEquals(1, column.getIntExtra("type", -1));
		assertTrue(Steps.pub("Category.ashx?id=" + column.getStringExtra("id")).contains("川南老火锅"));

		// the tiles of the second older home act once their press animation ends
		MainActivity2 home2 = Robolectric.buildActivity(MainActivity2.class, new Intent()).setup().get();
		home2.ShowBadge_9(0);
		tap(home2.findViewById(R.id.rl_toutiao));
		assertTrue(waitUntil(() -> home2.findViewById(R.id.badge_news).getVisibility() == View.GONE));
		Intent news = next();
		assertEquals(CategoryAll.class.getName(), news.getComponent().getClassName());
		assertEquals("头条新闻", news.getStringExtra("name"));
		tap(home2.findViewById(R.id.rl_shidai));
		assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		assertEquals(MainTabSonghuo.class.getName(), next().getComponent().getClassName());

		// keys they leave, like volume, go on to the window
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, VOLUME));
		assertFalse(home2.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, VOLUME));
		// once the screen is destroyed its slides stop moving
		ViewPager pager = home.findViewById(R.id.main_pager);
		assertTrue(waitUntil(() -> pager.getAdapter() != null));
		screen.destroy();
		int shown = pager.getCurrentItem();
		idleFor(3500);
		assertEquals(shown, pager.getCurrentItem());
	}

	@Test
	public void homeScreensTakeAnEmptySlideList() throws Exception {
		String sliding = URLs.Sliding;
		URLs.Sliding = "reply.ashx"; // the replies to no item: an empty list
		try {
			for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, MainActivity2.class, MainActivity201510.class)) {
				ViewPager pager = Robolectric.buildActivity(screen, new Intent()).setup().get().findViewById(R.id.main_pager);
				assertTrue(waitUntil(() -> pager.getAdapter() != null));
				assertEquals(0, pager.getAdapter().getCount());
			}
		} finally {
			URLs.Sliding = sliding;
		}
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Opens the older home and accepts the update it offers. */
	static Activity acceptUpdate(Class<? extends Activity> screen) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		Activity home = Robolectric.buildActivity(screen, new Intent()).setup().get();
		assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before));
		AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(update).getMessage().toString().contains("发现新版本:1.1"));
		next();
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return home;
	}

	/** Accepts the update the older home offers; the stand-in's package is unsigned, so it must be refused. */
	static void refuseUnsignedUpdate(Class<? extends Activity> screen, File download) throws Exception {
		Toast toastBefore = ShadowToast.getLatestToast();
		Activity home = acceptUpdate(screen);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(waitUntil(() -> ShadowToast.getLatestToast() != toastBefore));
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("下载失败！", ((TextView) toast.findViewById(R.id.toast_text)).getText().toString());
		assertFalse(spinner.isShowing());
		assertNull(next());
		assertFalse(download.exists());
		assertEquals("1.新增兜来抢；2.修复若干问题", home.getSharedPreferences("ini", 0).getString("UpdateInfo", ""));
	}

	@Test
	public void olderHomesOfferTheUpdateAndRefuseAnUnsignedPackage() throws Exception {
		new File(Environment.getExternalStorageDirectory(), "doudou").mkdirs(); // the app's own folder, as the chat camera makes it
		File own = RuntimeEnvironment.getApplication().getFilesDir();
		refuseUnsignedUpdate(MainActivity.class, new File(own, "doudou.apk"));
		refuseUnsignedUpdate(MainActivity2.class, new File(own, "doudou1.1.apk"));
	}

	@Test
	public void olderHomesInstallASignedUpdateFromTheirOwnFolder() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo signed = new PackageInfo();
		signed.packageName = app.getPackageName();
		signed.signatures = new Signature[] { new Signature("d0d0") };
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signed.signatures;
		for (String name : new String[] { "doudou.apk", "doudou1.1.apk" }) // signed like the app wherever it is written
			for (File dir : new File[] { Environment.getExternalStorageDirectory(), app.getFilesDir() })
				shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(dir, name).getAbsolutePath(), signed);
		for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, MainActivity2.class)) {
			Activity home = acceptUpdate(screen);
			assertTrue(waitUntil(home::isFinishing));
			// the installer gets the checked file from the app's own folder, which no other app can write
			File apk = new File(next().getData().getPath());
			assertEquals(app.getFilesDir(), apk.getParentFile());
			try (InputStream in = new URL(Config.UPDATE_SERVER + "doudou.apk").openStream()) {
				assertEquals(in.readAllBytes().length, apk.length());
			}
		}
	}
}
