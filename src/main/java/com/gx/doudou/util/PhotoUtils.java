package com.gx.doudou.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.gx.doudou.ImageFactoryActivity;
import com.gx.doudou.base.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUtils {

	/**
	 * Opens the crop screen on the image; the cropped file's path comes back to the activity under
	 * request code 202, in the "path" extra.
	 */
	public static void cropPhoto(Context context, Activity activity, String path) {
		Intent intent = new Intent(context, ImageFactoryActivity.class);
		intent.putExtra("path", path);
		intent.putExtra(ImageFactoryActivity.TYPE, ImageFactoryActivity.CROP);
		activity.startActivityForResult(intent, 202);
	}

	/**
	 * Saves the bitmap as a JPEG in the app's image folder and returns its path, or null on failure.
	 */
	public static String savePhotoToSDCard(Bitmap bitmap) {
		File dir = new File(common.Doudou_Image_Path);
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getPath();
	}
}
