package com.gx.doudou.sao;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.gx.doudou.MainTab;
import com.gx.doudou.R;
import com.gx.doudou.WebViewActivity;
import com.gx.doudou.ZbarManager;
import com.gx.doudou.base.BaseActivity;

/**
 * QR-code scanner, MainTab's tab 1, and started from the title-bar menu with "direct"=true. Each
 * camera preview frame is decoded with ZbarManager: a web address opens in WebViewActivity, other
 * text is shown. Back leaves the screen when started directly, else goes to MainTab's tab 0.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	ZbarManager zbarManager = new ZbarManager();
	Camera camera = null;
	boolean hasSurface = false;
	boolean bDirect = false;
	SurfaceView sv_preview;
	TextView tv_sao_result;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bDirect) {
				finish();
			} else {
				MainTab._instance.SetTabSelected(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mipca_capture);

		DisplaySearchBar = false;
		DisplayTopBanner = false;
		bDirect = getIntent().getBooleanExtra("direct", false);
		showTitleBtnLeft = bDirect;
		setTitleText("扫一扫");

		sv_preview = (SurfaceView) findViewById(R.id.sv_preview);
		tv_sao_result = (TextView) findViewById(R.id.tv_sao_result);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is opened once the preview surface exists.
		if (hasSurface) {
			initCamera(sv_preview.getHolder());
		} else {
			sv_preview.getHolder().addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			tv_sao_result.setText("无法打开相机");
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame's first width*height bytes are its grey image; the whole frame is scanned.
		String szResult = zbarManager.decode(data, size.width, size.height, false, 0, 0, size.width, size.height);
		if (szResult == null) {
			return;
		}
		if (szResult.startsWith("http")) {
			camera.setPreviewCallback(null);
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("name", "扫描结果");
			intent.putExtra("url", szResult);
			startActivity(intent);
		} else {
			tv_sao_result.setText(szResult);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
