package com.gx.doudou.imagefactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The crop page of ImageFactoryActivity. It shows the picture in a square frame, filled and
 * centred, so the square shown is the square cropAndSave returns.
 */
public class ImageFactoryCrop {

	private ImageView mDisplay;
	private Bitmap mBitmap;

	/**
	 * @param root the crop page, an empty FrameLayout the square frame is added to
	 */
	public ImageFactoryCrop(Context context, View root) {
		mDisplay = new ImageView(context);
		mDisplay.setScaleType(ImageView.ScaleType.CENTER_CROP);
		((FrameLayout) root).addView(mDisplay);
	}

	/**
	 * Loads the picture at path, scaled down by powers of two while it is over twice the screen
	 * size.
	 */
	public void init(String path, int screenWidth, int screenHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / options.inSampleSize > screenWidth * 2
				|| options.outHeight / options.inSampleSize > screenHeight * 2) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		mBitmap = BitmapFactory.decodeFile(path, options);
		mDisplay.setImageBitmap(mBitmap);

		int side = Math.min(screenWidth, screenHeight);
		mDisplay.setLayoutParams(new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
	}

	/**
	 * Turns the picture a quarter turn clockwise.
	 */
	public void Rotate() {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		mDisplay.setImageBitmap(mBitmap);
	}

	/**
	 * @return the centred square of the picture, as shown
	 */
	public Bitmap cropAndSave() {
		int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		return Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2, (mBitmap.getHeight() - side) / 2, side, side);
	}
}
