/*
 * Fires the preview surface's callbacks so the scanner opens its camera, then feeds it made-up
 * NV21 preview frames that draw text as a Code 128 set B barcode, and checks what the scanner does
 * with the decoded text. Opened from the top-right menu with "direct", a web address starts the
 * web page with it and Back finishes. Opened as a tab, text is shown, a frame with no code leaves
 * it in place, and Back switches to the first tab without finishing.
 */
package com.gx.doudou.sao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.gx.doudou.AppTest;
import com.gx.doudou.MainTab;
import com.gx.doudou.MainTopRightMenu;
import com.gx.doudou.R;
import com.gx.doudou.WebViewActivity;

/** Job 25, the scanner: camera frames decoded by ZBar, the result acted on, and Back. */
public class ScanTest extends AppTest {

	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/** Bar and space widths of the Code 128 values 0..106 (106: the stop with its last bar). */
	static final String[] CODE128 = ("212222 222122 222221 121223 121322 131222 122213 122312 132212 221213 "
			+ "221312 231212 112232 122132 122231 113222 123122 123221 223211 221132 221231 213212 223112 312131 "
			+ "311222 321122 321221 312212 322112 322211 212123 212321 232121 111323 131123 131321 112313 132113 "
			+ "132311 211313 231113 231311 112133 112331 132131 113123 113321 133121 313121 211331 231131 213113 "
			+ "213311 213131 311123 311321 331121 312113 312311 332111 314111 221411 431111 111224 111422 121124 "
			+ "121421 141122 141221 112214 112412 122114 122411 142112 142211 241211 221114 413111 241112 134111 "
			+ "111242 121142 121241 114212 124112 124211 411212 421112 421211 212141 214121 412121 111143 111341 "
			+ "131141 114113 114311 411113 411311 113141 114131 311141 411131 211412 211214 211232 2331112").split(" ");

	/** A camera frame (NV21, light grey) showing the text as a Code 128 barcode, or no code at all. */
	static byte[] frame(String text, int w, int h) {
		// NV21 holds a w*h luma plane followed by w*h/2 bytes of chroma, so the buffer is 1.5
		// times the pixel count.
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, (byte) 200);
		if (text == null)
			return f;
		// Set B gives each character the value of its code minus 32.
		StringBuilder bars = new StringBuilder(CODE128[104]); // start, set B
		int check = 104;
		for (int i = 0; i < text.length(); i++) {
			bars.append(CODE128[text.charAt(i) - 32]);
			// The checksum starts from the start symbol's value and adds each value times its
			// 1-based position; for "AB" that is 104 + 33*1 + 34*2 = 205, and 205 % 103 = 2.
			check += (text.charAt(i) - 32) * (i + 1);
		}
		bars.append(CODE128[check % 103]).append(CODE128[106]);
		// Each symbol is 11 modules, and the start, check and stop together take 35, at 2 pixels a
		// module, so the code is centred; "DD-20151101" takes 2*(121+35) = 312 pixels.
		int x = (w - 2 * (11 * text.length() + 35)) / 2;
		for (int i = 0; i < bars.length(); i++) {
			int px = 2 * (bars.charAt(i) - '0');
			// Even positions are bars and odd ones are spaces, so only bars are darkened, on the
			// luma rows of the middle half of the frame.
			for (int y = h / 4; i % 2 == 0 && y < 3 * h / 4; y++)
				Arrays.fill(f, y * w + x, y * w + x + px, (byte) 20);
			x += px;
		}
		return f;
	}

	/** The preview surface comes up, as the device makes it, and the scanner opens the camera. */
	static MipcaActivityCapture surfaceUp(MipcaActivityCapture scan) {
		SurfaceView sv = scan.findViewById(R.id.sv_preview);
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(sv.getHolder());
		// show reads the camera's preview size, so the surface must be up first.
		assertTrue(shadowOf(scan.camera).isPreviewing());
		return scan;
	}

	/** The camera delivers a frame showing the text (null: a frame with no code). */
	static void show(MipcaActivityCapture scan, String text) {
		Camera.Size size = scan.camera.getParameters().getPreviewSize();
		// The frame is built at the preview size so that its row stride matches what the decoder
		// reads.
		shadowOf(scan.camera).invokePreviewCallback(frame(text, size.width, size.height));
	}

	@Test
	public void menuScanOpensTheScannedWebAddressAndBackLeaves() {
		MainTopRightMenu menu = Robolectric.buildActivity(MainTopRightMenu.class).setup().get();
		menu.findViewById(R.id.ll_sao).performClick();
		Intent start = shadowOf(menu).getNextStartedActivity();
		assertTrue(start.getBooleanExtra("direct", false));
		MipcaActivityCapture scan = surfaceUp(Robolectric.buildActivity(MipcaActivityCapture.class, start).setup().get());

		show(scan, "http://127.0.0.1/sao");
		Intent web = shadowOf(scan).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/sao", web.getStringExtra("url"));

		scan.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(scan.isFinishing());
	}

	@Test
	public void tabScanShowsTextIgnoresEmptyFramesAndBackGoesHome() {
		MainTab tab = Robolectric.buildActivity(MainTab.class).setup().get();
		tab.SetTabSelected(1);
		MipcaActivityCapture scan = surfaceUp((MipcaActivityCapture) tab.getCurrentActivity());
		TextView result = scan.findViewById(R.id.tv_sao_result);

		show(scan, "DD-20151101");
		assertEquals("DD-20151101", result.getText().toString());
		// A frame with no code must neither change the shown text nor start any screen.
		show(scan, null);
		assertEquals("DD-20151101", result.getText().toString());
		assertEquals(null, shadowOf(scan).getNextStartedActivity());

		scan.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(0, tab.getTabHost().getCurrentTab());
		assertFalse(scan.isFinishing());
	}
}
