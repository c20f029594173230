/*
 * Hosts a single CategoryAllFragment built from the launching Intent's "name" and "id" extras,
 * with type fixed at 0. onCreate reads the extras, builds the argument Bundle and commits the
 * fragment into frag_container. onPostCreate titles the screen with the name after
 * super.onPostCreate has run. The back key finishes the activity directly.
 */
package com.gx.doudou.mainui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.gx.doudou.CategoryAllFragment;
import com.gx.doudou.R;
import com.gx.doudou.base.BaseFragmentActivity;

public class FragmentActivity extends BaseFragmentActivity {


	FrameLayout frag_container;
	Fragment id_fragment;
	String _ID;
	String _name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		DisplaySearchBar=false;
		DisplayTopBanner=false;
		_name=getIntent().getStringExtra("name");
		_ID=getIntent().getStringExtra("id");
		frag_container=(FrameLayout)findViewById(R.id.frag_container);
		Fragment fragment = new CategoryAllFragment();
		Bundle args = new Bundle();
		args.putString("name", _name);
		args.putString("id",  _ID);		
		args.putInt("type", 0);
		fragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frag_container, fragment);
		// With this entry on the back stack, a normal back press would pop the fragment and leave
		// the container empty; onKeyDown finishes the activity first to avoid that.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);	
		super.setTitleText(_name);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Finishing here closes the whole screen in one press instead of first popping the
			// fragment.
			finish();
			return false;
			}else{
		    return super.onKeyDown(keyCode, event);
		}
	}
}
