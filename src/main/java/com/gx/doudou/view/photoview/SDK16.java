/*
 * Keeps the API 16 call View.postOnAnimation, which runs the runnable on the next animation frame,
 * in its own class.
 */
package com.gx.doudou.view.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
