/*
 * Runs the home screen: a twelve-tile grid, twelve category buttons with badges, an auto-advancing
 * slide pager and a bottom banner, the last two filled from server JSON, plus a cached splash
 * image and an update check. onCreate looks up the views first, then starts async requests whose
 * callbacks fill the slide arrays and lists and call initImagePager, which installs the adapter
 * and a timer posting message 2 to myHandler every 3 s. The update path runs checkThread off the
 * main thread; message 1 opens the dialog, whose button starts downFile, and down() hands the
 * finished file back to the main thread for update(). Badge views are stored by position in
 * gridviewBadge and mainButtonBadge so ShowBadge_9 and ShowBadge_MainButton, reachable through the
 * static instance, can light them later.
 */
package com.gx.doudou;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.MyGridView;
import com.gx.doudou.update.Config;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.gx.doudou.view.indicator.CirclePageIndicator;
import com.gx.doudou.view.indicator.HackyViewPager;
import com.gx.doudou.views.BadgeView;
import com.gx.doudou.views.FadeInAndRoundedBitmapDisplayer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.tauth.Tencent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that the twelve main buttons and the right title button can share
 * the single onClick dispatcher below.
 */
public class MainActivity extends BaseActivity implements OnClickListener {
	private ImageButton ivTitleBtnRightMenu;
	// main buttons
	Button btnToutiao;
	Button btnHuoguo;
	Button btnZhongcan;
	Button btnYexiao;
	Button btnChafang;
	Button btnKTV;
	Button btnJiaju;
	Button btnJiadian;
	Button btnJiazhuang;
	Button btnZhusu;
	Button btnJiaoyiPingtai;
	/**
	 * Index 11 in mainButtonList; buttonClick gives it no category id and opens WebViewActivity
	 * with common.Sao instead.
	 */
	Button btnSao;

	ImageView bottombanner;

	View my_image_pager;

	HackyViewPager main_pager;
	CirclePageIndicator main_indicator;

	ScrollView main_scrollview;

	/**
	 * Checked once per 1024-byte buffer in downFile; once it is false the loop returns and down()
	 * is never called.
	 */
	boolean flagDownload = true;

	/**
	 * The add order in initView fixes each button's index, which is both the switch key in
	 * buttonClick and the index into mainButtonBadge.
	 */
	ArrayList<Button> mainButtonList = new ArrayList<Button>();

	/**
	 * Reassigned for every tile in initGridView, so each entry of lstImageItem is a separate map
	 * rather than one shared map.
	 */
	HashMap<String, Object> map = new HashMap<String, Object>();

	/**
	 * One map per grid tile, with the drawable id under ItemImage and the caption under ItemText;
	 * list position p holds tile p+1.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

	/**
	 * Keyed by adapter position and filled by BadgeAdapter.getView; a position that has not been
	 * bound yet maps to null.
	 */
	HashMap<Integer, BadgeView> gridviewBadge = new HashMap<Integer, BadgeView>();
	/**
	 * Parallel to mainButtonList: entry i is the badge attached to button i.
	 */
	ArrayList<BadgeView> mainButtonBadge = new ArrayList<BadgeView>();

	/**
	 * Static, so it is shared by every instance; it is true only during the 2000 ms window after a
	 * first Back press.
	 */
	private static Boolean isExit = false;

	/**
	 * Set in onCreate so other screens can reach this activity to call the ShowBadge methods.
	 */
	public static MainActivity instance = null;

	@Override
	protected void onResume() {
		super.onResume();
		super.initTopBanner();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the slides' task would otherwise keep posting and keep this screen alive
		taskSlidding.cancel();
	}

	/**
	 * Kept as a field so the Runnable posted in set_button_Drawable_center can post itself again
	 * by reference.
	 */
	Runnable runnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 读取开屏状态
		AsyncHttpClient client = new AsyncHttpClient();
		String url = URLs.BaseURL_Pub + URLs.GetSplashStatus;
		// The response body is compared to the exact string "1"; any other body deletes the cached
		// splash file, so turning the flag off removes the splash.
		client.get(url, new AsyncHttpResponseHandler() {
			@Deprecated
			public void onSuccess(String content) {
				if (content.equals("1")) {
					ImageLoader imageLoader = ImageLoader.getInstance();
					// The splash image is always fetched from the same fixed path under the admin
					// upload base.
					String szImage = URLs.BaseURL_Admin_Upload + "static/new.png";
					imageLoader.loadImage(szImage, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// 第一次从网上下载图片
							File file = new File(common.Doudou_Image_Splash);
							// On the first download the parent folders and an empty file are
							// created; later downloads overwrite the existing file in place.
							if (!file.exists()) {
								try {
									file.getParentFile().mkdirs();
									file.createNewFile();
								} catch (IOException e) {
                                     e.printStackTrace();
								}
							}
							
							try {
								OutputStream os = new FileOutputStream(file);
								// Bitmap.compress ignores the quality argument for PNG, which is
								// lossless.
								loadedImage.compress(Bitmap.CompressFormat.PNG, 100, os);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				} else {
					// Reached for every body other than "1".
					File file = new File(common.Doudou_Image_Splash);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		});
		// Assigned before the views are looked up, so instance is already non-null while the rest
		// of onCreate runs.
		instance = this;
		initView();
		// 实例化九宫格
		MyGridView gv = (MyGridView) findViewById(R.id.gridview);
		// 初始化九宫格
		initGridView(gv);
		// 初始化主题幻灯片
		initImagePagerFrom_ashx();
		// 初始化推荐商家幻灯片
		initImage_BottomBanner();
		// 检查更新
		checkVersion();

		// 以下是多图显示的配置
		common.options_chat_head = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.head_default_yixin)
				.showImageForEmptyUri(R.drawable.head_default_yixin)
				.showImageOnFail(R.drawable.head_default_yixin)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(15)).build();
		// Fades list thumbnails in over 1000 ms and rounds their corners with radius 15.
		common.options_list_thumbnail = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.ic_chat_def_pic)
				.showImageForEmptyUri(R.drawable.ic_chat_def_pic)
				.showImageOnFail(R.drawable.ic_chat_def_pic).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new FadeInAndRoundedBitmapDisplayer(1000, 15))
				.build();
		// Caches on disk only, not in memory, and uses the default displayer with no fade or
		// rounding.
		common.options_normal = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.ic_chat_def_pic)
				.showImageForEmptyUri(R.drawable.ic_chat_def_pic)
				.showImageOnFail(R.drawable.ic_chat_def_pic).cacheOnDisc(true)
				.build();

		// Differs from options_normal only in its loading placeholder; empty and failed loads
		// still show the generic picture.
		common.options_item_detail = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.biz_item_loading)
				.showImageForEmptyUri(R.drawable.ic_chat_def_pic)
				.showImageOnFail(R.drawable.ic_chat_def_pic).cacheOnDisc(true)
				.build();

		// Inherited flag, cleared here for the home screen.
		showTitleBtnLeft = false;

		// create a new Tencent instance
		common.mTencent = com.tencent.tauth.Tencent.createInstance(
				AppConstants.APP_ID, this.getApplicationContext());
	}

	/**
	 * Precondition: the grid must already have bound this position, or get returns null and show()
	 * throws.
	 */
	public void ShowBadge_9(int iPosition) {
		gridviewBadge.get(iPosition).show();
	}

	/**
	 * Takes an index from 0 to 11 in mainButtonList order; anything outside that range throws
	 * IndexOutOfBoundsException.
	 */
	public void ShowBadge_MainButton(int iPosition) {
		mainButtonBadge.get(iPosition).show();
	}

	/**
	 * Asks for the banner as type 2 and expects a single JSON object with avatar, url, inner and
	 * inner_name, all four required or the whole response is dropped.
	 */
	private void initImage_BottomBanner() {
		Random random = new Random();

		// The random r value makes each request URL different, for example ?type=2&r=-1834 one
		// time and ?type=2&r=907 the next, so an HTTP cache cannot answer with an old banner.
		String urlString = URLs.BaseURL_Pub + URLs.Sliding + "?type=2&r="
				+ random.nextInt();

		AsyncHttpClient client = new AsyncHttpClient();

		client.get(urlString, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);

					String szAvatar = json.getString("avatar");
					final String szURL = json.getString("url");
					final String szInner = json.getString("inner");
					final String szInner_name = json.getString("inner_name");

					// An empty avatar leaves whatever the banner currently shows.
					if (szAvatar.length() > 0) {
						String szImgURL = URLs.BaseURL_Sliding_Img + szAvatar;
						imageLoader.displayImage(szImgURL, bottombanner);
					}

					// A non-empty url wins over inner, so the web page opens even if both are set;
					// with both empty, no click listener is attached at all.
					if (szURL.length() > 0) {
						bottombanner.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intentURL = new Intent(MainActivity.this,
										MyWebview.class);
								intentURL.putExtra("bcontent", false);
								intentURL.putExtra("url", szURL);
								startActivity(intentURL);
							}
						});
					} else if (szInner.length() > 0) {
						bottombanner.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MainActivity.this,
										Item_Biz.class);
								intent.putExtra("id", szInner);
								intent.putExtra("name", szInner_name);
								startActivity(intent);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * These three lists are parallel to the slide arrays: index i in each one describes slide i,
	 * and ImagePagerAdapter reads them by page position.
	 */
	ArrayList<String> lstURL = new ArrayList<String>();
	ArrayList<String> lstID = new ArrayList<String>();
	ArrayList<String> lstName = new ArrayList<String>();
	/**
	 * Expects a JSON array of slide objects and copies each object's five fields into five
	 * parallel lists, so every list ends up the same length.
	 */
	private void initImagePagerFrom_ashx() {
		String urlString = URLs.BaseURL_Pub + URLs.Sliding;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlString, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				List<String> lstImg = new ArrayList<String>();
				List<String> lstText = new ArrayList<String>();
				// Fresh lists replace the old ones instead of clearing them; the adapter reads
				// whatever these fields hold when a page is instantiated.
				lstURL = new ArrayList<String>();
				lstID = new ArrayList<String>();
				lstName = new ArrayList<String>();
				try {
					JSONArray json = new JSONArray(response);
					// A missing key in any element throws JSONException, which drops the whole
					// response, so initImagePager is never called and the pager stays without an
					// adapter.
					for (int i = 0; i < json.length(); i++) {
						String szImgUrl = URLs.BaseURL_Sliding_Img
								+ json.getJSONObject(i).getString("avatar");
						lstImg.add(szImgUrl);
						lstText.add(json.getJSONObject(i).getString("title"));
						lstURL.add(json.getJSONObject(i).getString("url"));
						lstID.add(json.getJSONObject(i).getString("inner"));
						lstName.add(json.getJSONObject(i).getString("inner_name"));
					}
					int sizeImg = lstImg.size();
					// Both arrays are sized from lstImg, so ImageTitles.length always matches the
					// page count that myHandler wraps on.
					ImageURLs = lstImg.toArray(new String[sizeImg]);
					ImageTitles = lstText.toArray(new String[sizeImg]);
					// Runs only after a fully parsed response, so the adapter and the timer are
					// set up from server data.
					initImagePager();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Wires the pager, indicator and caption to the current arrays, then starts the slide timer
	 * and the touch handling that keeps the outer ScrollView from stealing swipes.
	 */
	private void initImagePager() {
		main_pager.setAdapter(new ImagePagerAdapter(ImageURLs, ImageTitles,
				this));
		main_indicator.setViewPager(main_pager);
		TextView main_pager_tv = (TextView) findViewById(R.id.main_pager_tv);
		// an empty slide list leaves the caption as it is
		if (ImageTitles.length > 0)
			main_pager_tv.setText(ImageTitles[0]);

		// onDestroy cancels whatever task this field holds when it runs, so it has to reference
		// the task that is actually scheduled.
		taskSlidding = null;
		taskSlidding = new TimerTask() {

			@Override
			public void run() {
				// The timer runs on its own thread, so it only posts message 2; the page change
				// itself happens on the main thread in myHandler.
				Message msg = new Message();
				msg.what = 2;
				myHandler.sendMessage(msg);
			}
		};

		// The first tick comes 3000 ms after scheduling, then one follows every 3000 ms, measured
		// from the end of the previous run.
		tSlidding.schedule(taskSlidding, 3000, 3000);

		main_pager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					// Fires for both manual swipes and timer moves, keeping the caption and the
					// indicator in step with the page.
					@Override
					public void onPageSelected(int position) {
						TextView main_pager_tv = (TextView) findViewById(R.id.main_pager_tv);
						main_pager_tv.setText(ImageTitles[position]);
						main_indicator.setCurrentItem(position);
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});

		main_pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On DOWN the pager stops its parents from intercepting so a horizontal swipe is
				// not taken as a vertical scroll; UP releases that, and MOVE repeats the request
				// on the ScrollView.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					main_pager.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					main_pager.requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
					main_scrollview.requestDisallowInterceptTouchEvent(true);
					break;
				default:
					break;
				}

				// Returning false leaves the event unconsumed, so the pager still gets it and
				// scrolls normally.
				return false;
			}

		});
	}

	/**
	 * Gives the pager a width-to-height ratio of 2.2; for a 1080 px wide display, 1080 / 2.2 =
	 * 490.9, which the int cast turns into 490 px.
	 */
	private void setImagePagerSize() {
		Display display = getWindowManager().getDefaultDisplay();
		int iWidth = display.getWidth();
		double dHeight = iWidth / 2.2;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) dHeight);
		my_image_pager.setLayoutParams(lp);
	}

	/**
	 * Runs on the thread that checkVersion starts. When getServerVerCode fails nothing is sent;
	 * when the names match, a message with what 0 is sent and myHandler's default branch ignores
	 * it.
	 */
	Runnable checkThread = new Runnable() {
		@Override
		public void run() {
			if (getServerVerCode()) {
				Message msg = new Message();
				Config.getVerCode(MainActivity.this);
				String oldVerName = Config.getVerName(MainActivity.this);
				// Compares version names as strings, so any difference at all, for example "1.2"
				// against "1.10", counts as a new version and opens the dialog.
				if (!oldVerName.equals(newVerName)) {
					msg.what = 1;
				}
				myHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * 初始化九宫格
	 */
	private void initGridView(MyGridView gv) {
		// 生成主菜单九宫格对象
		MyGridView menugrid = gv;
		// 生成九宫格对象
		for (int i = 1; i < 13; i++) {
			map = new HashMap<String, Object>();
			// Each pass picks the resources with suffix i, so pass 1 builds tile gv1 at list
			// position 0 and pass 12 builds gv12 at position 11.
			if (i == 1) {
				map.put("ItemImage", R.drawable.main_btn_9box_1);
				map.put("ItemText", this.getResources().getString(R.string.gv1));
			}
			if (i == 2) {
				map.put("ItemImage", R.drawable.main_btn_9box_2);
				map.put("ItemText", this.getResources().getString(R.string.gv2));
			}
			if (i == 3) {
				map.put("ItemImage", R.drawable.main_btn_9box_3);
				map.put("ItemText", this.getResources().getString(R.string.gv3));
			}
			if (i == 4) {
				map.put("ItemImage", R.drawable.main_btn_9box_4);
				map.put("ItemText", this.getResources().getString(R.string.gv4));
			}
			if (i == 5) {
				map.put("ItemImage", R.drawable.main_btn_9box_5);
				map.put("ItemText", this.getResources().getString(R.string.gv5));
			}
			if (i == 6) {
				map.put("ItemImage", R.drawable.main_btn_9box_6);
				map.put("ItemText", this.getResources().getString(R.string.gv6));
			}
			if (i == 7) {
				map.put("ItemImage", R.drawable.main_btn_9box_7);
				map.put("ItemText", this.getResources().getString(R.string.gv7));
			}
			if (i == 8) {
				map.put("ItemImage", R.drawable.main_btn_9box_8);
				map.put("ItemText", this.getResources().getString(R.string.gv8));
			}
			if (i == 9) {
				map.put("ItemImage", R.drawable.main_btn_9box_9);
				map.put("ItemText", this.getResources().getString(R.string.gv9));
			}
			if (i == 10) {
				map.put("ItemImage", R.drawable.main_btn_9box_10);
				map.put("ItemText",
						this.getResources().getString(R.string.gv10));
			}
			if (i == 11) {
				map.put("ItemImage", R.drawable.main_btn_9box_11);
				map.put("ItemText",
						this.getResources().getString(R.string.gv11));
			}
			if (i == 12) {
				map.put("ItemImage", R.drawable.main_btn_9box_12);
				map.put("ItemText",
						this.getResources().getString(R.string.gv12));
			}
			lstImageItem.add(map);
		}

		// The adapter reads lstImageItem directly, so it must be filled before the grid first asks
		// for views.
		menugrid.setAdapter(new BadgeAdapter(this));

		menugrid.setOnItemClickListener(new ItemClickListener());
	}
	

	/**
	 * Positions 4, 8, 9, 10 and 11 open their own screens; every other position opens CategoryAll
	 * with the position as a string, so position 2 sends id "2" together with the gv3 caption.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		
		@Override
		public void onItemClick(AdapterView<?> parent,// The AdapterView where
													// the click happened
				View view,// The view within the AdapterView that was clicked
				int position,// The position of the view in the adapter
				long id// The row id of the item that was clicked
		) {
			// Hides the tile's badge before navigating; the map entry exists because the tapped
			// tile has already been bound.
			if (gridviewBadge.get(position).isShown()) {
				gridviewBadge.get(position).hide();
			}
			
				if (position == 4) {
					Intent intent = new Intent(MainActivity.this,
							QiangListActivity.class);
					startActivity(intent);
				} else if (position == 8) {
					Intent i = new Intent(MainActivity.this, ChatActivity.class);
					startActivity(i);
				} else if (position == 9) {
					Intent intent = new Intent(MainActivity.this,
							CaiList.class);
					startActivity(intent);
				} else if (position == 10) {
					Intent intent = new Intent(MainActivity.this,
							ActivityList.class);
					startActivity(intent);
				} else if (position == 11) {
					Intent intent = new Intent(MainActivity.this,
							GameCenterActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MainActivity.this,
							CategoryAll.class);
					intent.putExtra("id", String.valueOf(position));
					intent.putExtra("name", lstImageItem.get(position).get("ItemText").toString());
					startActivity(intent);
				}
			}

		/**
		 * Sends index as an int id to MultiCategory; index 1 gets type 0 and every other index
		 * gets type 1.
		 */
		private void start9Activity(int index) {
			Intent intent = new Intent(MainActivity.this,
					MultiCategory.class);
			intent.putExtra("id", index);
			if (index == 1)
				intent.putExtra("type", 0);
			else
				intent.putExtra("type", 1);
			startActivity(intent);
		}
	}
	
	/**
	 * Builds one view per lstImageItem entry and attaches a hidden BadgeView to each tile image,
	 * recording that badge by position in gridviewBadge.
	 */
	private class BadgeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public BadgeAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public int getCount() {
			return lstImageItem.size();
		}

		/**
		 * Both the item and its id are just the position; callers look the data up in lstImageItem
		 * themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 生成ViewHolder对象
			ViewHolder holder = null;
			// A new view gets its holder and one badge; a recycled view reuses the badge already
			// in its holder, so each view owns exactly one BadgeView.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.ItemText);
				holder.image = (ImageView) convertView
						.findViewById(R.id.ItemImage);

				BadgeView badge1 = new BadgeView(mContext, holder.image);
				badge1.setBackgroundResource(R.drawable.badge_ifaux);
				badge1.setTextSize(10);
				// Starts hidden and stays hidden until ShowBadge_9 is called for this position.
				badge1.hide();
				badge1.setText("");
				holder.badge = badge1;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Kept by adapter position, as ShowBadge_9 and the click listener read it.
			gridviewBadge.put(position, holder.badge);
			holder.text.setText(lstImageItem.get(position).get("ItemText")
					.toString());
			// ItemImage was stored as an Integer resource id, so toString followed by parseInt
			// gives the same id back.
			holder.image.setImageResource(Integer.parseInt(lstImageItem
					.get(position).get("ItemImage").toString()));

			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView image;
			BadgeView badge;
		}
	}

	/**
	 * Opens the login screen; ocl's positive button is what calls it.
	 */
	private void ShowLogin() {
		// 调用登陆框
			Intent intent = new Intent(this, LoginActivity.class);
			// 打开登陆窗口时传递login,表示打开登陆窗口
			intent.putExtra("login", true);
			startActivity(intent);
	}

	/**
	 * The check does blocking network I/O, so it runs on a separate thread and reports back only
	 * through myHandler.
	 */
	private void checkVersion() {
		new Thread(checkThread).start();
	}

	/**
	 * Builds the dialog text from newVerName, newVerDate and szUpdateInfo, which getServerVerCode
	 * set. The dialog has only a positive button and setCancelable(false), so Back does not close
	 * it.
	 */
	private void queryUpdate() {
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本:");
		sb.append(newVerName);
		sb.append("\n\n");
		sb.append("新版本更新时间为：\n");
		sb.append(newVerDate);
		sb.append("\n");
		sb.append("更新内容为：\n");
		sb.append(szUpdateInfo);
		sb.append("\n\n");
		sb.append("是否更新?");

		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置内容
				.setCancelable(false).setPositiveButton("更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The update text and date are saved before the download starts.
								SharedPreferences sp = getSharedPreferences(
										"ini", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("UpdateInfo", szUpdateInfo);
								editor.putString("UpdateDate", newVerDate);
								// commit writes synchronously, so the saved text and date are on
								// disk before the download begins.
								editor.commit();

								// pBar is created here, before downFile calls show on it and its
								// worker thread later cancels it.
								pBar = new ProgressDialog(MainActivity.this);
								pBar.setTitle("正在下载");
								pBar.setMessage("请稍候...");
								pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								pBar.setCancelable(false);
								// The package is fetched from the same server folder as the
								// version file.
								downFile(Config.UPDATE_SERVER + "doudou.apk");
							}

						}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	/**
	 * Uses only the first element of the array; an empty array still returns true and leaves the
	 * three fields as they were.
	 */
	private boolean getServerVerCode() {
		try {
			String ver_json = CheckVersion();
			ver_json = JSONTokener(ver_json);

			JSONArray array = new JSONArray(ver_json);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				// Only checks that verCode is an integer; a non-numeric value throws, so the
				// method returns false, and the parsed number itself is discarded.
				Integer.parseInt(obj.getString("verCode"));
				newVerName = obj.getString("verName");
				newVerDate = obj.getString("verDate");
				// 更新内容
				szUpdateInfo = obj.getString("desc");
			}
			return true;
		} catch (Exception e) {
			// Any exception, including a failed read that leaves the text empty or unparseable,
			// makes the caller send no message at all.
			return false;
		}
	}

	/**
	 * 处理JSON串中的前导字符
	 * */
	public String JSONTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		// Only a leading U+FEFF is removed; null, and text without the mark, come back unchanged.
		return in;
	}

	/**
	 * Reads doudou.txt as UTF-8 and joins its lines with no separator, which is harmless for JSON
	 * text; any error ends the read and returns whatever was read so far, possibly "".
	 */
	private String CheckVersion() {
		StringBuffer sb = new StringBuffer();
		BufferedReader buffer = null;
		try {
			URL url = new URL(Config.UPDATE_SERVER + "doudou.txt");

			// 使用url对象和openConnection方法打开连接，并返回urlconnection对象。
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();

			// 使用urlconnection对象获取数据
			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream(), "UTF-8"));

			String line = "";
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
		} finally {
			try {
				// If the connection failed before the reader was created, buffer is null here and
				// the resulting exception is caught and printed.
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Written by getServerVerCode on the background thread and read later by queryUpdate on the
	 * main thread.
	 */
	private String newVerName;

	String szUpdateInfo;

	String newVerDate;

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				queryUpdate();
				break;
			case 2:
				// Wraps around at the end: with 6 slides the current item 5 gives 6, which equals
				// the length, so the pager goes back to 0.
				int iNextItem = main_pager.getCurrentItem() + 1;
				if (iNextItem == ImageTitles.length) {
					iNextItem = 0;
				}
				main_pager.setCurrentItem(iNextItem, true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The positive button opens the login screen and the negative button only dismisses the
	 * dialog.
	 */
	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				ShowLogin();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * A single timer is shared by every Back press; each press schedules a fresh task on it.
	 */
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		public void run() {
			isExit = false;
		}
	};

	Timer tSlidding = new Timer();
	/**
	 * Starts as an empty task, so taskSlidding is never null when onDestroy cancels it, even if no
	 * slide response ever arrived.
	 */
	TimerTask taskSlidding = new TimerTask() {
		public void run() {

		}
	};
	/**
	 * initImagePagerFrom_ashx replaces both arrays before initImagePager reads them;
	 * ImageTitles.length also serves as the wrap point in myHandler.
	 */
	String[] ImageURLs = new String[] {
			"http://appserver.tofu-city.example/admin/upload/sliding/pic1.png",
			"http://appserver.tofu-city.example/admin/upload/sliding/pic2.png",
			"http://appserver.tofu-city.example/admin/upload/sliding/pic3.png",
			"http://appserver.tofu-city.example/admin/upload/sliding/pic4.png",
			"http://appserver.tofu-city.example/admin/upload/sliding/pic5.png",
			"http://appserver.tofu-city.example/admin/upload/sliding/pic6.png" };

	String[] ImageTitles = new String[] { "好吃的豆腐啊0", "好吃的豆腐啊1", "好吃的豆腐啊2",
			"好吃的豆腐啊3", "好吃的豆腐啊4", "好吃的豆腐啊5" };

	/**
	 * Makes one page per image URL and uses the activity's lstURL, lstID and lstName at the same
	 * position to decide what a tap opens.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private String[] image_targets;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images, String[] imageTargets,
				Context context) {
			this.images = images;
			this.image_targets = imageTargets;
			inflater = getLayoutInflater();
		}

		/**
		 * Removes the exact layout that instantiateItem returned for this page.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Because instantiateItem indexes lstURL, lstID and lstName by the same position,
			// those lists must have at least as many entries as the images array.
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(
					R.layout.item_pager_image_main, view, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.main_image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.main_loading);

			final String szURL = lstURL.get(position);
			final String szID = lstID.get(position);
			final String szName = lstName.get(position);

			// EXACTLY scales the image to the size of the target view, and every placeholder is
			// the same loading picture.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.biz_item_loading)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageForEmptyUri(R.drawable.biz_item_loading)
					.showImageOnFail(R.drawable.biz_item_loading)
					.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
					.build();

			imageLoader.displayImage(images[position], imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);

							// The tap handler is attached only after a successful load, so tapping
							// a page that is still loading or failed to load does nothing.
							view.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Same precedence as the bottom banner: a URL opens the web
									// view, otherwise an inner id opens the business page,
									// otherwise nothing happens.
									if (szURL.length() > 0) {
										Intent intentURL = new Intent(
												MainActivity.this,
												MyWebview.class);
										intentURL.putExtra("bcontent", false);
										intentURL.putExtra("url", szURL);
										startActivity(intentURL);
									} else if (szID.length() > 0) {
										Intent intent = new Intent(
												MainActivity.this, Item_Biz.class);
										intent.putExtra("id", szID);
										intent.putExtra("name", szName);
										startActivity(intent);
									}
								}
							});
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			// isViewFromObject compares against this returned layout, which is why it is both
			// added to the pager and returned.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Created on the main thread, so the download thread uses it to post UI work such as
	 * cancelling pBar and showing toasts.
	 */
	Handler handler = new Handler();

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setImagePagerSize();
		findViewById(R.id.tv_main_bottom_join).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent iJoin = new Intent(MainActivity.this, WebViewActivity.class);
				iJoin.putExtra("name", "加入我们");
				iJoin.putExtra("url", common.JoinUs);
				startActivity(iJoin);
			}
		});
		findViewById(R.id.tv_main_bottom_about).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent iAbout = new Intent(MainActivity.this, WebViewActivity.class);
				iAbout.putExtra("name", "关于兜兜");
				iAbout.putExtra("url", common.AboutUs);
				startActivity(iAbout);
			}
		});
		findViewById(R.id.tv_main_bottom_contact).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent iContact = new Intent(MainActivity.this, WebViewActivity.class);
				iContact.putExtra("name", "联系我们");
				iContact.putExtra("url", common.ContactUs);
				startActivity(iContact);
			}
		});
		
	}
    
	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			for (int i = 0; i < mainButtonList.size(); i++) {
				if ((Button) v == mainButtonList.get(i)) {
					buttonClick(i);
				}
			}
		}
	}

	/**
	 * Maps a button index to a category id for SingleCategory2Activity. Index 4 starts its screen
	 * right away, without a type extra and without hiding its badge; index 10 opens
	 * JiaoyiTypeActivity; index 11 has no id and opens the web page.
	 */
	private void buttonClick(int index) {
		Intent i = new Intent(this, SingleCategory2Activity.class);
		String szID = "";
		String szName = (String) mainButtonList.get(index).getText();

		switch (index) {
		case 0:
			szID = "bcf17a3d-eff5-4b40-8ee3-fb3b01a313f6"; // 头条
			break;
		case 1:
			szID = "a40149c4-4d14-462b-b5ae-b5de404b7364"; // 火锅
			break;
		case 2:
			szID = "3e79acdd-9b99-49f0-ac6f-ac35371e7db2"; // 中餐
			break;
		case 3:
			szID = "a1e28e7f-2dc0-417b-843f-432bdcb24fe6"; // 夜宵
			break;
		case 4:
			szID = "097aa41b-8eb4-4c5a-8171-300ad616d659"; // 茶坊
			Intent intentx = new Intent(this, SingleCategory2Activity.class);
			intentx.putExtra("id", szID);
			intentx.putExtra("name", szName);
			startActivity(intentx);
			return;
		case 5:
			szID = "b879c74f-cf97-4aec-90fb-bf6864fbdcff"; // ktv
			break;
		case 6:
			szID = "899a11b4-12ce-4e75-9dba-28d9d93c4590"; // 家居
			break;
		case 7:
			szID = "df0e63cd-0e77-4a37-a3f6-06888180dece"; // 家电
			break;
		case 8:
			szID = "7a6b236b-06c1-42cf-889a-47400b1f4a2e"; // 家装
			break;
		case 9:
			szID = "916a910f-8409-476e-927a-d5d89da13120"; // 住宿
			break;
		case 10:// 交易平台
			Intent intent = new Intent(this, JiaoyiTypeActivity.class);
			startActivity(intent);
			return;
		default:
			break;
		}
		
		// Reached only by the cases that break out of the switch, so indexes 4 and 10 keep their
		// badges.
		if (mainButtonBadge.get(index).isShown()) {
			mainButtonBadge.get(index).hide();
		}

		// Index 11 and any index without an id fall through to the else branch.
		if (szID.length() > 0) {
			i.putExtra("id", szID);
			i.putExtra("name", szName);
			if(index == 0 || index ==10)
				i.putExtra("type", 0);
			else
				i.putExtra("type", 1);
			
			startActivity(i);	
		} else {// 扫一扫
			if(index == 11){
				Intent intent = new Intent(this,WebViewActivity.class);
				intent.putExtra("name", "扫一扫生活更美好");
				intent.putExtra("url", common.Sao);
				startActivity(intent);
			}
			
		}
	}

	/**
	 * Back must be pressed twice within 2000 ms. The second press sends the user to the home
	 * screen instead of finishing the activity. Back always returns true, so it never falls
	 * through to the default finish; other keys return what super returns.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "再按一次后退键退出兜兜家生活", Toast.LENGTH_SHORT)
						.show();
				// A fresh TimerTask is needed for each press, because a TimerTask can be scheduled
				// only once.
				task = null;
				task = new TimerTask() {
					public void run() {
						isExit = false;
					}
				};

				tExit.schedule(task, 2000);
			} else {
				// Sends the user to the home screen, leaving this activity in place rather than
				// finishing it.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Looks up every view that the rest of the class reads, so it must run before the grid, the
	 * pager and the network callbacks touch them.
	 */
	private void initView() {
		// 设置右边按钮
		ivTitleBtnRightMenu = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRightMenu.setOnClickListener(this);

		bottombanner = (ImageView) findViewById(R.id.bottombanner);

		btnToutiao = (Button) findViewById(R.id.btnMain_Toutiao);
		btnHuoguo = (Button) findViewById(R.id.btnMain_Huoguo);
		btnZhongcan = (Button) findViewById(R.id.btnMain_Zhongcan);
		btnYexiao = (Button) findViewById(R.id.btnMain_Yexiao);
		btnChafang = (Button) findViewById(R.id.btnMain_Chafang);
		btnKTV = (Button) findViewById(R.id.btnMain_KTV);
		btnJiaju = (Button) findViewById(R.id.btnMain_Jiaju);
		btnJiadian = (Button) findViewById(R.id.btnMain_Jiadian);
		btnJiazhuang = (Button) findViewById(R.id.btnMain_Jiazhuang);
		btnZhusu = (Button) findViewById(R.id.btnMain_Zhusu);
		btnJiaoyiPingtai = (Button) findViewById(R.id.btnMain_JiaoyiPingtai);
		btnSao = (Button) findViewById(R.id.btnMain_ShangJia);// 改为扫一扫
		// Centers the icon and text on the scan button once it has been measured.
		set_button_Drawable_center(this, btnSao, R.drawable.qrcode, 15);
		my_image_pager = findViewById(R.id.my_image_pager);
		main_pager = (HackyViewPager) findViewById(R.id.main_pager);
		main_indicator = (CirclePageIndicator) findViewById(R.id.main_indicator);

		mainButtonList.add(btnToutiao);
		mainButtonList.add(btnHuoguo);
		mainButtonList.add(btnZhongcan);
		mainButtonList.add(btnYexiao);
		mainButtonList.add(btnChafang);
		mainButtonList.add(btnKTV);
		mainButtonList.add(btnJiaju);
		mainButtonList.add(btnJiadian);
		mainButtonList.add(btnJiazhuang);
		mainButtonList.add(btnZhusu);
		mainButtonList.add(btnJiaoyiPingtai);
		mainButtonList.add(btnSao);

		// Gives each button a badge anchored to it and routes its clicks to this activity's
		// onClick.
		for (int i = 0; i < mainButtonList.size(); i++) {
			BadgeView badge1 = new BadgeView(this, mainButtonList.get(i));
			badge1.setText("");
			badge1.setBackgroundResource(R.drawable.badge_ifaux); // 设置红点
			badge1.setTextSize(10);
			mainButtonBadge.add(badge1);
			mainButtonList.get(i).setOnClickListener(this);
		}

		main_scrollview = (ScrollView) findViewById(R.id.main_scrollview);
	}

	/**
	 * spacing 图片和文本的间隔
	 */
	public void set_button_Drawable_center(final Context context,
			final Button button, final int imageID, final int spacing) {
		final Handler handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				// Posting again with delay 0 retries on each pass of the message queue until
				// layout has given the button a width.
				if (button.getMeasuredWidth() == 0) {
					handler.postDelayed(runnable, 0);
					return; // 还没显示出来，再次等待
				}
				Drawable drawable = context.getResources()
						.getDrawable(imageID);

				int width = button.getMeasuredWidth(); // button 宽度
				button.getMeasuredHeight();
				Rect bounds = new Rect();
				Paint textPaint = button.getPaint();
				textPaint.getTextBounds(button.getText().toString(), 0, button
						.getText().length(), bounds);
				bounds.height();
				int txt_width = bounds.width();
				int img_width = drawable.getIntrinsicWidth();
				drawable.getIntrinsicHeight();
				int content_width = txt_width + img_width + spacing;
				int padding_w = 0;
				if (width >= content_width)
					padding_w = (width / 2) - (content_width / 2);

				button.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
						null, null);
				button.setPadding(padding_w, button.getPaddingTop(), 0,
						button.getPaddingBottom());
				// The negative drawable padding pulls the text left toward the icon, which undoes
				// the gap the left padding would otherwise leave.
				button.setCompoundDrawablePadding(-padding_w); // （-）往右移
			}
		};
		handler.postDelayed(runnable, 0);
	}

	/**
	 * Created in queryUpdate, shown by downFile, and cancelled by down(), by the download's error
	 * path or by Bt1DialogListener.
	 */
	private ProgressDialog pBar;
	private Thread threadDownload;

	/**
	 * Must be called on the main thread, since it shows pBar; the worker thread then streams the
	 * response in 1024-byte chunks.
	 */
	void downFile(final String url) {
		pBar.show();
		threadDownload = new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						// The download and update() must use the same fixed path, the file
						// "doudou.apk" in the app's own files folder, which no other app can
						// write between the check and the install. Change both together.
						File file = new File(getFilesDir(), "doudou.apk");

						fileOutputStream = new FileOutputStream(file);
						// the installer may read it
						file.setReadable(true, false);

						byte[] buf = new byte[1024];
						int ch = -1;
						// If flagDownload turns false, the thread returns at once without calling
						// down(), so update() is never reached.
						while ((ch = is.read(buf)) != -1) {
							if (!flagDownload) {
								return;
							}
							fileOutputStream.write(buf, 0, ch);
						}
 					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// Posts to the main thread, because pBar and the installer intent both have to
					// be used there.
					down();
				} catch (Exception e) {
					// this is the download thread: the spinner and the toast belong to the main thread
					handler.post(new Runnable() { public void run() { pBar.cancel();
					MyToast.ShowToastShort(MainActivity.this, "下载失败！",
							R.drawable.ic_chat_error);
					} });
				}
			}
		};
		threadDownload.start();
	}

	/**
	 * Runs on the main thread: it cancels the spinner and then calls update().
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
 	}

	/**
	 * Installs the downloaded package only when its signatures match this installed app; otherwise
	 * it deletes the file and shows the failure toast. After starting the installer it finishes
	 * this screen.
	 */
	void update() {
		File apkFile = new File(getFilesDir(), "doudou.apk");
		if (!isSignedLikeInstalled(apkFile)) {
			apkFile.delete();
			MyToast.ShowToastShort(MainActivity.this, "下载失败！",
					R.drawable.ic_chat_error);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
 				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
    }

	/**
	 * Returns true only when the archive parses, has at least one signature, declares this app's
	 * package name and has exactly the same signature set as the installed app; any exception
	 * returns false.
	 */
	private boolean isSignedLikeInstalled(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Comparing the signatures as sets makes the order of signatures in the two arrays
			// irrelevant.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Stops the download loop at its next buffer and hides the spinner.
	 */
	class Bt1DialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			flagDownload = false;
			pBar.cancel();
		}

	}
}
