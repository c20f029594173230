/*
 * Drives the newer cart tab (MainTabCartActivity) and the older SonghuoCart against the server.
 * Goods are put straight into the static CartGoods store, a shop group is ticked, and checkout is
 * followed through the fee dialog, the address screen and the order dialog. Results are checked in
 * the cart store, in the views, and in the server's order list, read before and after so only the
 * new order is compared. pickAddress copies the Android result round trip by hand: the cart is
 * stopped, the address screen runs, and its result is handed back before the cart resumes.
 */
package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.base.CartGoods;
import com.gx.doudou.util.URLs;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Job 16, cart and checkout: the cart grouped by shop, counts, delete, clear, fee, address and the orders it sends. */
public class CartTest extends AppTest {
	/**
	 * SHOP is shared with ShopsTest, so both use the same seeded shop name.
	 */
	static final String SHOP = ShopsTest.SHOP, APPLE = "红富士苹果 5斤装";

	@Before
	public void emptyCart() {
		// CartGoods is static, so each test starts with an empty cart.
		CartGoods.ClearCart();
	}

	/**
	 * Collects the logged-in user's order ids of both types; comparing a set taken before an order
	 * with one taken after finds the new order even when earlier tests left orders.
	 */
	static Set<String> myOrderIds() throws Exception {
		Set<String> ids = new HashSet<String>();
		for (String type : new String[] { "0", "1" }) {
			JSONArray a = new JSONArray(Steps.pub(URLs.MyOrders + "?openid=dd_13800000000&type=" + type));
			for (int i = 0; i < a.length(); i++)
				ids.add(a.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	/** Waits for the showing dialog with the given title, which follows a server reply. */
	static void awaitDialog(String title) throws Exception {
		// An older dialog may still be the latest one, so the check needs a showing dialog with
		// this exact title.
		assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
	}

	/** The cart as SonghuoGoodsList opens it, once its shop's delivery fee has come back. */
	static ActivityController<MainTabCartActivity> openCart() throws Exception {
		// Waits for the loading dialog to close, which means the shop data the cart asked for has
		// come back.
		ActivityController<MainTabCartActivity> c = Robolectric.buildActivity(MainTabCartActivity.class,
				new Intent().putExtra("other", true)).setup();
		assertTrue(waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		return c;
	}

	/** Checks the shop at the given group position. */
	static void checkShop(Activity cart, int group) {
		ExpandableListView list = cart.findViewById(R.id.lv_goods);
		// Turns the group index into a flat list position that counts the expanded goods rows.
		// With two shops of one item each, group 1 is at flat position 2, and subtracting the
		// first visible position gives the child view's index.
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.groupCheckBox).performClick();
	}

	/** The screen the cart started for an address is run, its first address picked and handed back. */
	static void pickAddress(ActivityController<? extends Activity> cart) throws Exception {
		// Reading the started-for-result intent also takes it off the queue, so it is not seen
		// again.
		Intent pick = shadowOf(cart.get()).getNextStartedActivityForResult().intent;
		assertEquals(MyMoreInfoAddressActivity.class.getName(), pick.getComponent().getClassName());
		// The cart is paused and stopped as it would be while the address screen covers it.
		cart.pause().stop();
		MyMoreInfoAddressActivity list = Robolectric.buildActivity(MyMoreInfoAddressActivity.class, pick).setup().get();
		ListView rows = list.findViewById(R.id.lv_address);
		assertTrue(waitUntil(() -> rows.getChildCount() > 0));
		// Tapping the first address selects it, and btnAdd hands it back as the screen's result.
		ShopsTest.tapRow(rows, 0);
		list.findViewById(R.id.btnAdd).performClick();
		cart.restart();
		// Android delivers a result after restart and before resume, so the result goes in between
		// the two.
		shadowOf(cart.get()).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		cart.resume();
		// Runs whatever the cart posted when it got the address.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String sum(Activity cart) {
		return ((TextView) cart.findViewById(R.id.tv_sum)).getText().toString();
	}

	/**
	 * A single cash-on-delivery order: the fee dialog, the address pick, then the order, whose
	 * page shows the fee in the total.
	 */
	@Test
	public void cashOnDeliveryOrderIsPricedWithFeeAfterAddressPick() throws Exception {
		login();
		CartGoods.AddGoodsToCart("g1", "s1", SHOP, APPLE, 1, 25.0);
		ActivityController<MainTabCartActivity> c = openCart();
		MainTabCartActivity cart = c.get();
		// The cart does not consume a volume key, so it is passed on to the system.
		assertFalse(cart.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, HomeTest.VOLUME));
		ExpandableListView list = cart.findViewById(R.id.lv_goods);
		assertEquals(SHOP, ((TextView) list.getChildAt(0).findViewById(R.id.groupText)).getText().toString());
		checkShop(cart, 0);
		// The total shows only once the shop is ticked.
		assertEquals("总价：￥25.0", sum(cart));

		cart.findViewById(R.id.tv_checkout).performClick();
		AlertDialog fee = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(fee).getMessage().toString().contains("运费5元"));
		Steps.press(AlertDialog.BUTTON_POSITIVE);
		// Without an address the first checkout goes to the address screen after the fee dialog.
		pickAddress(c);
		assertEquals("珙县巡场镇兴隆街8号", ((TextView) cart.findViewById(R.id.tv_address)).getText().toString());

		Set<String> before = myOrderIds();
		cart.findViewById(R.id.tv_checkout).performClick();
		Steps.press(AlertDialog.BUTTON_POSITIVE); // the fee again
		awaitDialog("订单确认");
		Steps.press(AlertDialog.BUTTON_POSITIVE); // 货到付款
		// The cart empties only after the server has taken the order.
		assertTrue(waitUntil(() -> CartGoods.GetAllGoodsCount() == 0));
		Steps.next(cart, SonghuoMyOrderList.class);
		// goods added after the order: the shop still ticked shows its total
		CartGoods.AddGoodsToCart("g1", "s1", SHOP, APPLE, 1, 25.0);
		// The broadcast with cart=true makes the open cart reload, and the shop stays ticked, so
		// its total shows at once.
		cart.sendBroadcast(new Intent("com.gx.doudou.broadcast").putExtra("cart", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("总价：￥25.0", sum(cart));
		Set<String> added = myOrderIds();
		added.removeAll(before);
		assertEquals(1, added.size());
		String page = Steps.pub("page.aspx?&type=0&orderid=" + added.iterator().next());
		// The order page shows the 5 fee, so the total is 25 + 5 = 30.
		assertTrue(page, page.contains("送货费：5.00") && page.contains("合计：30.00"));
	}

	/**
	 * Plus and minus change a line's count and the total; a count that would reach zero asks to
	 * delete the line, and clearing empties the cart and hides checkout.
	 */
	@Test
	public void countsDeleteAndClear() throws Exception {
		login();
		CartGoods.AddGoodsToCart("g1", "s1", SHOP, APPLE, 1, 25.0);
		CartGoods.AddGoodsToCart("g5", "s2", "老街水果店", "精品水果礼盒", 1, 88.0);
		MainTabCartActivity cart = openCart().get();
		ExpandableListView list = cart.findViewById(R.id.lv_goods);
		// Flat child order is shop 0, its one line, then shop 1, so the second shop's header is
		// child 2.
		assertEquals("老街水果店", ((TextView) list.getChildAt(2).findViewById(R.id.groupText)).getText().toString());
		checkShop(cart, 0);
		checkShop(cart, 1);
		list.getChildAt(1).findViewById(R.id.btnPlus).performClick();
		// Two apples at 25 plus the 88 box: 50 + 88 = 138.
		assertEquals("总价：￥138.0", sum(cart));
		assertEquals(Arrays.asList(2), CartGoods.GetAllGoodsCount("s1"));
		list.getChildAt(1).findViewById(R.id.btnMinus).performClick();
		list.getChildAt(1).findViewById(R.id.btnMinus).performClick(); // to none: asks to delete
		// Confirming removes the apples, and with them their shop, which has nothing left.
		Steps.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("s2"), CartGoods.GetAllBizID());
		assertEquals("总价：￥88.0", sum(cart)); // the shop left keeps its tick
		assertEquals("1", ((TextView) cart.findViewById(R.id.tv_total_count)).getText().toString());

		cart.findViewById(R.id.tv_clear).performClick();
		Steps.sheetRow(0); // 清空
		// After the cart is cleared the list is laid out again, so the idle is needed before the
		// child count is 0.
		shadowOf(Looper.getMainLooper()).idle(); // laid out again with the cart emptied
		assertEquals(0, list.getChildCount());
		assertEquals(0, CartGoods.GetAllGoodsCount());
		assertEquals("0", ((TextView) cart.findViewById(R.id.tv_total_count)).getText().toString());
		assertEquals("请勾选商店下单", sum(cart));
		// With nothing in the cart, checkout is hidden instead of left active.
		assertEquals(View.INVISIBLE, cart.findViewById(R.id.tv_checkout).getVisibility());

		// the older cart screen: clearing with a shop ticked hides checkout too
		CartGoods.AddGoodsToCart("g5", "s2", "老街水果店", "精品水果礼盒", 1, 88.0);
		SonghuoCart old = Robolectric.buildActivity(SonghuoCart.class).setup().get();
		assertTrue(waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		checkShop(old, 0);
		old.findViewById(R.id.tv_clear).performClick();
		Steps.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.INVISIBLE, old.findViewById(R.id.tv_checkout).getVisibility());
	}

	/**
	 * A goods detail screen adding to the store makes an open cart show the new shop as a second
	 * group.
	 */
	@Test
	public void goodsAddedElsewhereShowInOpenCart() throws Exception {
		login();
		CartGoods.AddGoodsToCart("g1", "s1", SHOP, APPLE, 1, 25.0);
		MainTabCartActivity cart = openCart().get();
		Intent in = new Intent().putExtra("id", "g5").putExtra("name", "精品水果礼盒").putExtra("BizID", "s2")
				.putExtra("BizName", "老街水果店").putExtra("nowPrice", "88").putExtra("oldPrice", "108");
		// The detail screen's prices come as strings, the way a goods list passes them.
		SonghuoGoodsDetail detail = Robolectric.buildActivity(SonghuoGoodsDetail.class, in).setup().get();
		assertTrue(waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		detail.findViewById(R.id.tv_Add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ExpandableListView) cart.findViewById(R.id.lv_goods)).getExpandableListAdapter().getGroupCount());
	}

	/**
	 * The fee rule comes from the shop loaded first; ticking two shops at once is refused, and the
	 * older screen charges the fee as well.
	 */
	@Test
	public void feeCountsEveryCheckedShopBelowThresholdAndOneShopPerOrder() throws Exception {
		login();
		// the first shop's threshold (50) and fee (3) apply to every shop
		CartGoods.AddGoodsToCart("g5", "s2", "老街水果店", "精品水果礼盒", 1, 88.0);
		CartGoods.AddGoodsToCart("g1", "s1", SHOP, APPLE, 1, 25.0);
		ActivityController<MainTabCartActivity> c = openCart();
		checkShop(c.get(), 1);
		c.get().findViewById(R.id.tv_checkout).performClick();
		// The ticked shop's 25 is below the 50 threshold, so one order with a 3 fee is announced.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1笔订单，由于总价小于50.0元，需要额外支付运费3元"));
		Steps.press(AlertDialog.BUTTON_POSITIVE);
		pickAddress(c);
		checkShop(c.get(), 0);
		c.get().findViewById(R.id.tv_checkout).performClick();
		Steps.press(AlertDialog.BUTTON_POSITIVE);
		// With both shops ticked the screen asks for separate orders instead of sending two.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2笔订单，请分别提交"));

		// the older cart screen counts the second shop's fee too
		CartGoods.ClearCart();
		CartGoods.AddGoodsToCart("g5", "s2", "老街水果店", "精品水果礼盒", 1, 88.0);
		CartGoods.AddGoodsToCart("g1", "s1", SHOP, APPLE, 1, 25.0);
		SonghuoCart old = Robolectric.buildActivity(SonghuoCart.class).setup().get();
		assertTrue(waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		checkShop(old, 1);
		old.findViewById(R.id.tv_checkout).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("运费3元"));
	}

	/** An order reply that cannot be read is no order: both cart screens keep the cart. */
	@Test
	public void unreadableOrderReplyKeepsTheCart() throws Exception {
		login();
		String order = URLs.GoodsOrder;
		URLs.GoodsOrder = "time.aspx"; // a web page, not the order's answer
		try {
			for (Class<? extends Activity> screen : Arrays.asList(MainTabCartActivity.class, SonghuoCart.class)) {
				CartGoods.ClearCart();
				CartGoods.AddGoodsToCart("g5", "s2", "老街水果店", "精品水果礼盒", 1, 88.0);
				ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, new Intent().putExtra("other", true)).setup();
				assertTrue(waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
				c.get().findViewById(R.id.tv_address).performClick();
				pickAddress(c);
				checkShop(c.get(), 0);
				c.get().findViewById(R.id.tv_checkout).performClick();
				awaitDialog("订单确认");
				Steps.press(AlertDialog.BUTTON_POSITIVE);
				assertTrue(waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
				shadowOf(Looper.getMainLooper()).idle();
				// The screen's name in the message shows which of the two screens failed.
				assertEquals(screen.getSimpleName(), 1, CartGoods.GetAllGoodsCount());
			}
		} finally {
			// GoodsOrder is static, so it is restored even when an assertion fails.
			URLs.GoodsOrder = order;
		}
	}

	/** Logged out, the cart tab asks for a login once; backing out of it leaves the cart's login panel. */
	@Test
	public void backingOutOfLoginIsNotAskedAgain() throws Exception {
		ActivityController<MainTabCartActivity> c = Robolectric.buildActivity(MainTabCartActivity.class).setup();
		Steps.next(c.get(), LoginActivity.class);
		// Stopping and resuming the cart is what happens when the user returns from the login
		// screen.
		c.pause().stop().restart().resume(); // the user backs out of the login screen
		shadowOf(Looper.getMainLooper()).idle();
		// No second login screen is started after the return.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.rl_not_login).getVisibility());
	}

	/** Orders the 10-pound apples with the first address and picks the given online way to pay. */
	static void payOnline(int way) throws Exception {
		CartGoods.AddGoodsToCart("g2", "s1", SHOP, "红富士苹果 10斤装", 1, 45.0);
		ActivityController<MainTabCartActivity> c = openCart();
		c.get().findViewById(R.id.tv_address).performClick();
		pickAddress(c);
		// The address is set, but checkout stays hidden until a shop is ticked.
		assertEquals(View.INVISIBLE, c.get().findViewById(R.id.tv_checkout).getVisibility()); // no shop ticked yet
		checkShop(c.get(), 0);
		c.get().findViewById(R.id.tv_checkout).performClick();
		awaitDialog("订单确认");
		// The neutral button opens a sheet of online payment ways, and way picks its row.
		Steps.press(AlertDialog.BUTTON_NEUTRAL); // 在线支付
		Steps.sheetRow(way);
	}

	/**
	 * Alipay reports the payment as not made, and the server marks the order cancelled; WeChat
	 * sends its request and gets no answer, so the order waits for payment. In both cases the cart
	 * is kept.
	 */
	@Test
	public void onlinePayThroughAlipayAndWechatStaysUnpaid() throws Exception {
		login();
		Set<String> before = myOrderIds();
		payOnline(0); // Alipay, which answers unpaid
		assertTrue(waitUntil(() -> myOrderIds().size() > before.size()));
		Set<String> added = myOrderIds();
		added.removeAll(before);
		String alipay = added.iterator().next();
		// The order's status changes only after the pay result is handled, so this waits for the
		// cancelled text.
		assertTrue(waitUntil(() -> Steps.pub(URLs.MyOrders + "?openid=dd_13800000000&orderid=" + alipay).contains("支付已取消")));
		assertEquals(1, CartGoods.GetAllGoodsCount()); // nothing paid: the cart stays
		CartGoods.ClearCart();

		int sent = WXAPIFactory.sentReqs.size();
		payOnline(1); // WeChat: the request goes out, no result comes back
		assertTrue(waitUntil(() -> WXAPIFactory.sentReqs.size() > sent));
		assertEquals("调起微信支付", ShadowToast.getTextOfLatestToast());
		// The sent PayReq's prepayId is used to look up the order, whose status 0 means it has not
		// been paid.
		JSONObject order = new JSONObject(Steps.pub(URLs.MyOrders + "?openid=dd_13800000000&orderid=" + ((PayReq) WXAPIFactory.sentReqs.get(sent)).prepayId));
		assertEquals("0", order.getString("Status"));
		assertTrue(order.getString("timeline").contains("等待付款"));
		assertEquals(1, CartGoods.GetAllGoodsCount());
	}
}
