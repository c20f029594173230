package com.gx.doudou;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

/**
 * The start: brings up the server stand-in, lets Robolectric start the launcher activity that the
 * manifest names, lets it load, and writes a PNG of the screen. Run it with
 * mvn -q test -Dtest=StartApp (or StartApp.main through JUnit).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		stubserver.StubServer.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.gx.doudou");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls,
				launcher.setClassName("com.gx.doudou", info.activityInfo.name)).setup();
		AppTest.idleFor(Long.getLong("start.wait", 4000));
		// the main looper's clock moves on a second, so pending layout passes and scrolls end before drawing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		View decor = controller.get().getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File out = new File(System.getProperty("screenshot.out", "target/start.png")).getAbsoluteFile();
		out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("Screenshot: " + out);
	}

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
	}
}
