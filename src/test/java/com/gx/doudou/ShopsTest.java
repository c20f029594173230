/*
 * Drives the shop screens through Robolectric as a user would. The shop list opens a shop's goods
 * types, and a type opens its goods list. A goods row either adds to the cart or opens the goods
 * detail, and the detail adds a chosen variant and count. Each test builds its screen from an
 * intent like the one the previous screen starts, so the extras checked on each started intent are
 * what passes between screens. The cart lives in CartGoods' static state, so it is emptied before
 * every test. TradeTest also uses touchRow.
 */
package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gx.doudou.adapters.SonghuoBizAdapter;
import com.gx.doudou.base.CartGoods;
import com.gx.doudou.entity.SonghuoBiz;

/** Job 15, shops: the shop list, a shop's goods types, its goods with add-to-cart, and a goods' detail. */
public class ShopsTest extends AppTest {
	/**
	 * The shop name given to the goods screens as extra "name"; the detail intent's "BizName" and
	 * the cart's shop names are checked to carry it back unchanged.
	 */
	static final String SHOP = "兜兜生鲜超市";

	/**
	 * CartGoods keeps the cart in static state shared by all tests. Without clearing it, counts
	 * such as GetAllGoodsCount() == 1 would also include goods that an earlier test added.
	 */
	@Before
	public void emptyCart() {
		CartGoods.ClearCart();
	}

	/** Taps a list row as the user does, with the row's own view. */
	static void tapRow(AdapterView<?> list, int position) {
		// getChildAt takes an index among the views on screen, not an adapter position, so the
		// first visible position is subtracted. For example, position 3 with the list scrolled to
		// position 1 is child 2. A position that is off screen gives a null row.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The listener gets the row's own view, its position and its adapter id, the same three
		// values a real tap delivers.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Taps the list with a finger, down and up, at the middle of the given row. */
	static void touchRow(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The touch lands at x = 10 and at the row's vertical middle in list coordinates, so it
		// falls inside the row whatever its height. For example, a row at top 120 with height 80
		// is hit at y = 160.
		float y = row.getTop() + row.getHeight() / 2f;
		// Both events share the down time t, and the up event comes 50 ms later, so the list sees
		// a short tap rather than a long press.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the press shows before the click
	}

	/** How many receivers of the given screen hear the app's broadcast. */
	static int listeners(Class<?> screen) {
		int n = 0;
		// Counts receivers registered for the app's broadcast action whose class is nested inside
		// the given screen class. An inner or anonymous receiver of that activity counts; a
		// receiver declared elsewhere does not.
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.gx.doudou.broadcast")))
			if (r.getClass().getEnclosingClass() == screen)
				n++;
		return n;
	}

	/**
	 * The intent SonghuoGoodsList gets for type typeId of the open shop s1: the extras the goods
	 * types screen is checked to pass on, plus closing false.
	 */
	static Intent goodsOf(String typeId) {
		return new Intent().putExtra("typeid", typeId).putExtra("id", "s1").putExtra("name", SHOP).putExtra("closing", false);
	}

	@Test
	public void shopListOpensOpenShopAndClosedShopAfterWarning() throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist and are
		// attached before the list is read.
		MainTabSonghuo shops = Robolectric.buildActivity(MainTabSonghuo.class).setup().get();
		ListView list = shops.findViewById(R.id.lv_songhuo);
		// two rows ahead of the shops: the list's own head and the section header
		assertTrue(waitUntil(() -> list.getChildCount() >= 4));
		touchRow(list, 1); // the strip above the shops opens nothing
		// getNextStartedActivity removes the start it returns, so null proves the touch started
		// nothing, and the next check sees only the tap on row 2.
		assertEquals(null, shadowOf(shops).getNextStartedActivity());
		tapRow(list, 2);
		// Steps.next fails unless the started intent names this screen class.
		Intent open = Steps.next(shops, SonghuoGoodsTypesActivity.class);
		assertEquals("s1", open.getStringExtra("id"));
		// The default of true makes this check fail when the extra is missing, not only when it is
		// true.
		assertFalse(open.getBooleanExtra("closing", true));

		tapRow(list, 3);
		// A closed shop starts nothing at once; it first shows a bottom sheet, and picking a row
		// there lets the user through.
		assertEquals(null, shadowOf(shops).getNextStartedActivity());
		Steps.sheetRow(0); // 我只是看看
		Intent closed = shadowOf(shops).getNextStartedActivity();
		assertEquals("s2", closed.getStringExtra("id"));
		// The default of false makes a missing extra fail the check.
		assertTrue(closed.getBooleanExtra("closing", false));
	}

	@Test
	public void recycledRowOfClosedShopShowsOpenShopAsOpen() throws Exception {
		// One closed and one open shop with the same start time, so the only difference between
		// the two rows is the closing flag.
		SonghuoBiz closed = new SonghuoBiz(), open = new SonghuoBiz();
		closed.title = "甲";
		closed.startTime = "08:00";
		closed.isClosing = "1";
		open.title = "乙";
		open.startTime = "08:00";
		open.isClosing = "0";
		Activity a = Robolectric.buildActivity(MainTabSonghuo.class).setup().get();
		SonghuoBizAdapter adapter = new SonghuoBizAdapter((MyApp) a.getApplication(), a, Arrays.asList(closed, open));
		// With no convertView the adapter has no row to reuse; the closed shop's row shows the
		// closing icon.
		View row = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.content_icon_closing).getVisibility());
		// Handing the closed shop's row back as convertView is how a ListView recycles a row. The
		// check is that the reused row hides the icon again for the open shop.
		assertEquals(View.GONE, adapter.getView(1, row, null).findViewById(R.id.content_icon_closing).getVisibility());
	}

	@Test
	public void goodsTypesOpenTheTypesGoods() throws Exception {
		// These are the same three extras the shop list is checked to send: shop id, name and
		// closing.
		Intent in = new Intent().putExtra("id", "s1").putExtra("name", SHOP).putExtra("closing", false);
		SonghuoGoodsTypesActivity types = Robolectric.buildActivity(SonghuoGoodsTypesActivity.class, in).setup().get();
		GridView grid = types.findViewById(R.id.gv_goods_type);
		// Two types are expected. Grid position 1 is the second type, t2.
		assertTrue(waitUntil(() -> grid.getAdapter() != null && grid.getCount() == 2));
		// Unlike tapRow, no row view is passed here; the click carries only position 1 and id 1.
		grid.performItemClick(null, 1, 1);
		Intent next = Steps.next(types, SonghuoGoodsList.class);
		assertEquals("t2", next.getStringExtra("typeid"));
		assertEquals("s1", next.getStringExtra("id"));
		assertEquals(SHOP, next.getStringExtra("name"));
	}

	@Test
	public void goodsListAddsToCartWithShopNameAndOpensDetail() throws Exception {
		login();
		// The controller is kept so that the screen can be taken through pause, stop and destroy
		// at the end.
		ActivityController<SonghuoGoodsList> c = Robolectric.buildActivity(SonghuoGoodsList.class, goodsOf("t1")).setup();
		SonghuoGoodsList goods = c.get();
		ListView list = goods.findViewById(R.id.lv_goods);
		// Waiting for three goods and at least one laid-out row keeps getChildAt(0) below from
		// being null.
		assertTrue(waitUntil(() -> list.getCount() == 3 && list.getChildCount() > 0));
		// The buy icon inside the first row adds that goods to the cart, filed under the shop name
		// from the intent.
		list.getChildAt(0).findViewById(R.id.iv_buy).performClick();
		assertEquals(Arrays.asList(SHOP), CartGoods.GetAllBizName());
		assertEquals(1, CartGoods.GetAllGoodsCount());

		// Position 0 opens goods g1 at price 25, as the detail extras show.
		tapRow(list, 0);
		Intent detail = Steps.next(goods, SonghuoGoodsDetail.class);
		assertEquals("g1", detail.getStringExtra("id"));
		assertEquals(SHOP, detail.getStringExtra("BizName"));
		assertEquals("25", detail.getStringExtra("nowPrice"));
		c.pause().stop().destroy(); // a closed list no longer hears the cart's broadcasts
		// Zero means that no receiver nested in SonghuoGoodsList is still registered after
		// destroy.
		assertEquals(0, listeners(SonghuoGoodsList.class));
	}

	@Test
	public void subtypeFilterAndSearchModeList() throws Exception {
		SonghuoGoodsList goods = Robolectric.buildActivity(SonghuoGoodsList.class, goodsOf("t1")).setup().get();
		ListView list = goods.findViewById(R.id.lv_goods);
		Spinner spinner = goods.findViewById(R.id.spinner_type);
		// Both the goods and the subtypes must be loaded before the spinner is moved; the spinner
		// has three entries.
		assertTrue(waitUntil(() -> list.getCount() == 3 && spinner.getCount() == 3));
		spinner.setSelection(2); // 柑橘: spinner position p is subtype p-1
		// The list shrinks from three goods to a single row of the chosen subtype.
		assertTrue(waitUntil(() -> list.getCount() == 1));
		assertEquals("赣南脐橙", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());

		// search: goods of every shop matching the key, each carrying its own shop to the cart
		login();
		// An intent with only "key", and no type or shop extras, opens the list in search mode.
		Intent search = new Intent().putExtra("key", "水果");
		SonghuoGoodsList found = Robolectric.buildActivity(SonghuoGoodsList.class, search).setup().get();
		ListView results = found.findViewById(R.id.lv_goods);
		assertTrue(waitUntil(() -> results.getChildCount() == 1));
		assertEquals(View.GONE, found.findViewById(R.id.spinner_type).getVisibility());
		results.getChildAt(0).findViewById(R.id.iv_buy).performClick();
		// The cart's shop name comes from the result row's own shop, since this intent has no
		// "name" extra.
		assertEquals(Arrays.asList("老街水果店"), CartGoods.GetAllBizName());
	}

	@Test
	public void goodsDetailPicksVariantAndCountIntoCart() throws Exception {
		login();
		// Goods g1 at a price of 25 from shop s1. The variant picked below replaces it with goods
		// g2.
		Intent in = new Intent().putExtra("id", "g1").putExtra("name", "红富士苹果 5斤装").putExtra("BizID", "s1")
				.putExtra("BizName", SHOP).putExtra("nowPrice", "25").putExtra("oldPrice", "30").putExtra("closing", false);
		SonghuoGoodsDetail detail = Robolectric.buildActivity(SonghuoGoodsDetail.class, in).setup().get();
		TextView type = detail.findViewById(R.id.tv_type);
		// Waiting for hasOnClickListeners keeps the tap from landing before the type field is
		// clickable.
		assertTrue(waitUntil(() -> type.hasOnClickListeners()));
		type.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 10斤装
		TextView price = detail.findViewById(R.id.tv_nowprice);
		// Picking the second variant changes the shown price from 25 to 45.
		assertTrue(waitUntil(() -> price.getText().toString().equals("45")));
		detail.findViewById(R.id.btnPlusx).performClick();
		assertTrue(detail.findViewById(R.id.btnMinus).isEnabled());
		detail.findViewById(R.id.tv_Add).performClick();
		// The cart holds the variant g2, not g1, and two of it at 45 each, so the shop total is 2
		// × 45 = 90.
		assertEquals(Arrays.asList("g2"), CartGoods.GetAllGoodsBiz("s1"));
		assertEquals(Arrays.asList(2), CartGoods.GetAllGoodsCount("s1"));
		assertEquals(90.0, CartGoods.getTotalPrice("s1"), 0.001);
		// Adding to the cart also closes the detail screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void goodsDetailKeepsMinimumCountAndAsksToLogIn() throws Exception {
		// There is no closing extra and no login, unlike in the test above.
		Intent in = new Intent().putExtra("id", "g3").putExtra("name", "赣南脐橙").putExtra("BizID", "s1")
				.putExtra("BizName", SHOP).putExtra("nowPrice", "4.5").putExtra("oldPrice", "6");
		SonghuoGoodsDetail detail = Robolectric.buildActivity(SonghuoGoodsDetail.class, in).setup().get();
		TextView count = detail.findViewById(R.id.tvCount);
		// This goods starts at a count of 2. After plus (3) and minus (2), the minus button is
		// disabled, since 2 is its floor.
		assertTrue(waitUntil(() -> count.getText().toString().equals("2")));
		detail.findViewById(R.id.btnPlusx).performClick();
		detail.findViewById(R.id.btnMinus).performClick();
		assertFalse(detail.findViewById(R.id.btnMinus).isEnabled());
		// With no variants, the type field shows the no-choice text.
		assertEquals("暂无可选类别", ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
		// logged out: adding asks to log in and adds nothing
		detail.findViewById(R.id.tv_Add).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(ask);
		assertEquals(0, CartGoods.GetAllGoodsCount());
		// Confirming the dialog starts the login screen.
		Steps.press(AlertDialog.BUTTON_POSITIVE);
		Steps.next(detail, LoginActivity.class);
	}
}
