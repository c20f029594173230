/*
 * Tests the 兜来抢 screens against the live server. QiangListActivity lists the deals, or a user's
 * grabs when started with that user's id, and QiangActivity shows one deal, counts down to its
 * start and grabs it. open builds a deal page and waits until Status is filled, which marks a
 * loaded detail; loaded waits for the first list row. The deals q1, q2 and q3 are expected to be
 * on sale, not yet started and sold out. A grab needs a logged-in user with a full profile, and a
 * destroyed page must stop its timer and unregister its receiver.
 */
package com.gx.doudou;

import static com.gx.doudou.ActivitiesTest.tapRow;
import static com.gx.doudou.ActivitiesTest.toast;
import static com.gx.doudou.GuessTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.gx.doudou.base.common;

/** Job 21, 兜来抢: the deals, a deal's page with its countdown, a grab, my codes, the server time page. */
public class GrabTest extends AppTest {

	static QiangActivity open(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QiangActivity.class).putExtra("id", id);
		QiangActivity d = Robolectric.buildActivity(QiangActivity.class, intent).setup().get();
		// An empty Status means the deal detail has not arrived yet.
		assertTrue(waitUntil(() -> text(d, R.id.Status).length() > 0));
		return d;
	}

	static ListView loaded(QiangListActivity a) throws Exception {
		ListView lv = a.findViewById(R.id.lv);
		assertTrue(waitUntil(() -> lv.getChildCount() > 0));
		return lv;
	}

	@Test
	public void grabADealAndSeeItsCodeInMyGrabs() throws Exception {
		QiangListActivity list = Robolectric.buildActivity(QiangListActivity.class).setup().get();
		ListView lv = loaded(list);
		assertEquals("抢购中", text(lv.getChildAt(0).findViewById(R.id.status)));
		tapRow(lv, 0);
		String id = shadowOf(list).getNextStartedActivity().getStringExtra("id");
		assertEquals("q1", id);

		// The openid becomes dd_13900001925, and the grab and the list of my grabs are keyed to
		// it.
		common.Login_My("抢抢", "0", "13900001925", "1", RuntimeEnvironment.getApplication());
		QiangActivity d = open(id);
		assertEquals("双人火锅套餐5折", text(d, R.id.qiangName));
		Button btn = d.findViewById(R.id.btnQiang);
		assertTrue(btn.isEnabled());
		// the countdown's first tick leaves a live deal's label
		idleFor(200);
		assertEquals("兜来抢", btn.getText().toString());
		// Keeps only the number after 已抢份数：, so it can be compared after the refresh.
		String sold = text(d, R.id.Count).replaceAll(".*已抢份数：", "");
		btn.performClick();
		assertTrue(waitUntil(() -> ShadowToast.getLatestToast() != null && toast().startsWith("抢购成功")));
		// The code is the part of the success toast after 兜码是.
		String code = toast().replaceAll(".*兜码是 ", "");
		// A successful grab also opens my grabs, with this user's openid as the id.
		Intent mine = shadowOf(d).getNextStartedActivity();
		assertEquals("dd_13900001925", mine.getStringExtra("id"));
		// one grab per user; the page counts the grab after a refresh
		btn.performClick();
		assertTrue(waitUntil(() -> "您已经抢到过了".equals(toast())));
		d.findViewById(R.id.btnRefresh).performClick();
		// The sold count must rise by exactly one; for example, 7 before the grab must read 已抢份数：8
		// after the refresh.
		assertTrue(waitUntil(() -> text(d, R.id.Count).endsWith("已抢份数：" + (Integer.parseInt(sold) + 1))));

		// my grabs list the deal with its code, which can be copied
		QiangListActivity my = Robolectric.buildActivity(QiangListActivity.class, mine).setup().get();
		View row = loaded(my).getChildAt(0);
		assertEquals("双人火锅套餐5折", text(row.findViewById(R.id.qiangName)));
		row.findViewById(R.id.btnCode).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(code, shadowOf(dlg).getMessage().toString());
		// Confirming the code dialog must copy the code to the clipboard as its first clip item.
		ActivitiesTest.press(DialogInterface.BUTTON_POSITIVE);
		ClipboardManager cb = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, cb.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void dealNotStartedCountsDownAndServerTimeShows() throws Exception {
		QiangActivity d = open("q2");
		assertEquals("未开始", text(d, R.id.Status));
		Button btn = d.findViewById(R.id.btnQiang);
		assertFalse(btn.isEnabled());
		// it starts in less than a day
		assertTrue(waitUntil(() -> btn.getText().toString().matches("\\d+时(\\d+分)?(\\d+秒)?  兜来抢")));
		String first = btn.getText().toString();
		// A second, different label shows the timer is ticking.
		assertTrue(waitUntil(() -> !btn.getText().toString().equals(first)));
		// The timer is cancelled so it does not keep ticking into later tests.
		d.timer.cancel();

		d.findViewById(R.id.btnServerTime).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("服务器时间", shadowOf(dlg).getTitle().toString());
		// The dialog's view is a WebView. Its last loaded URL is fetched again, and the page must
		// show a yyyy/MM/dd HH:mm:ss time inside an h2.
		String url = shadowOf((WebView) shadowOf(dlg).getView()).getLastLoadedUrl();
		// The \A delimiter makes next() return the whole body as one token.
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
			assertTrue(in.next().matches("(?s).*<h2>\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d</h2>.*"));
		}
	}

	@Test
	public void aClosedDealPageStopsItsCountdownAndReceiver() throws Exception {
		// Records the receiver count beforehand; after destroy, the count must be back to this
		// number.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		ActivityController<QiangActivity> c = Robolectric.buildActivity(QiangActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QiangActivity.class).putExtra("id", "q2")).setup();
		Button btn = c.get().findViewById(R.id.btnQiang);
		assertTrue(waitUntil(() -> btn.getText().toString().endsWith("兜来抢")));
		// once closed, the page listens no more and its countdown stands still
		c.pause().stop().destroy();
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		// A short idle first lets any tick queued before destroy run. After that the label must
		// stay the same for 1.5 s.
		idleFor(100);
		String left = btn.getText().toString();
		idleFor(1500);
		assertEquals(left, btn.getText().toString());

		// a page left before its first load answers takes the late answer without a crash
		c = Robolectric.buildActivity(QiangActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QiangActivity.class).putExtra("id", "q2")).create();
		QiangActivity late = c.get();
		Thread.sleep(1000);
		// After a one-second wait Status is still empty, because the answer has not yet been
		// handled on the main looper.
		assertEquals("", text(late, R.id.Status));
		c.destroy();
		// The answer arrives after destroy and must still fill Status without throwing.
		assertTrue(waitUntil(() -> text(late, R.id.Status).length() > 0));
	}

	@Test
	public void grabNeedsLoginAndFullProfileAndStock() throws Exception {
		QiangActivity d = open("q1");
		assertEquals("参加兜来抢，请登录", text(d, R.id.tv_notify_qiang));
		d.findViewById(R.id.btnQiang).performClick();
		ActivitiesTest.press(DialogInterface.BUTTON_POSITIVE);
		// Tapping grab while logged out raises a dialog whose positive button starts a login with
		// login=true.
		assertTrue(shadowOf(d).getNextStartedActivity().getBooleanExtra("login", false));

		// a QQ user who has not filled in the profile is sent to fill it in
		ActivitiesTest.loginQQ("GRAB1923");
		d = open("q1");
		assertEquals("请补充个人信息", text(d, R.id.tv_notify_qiang));
		d.findViewById(R.id.btnQiang).performClick();
		ActivitiesTest.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MyMoreInfoActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		// a sold-out deal cannot be grabbed
		d = open("q3");
		assertEquals("已抢完", text(d, R.id.Status));
		assertFalse(d.findViewById(R.id.btnQiang).isEnabled());
		// Cancels the countdown timer so it stops ticking after the test.
		d.timer.cancel();
	}
}
