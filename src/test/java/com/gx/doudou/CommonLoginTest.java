/*
 * Checks that the static login state in common survives a restart. Each case writes the state with
 * Login_My, Login or FullInfo, clears the in-memory fields through restart, and reads them back
 * with CheckSPLoginStatus. Logout must remove what the preferences would restore.
 */
package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.gx.doudou.base.common;

/** The login state kept in common and in the "login_status" preferences. */
public class CommonLoginTest extends AppTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Forgets the state in memory, as a new process does, and reads it back from the preferences. */
	private void restart() {
		// Every field the tests check is cleared first, so a pass shows the value came back from
		// the preferences and was not left over in memory.
		common.isLogin = common.isSelfUser = common.isFullInfo = false;
		common.MyQQ_OPENID = common.MyQQ_Phone = common.MyQQ_name = common.MyQQ_QQNum = null;
		common.CheckSPLoginStatus(ctx);
	}

	@Test
	public void phoneLoginIsRestoredAndLogoutForgetsIt() {
		common.Login_My("小明", "0", "13800000000", "2", ctx);
		restart();
		assertTrue(common.isLogin && common.isSelfUser && common.isFullInfo);
		// A phone login builds its openid as dd_ followed by the phone number.
		assertEquals("dd_13800000000", common.MyQQ_OPENID);
		assertEquals("13800000000", common.MyQQ_Phone);
		assertEquals("小明", common.MyQQ_name);
		common.Logout(ctx);
		restart();
		assertFalse(common.isLogin || common.isSelfUser || common.isFullInfo);
	}

	@Test
	public void qqLoginTakesItsOpenIdFromTheAvatarAndKeepsFilledInInfo() throws Exception {
		JSONObject profile = new JSONObject().put("nickname", "阿强").put("gender", "男")
				.put("figureurl_qq_2", common.QQ_Avatar_Base_URL + "0A1B2C3D/100")
				.put("figureurl_qq_1", common.QQ_Avatar_Base_URL + "0A1B2C3D/40");
		// Both figure URLs carry 0A1B2C3D between the avatar base URL and the size. The assertion
		// below requires that this path segment becomes the openid.
		common.Login(profile, ctx);
		restart();
		assertTrue(common.isLogin);
		// A QQ login alone sets neither isSelfUser nor isFullInfo; only FullInfo turns on the
		// latter.
		assertFalse(common.isSelfUser || common.isFullInfo);
		assertEquals("0A1B2C3D", common.MyQQ_OPENID);
		common.FullInfo("王强", "13900000000", "10001", ctx);
		restart();
		assertTrue(common.isFullInfo);
		assertEquals("13900000000", common.MyQQ_Phone);
		assertEquals("10001", common.MyQQ_QQNum);
	}
}
