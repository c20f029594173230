/*
 * Drives the register, forgotten-password, password change, profile edit, more-info and preference
 * screens under Robolectric, and checks the results against the live server. Screens are opened
 * from the intent the previous screen started, fields are typed into directly, and wheels are
 * moved by synthetic taps. Results are read back through a phone login or through public queries.
 * Asynchronous replies are awaited with waitUntil, and a toast is checked only after the screen
 * has finished or the expected text has appeared.
 */
package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.gx.doudou.base.common;
import com.gx.doudou.util.URLs;
import com.gx.doudou.wheel.WheelView;

/** Job 10: register and a forgotten password by phone, password, profile, more info, preferred categories. */
public class AccountTest extends AppTest {

	static <T extends Activity> T open(Class<T> cls, Intent i) {
		// setup runs the activity through create, start and resume, so its views exist and its
		// first loads have started.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The server's answer to a phone login, as LoginActivity sends it. */
	static JSONObject serverLogin(String cell, String pwd) throws Exception {
		// Sends the same form as a phone login, type 2 with the number and password. In these
		// tests an err of 0 means the login succeeded and 1 means it was refused.
		return new JSONObject(BizDetailTest.post(URLs.BaseURL_Pub + URLs.User_Login, "type=2&cell=" + cell + "&pwd=" + pwd));
	}

	/** Taps the item below the wheel's current one, the times given. */
	static void wheelDown(WheelView w, int times) {
		// Each pass is a down and an up at five sixths of the wheel's height with no move between
		// them, which WheelView reads as a tap on the row below the middle. The wheel must already
		// be laid out, or a height of zero makes it ignore the taps.
		for (int i = 0; i < times; i++)
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
				w.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, w.getHeight() * 5 / 6f, 0));
	}

	@Test
	public void registerByPhoneThenTheNumberLogsIn() throws Exception {
		LoginActivity login = LoginTest.loginScreen(new Intent());
		login.findViewById(R.id.btnRegister).performClick();
		MyInfoCellActivity cell = open(MyInfoCellActivity.class, Steps.next(login, MyInfoCellActivity.class));
		type(cell, R.id.et_CellNum, "13700000613");
		cell.findViewById(R.id.btn_Info_Next).performClick();
		// The number check is answered by the server, so the next screen is awaited rather than
		// assumed.
		assertTrue(waitUntil(cell::isFinishing));
		MyInfoDetailActivity form = open(MyInfoDetailActivity.class, Steps.next(cell, MyInfoDetailActivity.class));
		type(form, R.id.et_name, "新来的");
		type(form, R.id.et_pwd, "abc123");
		type(form, R.id.et_pwd_again, "abc123");
		// One tap moves the sex wheel to index 1 and two taps move the picture wheel to index 2;
		// the server values asserted below are those indexes.
		wheelDown(form.findViewById(R.id.wheel_sex), 1);
		wheelDown(form.findViewById(R.id.wheel_img), 2);
		form.findViewById(R.id.btn_register).performClick();
		assertTrue(waitUntil(form::isFinishing));
		assertEquals("注册成功！", Steps.toast());
		// the login screen gets the new number
		assertEquals("13700000613", ((TextView) login.findViewById(R.id.et_cell)).getText().toString());
		JSONObject user = serverLogin("13700000613", "abc123");
		assertEquals(0, user.getInt("err"));
		assertEquals("新来的", user.getString("name"));
		assertEquals("1", user.getString("sex"));
		assertEquals("2", user.getString("img"));
	}

	@Test
	public void phoneNumberChecksAndForgottenPassword() throws Exception {
		MyInfoCellActivity cell = open(MyInfoCellActivity.class, new Intent());
		// The empty and the too-short number are rejected without the server, so the toast is
		// there at once.
		for (String[] c : new String[][] { { "", "请输入手机号！" }, { "1370000", "请输入11位的手机号！" } }) {
			type(cell, R.id.et_CellNum, c[0]);
			cell.findViewById(R.id.btn_Info_Next).performClick();
			assertEquals(c[1], Steps.toast());
		}
		type(cell, R.id.et_CellNum, "13800000000"); // already registered
		cell.findViewById(R.id.btn_Info_Next).performClick();
		// Whether a number is already registered is only known from the server, so the toast is
		// awaited and the screen must stay open.
		assertTrue(waitUntil(() -> Steps.toast().equals("该手机号码已经注册")));
		assertFalse(cell.isFinishing());
		// a registration form whose passwords differ
		MyInfoDetailActivity form = open(MyInfoDetailActivity.class, new Intent().putExtra("cell", "13700000615"));
		type(form, R.id.et_name, "甲");
		type(form, R.id.et_pwd, "abc123");
		type(form, R.id.et_pwd_again, "abc124");
		form.findViewById(R.id.btn_register).performClick();
		assertEquals("两次输入的密码不一致", Steps.toast());

		LoginActivity login = LoginTest.loginScreen(new Intent());
		login.findViewById(R.id.tv_forget_password).performClick();
		// The same number screen is reused for password recovery; its title shows which mode the
		// login screen asked for.
		MyInfoCellActivity find = open(MyInfoCellActivity.class, Steps.next(login, MyInfoCellActivity.class));
		assertEquals("找回密码", ((TextView) find.findViewById(R.id.tv_title)).getText().toString());
		type(find, R.id.et_CellNum, "13800000000");
		find.findViewById(R.id.btn_Info_Next).performClick();
		assertTrue(waitUntil(find::isFinishing));
		assertTrue(Steps.toast().startsWith("找回密码申请已受理"));
	}

	@Test
	public void changedPasswordIsTheOneThatLogsIn() throws Exception {
		common.Login_My("改密码", "0", "13700000610", "0", RuntimeEnvironment.getApplication());
		MyInfoResetActivity reset = open(MyInfoResetActivity.class, new Intent());
		String[][] tries = { { "123456", "654321", "654320", "两次输入的新密码不一致，请重新输入" }, { "000000", "654321", "654321", "原密码错误" } };
		// Each attempt fails for a different reason: the first has new passwords that differ, the
		// second has a wrong current password with a matching pair.
		for (String[] t : tries) {
			type(reset, R.id.et_now_pwd, t[0]);
			type(reset, R.id.et_new_pwd, t[1]);
			type(reset, R.id.et_new_pwd_again, t[2]);
			reset.findViewById(R.id.btn_change).performClick();
			assertTrue(waitUntil(() -> Steps.toast().equals(t[3])));
		}
		// Only the current password is retyped; the new fields still hold the matching pair from
		// the last attempt, so this change goes through.
		type(reset, R.id.et_now_pwd, "123456");
		reset.findViewById(R.id.btn_change).performClick();
		assertTrue(waitUntil(reset::isFinishing));
		assertEquals("您的密码已修改，请牢记新密码", Steps.toast());
		assertEquals(0, serverLogin("13700000610", "654321").getInt("err"));
		// The old password must now be refused, which shows the change replaced it rather than
		// adding a second one.
		assertEquals(1, serverLogin("13700000610", "123456").getInt("err"));
	}

	@Test
	public void profileHeadAndSexAreEditedAndSaved() throws Exception {
		common.Login_My("改资料", "0", "13700000611", "1", RuntimeEnvironment.getApplication());
		// the user centre opens it for a phone user
		MyCenterActivity centre = open(MyCenterActivity.class, new Intent());
		// its user record comes back while this test runs, not in the next one
		TextView levelTip = centre.findViewById(R.id.tv_my_level_tip);
		assertTrue(waitUntil(() -> levelTip.getText().toString().startsWith("下一个级别为")));
		centre.findViewById(R.id.tv_modifyMyInfo).performClick();
		IntentForResult edit = shadowOf(centre).getNextStartedActivityForResult();
		MyInfoDetailActivity form = open(MyInfoDetailActivity.class, edit.intent);
		assertEquals(View.GONE, form.findViewById(R.id.ll_password).getVisibility());
		assertEquals("改资料", ((TextView) form.findViewById(R.id.et_name)).getText().toString());
		WheelView head = form.findViewById(R.id.wheel_img), sex = form.findViewById(R.id.wheel_sex);
		// The picture wheel opens at the stored index 1; two taps then leave it at 3, which is
		// what the saved avatar must read.
		assertEquals(1, head.getCurrentItem());
		wheelDown(head, 2);
		wheelDown(sex, 1);
		type(form, R.id.et_name, "资料改了");
		form.findViewById(R.id.btn_register).performClick();
		assertTrue(waitUntil(form::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("3", common.MyQQ_avatar);
		assertEquals("1", common.MyQQ_gender);
		// Clearing the tip means the wait below can only succeed on a fresh reload of the user
		// record.
		levelTip.setText("");
		// Hands the form's result back to the centre as the system would when the edit screen
		// closes.
		shadowOf(centre).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		assertEquals("资料改了", ((TextView) centre.findViewById(R.id.tv_mycenter_nickname)).getText().toString());
		// the saved profile reloads the user record, which also comes back in this test
		assertTrue(waitUntil(() -> levelTip.getText().toString().startsWith("下一个级别为")));
		JSONObject user = serverLogin("13700000611", "123456"); // the password is kept
		assertEquals("资料改了", user.getString("name"));
		assertEquals("3", user.getString("img"));
		assertEquals("1", user.getString("sex"));
	}

	@Test
	public void moreInfoOfAQqUserIsCheckedAndSaved() throws Exception {
		ActivitiesTest.loginQQ("QQ0611");
		MyMoreInfoActivity more = open(MyMoreInfoActivity.class, new Intent().putExtra("openid", common.MyQQ_OPENID));
		type(more, R.id.et_Name, "李小兜");
		type(more, R.id.et_QQ, "611611");
		String[][] phones = { { "1370000", "请确保为中国大陆的手机号！" }, { "13800000000", "手机号已存在，请重填手机号" } };
		for (String[] p : phones) {
			type(more, R.id.et_phone, p[0]);
			more.findViewById(R.id.btnSave).performClick();
			assertTrue(waitUntil(() -> Steps.toast().equals(p[1])));
		}
		type(more, R.id.et_phone, "13700000614");
		more.findViewById(R.id.btnSave).performClick();
		assertTrue(waitUntil(more::isFinishing));
		// Read straight from the server, so the check does not depend on what the screen cached.
		JSONObject profile = new JSONObject(Steps.pub("UserInfo.ashx?id=QQ0611"));
		assertEquals("李小兜", profile.getString("name"));
		assertEquals("13700000614", profile.getString("phone"));
		assertEquals("611611", profile.getString("qq"));
	}

	@Test
	public void preferredCategoriesAreTickedAndSaved() throws Exception {
		ActivitiesTest.loginQQ("QQ0612");
		MyMoreInfoSlidingActivity prefs = open(MyMoreInfoSlidingActivity.class, new Intent());
		ExpandableListView lv = prefs.findViewById(R.id.lvSliding);
		assertTrue(waitUntil(() -> row(lv, "火锅烧烤") != null));
		CheckBox hotpot = row(lv, "火锅烧烤").findViewById(R.id.childCheckBox);
		assertFalse(hotpot.isChecked());
		hotpot.performClick();
		prefs.findViewById(R.id.btnSave).performClick();
		assertTrue(waitUntil(prefs::isFinishing));
		assertEquals("您的个人喜好已保存", Steps.toast());
		JSONArray groups = new JSONArray(Steps.pub("BizTypeDetail_Sliding.ashx?openid=QQ0612"));
		for (int g = 0; g < groups.length(); g++) {
			JSONArray cols = groups.getJSONObject(g).getJSONArray("column");
			// Exactly one column of every group may be selected: the one whose id is given, and no
			// other.
			for (int c = 0; c < cols.length(); c++)
				assertEquals(cols.getJSONObject(c).getString("col_id").equals("a40149c4-4d14-462b-b5ae-b5de404b7364"), cols.getJSONObject(c).getBoolean("sel"));
		}
	}

	static View row(ExpandableListView lv, String name) {
		// Only rows that currently have a view are searched, so a row scrolled out of sight gives
		// null. Rows are matched on the text of their name view.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(R.id.goodsName);
			if (t != null && t.getText().toString().equals(name))
				return lv.getChildAt(i);
		}
		return null;
	}
}
