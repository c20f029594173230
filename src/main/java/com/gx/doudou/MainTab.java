/*
 * Builds the app's four-tab home screen, one embedded activity per tab, and opens the tab given by
 * the "sel_index" extra. The running instance is published in a static field so other code can
 * switch tabs through SetTabSelected. Each launch also asks Umeng for an update.
 */
package com.gx.doudou;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.gx.doudou.mainui.MainActivity201510;
import com.gx.doudou.sao.MipcaActivityCapture;
import com.umeng.update.UmengUpdateAgent;

public class MainTab extends TabActivity {
	/**
	 * Set once the tabs are built, so callers that use it can switch tabs immediately.
	 */
	public static MainTab _instance ;
	private static TabHost mTabHost;
	int iSel = 0;
	
	TextView badge_first;
	TextView badge_second;
	TextView badge_third;
	TextView badge_forth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);  
		 
		// "sel_index" picks the starting tab: 0 main, 1 scanner, 2 cart, 3 settings, which is
		// the order used in initTabs().
		iSel = this.getIntent().getIntExtra("sel_index", 0);
        
        // Stored statically, so SetTabSelected acts on the TabHost of the most recently created
        // MainTab.
        mTabHost = getTabHost();

        initTabs();
        _instance = this;
        
        SetTabSelected(iSel);
        
      	//检查最新版本，如果有，则升级
      	UmengUpdateAgent.setDeltaUpdate(true);
  		// Update checks run on any network, not only Wi-Fi, and use delta packages.
  		UmengUpdateAgent.setUpdateOnlyWifi(false);
      	UmengUpdateAgent.update(this);
        
	}

    /**
     * The index follows the order in which initTabs adds the tabs, so valid values are 0 to 3.
     */
    public void SetTabSelected( int index ){
    	mTabHost.setCurrentTab(index);
    }
	
	/**
	 * Each tab uses its own bottom-bar layout as its indicator, and the layout's tab_badge view is
	 * kept in a field. The tag is the target activity's class name.
	 */
	private void initTabs(){
		LayoutInflater inflater = LayoutInflater.from(this);
		
		View mainView = inflater.inflate(R.layout.common_bottombar_tab_main, null);
		badge_first = (TextView)mainView.findViewById(R.id.tab_badge);
		TabHost.TabSpec TabSpec_first = mTabHost.newTabSpec(MainActivity201510.class.getName()).setIndicator(mainView);
		TabSpec_first.setContent(new Intent(this, MainActivity201510.class));
		mTabHost.addTab(TabSpec_first);
		
		View tuijianView = inflater.inflate(R.layout.common_bottombar_tab_tuijian, null);
		badge_second = (TextView)tuijianView.findViewById(R.id.tab_badge);
		TabHost.TabSpec TabSpec_second = mTabHost.newTabSpec(MipcaActivityCapture.class.getName()).setIndicator(tuijianView);
		TabSpec_second.setContent(new Intent(this, MipcaActivityCapture.class));
		mTabHost.addTab(TabSpec_second);
		
		View cartView = inflater.inflate(R.layout.common_bottombar_tab_cart, null);
		badge_third = (TextView)cartView.findViewById(R.id.tab_badge);
		TabHost.TabSpec TabSpec_third = mTabHost.newTabSpec(MainTabCartActivity.class.getName()).setIndicator(cartView);
		TabSpec_third.setContent(new Intent(this, MainTabCartActivity.class));
		mTabHost.addTab(TabSpec_third);

		View settingView = inflater.inflate(R.layout.common_bottombar_tab_settings, null);
		badge_forth = (TextView)settingView.findViewById(R.id.tab_badge);
		TabHost.TabSpec settingTabSpec = mTabHost.newTabSpec(SettingActivity.class.getName()).setIndicator(settingView);
		settingTabSpec.setContent(new Intent(this, SettingActivity.class));
		mTabHost.addTab(settingTabSpec);
	}
	
}
