/*
 * Shows one sale deal fetched by the "id" extra, counts down to its start time and lets a user who
 * is logged in and has full personal info claim it. onCreate binds the views, registers a
 * login-status receiver, loads the deal and wires the buttons. initData GETs the deal JSON, fills
 * the views and parses the start date. On the first load it schedules a one-second timer whose
 * ticks reach the main thread through the handler, which rewrites the claim button with
 * setButtonText. Refresh reloads the data without scheduling again, and the claim button POSTs the
 * user's openid and the deal id.
 */
package com.gx.doudou;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.WebDialog;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QiangActivity extends BaseActivity {
	
	/**
	 * szID is the deal id from the launching intent; szStatus is the server's status text, and
	 * "抢购中" enables the claim button and stops the countdown.
	 */
	String szID, szStatus;
	FlippingLoadingDialog pDialog;
	ImageView iv_title;
	TextView BizName, qiangName, Price, Count, Status, StartDate, address, phone, tv_shixian, tv_yingye, tv_notify_qiang;
	WebView wv;
	Button btnQiang, btnRefresh, btnServerTime, btnLogin, btnMore;
	View notify_bar;
	
	/**
	 * One Timer for the screen's life; after cancel it cannot schedule again.
	 */
	Timer timer = new Timer(); 
	/**
	 * Set in onDestroy so that a load answered after destruction does not schedule the task on the
	 * cancelled timer.
	 */
	boolean bDestroyed = false;
	/**
	 * initDate is the server time "dt" from the last load; qiangDate is the parsed StartDate that
	 * the countdown measures against.
	 */
	Date initDate, qiangDate;
	/**
	 * Device time minus server time at load, in milliseconds; positive when the device clock is
	 * ahead.
	 */
	long localTimeSpan;
	Runnable runnable;
	/**
	 * Created with the activity so that onDestroy can unregister the same instance that initView
	 * registered.
	 */
	MyBroadcastReciver receiver = new MyBroadcastReciver();
	
	/**
	 * Built on the main thread as a field initializer, so the timer thread's messages are handled
	 * on the UI thread, where the button may be changed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			switch(msg.what) {
			case 1: {
					// A tick queued before the timer was cancelled for a live deal must not
					// overwrite its "兜来抢".
					if (!"抢购中".equals(szStatus))
						setButtonText();
				}
				break;
			}
			super.handleMessage(msg);
		}			
	};
	
	/**
	 * Writes the time left until qiangDate onto the claim button, measured against the device
	 * clock.
	 */
	private void setButtonText() {
		// Negative once the start has passed, which makes every unit below zero or negative.
		long lReal = qiangDate.getTime() - new Date().getTime();

		// Splits the remainder into day, hour, minute and second. For example, 3725000 ms gives
		// day 0, hour 1, min 2 and s 5, so the button reads "1时2分5秒  兜来抢".
		long day = lReal / (24*3600*1000) ;
		long hour = (lReal % (24*3600*1000)) / 3600000 ;
		long min = (lReal % (24*3600*1000) % 3600000 ) / 60000;
		//应该还有秒	    
		long s = (lReal % (24*3600*1000) % 3600000 ) % 60000 / 1000;
		
	    String szQiang = "  兜来抢";
		
	    String szPrefix = "";
	    // Any wait of 86400000 ms or more shows only "多于一天" and skips the finer units.
	    if (day >= 1) {
	    	szPrefix = "多于一天";
	    	btnQiang.setText(szPrefix + szQiang);
	    } else {	    	
		    if (hour > 0) {
		    	szPrefix = String.valueOf(hour) + "时";
		    }		    
		    if (min > 0) {
		    	szPrefix = szPrefix + String.valueOf(min) + "分";
		    }
		    
		    if (s > 0) {
		    	szPrefix = szPrefix + String.valueOf(s) + "秒";
		    }
		    // When every unit is zero or negative (start reached, passed, or under one second
		    // away), the button asks for a refresh instead of showing a countdown.
		    if (hour > 0 || min > 0 || s > 0) {
		    	btnQiang.setText(szPrefix + szQiang);
		    } else {
		    	btnQiang.setText("点击刷新按钮");
		    }
	    }
	}
	
	/**
	 * Runs on the Timer's own thread, so it only posts message 1 and leaves the view work to the
	 * handler.
	 */
	TimerTask task = new TimerTask(){ 
	    @Override
	    public void run() {
	        Message message = new Message();     
	        message.what = 1;       
	        QiangActivity.this.handler.sendMessage(message);        
	    }      
	}; 
    	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_qiang);

		DisplaySearchBar = false;
		
		// May be null when the extra is missing; it is used as is in both the GET query and the
		// POST.
		szID = getIntent().getStringExtra("id");
		initView();
		// Only this call passes true, so only the first load schedules the countdown task.
		initData("数据加载中", true);
		initButton();
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// Sized after creation, once the window manager can report the display.
		super.onPostCreate(savedInstanceState);
		AdjustTopImageView(iv_title);		
	}

	@Override
	protected void onDestroy() {
		// The countdown and the login receiver end with the screen.
		timer.cancel();
		bDestroyed = true;
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Makes the header image half as tall as the screen is wide, for example 540 px on a 1080 px
	 * display.
	 */
	private void AdjustTopImageView(ImageView iv) {
		Display display = getWindowManager().getDefaultDisplay();
		int iWidth = display.getWidth(); 
		int iHeight = iWidth / 2;
		
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, iHeight);
		iv.setLayoutParams(lp);
	}
	
	private void initButton() {
		
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes false so the already scheduled task is not scheduled a second time.
				initData("数据刷新中", false);
			}
		});
		
		btnServerTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the server's time page in a dialog, so the user can compare it with the
				// countdown.
				String szDetailURL = URLs.BaseURL_Pub + URLs.TimePage;

				final WebDialog webdialog = new WebDialog(QiangActivity.this);
				webdialog.init("服务器时间",
						"确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								webdialog.dismiss();
							}
						});
				webdialog.loadUrl(szDetailURL);
				webdialog.show();
				
			}
		});
		
		btnQiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login check comes first, so a user who is both logged out and short of info
				// is only offered login.
				if (common.isLogin == false) {					
				    Dialog dialog = new AlertDialog.Builder(QiangActivity.this).setIcon(
				    	android.R.drawable.btn_star).setTitle("您尚未登录").setMessage(
				    	"需要登录才能发表参加兜来抢，您尚未登录。\n立即登录兜兜吗？").setNegativeButton(
				    	"不登陆", ocl).setPositiveButton("登陆", ocl).create();
				    dialog.show();
				} else if (common.isFullInfo == false) {
				    Dialog dialog = new AlertDialog.Builder(QiangActivity.this).setIcon(
				    	android.R.drawable.btn_star).setTitle("您尚未填写个人信息").setMessage(
				    	"需要填写个人信息才能参加兜来抢，您尚未填写。\n立即填写吗？").setNegativeButton(
				    	"不填写", oclx).setPositiveButton("立即填写", oclx).create();
				    dialog.show();									
				} else {
					// Assigned to the shared field, which replaces any loading dialog that a load
					// left there; onFinish dismisses whichever dialog the field holds at that
					// moment.
					pDialog = new FlippingLoadingDialog(QiangActivity.this, "正在抢购...");
			        pDialog.show();
			        
					String urlString = URLs.BaseURL_Pub + URLs.Qiang;


					// The server tells claims apart by the user's QQ openid and the deal id.
					RequestParams params = new RequestParams();//实例化RequestParams对象
					params.put("openid", common.MyQQ_OPENID);
					params.put("id", szID);
					

					AsyncHttpClient client = new AsyncHttpClient();
					client.post(urlString, params, new AsyncHttpResponseHandler(){
						
						@Override
						public void onSuccess(String response) {
							try {
								JSONObject json = new JSONObject(response); 
								int err = json.getInt("err");
								if (err == 0) {
									
									MyToast.ShowToastShort(
											QiangActivity.this, json.getString("msg"), R.drawable.ic_chat_emote_normal);
									
									Intent intent = new Intent(QiangActivity.this, QiangListActivity.class);
									// On success the claims list opens with the openid passed as
									// its "id" extra. An err other than 0 only shows the server's
									// msg, and unparsable JSON is just printed.
									intent.putExtra("id", common.MyQQ_OPENID);
									startActivity(intent);									
									
								} else {
									MyToast
									.ShowToastShort(
											QiangActivity.this, json.getString("msg"), R.drawable.ic_chat_error);
								}

							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}


						// Runs after success or failure, so the loading dialog closes even when
						// the request fails.
						@Override
						public void onFinish() {
							pDialog.dismiss();
							super.onFinish();
						}
					});					
					
					
				}
			}
			
		});
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowLogin();
				
			}
		});
		
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(QiangActivity.this, MyMoreInfoActivity.class);
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * Answers the missing-info dialog: positive opens the personal info screen and negative only
	 * closes the dialog.
	 */
	DialogInterface.OnClickListener oclx = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case Dialog.BUTTON_POSITIVE:
            	Intent intent = new Intent(QiangActivity.this, MyMoreInfoActivity.class);
    			startActivity(intent);            	
                break;
            case Dialog.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            }
        }
    };
	
	/**
	 * Answers the not-logged-in dialog: positive opens login and negative only closes the dialog.
	 */
	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case Dialog.BUTTON_POSITIVE:
                ShowLogin();
                break;
            case Dialog.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            }
        }
    };
	
	/**
	 * The "login" extra is set to true for LoginActivity; this screen learns the result only
	 * through the broadcast.
	 */
	private void ShowLogin() {
		Intent intent = new Intent(QiangActivity.this, LoginActivity.class);
		intent.putExtra("login", true);
		startActivity(intent);		
	}
	
	/**
	 * Called from onCreate before any request starts, so every field is set before a response
	 * callback or click handler can use it.
	 */
	private void initView() {
		btnQiang = ((Button) findViewById(R.id.btnQiang));
		btnRefresh = ((Button) findViewById(R.id.btnRefresh));
		btnServerTime = (Button) findViewById(R.id.btnServerTime);
		BizName = ((TextView) findViewById(R.id.BizName));
		qiangName = ((TextView) findViewById(R.id.qiangName));
		Price = ((TextView) findViewById(R.id.Price));
		Count = ((TextView) findViewById(R.id.Count));
		Status = ((TextView) findViewById(R.id.Status));
		StartDate = ((TextView) findViewById(R.id.StartDate));
		wv = (WebView) findViewById(R.id.wv);
		address = ((TextView) findViewById(R.id.address));
		phone = ((TextView) findViewById(R.id.phone));
		iv_title = (ImageView) findViewById(R.id.biz_pic);
		tv_shixian = (TextView) findViewById(R.id.tv_shixian);
		tv_yingye = (TextView) findViewById(R.id.tv_yingye);
		notify_bar = findViewById(R.id.notify_bar);
		tv_notify_qiang = (TextView) findViewById(R.id.tv_notify_qiang);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnMore = (Button) findViewById(R.id.btnMore);
		
	    initNotifyBar();
        
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gx.doudou.broadcast");
        registerReceiver(receiver, intentFilter);        
	}
	
	/**
	 * Refreshes the notice bar when another screen broadcasts a login change; a missing or false
	 * login_status is ignored.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.gx.doudou.broadcast")) {
                        Boolean bUpdate = intent.getBooleanExtra("login_status", false);
                        if (bUpdate == true) 
                        	initNotifyBar();
                }
        }
	}
	
	/**
	 * Three states: logged in with full info hides the bar; logged in without it offers the info
	 * button; logged out offers the login button.
	 */
	private void initNotifyBar() {
		if (common.isLogin) {
			if (common.isFullInfo)
				notify_bar.setVisibility(View.GONE);
			else {
				notify_bar.setVisibility(View.VISIBLE);
				tv_notify_qiang.setText("请补充个人信息");
				btnLogin.setVisibility(View.GONE);
				btnMore.setVisibility(View.VISIBLE);
			}
		} else {
			notify_bar.setVisibility(View.VISIBLE);
			tv_notify_qiang.setText("参加兜来抢，请登录");
			btnLogin.setVisibility(View.VISIBLE);
			btnMore.setVisibility(View.GONE);			
		}		
	}
	
	/**
	 * szDialog is the loading text; bFirst allows the countdown to be scheduled.
	 */
	private void initData(String szDialog, final boolean bFirst) {
		
		pDialog = new FlippingLoadingDialog(this, szDialog);
        pDialog.show();
		
		// Reads the deal with a GET on the same endpoint that claims use with POST.
		String urlString = URLs.BaseURL_Pub + URLs.Qiang + "?id=" + szID;

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlString, new AsyncHttpResponseHandler() { // 回调接口

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onSuccess(String response) {

				try {
					JSONObject json = new JSONObject(response);

					// Every getString throws JSONException when a key is missing, which ends the
					// fill at that point and leaves the later views unchanged.
					final String szBizName = json.getString("BizName");
					final String szPtX = json.getString("pt_x");
					final String szPtY = json.getString("pt_y");
					
					BizName.setText(szBizName);
					qiangName.setText(json.getString("qiangName"));
					Price.setText("原价：" + json.getString("oldPrice") +
							"  现价：" + json.getString("nowPrice"));
					Count.setText("总份数：" + json.getString("Count")
							+ "  已抢份数：" + json.getString("SaledCount"));
					StartDate.setText(json.getString("StartDate"));
					// Kept in the field so that the handler can suppress countdown ticks while the
					// deal is live.
					szStatus = json.getString("status");
					Status.setText(szStatus);
					tv_shixian.setText(json.getString("shixian"));
					tv_yingye.setText(json.getString("yingye"));
					
					// The avatar path is made absolute before the image loader fetches it into the
					// header image.
					String szURL = MyHttp.getAbsoluteImageUrl(json.getString("avatar"));
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(szURL, iv_title, common.options_item_detail);	
					
					// The intro HTML is loaded with the app's image CSS placed in front of it, so
					// images fit the single-column layout.
					String content = json.getString("intro");
					String szCSS = common.AdjustImageCSS;
					wv.loadDataWithBaseURL(null, szCSS + content, "text/html", "UTF-8", null);
					wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					wv.getSettings().setAppCacheEnabled(true);
					wv.getSettings().setLoadsImagesAutomatically(true);
					wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					
					// Both "dt" and StartDate must match "yyyy/MM/dd HH:mm:ss"; a ParseException
					// leaves qiangDate unset and skips the timer scheduling and everything after
					// it.
					String szDatetime = json.getString("dt");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					initDate = sdf.parse(szDatetime);
					localTimeSpan = new Date().getTime() - initDate.getTime();
					
					qiangDate = sdf.parse(json.getString("StartDate"));
					
					// The task is scheduled only on the first load because a TimerTask can be
					// scheduled only once. It fires immediately and then every 1000 ms, after
					// qiangDate has been set, so setButtonText never sees a null date. A page
					// destroyed before this answer has cancelled its timer and takes no task.
					if (bFirst && !bDestroyed)
						timer.schedule(task,0,1000);
					
					// For a live deal this cancels the timer for good, so later refreshes cannot
					// restart the countdown.
					if (szStatus.equals("抢购中")) {
						btnQiang.setEnabled(true);
						btnQiang.setText("兜来抢");
						timer.cancel();						
					} else
						btnQiang.setEnabled(false);
										
					address.setText("地址：" + json.getString("address"));				
					address.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(QiangActivity.this, MainTabMap.class);							
    						// pt_x is parsed into ptY and pt_y into ptX; ptX is sent as extra "x"
    						// and ptY as extra "y", so the JSON pt_x ends up under "y". Parsing
    						// happens on click, so a non-numeric value throws then.
    						double ptY = Double.parseDouble(szPtX);
    						double ptX = Double.parseDouble(szPtY);
    						
    				    	intent.putExtra("x", ptX);
    				    	intent.putExtra("y", ptY);
    				    	intent.putExtra("name", szBizName);
    						
    					    startActivity(intent);
    					    							
						}
					});

					// Final so that the click handler can dial it; ACTION_DIAL only opens the
					// dialer with the number filled in.
					final String szPhone = json.getString("phone");  
					phone.setText("电话：" + szPhone);					
					phone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
	    					Uri uri = Uri.parse("tel:" + szPhone);
	    					Intent it = new Intent(Intent.ACTION_DIAL, uri);
	    					startActivity(it);							
						}
					});
									
				} catch (JSONException e1) { 
					e1.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// Dismisses the dialog held in the shared field when the request ends, on success or
			// failure.
			@Override
			public void onFinish() {
				pDialog.dismiss();
			}
		});
	}
	
	/**
	 * Centers a left icon and the button text together inside the button once the button has been
	 * measured.
	 */
	public void set_button_Drawable_center(final Context context, 
		final Button button, final int imageID, final int spacing ) {
		
		final Handler handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				// A width of 0 means layout has not happened yet, so the runnable posts itself
				// again until a width is known. The field holds it so that it can repost itself.
				if (button.getMeasuredWidth() == 0) {
					handler.postDelayed(runnable, 0);
				} else {
				
					Drawable drawable = context.getResources().getDrawable(imageID);	
					
					int width = button.getMeasuredWidth();  
					int height = button.getMeasuredHeight();
					
					Rect bounds = new Rect();		 
					Paint textPaint = button.getPaint();
					textPaint.getTextBounds(button.getText().toString(), 0, button.getText().length(), bounds);
					
					int txt_height = bounds.height();   
					int txt_width = bounds.width();
					int img_width = drawable.getIntrinsicWidth();
					int img_height = drawable.getIntrinsicHeight();
					
					// Worked example: width 400, text 100, icon 40 and spacing 10 give content 150
					// and padding 200 - 75 = 125. Content wider than the button gives 0.
					int content_width = txt_width + img_width + spacing;
					int padding_w = width >= content_width? (width / 2 - content_width / 2): 0;
	
					button.setCompoundDrawablesWithIntrinsicBounds( drawable, null, null, null );
					button.setPadding( padding_w, button.getPaddingTop(), 0, button.getPaddingBottom() );
					// Left padding shifts the icon right by padding_w, and the equal negative
					// drawable padding is set with it.
					button.setCompoundDrawablePadding( -padding_w );
				}
			}
		};	
		handler.postDelayed(runnable, 0);
	}
}
