/*
 * Shows the chat layout and has no further behaviour.
 */
package com.gx.doudou;

import android.app.Activity;
import android.os.Bundle;

public class Item_Chat extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_item__chat);
	}
	
}
