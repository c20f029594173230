package com.gx.doudou;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Brings the server stand-in up before the first test of the run, so that no test class, whatever
 * its order, lets the app read its server address before the stand-in has set it.
 */
public class ServerListener extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		stubserver.StubServer.start();
	}
}
