/*
 * Exercises SettingActivity both inside MainTab and on its own, its chat-option mode started with
 * extra "chat", CheckUpdate with its dialogs and download, the about pages in WebViewActivity and
 * the animation sheet. Results are read from views, the "chat" and "ini" preferences, dialogs,
 * toasts and files on external storage. Some tests change process-wide state: the package's
 * version name, the http.nonProxyHosts property, and a folder at the download's path. Each puts
 * that state back afterwards, so later tests see the defaults.
 */
package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gx.doudou.base.common;
import com.gx.doudou.update.Config;

/** Job 24, settings: login row, chat options, update check, the about pages, the animation menu. */
public class SettingsTest extends AppTest {

	/**
	 * A single key-down event is reused for every Back press, and onKeyDown is called with it
	 * directly.
	 */
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/**
	 * The tests pass null for the plain settings screen and an intent with extra "chat" for the
	 * chat options.
	 */
	static SettingActivity open(Intent intent) {
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tabLoginRowLogsInThenOpensCentreAndBackGoesHome() throws Exception {
		MainTab tab = Robolectric.buildActivity(MainTab.class).setup().get();
		// Index 3 is the settings tab. With RealTabHost the tab's activity is really started, and
		// getCurrentActivity returns it.
		tab.SetTabSelected(3);
		SettingActivity s = (SettingActivity) tab.getCurrentActivity();
		assertEquals("未登录，点击登录", text(s, R.id.tv_setting_loginstatus));
		s.findViewById(R.id.rl_setting_loginstatus).performClick();
		Intent toLogin = Steps.next(s, LoginActivity.class);
		// The row starts LoginActivity with the "login" extra set to true.
		assertTrue(toLogin.getBooleanExtra("login", false));

		login();
		// login() sets the logged-in state first; the result is then delivered as a successful
		// LoginActivity would, so the row redraws with the user's name.
		shadowOf(s).receiveResult(toLogin, Activity.RESULT_OK, null);
		assertEquals("欢迎您，兜兜", text(s, R.id.tv_setting_loginstatus_title));
		assertEquals("进入个人中心", text(s, R.id.tv_setting_loginstatus));
		s.findViewById(R.id.rl_setting_loginstatus).performClick();
		MyCenterActivity centre = Robolectric.buildActivity(MyCenterActivity.class, Steps.next(s, MyCenterActivity.class)).setup().get();
		assertTrue(waitUntil(() -> UserCentreTest.recordShown(centre))); // its user record is back before the logout
		// logged out there, the row greets nobody
		centre.findViewById(R.id.btn_mycenter_logout).performClick();
		// The logout's effect reaches the settings screen through the main looper; idling it lets
		// the row update before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您好，欢迎使用兜兜", text(s, R.id.tv_setting_loginstatus_title));

		// Back on the settings tab switches to tab 0 instead of finishing the screen.
		s.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(0, tab.getTabHost().getCurrentTab());
		assertFalse(s.isFinishing());
	}

	@Test
	public void aClosedScreenNoLongerHearsTheLoginBroadcast() {
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		// The screen is destroyed before the broadcast, so its receiver must already be
		// unregistered and the title keeps the logged-out greeting.
		c.pause().stop().destroy();
		login();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.gx.doudou.broadcast").putExtra("login_status", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您好，欢迎使用兜兜", text(c.get(), R.id.tv_setting_loginstatus_title));
	}

	@Test
	public void chatOptionsAreStoredAndReportedToChat() {
		Intent fromChat = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("extra", "chat");
		SettingActivity s = open(fromChat);
		CheckBox date = s.findViewById(R.id.setting_chat_date);
		// The starting state is read rather than assumed, so the test holds whichever way the box
		// starts.
		boolean was = date.isChecked();
		date.performClick();
		s.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(s.isFinishing());
		// A changed option finishes with RESULT_OK, which tells chat to pick up the new settings.
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals(!was, s.getSharedPreferences("chat", Context.MODE_PRIVATE).getBoolean("date", false));

		// reopened, it shows the stored choice; left untouched, chat is told nothing changed
		SettingActivity again = open(fromChat);
		assertEquals(!was, ((CheckBox) again.findViewById(R.id.setting_chat_date)).isChecked());
		again.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		// With no change since opening, the result is RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}

	@Test
	public void checkUpdateOffersServersVersionAndDownloadsIt() throws Exception {
		// a sliding picture with an empty link opens the update check through MyWebview
		MyWebview w = Robolectric.buildActivity(MyWebview.class, new Intent().putExtra("url", "")).setup().get();
		// MyWebview given an empty url starts CheckUpdate, and that started intent is used to
		// build the update screen.
		CheckUpdate u = Robolectric.buildActivity(CheckUpdate.class, Steps.next(w, CheckUpdate.class)).setup().get();
		// The server's version info comes back asynchronously, so the test waits for the offer
		// dialog.
		assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(offer).getMessage().toString();
		assertTrue(msg, msg.contains("发现新版本:1.1") && msg.contains("2015-11-01") && msg.contains("新增兜来抢"));

		new File(Environment.getExternalStorageDirectory(), "doudou").mkdirs(); // the app's own folder, as the chat camera makes it
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitUntil(u::isFinishing));
		// After the download, the screen starts the package installer with the file's URI and the
		// APK MIME type.
		Intent install = shadowOf(u).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		try (InputStream in = new URL(Config.UPDATE_SERVER + "doudou.apk").openStream()) {
			// A file size equal to what the server serves for doudou.apk shows the whole file was
			// written.
			assertEquals(in.readAllBytes().length, apk.length());
		}
		// Taking the update saves the server's release date under UpdateDate in "ini".
		assertEquals("2015-11-01", u.getSharedPreferences("ini", 0).getString("UpdateDate", ""));
	}

	@Test
	public void updateCheckWhenCurrentOrDeclined() throws Exception {
		// declined: the screen closes and nothing is downloaded
		CheckUpdate u = Robolectric.buildActivity(CheckUpdate.class).setup().get();
		assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(waitUntil(u::isFinishing));
		// Declining starts no activity.
		assertEquals(null, shadowOf(u).getNextStartedActivity());

		// the installed version is the server's: told so
		Context app = RuntimeEnvironment.getApplication();
		// Robolectric's package info is given the server's version, 1.1; the finally block puts
		// back 1.0, so later tests again see an older version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		try {
			// Clearing the recorded dialogs makes the wait below see only the dialog of the new
			// screen.
			ShadowAlertDialog.reset();
			CheckUpdate current = Robolectric.buildActivity(CheckUpdate.class).setup().get();
			assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("当前版本:1.1,\n已是最新版,无需更新!", shadowOf(told).getMessage().toString());
			told.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(waitUntil(current::isFinishing));
		} finally {
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
		}
	}

	@Test
	public void updateCheckTellsWhenTheServerOrTheCardFails() throws Exception {
		// the update server out of reach (even this machine goes through the closed proxy port): told, and the screen closes
		String direct = System.getProperty("http.nonProxyHosts");
		// The old value is kept in direct, so the finally block can restore it, or clear the
		// property if it was unset.
		System.setProperty("http.nonProxyHosts", "");
		try {
			CheckUpdate u = Robolectric.buildActivity(CheckUpdate.class).setup().get();
			assertTrue(waitUntil(u::isFinishing));
			assertEquals("检查更新失败！", Steps.toast());
		} finally {
			if (direct == null)
				System.clearProperty("http.nonProxyHosts");
			else
				System.setProperty("http.nonProxyHosts", direct);
		}
		// the download cannot be written (a folder holds its name): the spinner goes and the user is told
		File taken = new File(Environment.getExternalStorageDirectory(), "doudou.apk");
		// A directory at the download's path makes writing the file fail.
		taken.mkdirs();
		Robolectric.buildActivity(CheckUpdate.class).setup();
		assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The latest dialog after the click is the download spinner, which must be dismissed once
		// the failure toast shows.
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(waitUntil(() -> "下载失败！".equals(Steps.toast())));
		assertFalse(spinner.isShowing());
		// Removing the folder lets later downloads write the file.
		taken.delete();
	}

	@Test
	public void aboutJoinAndContactOpenTheirPages() throws Exception {
		SettingActivity s = open(null);
		// The three arrays line up by index: the row clicked, the title expected and a phrase the
		// loaded page must contain.
		int[] rows = { R.id.setting_about, R.id.setting_join, R.id.setting_contact };
		String[] titles = { "关于我们", "加入我们", "联系我们" };
		String[] bodies = { "本地生活服务平台", "商家入驻", "客服电话" };
		for (int i = 0; i < rows.length; i++) {
			s.findViewById(rows[i]).performClick();
			WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, Steps.next(s, WebViewActivity.class)).setup().get();
			assertEquals(titles[i], text(page, R.id.ivTitleName));
			String url = shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl();
			// The shadow web view only records the address, so the page is fetched for real to
			// check its content.
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(new String(in.readAllBytes(), "UTF-8").contains(bodies[i]));
			}
		}
	}

	@Test
	public void animationMenuStoresChoiceAndCancelKeepsIt() {
		SettingActivity s = open(null);
		s.findViewById(R.id.rl_setting_anim).performClick();
		Steps.sheetRow(2);
		assertEquals("左边飞入", text(s, R.id.tv_setting_anim));
		// The default of 1 differs from the expected 2, so the check fails unless sheet row 2 was
		// stored as style 2.
		assertEquals(2, s.getSharedPreferences("chat", Context.MODE_PRIVATE).getInt("animstyle", 1));

		// the cancel row, after the six effects, changes nothing
		s.findViewById(R.id.rl_setting_anim).performClick();
		// common.AnimName.length is the index just past the effect rows, which is the cancel row.
		Steps.sheetRow(common.AnimName.length);
		assertEquals("左边飞入", text(s, R.id.tv_setting_anim));
		assertEquals(2, s.getSharedPreferences("chat", Context.MODE_PRIVATE).getInt("animstyle", 1));
	}
}
