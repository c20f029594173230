/*
 * Runs the business detail screen (Item_Biz) and its all-reviews page (Item_Biz_Reply) against the
 * server started in AppTest, and checks each screen only after its request has come back. openBiz
 * builds the screen with the extras a list passes and blocks until the details are bound. row
 * renders one adapter row so its text can be read, and answer fills and confirms the latest text
 * dialog. post and enc write reviews over plain HTTP before a screen opens, so its first load
 * already sees them. AppTest logs out before each test, so tests that need a user log in
 * themselves.
 */
package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.base.common;
import com.gx.doudou.util.URLs;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Job 6: a business's detail page, its reviews and likes, and the page of all its reviews. */
public class BizDetailTest extends AppTest {

	/** Opens a business as the category lists do, and waits for its details. */
	static Item_Biz openBiz(String id, String name) throws Exception {
		// The id extra picks the business the server returns; the share link checked below ends
		// with the same id.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Item_Biz.class)
				.putExtra("id", id).putExtra("name", name).putExtra("showcoin", true);
		// setup() runs create, start and resume, which starts the detail request; nothing from the
		// reply is shown yet.
		Item_Biz biz = Robolectric.buildActivity(Item_Biz.class, i).setup().get();
		TextView phone = biz.findViewById(R.id.tv_title_phone);
		// The phone label gets its "电话：" prefix only when the reply is bound, so this waits for
		// the details; if thirty seconds pass, the assertion fails the test.
		assertTrue(waitUntil(() -> phone.getText().toString().startsWith("电话：")));
		return biz;
	}

	/**
	 * Builds a fresh row view (null convertView) from the adapter instead of reading laid-out
	 * children, so rows off screen can be read too. The position counts header views: on the
	 * all-reviews page, position 25 is the 25th review after the one header.
	 */
	static String row(ListView lv, int position, int id) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/** Types into the dialog's text box and confirms. */
	static void answer(String text) {
		// The latest dialog is the one the click just opened; its custom view must be the EditText
		// itself, or the cast fails.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		Steps.press(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Logged in: the page shows address, VIP badge and description, links to map, dialer and
	 * WeChat share, takes a review, and accepts one like per day.
	 */
	@Test
	public void detailShowsInfoLeadsToMapDialerShareAndTakesAReviewAndOneLikeADay() throws Exception {
		login();
		Item_Biz biz = openBiz("b610", "河街茶馆");
		assertEquals("地址：巡场镇河街6号", ((TextView) biz.findViewById(R.id.tv_title_address)).getText().toString());
		assertEquals(View.VISIBLE, biz.findViewById(R.id.item_biz_pic_vip).getVisibility());
		// The description is loaded with loadDataWithBaseURL, so the shadow's last loaded data is
		// checked rather than a URL.
		assertTrue(shadowOf((WebView) biz.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data.contains("老茶馆"));

		biz.findViewById(R.id.tv_title_address).performClick();
		// Tapping the address starts the map screen with the business's coordinates as the double
		// extras x and y.
		Intent map = Steps.next(biz, MainTabMap.class);
		assertEquals(28.4411, map.getDoubleExtra("x", 0), 1e-9); // latitude
		assertEquals(104.7144, map.getDoubleExtra("y", 0), 1e-9); // longitude
		biz.findViewById(R.id.tv_title_phone).performClick();
		// ACTION_DIAL with a tel: URI opens the dialer with the number filled in but places no
		// call.
		Intent dial = shadowOf(biz).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13990000610", dial.getDataString());

		biz.findViewById(R.id.btnShare).performClick();
		Steps.sheetRow(3); // 分享到微信好友
		// The last recorded WeChat request is the share just made; WXSceneSession sends it to a
		// single chat, not to the timeline.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(WXAPIFactory.sentReqs.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The shared page link names type 3 and the business id, so it leads back to this
		// business.
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("type=3&id=b610"));

		biz.findViewById(R.id.tv_detailBiz_reply_write).performClick();
		answer("茶好，老板厚道");
		ListView reviews = biz.findViewById(R.id.lv_detailBiz_reply);
		// The list has no adapter until the reviews reload after posting; the new review must then
		// be the first row.
		assertTrue(waitUntil(() -> reviews.getAdapter() != null && row(reviews, 0, R.id.content).equals("茶好，老板厚道")));
		// The reviewer's name is the nickname that login() stored.
		assertEquals("兜兜", row(reviews, 0, R.id.name));

		biz.findViewById(R.id.rl_hot).performClick();
		// The first like is accepted; the toast quotes the business name.
		assertTrue(waitUntil(() -> Steps.toast().equals("赞商家：河街茶馆 成功")));
		biz.findViewById(R.id.rl_hot).performClick();
		// A second like on the same day is refused with the server's message.
		assertTrue(waitUntil(() -> Steps.toast().startsWith("您今天已经赞过该商家了")));
	}

	/**
	 * With 25 reviews, the detail page shows the ten newest, and the all-reviews page loads them
	 * ten at a time: 10, 20, then 25.
	 */
	@Test
	public void allReviewsPageKeepsLoadingWhilePagesAreFull() throws Exception {
		// Each review is posted straight to the reply upload address as a different user, so the
		// app's own login is not involved.
		for (int i = 1; i <= 25; i++)
			post(URLs.BaseURL_Pub + URLs.Upload_Reply, "id=b611&name=" + enc("路人") + "&openid=qq_guest_09&content=" + enc("评论" + i));
		Item_Biz biz = openBiz("b611", "评论很多的小店");
		ListView first = biz.findViewById(R.id.lv_detailBiz_reply);
		assertTrue(waitUntil(() -> first.getAdapter() != null));
		// The detail page shows only the first ten of the 25 reviews.
		assertEquals(10, first.getAdapter().getCount());
		assertEquals("评论25", row(first, 0, R.id.content)); // newest first
		View all = biz.findViewById(R.id.tv_detailBiz_reply_all);
		assertEquals(View.VISIBLE, all.getVisibility());
		all.performClick();
		// Robolectric records started activities without launching them, so the intent the button
		// started is replayed into a new screen.
		Item_Biz_Reply page = Robolectric.buildActivity(Item_Biz_Reply.class, Steps.next(biz, Item_Biz_Reply.class)).setup().get();
		ListView lv = page.findViewById(R.id.lv_reply);
		assertTrue(waitUntil(() -> lv.getCount() == 1 + 10 + 1)); // header, a page, the load-more footer
		for (int rows : new int[] { 20, 25 }) {
			lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick(); // the footer: 更多
			// The first tap brings a full page of ten (20 rows) and the footer stays; the second
			// brings only five (25), and the footer is removed.
			assertTrue(waitUntil(() -> lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == rows));
			// a full page keeps the footer; the short last one removes it
			assertEquals(rows == 20 ? 1 : 0, lv.getFooterViewsCount());
		}
		// Reviews are newest first, so the 25th and last review is the first one posted.
		assertEquals("评论1", row(lv, 25, R.id.content));
	}

	/**
	 * Logged out, both buttons ask for a login and lead to LoginActivity. Logged in, a blank
	 * review is refused at once, and a user the server has silenced is refused after the request.
	 */
	@Test
	public void reviewsAndLikesNeedALoginAndAnAllowedNonEmptyText() throws Exception {
		Item_Biz biz = openBiz("b610", "河街茶馆");
		for (int button : new int[] { R.id.tv_detailBiz_reply_write, R.id.rl_hot }) {
			biz.findViewById(button).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("需要登录才能发表评论，您尚未登录。\n立即登录兜兜吗？", shadowOf(ask).getMessage().toString());
			Steps.press(AlertDialog.BUTTON_POSITIVE);
			assertTrue(Steps.next(biz, LoginActivity.class).getBooleanExtra("login", false));
		}
		login();
		biz.findViewById(R.id.tv_detailBiz_reply_write).performClick();
		// Only spaces count as empty; the toast is read without waiting, so this check happens
		// before any request.
		answer("   ");
		assertEquals("不能输入空的评论内容！", Steps.toast());
		// a user the administrator has silenced
		common.Login_My("捣乱者", "1", "13900000009", "2", RuntimeEnvironment.getApplication());
		biz.findViewById(R.id.tv_detailBiz_reply_write).performClick();
		answer("广告广告");
		assertTrue(waitUntil(() -> Steps.toast().equals("您已被管理员禁止发言，请联系兜兜官方")));
	}

	/**
	 * URL-encodes a form value as UTF-8 so Chinese text reaches the server unchanged.
	 */
	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Posts a form to the server, as another user of the app would. */
	static String post(String url, String form) throws Exception {
		// setDoOutput makes the connection send a body, so the request goes out as a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// Reading the input stream completes the request; an HTTP error status throws an
		// IOException here instead of returning a body.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
