package com.gx.doudou;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * android-async-http 1.4.4 keeps a request's response handler only weakly in the main-thread
 * Handler that delivers its callbacks: a garbage collection between the reply and the main
 * looper's next turn drops onSuccess/onFinish without a trace. This shadow of that Handler keeps
 * the response handler strongly, as the library's other releases do.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class StrongResponder {
	private AsyncHttpResponseHandler responder;

	@Implementation
	protected void __constructor__(AsyncHttpResponseHandler responder) {
		this.responder = responder;
	}

	@Implementation
	public void handleMessage(Message msg) {
		ReflectionHelpers.callInstanceMethod(responder, "handleMessage", ClassParameter.from(Message.class, msg));
	}
}
