package com.gx.doudou;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.util.URLs;

/** A user's steps shared by the screen tests: the server's record, a toast, a sheet row. */
final class Steps {

	/** The stand-in's reply to a GET of a pub/ handler, e.g. "coin.ashx?id=dd_1". */
	static String pub(String handler) throws Exception {
		try (InputStream in = new URL(URLs.BaseURL_Pub + handler).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The text of the app's latest toast (MyToast shows it in its own view). */
	static String toast() {
		if (ShadowToast.getLatestToast() == null)
			return "";
		TextView tv = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
		return tv.getText().toString();
	}

	/** Presses a button of the dialog on screen; its answer comes through the main looper. */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks row i of the bottom sheet (MMAlert) on screen. */
	static void sheetRow(int i) {
		ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.mm_alert_list);
		rows.performItemClick(rows.getChildAt(i), i, i);
	}

	/**
	 * The device's media store as far as the app meets it: the images query answers the pictures
	 * on the card (its pictures folder), newest first, and it scans a file, as Android has the
	 * camera's target file scanned for an app of an old SDK.
	 */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor images = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
			if (files != null) {
				Arrays.sort(files, (x, y) -> Long.compare(y.lastModified(), x.lastModified()));
				for (File f : files)
					images.addRow(new Object[] { f.getPath() });
			}
			return images;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A card is in the device, with its media store. */
	static void sdCard() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The activity the given one started last, checked to be of the given class. */
	static Intent next(Activity from, Class<?> cls) {
		Intent it = shadowOf(from).getNextStartedActivity();
		if (it == null || !it.getComponent().getClassName().equals(cls.getName()))
			throw new AssertionError("expected " + cls.getSimpleName() + ", got " + it);
		return it;
	}
}
