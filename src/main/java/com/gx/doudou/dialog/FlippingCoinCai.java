/*
 * Shows the same back-key-proof coin dialog, but with the common_flipping_cai layout. The
 * constructor runs init, which starts the first coin animation and, if the "sound" preference is
 * on, plays the clip chosen by "soundindex". After 1100 ms a Handler swaps to the second view and
 * starts its animation. Both views must exist in that layout under the coin_icon and
 * coin_icon_plus ids, or the casts and calls fail.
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

public class FlippingCoinCai extends Dialog{
	private FlippingCoinView mIcon;
	private FlippingCoinView_Plus mPlus;
	Context _context;
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is swallowed, so only code calling dismiss can close this dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
			  return true;
			}else{
			    return super.onKeyDown(keyCode, event);
			}
		}
	public FlippingCoinCai(Context context) {
		super(context,R.style.Theme_Light_Coin);
		_context=context;
		init();
	}
	
	private void init(){
		setContentView(R.layout.common_flipping_cai);
		mIcon = (FlippingCoinView) findViewById(R.id.coin_icon);
		mPlus= (FlippingCoinView_Plus) findViewById(R.id.coin_icon_plus);
		mIcon.startAnimation();
		
		SharedPreferences sp=_context.getSharedPreferences("now_account", Context.MODE_PRIVATE);
		boolean bSound=sp.getBoolean("sound", true);
		int iSoundIndex=sp.getInt("soundindex", 0);
		if(bSound){
			int iRes=R.raw.coin1;
			// Index 1 selects coin2 and 2 selects coin3; any other stored value falls back to
			// coin1.
			if(iSoundIndex==1){
				iRes=R.raw.coin2;
			}else if(iSoundIndex==2){
				iRes=R.raw.coin3;
			}
			
			MediaPlayer mCurrentMediaPlayer; 
			mCurrentMediaPlayer=MediaPlayer.create(_context, iRes);
			// A null from create skips playback.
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
		// Guarding with isShowing turns repeated or early dismiss calls into no-ops.
		if(isShowing())
			super.dismiss();
	}
	
}
