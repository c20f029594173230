package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.base.common;

/** Job 19, 兜来选: the activity list, an activity's options with a vote counted once, an option's page. */
public class ActivitiesTest extends AppTest {

	/** Logs in through QQ as LoginActivity does with the QQ profile: votes need a QQ user. */
	static void loginQQ(String openid) throws Exception {
		common.Login(new JSONObject().put("nickname", "投票人").put("gender", "男")
				.put("figureurl_qq_2", common.QQ_Avatar_Base_URL + openid + "/100")
				.put("figureurl_qq_1", common.QQ_Avatar_Base_URL + openid + "/40"), RuntimeEnvironment.getApplication());
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** Presses a button of the latest alert dialog; its listener runs on the next turn of the looper. */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row pos of a loaded list, as a finger on the row does. */
	static View tapRow(ListView lv, int pos) {
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		lv.performItemClick(row, pos, lv.getAdapter().getItemId(pos));
		return row;
	}

	static ActivityDetail openDetail(Intent intent) throws Exception {
		ActivityDetail d = Robolectric.buildActivity(ActivityDetail.class, intent).setup().get();
		ListView lv = d.findViewById(R.id.lv_detail);
		assertTrue(waitUntil(() -> lv.getChildCount() > 0));
		return d;
	}

	static String votes(Activity a, int pos) {
		ListView lv = a.findViewById(R.id.lv_detail);
		return ((TextView) lv.getChildAt(pos).findViewById(R.id.tv_sum)).getText().toString();
	}

	@Test
	public void voteForAnOptionIsCountedOnceAndOptionPageShows() throws Exception {
		ActivityList list = Robolectric.buildActivity(ActivityList.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_activity);
		assertTrue(waitUntil(() -> lv.getChildCount() > 0));
		assertEquals("最美珙县小吃评选", ((TextView) lv.getChildAt(0).findViewById(R.id.content)).getText().toString());
		tapRow(lv, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityDetail.class.getName(), open.getComponent().getClassName());
		assertEquals("act1", open.getStringExtra("id"));

		loginQQ("VOTER1923");
		ActivityDetail detail = openDetail(open);
		assertEquals("最美珙县小吃评选", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		int before = Integer.parseInt(votes(detail, 1).replace("票", ""));
		tapRow((ListView) detail.findViewById(R.id.lv_detail), 1);
		assertEquals("您选择了：珙县燃面", ((TextView) detail.findViewById(R.id.tv_select)).getText().toString());
		// a row recycled for another option shows that option's check
		ListView options = detail.findViewById(R.id.lv_detail);
		View checked = options.getChildAt(1), other = options.getChildAt(0);
		assertFalse(((CheckBox) options.getAdapter().getView(0, checked, options).findViewById(R.id.detail_chk)).isChecked());
		assertTrue(((CheckBox) options.getAdapter().getView(1, other, options).findViewById(R.id.detail_chk)).isChecked());
		detail.findViewById(R.id.tv_activity_vote).performClick();
		assertTrue(waitUntil(detail::isFinishing));
		assertEquals("投票成功", toast());

		// the list shows the vote; a second vote by the same user is refused and not counted
		ActivityDetail again = openDetail(open);
		assertEquals((before + 1) + "票", votes(again, 1));
		tapRow((ListView) again.findViewById(R.id.lv_detail), 1);
		again.findViewById(R.id.tv_activity_vote).performClick();
		assertTrue(waitUntil(() -> "您已经投过票了".equals(toast())));
		assertEquals((before + 1) + "票", votes(openDetail(open), 1));

		// the option's picture opens its own page
		((ListView) again.findViewById(R.id.lv_detail)).getChildAt(1).findViewById(R.id.content_icon).performClick();
		Intent page = shadowOf(again).getNextStartedActivity();
		ActivityDetail_Detail dd = Robolectric.buildActivity(ActivityDetail_Detail.class, page).setup().get();
		assertEquals("最美珙县小吃评选", ((TextView) dd.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("珙县燃面", ((TextView) dd.findViewById(R.id.tv_activity_name)).getText().toString());
		WebView wv = dd.findViewById(R.id.wv_activity_wv);
		assertTrue(waitUntil(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("一点就燃的燃面"));
	}

	@Test
	public void voteNeedsQQLoginAndAnOpenActivity() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityDetail.class)
				.putExtra("id", "act1").putExtra("name", "最美珙县小吃评选");
		// logged out: the prompt leads to the QQ login
		ActivityDetail d = openDetail(open);
		tapRow((ListView) d.findViewById(R.id.lv_detail), 0);
		d.findViewById(R.id.tv_activity_vote).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(d).getNextStartedActivity().getBooleanExtra("login_qq", false));

		// a phone user is offered to log out and use QQ instead
		login();
		d = openDetail(open);
		tapRow((ListView) d.findViewById(R.id.lv_detail), 0);
		d.findViewById(R.id.tv_activity_vote).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(!common.isLogin && shadowOf(d).getNextStartedActivity().getBooleanExtra("login_qq", false));

		// a closed activity takes no votes
		loginQQ("VOTER1923B");
		d = openDetail(open.putExtra("id", "act2"));
		tapRow((ListView) d.findViewById(R.id.lv_detail), 0);
		d.findViewById(R.id.tv_activity_vote).performClick();
		assertTrue(waitUntil(() -> ShadowToast.getLatestToast() != null && "该活动已经结束".equals(toast())));
		assertTrue(!d.isFinishing());
	}
}
