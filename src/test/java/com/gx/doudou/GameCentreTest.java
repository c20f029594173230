/*
 * Tests GameCenterActivity's game list under Robolectric. One game package is installed on the
 * shadow package manager, the list comes from the server, and the rows must split into an
 * installed game to play and another to download. Starting a game needs a login and passes the
 * user's openid. Downloading goes through a confirm dialog to an ACTION_VIEW intent for the
 * server's apk file, with the browser resolved by the system.
 */
package com.gx.doudou;

import static com.gx.doudou.GuessTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.gx.doudou.util.URLs;

/** Job 22, the game centre: the games, installed ones to play, the others to download. */
public class GameCentreTest extends AppTest {

	static ListView openWithPuzzleInstalled() throws Exception {
		PackageInfo puzzle = new PackageInfo();
		puzzle.packageName = "org.example.puzzle";
		// The package is installed before the activity is built, so the activity sees the game as
		// installed when it fills the list.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(puzzle);
		GameCenterActivity games = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
		ListView lv = games.findViewById(R.id.lv_games);
		// The server is expected to list exactly two games, and a child count of 2 means both rows
		// have been drawn.
		assertTrue(waitUntil(() -> lv.getChildCount() == 2));
		return lv;
	}

	@Test
	public void installedGameStartsAndOtherDownloads() throws Exception {
		login();
		ListView lv = openWithPuzzleInstalled();
		// Row 0 is the installed puzzle and row 1 is the mahjong game that can only be downloaded.
		View puzzle = lv.getChildAt(0), mahjong = lv.getChildAt(1);
		assertEquals("拼图乐", text(puzzle.findViewById(R.id.tv_display)));
		assertEquals(View.GONE, puzzle.findViewById(R.id.btnOperate).getVisibility());
		assertEquals(View.VISIBLE, mahjong.findViewById(R.id.btnOperate).getVisibility());

		// the installed game starts with the user's openid
		lv.performItemClick(puzzle, 0, 0);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The launch targets the package's MainActivity by name and carries the logged-in user's
		// openid.
		assertEquals("org.example.puzzle.MainActivity", play.getComponent().getClassName());
		assertEquals("dd_13800000000", play.getStringExtra("openid"));

		// the other one is downloaded from the server in a browser, here not the stock one
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Browser";
		// Registers a non-stock browser for the exact apk URL. With checkActivities(true),
		// startActivity fails unless some activity resolves the intent, so this registration lets
		// the download start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(URLs.BaseURL_GamePath + "mahjong.apk")), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		mahjong.findViewById(R.id.btnOperate).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("立即下载游戏：川南麻将吗？", shadowOf(dlg).getMessage().toString());
		ActivitiesTest.press(DialogInterface.BUTTON_POSITIVE);
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// A null component leaves the intent for the system to resolve instead of tying it to one
		// browser.
		assertNull(download.getComponent());
		assertTrue(download.getDataString().endsWith("/apk/mahjong.apk"));
		// The URL must serve a zip file, whose first two bytes are 'P' and 'K'.
		try (InputStream in = new URL(download.getDataString()).openStream()) {
			assertArrayEquals(new byte[] { 'P', 'K' }, new byte[] { (byte) in.read(), (byte) in.read() });
		}
		// the download row recycled for the installed game hides its button
		assertEquals(View.GONE, lv.getAdapter().getView(0, mahjong, lv).findViewById(R.id.btnOperate).getVisibility());
	}

	@Test
	public void playingNeedsLogin() throws Exception {
		ListView lv = openWithPuzzleInstalled();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Logged out, tapping the game raises a dialog. Its positive button must start
		// LoginActivity with login=true.
		ActivitiesTest.press(DialogInterface.BUTTON_POSITIVE);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("login", false));
	}
}
