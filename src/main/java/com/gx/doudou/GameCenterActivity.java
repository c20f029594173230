/*
 * Loads a JSON list of games from the server, marks each one by whether its package is installed
 * on this device, and shows them in a list. Tapping an installed game either offers a login dialog
 * or launches that game's activity, passing the user's QQ identity. onCreate must run initViews
 * before initData, because the response handler reaches initGameButton, which uses lv_games. The
 * loading dialog is shown before the request and closed in onFinish, whether or not the request
 * succeeded.
 */
package com.gx.doudou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gx.doudou.adapters.GameCenterAdapter;
import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.entity.GameCenter;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class GameCenterActivity extends  BaseActivity {

	ListView lv_games;
	GameCenterAdapter mAdapter;

	List<GameCenter> lstGames;
	FlippingLoadingDialog pDialog;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_center);
		
		DisplaySearchBar = false;
		DisplayTopBanner = false;
		
		initViews();
		initData();
	}
	
	private void initViews()
	{
		lv_games = (ListView)findViewById(R.id.lv_games);
	}
	
	private void initData()
	{
		String urlString = URLs.BaseURL_Pub + URLs.GameCenter;
		pDialog = new FlippingLoadingDialog(this, "数据加载中");
		pDialog.show();
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlString,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				Gson gson = new Gson();  
				// The parsed list replaces lstGames, which the adapter and the item click listener
				// both read by position.
				lstGames = gson.fromJson(response, new TypeToken<List<GameCenter>>() {}.getType()); 
				initGameButton();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				pDialog.dismiss();	
				// The dialog is dropped after dismissal, so each call to initData creates and
				// shows a fresh one.
				pDialog = null;
			}
		});
	}
	private void initGameButton()
	{
		// Every game is classified before the adapter is built, so the adapter sees a status on
		// each item.
		for(int i=0;i<lstGames.size();++i)
		{
			GameCenter game = lstGames.get(i);
			// Each call to isAvilible scans the whole installed-package list, so ten games mean
			// ten full scans.
			boolean bInstall = isAvilible(this, game.Package);
			if(!bInstall)
			{
				// "-1" marks a game that is not installed and "0" one that is; the click listener
				// only acts on "0".
				game.now_status = "-1";
			}
			else
			{
				game.now_status = "0";
			}
		}
		mAdapter = new GameCenterAdapter(mApplication, this, lstGames);
		lv_games.setAdapter(mAdapter);
		lv_games.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				GameCenter game = lstGames.get(position);
				// Taps on games that are not installed fall through and do nothing here.
				if(game.now_status == "0")
				{
					// Launching needs a login; without one, the dialog's positive button goes to
					// LoginActivity through ocl.
					if(!common.isLogin)
					{
						Dialog dialog = new AlertDialog.Builder(GameCenterActivity.this) 
			             .setIcon(R.drawable.ic_launcher)
			             .setTitle("您尚未登录")
			             .setMessage("需要登录才能玩游戏，您尚未登录。\n立即通过QQ登录吗？")
			             .setNegativeButton("不登陆",ocl)
			             .setPositiveButton("登陆", ocl)
			             .create();   
						dialog.show();
					}
					else
					{
						// The activity class name is the package plus "." plus startName, so a
						// Package of "a.b" and a startName of "Main" give "a.b.Main".
						String szStartName = game.Package + "." + game.startName;
						String szPackage = game.Package;
						Intent intent = new Intent();
						ComponentName componentName = new ComponentName(szPackage, szStartName);
				        intent.setComponent(componentName);
				        // The target game reads the QQ openid and name from these two extras.
				        intent.putExtra("openid", common.MyQQ_OPENID);
				        intent.putExtra("username", common.MyQQ_name);
				        startActivity(intent);
					}
				}
			}
		});
	}
	

	/**
	 * One listener serves both dialog buttons: positive opens the login screen and negative only
	 * closes the dialog.
	 */
	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {   
        public void onClick(DialogInterface dialog,int which) {   
             switch(which)
             {
             case DialogInterface.BUTTON_POSITIVE:    
            	 ShowLogin();
                   break;   
             case DialogInterface.BUTTON_NEGATIVE:    
            	 dialog.dismiss();  
                   break;   
             default:   
                   break;   
             }   
             }   
     };
     private void ShowLogin()
 	{
 		Intent intent = new Intent(this, LoginActivity.class);
 		// The "login" extra is set to true when LoginActivity is opened from this screen.
 		intent.putExtra("login", true);
 		startActivity(intent);
 	}
	
	private boolean isAvilible(Context context, String packageName)
	{
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		 if(pinfo != null){
		    for(int i = 0; i < pinfo.size(); i++){
		        String pn = pinfo.get(i).packageName;
		         pName.add(pn);
		    }
		}
		// Membership is an exact package-name match against every installed package.
		return pName.contains(packageName);
	}

}
