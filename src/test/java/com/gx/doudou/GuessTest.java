/*
 * Robolectric tests drive the guessing feature from the question list to the question screen, and
 * then on to the user centre. The helpers build a CaiDetail and wait for its question to load,
 * then type an answer and press the OK view; every outcome arrives asynchronously and is awaited
 * with waitUntil. A right answer finishes the question screen and starts MyCenterActivity with the
 * reward in the jiangli extra; the centre shows the coin dialog and the server then reports the
 * same coins. Other tests cover the login prompt, a wrong answer, and a question whose details
 * failed to load.
 */
package com.gx.doudou;

import static com.gx.doudou.ActivitiesTest.tapRow;
import static com.gx.doudou.ActivitiesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingCoinCai;
import com.gx.doudou.util.URLs;

/** Job 20, 兜兜猜: the question list, a right answer rewarded in the user centre with the coin dialog. */
public class GuessTest extends AppTest {

	/**
	 * Both overloads cast to TextView, so an id naming any other kind of view throws
	 * ClassCastException.
	 */
	static String text(android.app.Activity a, int id) {
		return text(a.findViewById(id));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * The reward line only starts with its prefix once the question's details have come back, so
	 * assertions made after this returns see loaded title, tip and coin text.
	 */
	static CaiDetail open(Intent intent) throws Exception {
		CaiDetail d = Robolectric.buildActivity(CaiDetail.class, intent).setup().get();
		assertTrue(waitUntil(() -> text(d, R.id.tv_coin).startsWith("猜中奖励金币")));
		return d;
	}

	/**
	 * Only submits the answer; whatever follows (finish, toast, dialog) happens later and the
	 * caller must wait for it.
	 */
	static void answer(CaiDetail d, String text) {
		((EditText) d.findViewById(R.id.et)).setText(text);
		d.findViewById(R.id.tv_ok).performClick();
	}

	@Test
	public void rightAnswerIsRewardedWithCoins() throws Exception {
		CaiList list = Robolectric.buildActivity(CaiList.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_cai);
		// The rows come from the server asynchronously, and tapRow needs a drawn child at position
		// 0.
		assertTrue(waitUntil(() -> lv.getChildCount() > 0));
		tapRow(lv, 0);
		// The list only records the start request; the test takes that intent and builds the
		// detail screen from it, so the detail reads the same id extra.
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("cai1", open.getStringExtra("id"));

		// Logging in before the detail is built lets the answer be accepted; the coin query at the
		// end uses dd_ followed by this phone number.
		common.Login_My("猜猜", "0", "13900001923", "1", RuntimeEnvironment.getApplication());
		CaiDetail d = open(open);
		assertEquals("有奖竞猜 猜猜这是哪座山", text(d, R.id.tv_title));
		assertEquals("提示：珙县最高的山，冬天会下雪", text(d, R.id.tv_tip));
		assertEquals("猜中奖励金币：10", text(d, R.id.tv_coin));
		answer(d, "大雪山");
		assertTrue(waitUntil(d::isFinishing));
		Intent reward = shadowOf(d).getNextStartedActivity();
		assertEquals(MyCenterActivity.class.getName(), reward.getComponent().getClassName());
		// 10 matches the reward shown on the question, "猜中奖励金币：10".
		assertEquals(10, reward.getIntExtra("jiangli", 0));

		// the user centre shows the coin dialog, then the server keeps the reward
		MyCenterActivity centre = Robolectric.buildActivity(MyCenterActivity.class, reward).setup().get();
		assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof FlippingCoinCai
				&& ShadowDialog.getLatestDialog().isShowing()));
		// Advances the main looper by 1600 ms so that the dialog's timed steps run before the coin
		// count is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertTrue(waitUntil(() -> text(centre, R.id.tv_mycenter_coin_count).equals("10") && UserCentreTest.recordShown(centre)));
		String url = URLs.BaseURL_Pub + URLs.GetCoinInfo + "?id=dd_13900001923";
		// Reads the server's reply directly, which shows the reward was stored there and not only
		// in the view.
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			assertEquals("10", in.nextLine().trim());
		}
	}

	@Test
	public void answerNeedsLoginAndAWrongOneEarnsNothing() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CaiDetail.class)
				.putExtra("id", "cai2").putExtra("name", "猜一种本地小吃");
		CaiDetail d = open(open);
		// performClick in answer fires even on an invisible view, which is how the logged-out path
		// is reached.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.tv_ok).getVisibility());
		// an answer while logged out: the prompt leads to the login
		answer(d, "凉糕");
		// Confirms the prompt that the logged-out answer raised.
		ActivitiesTest.press(DialogInterface.BUTTON_POSITIVE);
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("login", false));

		// a wrong answer is told, and no reward follows
		common.Login_My("猜猜", "0", "13900001924", "1", RuntimeEnvironment.getApplication());
		answer(d, "燃面");
		assertTrue(waitUntil(() -> ShadowToast.getLatestToast() != null && "很遗憾，答错了".equals(toast())));
		// Null means nothing was started after the login intent already taken above.
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void aRightAnswerIsTakenWhenTheQuestionDidNotLoad() throws Exception {
		common.Login_My("猜猜", "0", "13900001926", "1", RuntimeEnvironment.getApplication());
		String pub = URLs.BaseURL_Pub;
		// the question's details do not come, the answer does
		URLs.BaseURL_Pub = URLs.BaseURL + "down/";
		CaiDetail d = Robolectric.buildActivity(CaiDetail.class, new Intent().putExtra("id", "cai1")).setup().get();
		URLs.BaseURL_Pub = pub;
		answer(d, "大雪山");
		assertTrue(waitUntil(d::isFinishing));
		// The -1 default tells a missing extra apart from a reward of 0, the value given when the
		// question never loaded.
		assertEquals(0, shadowOf(d).getNextStartedActivity().getIntExtra("jiangli", -1));
	}
}
