package com.gx.doudou;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Plain activity that only shows its layout and adds the main_tab_me options menu.
 */
public class MainTabMe extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab_me);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_tab_me, menu);
		return true;
	}

}
