/*
 * Opens the image whose file path comes in the "path" extra, lets the user rotate and crop it, and
 * returns the saved result. The screen size must be read before init, because initImageFactory
 * passes it to the crop helper. The right button crops the image, saves it and returns the new
 * path with RESULT_OK. The left button returns RESULT_CANCELED.
 */
package com.gx.doudou;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.imagefactory.ImageFactoryCrop;
import com.gx.doudou.util.PhotoUtils;

public class ImageFactoryActivity extends BaseActivity {

	public static final String CROP = "crop";
	public static final String FLITER = "fliter";
	public static final String TYPE = "type";
	private Button mBtnLeft;
	private Button mBtnRight;
	private ImageButton mBtnRotate;
	private ImageFactoryCrop mImageFactoryCrop;
	private ViewFlipper mVfFlipper;

	private int mScreenWidth;
	private int mScreenHeight;

	private String mPath;
	private String mNewPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_factory);
		
		DisplaySearchBar = false;
		
		initViews();
		initMetrics();
		// Listeners are attached before init creates mImageFactoryCrop, which is why the rotate
		// handler checks it for null.
		initEvents();
		init();
	}

	private void initMetrics() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
	}

	private void initViews() {
		mBtnLeft = (Button) findViewById(R.id.imagefactory_btn_left);
		mBtnRight = (Button) findViewById(R.id.imagefactory_btn_right);
		mBtnRotate = (ImageButton) findViewById(R.id.imagefactory_btn_Rotate);
		mVfFlipper = (ViewFlipper) findViewById(R.id.imagefactory_vf_viewflipper);
	}

	protected void initEvents() {
		mBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The cropped bitmap is written to the SD card, and the returned path becomes the
				// result's "path" extra.
				mNewPath = PhotoUtils.savePhotoToSDCard(mImageFactoryCrop.cropAndSave());

				Intent intent = new Intent();
				intent.putExtra("path", mNewPath);
				setResult(RESULT_OK, intent);

				finish();
			}
		});
		
		mBtnRotate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mImageFactoryCrop != null)
					mImageFactoryCrop.Rotate();
			}
		});
	}

	private void init() {
		mPath = getIntent().getStringExtra("path");
		getIntent().getStringExtra("type");

		// mNewPath starts as the input path and is replaced only when the user confirms the crop.
		mNewPath = new String(mPath);

		initImageFactory();
	}

	private void initImageFactory() {
		// The crop helper is created once, on the flipper's first child, but init is run again
		// with the current path and screen size on every call.
		if (mImageFactoryCrop == null) {
			mImageFactoryCrop = new ImageFactoryCrop(this, mVfFlipper.getChildAt(0));
		}
		mImageFactoryCrop.init(mPath, mScreenWidth, mScreenHeight);
		
	}
}
