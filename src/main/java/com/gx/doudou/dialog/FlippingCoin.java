/*
 * Shows a full-screen dialog with a coin animation, and the back key cannot close it. The
 * constructor applies the coin theme, keeps the context and runs init. init starts the first coin
 * view and, if sound is on, plays one of three coin clips picked from the "now_account"
 * preferences. After 1100 ms it hides that view and starts the second.
 */
package com.gx.doudou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.gx.doudou.R;
import com.gx.doudou.controls.FlippingCoinView;
import com.gx.doudou.controls.FlippingCoinView_Plus;

public class FlippingCoin extends Dialog{
	private FlippingCoinView mIcon;
	private FlippingCoinView_Plus mPlus;
	Context _context;
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Consuming the back key here means the dialog closes only through a dismiss call.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
			  return true;
			}else{
			    return super.onKeyDown(keyCode, event);
			}
		}
	public FlippingCoin(Context context) {
		super(context,R.style.Theme_Light_Coin);
		_context=context;
		init();
	}
	
	private void init(){
		setContentView(R.layout.common_flipping_coin);
		mIcon = (FlippingCoinView) findViewById(R.id.coin_icon);
		mPlus= (FlippingCoinView_Plus) findViewById(R.id.coin_icon_plus);
		mIcon.startAnimation();
	
		SharedPreferences sp=_context.getSharedPreferences("now_account", Context.MODE_PRIVATE);
		boolean bSound=sp.getBoolean("sound", true);
		int iSoundIndex=sp.getInt("soundindex", 0);
		if(bSound){
			int iRes=R.raw.coin1;
			// Index 1 picks coin2 and 2 picks coin3; 0 or any other value keeps coin1.
			if(iSoundIndex==1){
				iRes=R.raw.coin2;
			}else if(iSoundIndex==2){
				iRes=R.raw.coin3;
			}
			MediaPlayer mCurrentMediaPlayer; 
			mCurrentMediaPlayer=MediaPlayer.create(_context, iRes);
			// create returns null when the player cannot be set up, and then the clip is skipped.
			if(mCurrentMediaPlayer!=null){
				mCurrentMediaPlayer.start();	
			}
		}
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				
				mIcon.setVisibility(View.GONE);
				mPlus.setVisibility(View.VISIBLE);
				mPlus.startAnimation();
				
				
			}
		}, 1100);
	}

	@Override
	public void dismiss() {
		// The isShowing check makes a call on a hidden dialog do nothing.
		if(isShowing())
			super.dismiss();
	}
	
}
