/*
 * Tests the order screens after login. SonghuoMyOrderList loads orders into a ListView of MyOrder
 * rows; a tap opens SonghuoMyOrderTimeline, and a long press opens a menu whose items depend on
 * the order's state. rowOf finds an order's row by id, so the tests do not depend on the server's
 * ordering. myOrder reads the server's record back to check what a screen changed, and
 * webDialogUrl with find digs the detail page address out of the latest dialog. The rating test
 * goes from the timeline's button through SonghuoMyOrderRateActivity and checks that the server
 * refuses a second rating.
 */
package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gx.doudou.adapters.MyOrderAdapter;
import com.gx.doudou.entity.MyOrder;
import com.gx.doudou.util.URLs;

/** Job 17, orders: my order list, an order's timeline and detail page, and rating a finished order. */
public class OrdersTest extends AppTest {

	/**
	 * Linear scan over the list's items. It returns -1 when the order is not listed, so waitUntil
	 * can poll with >= 0 for arrival or < 0 for removal.
	 */
	static int rowOf(ListView list, String orderId) {
		for (int i = 0; i < list.getCount(); i++)
			if (((MyOrder) list.getItemAtPosition(i)).id.equals(orderId))
				return i;
		return -1;
	}

	/** The address the web view of the latest dialog was given. */
	static String webDialogUrl() {
		// The detail page is a web view inside an alert dialog, so the latest dialog's decor view
		// is searched for it.
		return shadowOf(find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())).getLastLoadedUrl();
	}

	/**
	 * Depth-first search that returns the first WebView found, or null when the tree has none. For
	 * a view that is not a group, the loop ends at once because the instanceof check is part of
	 * its condition.
	 */
	static WebView find(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i)) != null)
				return find(((ViewGroup) v).getChildAt(i));
		return null;
	}

	static String myOrder(String id) throws Exception {
		// Reads the order straight from the server for the openid in the query, so the test sees
		// the server's state after a screen's request.
		return Steps.pub(URLs.MyOrders + "?openid=dd_13800000000&orderid=" + id);
	}

	@Test
	public void orderListOpensTimelineAndDeletesCancelledOrder() throws Exception {
		login();
		SonghuoMyOrderList orders = Robolectric.buildActivity(SonghuoMyOrderList.class).setup().get();
		ListView list = orders.findViewById(R.id.lv_my_order);
		assertTrue(waitUntil(() -> rowOf(list, "D104") >= 0));
		// A null view is enough here, because the item click listener is still called with the row
		// position.
		list.performItemClick(null, rowOf(list, "D104"), 0);
		Intent timeline = Steps.next(orders, SonghuoMyOrderTimeline.class);
		assertEquals("D104", timeline.getStringExtra("id"));
		// otherIntent "1" marks the timeline as opened from the list. The link case in
		// timelineShowsStepsNewestFirstAndDetail passes the id only.
		assertEquals("1", timeline.getStringExtra("otherIntent"));

		orders.findViewById(R.id.btnMore).performClick(); // finished and cancelled orders
		assertTrue(waitUntil(() -> rowOf(list, "D1519") >= 0));
		int row = rowOf(list, "D1519");
		// a long press opens the menu only, not also the timeline
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, row, row));
		assertNull(shadowOf(orders).getNextStartedActivity());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// A cancelled order's menu has three items with delete at index 2; an order in progress
		// gets two, as the next test shows.
		assertEquals(3, shadowOf(menu).getItems().length);
		shadowOf(menu).clickOnItem(2); // 删除订单
		assertTrue(waitUntil(() -> rowOf(list, "D1519") < 0));
		assertEquals("订单已删除", Steps.toast());
		// An empty timeline for that id shows that the delete reached the server, not only the
		// list.
		assertEquals("[]", new JSONObject(myOrder("D1519")).getString("timeline"));
	}

	@Test
	public void orderInProgressOffersNoDeleteAndShowsDetailPage() throws Exception {
		login();
		SonghuoMyOrderList orders = Robolectric.buildActivity(SonghuoMyOrderList.class).setup().get();
		ListView list = orders.findViewById(R.id.lv_my_order);
		assertTrue(waitUntil(() -> rowOf(list, "D104") >= 0));
		int row = rowOf(list, "D104");
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, shadowOf(menu).getItems().length);
		shadowOf(menu).clickOnItem(0); // 订单详情
		String url = webDialogUrl();
		// The URL is the failure message, so a failed check shows what was loaded.
		assertTrue(url, url.startsWith(URLs.BaseURL_Pub + URLs.MyOrderDetail) && url.endsWith("orderid=D104"));
		// The path after BaseURL_Pub is fetched through Steps.pub to confirm that the server's
		// detail page is for this order.
		assertTrue(Steps.pub(url.substring(URLs.BaseURL_Pub.length())).contains("订单号：D104"));
	}

	@Test
	public void recycledRowOfUnratedFinishedOrderOffersNoRatingToOthers() throws Exception {
		// Two hand-built orders with no server data behind them: status "9" with an empty rate is
		// the unrated finished one, and status "2" is in progress.
		MyOrder done = new MyOrder(), going = new MyOrder();
		done.id = "D1";
		done.status = "9";
		done.rate = "";
		going.id = "D2";
		going.status = "2";
		login();
		SonghuoMyOrderList a = Robolectric.buildActivity(SonghuoMyOrderList.class).setup().get();
		// The adapter is built directly around the activity, so getView can be called without a
		// list.
		MyOrderAdapter adapter = new MyOrderAdapter((MyApp) a.getApplication(), a, Arrays.asList(done, going));
		View row = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_rate).getVisibility());
		// The view made for position 0 is passed as the convertView for position 1, as a list
		// recycles rows; the rate button must be hidden again, not left visible from the first
		// order.
		assertEquals(View.GONE, adapter.getView(1, row, null).findViewById(R.id.btn_rate).getVisibility());
	}

	@Test
	public void timelineShowsStepsNewestFirstAndDetail() throws Exception {
		login();
		Intent fromList = new Intent().putExtra("id", "D104").putExtra("otherIntent", "1");
		SonghuoMyOrderTimeline steps = Robolectric.buildActivity(SonghuoMyOrderTimeline.class, fromList).setup().get();
		ListView list = steps.findViewById(R.id.lv_timeline);
		// Waiting for child views as well as the count ensures the rows are laid out, since
		// getChildAt(0) is read next.
		assertTrue(waitUntil(() -> list.getCount() == 3 && list.getChildCount() > 0));
		// Row 0 holds the newest step.
		assertEquals("配送中", ((TextView) list.getChildAt(0).findViewById(R.id.timeline_title)).getText().toString());
		// When the timeline is opened from the list, the notify bar stays hidden.
		assertEquals(View.GONE, steps.findViewById(R.id.notify_bar).getVisibility());

		// from a web page's order link (id only): a rated order offers its detail page only
		SonghuoMyOrderTimeline rated = Robolectric.buildActivity(SonghuoMyOrderTimeline.class, new Intent().putExtra("id", "D101")).setup().get();
		// The bar appears only once this order's data is back, so the test polls for it.
		assertTrue(waitUntil(() -> rated.findViewById(R.id.notify_bar).getVisibility() == View.VISIBLE));
		assertEquals("点击按钮查看订单详情", ((TextView) rated.findViewById(R.id.tv_notify_order)).getText().toString());
		assertEquals(View.GONE, rated.findViewById(R.id.btnRate).getVisibility());
		rated.findViewById(R.id.btnView).performClick();
		assertTrue(webDialogUrl().endsWith("orderid=D101"));

		// A detail screen started with no extras must not finish itself on creation.
		assertFalse(Robolectric.buildActivity(SonghuoMyOrderDetail.class).setup().get().isFinishing());
	}

	@Test
	public void finishedOrderIsRatedOnceFromItsTimeline() throws Exception {
		login();
		SonghuoMyOrderTimeline steps = Robolectric.buildActivity(SonghuoMyOrderTimeline.class, new Intent().putExtra("id", "D1518")).setup().get();
		assertTrue(waitUntil(() -> steps.findViewById(R.id.notify_bar).getVisibility() == View.VISIBLE));
		steps.findViewById(R.id.btnRate).performClick();
		// The intent the timeline started is reused for both rating screens below, so both rate
		// the same order.
		Intent rateIntent = Steps.next(steps, SonghuoMyOrderRateActivity.class);
		SonghuoMyOrderRateActivity rate = Robolectric.buildActivity(SonghuoMyOrderRateActivity.class, rateIntent).setup().get();
		View ok = rate.findViewById(R.id.btn_ok);
		assertEquals(View.INVISIBLE, ok.getVisibility()); // nothing to send before a rating
		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4f);
		((TextView) rate.findViewById(R.id.et)).setText("梨很甜");
		ok.performClick();
		// The confirm dialog's positive button submits, and the screen finishes only after the
		// server accepts.
		Steps.press(AlertDialog.BUTTON_POSITIVE); // 提交
		assertTrue(waitUntil(rate::isFinishing));
		JSONObject order = new JSONObject(myOrder("D1518"));
		// The server stores the four stars set above as "4".
		assertEquals("4", order.getString("rate"));

		// a second rating is refused and the screen stays
		SonghuoMyOrderRateActivity again = Robolectric.buildActivity(SonghuoMyOrderRateActivity.class, rateIntent).setup().get();
		((RatingBar) again.findViewById(R.id.ratingBar)).setRating(2f);
		again.findViewById(R.id.btn_ok).performClick();
		Steps.press(AlertDialog.BUTTON_POSITIVE);
		// The refusal comes as a toast after the round trip, so the test waits for that exact
		// text.
		assertTrue(waitUntil(() -> "该订单已经评价过了".equals(Steps.toast())));
		assertFalse(again.isFinishing());
	}
}
