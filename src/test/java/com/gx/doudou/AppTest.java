package com.gx.doudou;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.gx.doudou.base.common;

/**
 * Base of the app's tests: the server stand-in runs before the app's classes read their URLs, and
 * the main looper is idled while the app's requests come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		stubserver.StubServer.start();
	}

	/** Each test starts logged out: the app keeps its login state in static fields. */
	@Before
	public void loggedOut() {
		common.Logout(RuntimeEnvironment.getApplication());
	}

	/** Logs in as the seeded phone user, as LoginActivity does after a phone login. */
	public static void login() {
		common.Login_My("兜兜", "0", "13800000000", "1", RuntimeEnvironment.getApplication());
	}

	/** Idles the main looper until cond holds, for at most thirty seconds (a first request loads many classes); returns whether it held. */
	public static boolean waitUntil(Callable<Boolean> cond) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Idles the main looper for the given time, so that requests started meanwhile come back. */
	public static void idleFor(long millis) throws Exception {
		long deadline = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
