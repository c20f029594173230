package com.gx.doudou;

import java.io.IOException;
import java.io.InputStream;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: built-in head pictures, the floating coin's window parameters, images from
 * assets, and the image loader that every screen displays through.
 */
public class MyApp extends Application {

	/** Built-in head pictures, indexed by common.MyQQ_avatar of a self user and a chat message's head_img. */
	public static int[] heads = { R.drawable.head0, R.drawable.head1, R.drawable.head2,
			R.drawable.head3, R.drawable.head4, R.drawable.head5 };

	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}

	public Bitmap getAssetsImage(String name) {
		InputStream is = null;
		try {
			is = getAssets().open(name);
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			return null;
		} finally {
			if (is != null) {
				try { is.close(); } catch (IOException e) { }
			}
		}
	}
}
