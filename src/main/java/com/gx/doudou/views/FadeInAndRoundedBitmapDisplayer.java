/*
 * Draws a loaded image with rounded corners and then fades its view in, for use as the image
 * loader's display step. The rounding and the fade are both done by the library's own displayers'
 * static helpers, so this class only holds their two settings and calls them in order.
 */
package com.gx.doudou.views;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Shows the image with rounded corners and fades it in.
 */
public class FadeInAndRoundedBitmapDisplayer implements BitmapDisplayer {

	/**
	 * Length of the fade-in, handed to the library's fade animation as is.
	 */
	private final int durationMillis;
	/**
	 * Corner radius in pixels that the rounding helper cuts into the bitmap.
	 */
	private final int roundPixels;

	public FadeInAndRoundedBitmapDisplayer(int durationMillis, int roundPixels) {
		this.durationMillis = durationMillis;
		this.roundPixels = roundPixels;
	}

	@Override
	public Bitmap display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// The image target must be an ImageViewAware, or this cast throws; the rounding helper
		// takes the view-backed form.
		Bitmap roundedBitmap = RoundedBitmapDisplayer.roundCorners(bitmap, (ImageViewAware) imageAware, roundPixels);
		imageAware.setImageBitmap(roundedBitmap);
		// The fade runs on the view under the target, after the rounded bitmap has been set, so
		// the animation shows the new image.
		FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), durationMillis);
		// The rounded copy, not the loaded bitmap, is what the loader gets back as the displayed
		// image.
		return roundedBitmap;
	}
}
