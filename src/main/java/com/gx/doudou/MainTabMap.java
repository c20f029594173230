/*
 * Shows a map centred on the intent's coordinates, or on built-in defaults, and plots business
 * markers for whatever area is visible. onCreate sets up the map, a location client asked for a
 * fix every second, and a listener that reloads markers after each move or animation. It also
 * fills a category spinner from the server, and each selection, plus the first load, posts
 * waitForMapTimeTask, which retries until the map is ready and then calls initOverlay. initOverlay
 * queries the visible bounds, rebuilds the marker overlay and a shared popup button, and a marker
 * tap shows that button, which opens the business detail screen.
 */
package com.gx.doudou;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTabMap extends BaseActivity {
	TextView tvTitle;

	/**
	 * Created and initialised before the layout holding the MapView is inflated, and destroyed
	 * last in onDestroy.
	 */
	BMapManager mBMapMan = null;
	MapView mMapView = null;

	/**
	 * Popup button shared by all markers and recreated on each successful marker load; onTap puts
	 * the tapped title in its text and the business id in its tag.
	 */
	private Button btnInfo = null;

	private Spinner spinner_biz_type = null;
	private PopupOverlay popupOverlay = null;

	/**
	 * Replaced by every successful marker response; logo callbacks update whichever overlay this
	 * field holds when they complete.
	 */
	private MyOverlay mOverlay = null;

	/**
	 * Business ids in the same order as the items added to mOverlay, so a tap index maps straight
	 * to an id.
	 */
	private List<String> bizListID = null;

	/**
	 * One object reused for every location fix, with its fields overwritten in place.
	 */
	LocationData locData = null;

	MapController mMapController = null;

	/**
	 * The location listener checks this for null before each use.
	 */
	MyLocationOverlay myLocationOverlay = null;

	/**
	 * When true, the next fix animates the map to it and clears the flag, so only one fix
	 * recentres the map.
	 */
	boolean isRequest = false;

	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	
	/**
	 * Category ids aligned with spinner positions; index 0 is the empty string meaning all
	 * categories.
	 */
	public List<String> lstBizType = null;
	/**
	 * Empty means no category filter; otherwise it is sent as cid with each marker query.
	 */
	private String szBizType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init(null);

		setContentView(R.layout.activity_main_tab_map);

		DisplaySearchBar = false;
		DisplayTopBanner = false;
		showTitleBtnLeft = false;

		// Extras x and y carry latitude and longitude in degrees; if they are absent, the defaults
		// are used.
		double cLat = getIntent().getDoubleExtra("x", 28.440886);
		double cLon = getIntent().getDoubleExtra("y", 104.715807);

		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.setBuiltInZoomControls(true);

		mMapController = mMapView.getController();

		// GeoPoint takes integer microdegrees, so 28.440886 becomes 28440886 after scaling by 1e6
		// and truncating.
		GeoPoint point = new GeoPoint((int) (cLat * 1e6), (int) (cLon * 1e6));
		mMapController.setCenter(point); // 设置地图中心点
		mMapController.setZoom(17); // 设置地图zoom级别

		mLocClient = new LocationClient(this); // 手机定位模块
		locData = new LocationData(); // 保存点
		mLocClient.registerLocationListener(myListener); // 注册定位监听接口

		// 设置定位参数
		LocationClientOption option = new LocationClientOption();
		// GPS on, coordinates in the bd09ll system, and a fix requested every 1000 ms.
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);

		// From here, fixes reach myListener, which updates locData and refreshes the map on each
		// one.
		mLocClient.start();

		// Both move-finish and animation-finish close any open popup and reload markers, so every
		// pan or zoom issues a new request.
		MKMapViewListener mMapListener = new MKMapViewListener() {

			@Override
			public void onMapMoveFinish() {
				if (popupOverlay != null) {
					popupOverlay.hidePop();
					mMapView.removeView(btnInfo);
				}
				initOverlay();
			}

			@Override
			public void onMapLoadFinish() {
			}

			@Override
			public void onMapAnimationFinish() {
				if (popupOverlay != null) {
					popupOverlay.hidePop();
					mMapView.removeView(btnInfo);
				}
				initOverlay();
			}

			@Override
			public void onGetCurrentMap(Bitmap bitmap) {

			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {

			}
		};

		mMapView.regMapViewListener(mBMapMan, mMapListener);

		// One popup is reused for every marker, and it is created with no click listener of its
		// own.
		popupOverlay = new PopupOverlay(mMapView, null);
		
		spinner_biz_type = (Spinner) findViewById(R.id.spinner_biz_type);
		// The spinner is filled asynchronously, and the first marker load is scheduled from its
		// response.
		initSpinner();
	}

	/**
	 * Static, so it is shared by every instance of this activity; the timer task sets it back to
	 * false 2000 ms after the first press.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press only arms the flag for 2000 ms. A second press inside that window
		// goes to the home screen rather than finishing. Back is reported as handled; other keys return
		// what super returns.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "再按一次后退键退出兜兜家生活", Toast.LENGTH_SHORT)
						.show();
				// A new TimerTask is needed because a TimerTask that has already been scheduled
				// cannot be scheduled again.
				task = null;
				task = new TimerTask() {

					@Override
					public void run() {
						isExit = false;
					}
				};
				tExit.schedule(task, 2000);
			} else {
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
	 * Single timer thread on which each reset task runs.
	 */
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
		}
	};

	/**
	 * Fetches the category list, builds the spinner with an all-categories entry first, then
	 * schedules the first marker load; if the response fails to parse as a JSON array of objects
	 * with ID and c_name, the stack trace is printed and no load is scheduled from here.
	 */
	private void initSpinner() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(URLs.BaseURL_Pub + URLs.MapCenter_BizType,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							JSONArray jsonArray = new JSONArray(response);
							lstBizType = new ArrayList<String>();
							List<String> lstName = new ArrayList<String>();
							
							// Index 0 pairs an empty id with the all-categories label, keeping
							// both lists aligned with spinner positions; n categories give n + 1
							// entries.
							lstBizType.add("");
							lstName.add("所有类别");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = (JSONObject) jsonArray.get(i);
								lstBizType.add(json.getString("ID"));
								lstName.add(json.getString("c_name"));
							}
							
							String[] szNames = lstName.toArray(new String[lstName.size()]);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainTabMap.this, android.R.layout.simple_spinner_item, szNames);
							spinner_biz_type.setAdapter(adapter);
							spinner_biz_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// The spinner position indexes lstBizType directly, so
									// position 0 clears the filter.
									szBizType = lstBizType.get(position);
									// Reloads markers after 150 ms through the retrying task,
									// which reads the new szBizType.
									mMapView.postDelayed(waitForMapTimeTask, 150);
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
									
								}
								
							});
							// First marker load, delayed 350 ms and retried by the task until the
							// map is ready.
							mMapView.postDelayed(waitForMapTimeTask, 350);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Queries businesses inside the currently visible rectangle and replaces the map's overlays
	 * with fresh markers and a new popup button.
	 */
	private void initOverlay() {
		GeoPoint ptCenter = mMapView.getMapCenter();
		int latSpan_y = mMapView.getLatitudeSpan();
		int lngSpan_x = mMapView.getLongitudeSpan();
		
		// Bounds are the centre plus or minus half the span, in microdegrees: a centre latitude of
		// 28440886 and a span of 10000 give 28435886 to 28445886.
		int lat_min = ptCenter.getLatitudeE6() - (latSpan_y / 2);
		int lat_max = ptCenter.getLatitudeE6() + (latSpan_y / 2);
		
		int lng_min = ptCenter.getLongitudeE6() - (lngSpan_x / 2);
		int lng_max = ptCenter.getLongitudeE6() + (lngSpan_x / 2);

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams param = new RequestParams();
		// Converted back to degrees for the query, so 28435886 becomes about 28.435886.
		param.add("lat_min", String.valueOf(lat_min * 0.000001));
		param.add("lat_max", String.valueOf(lat_max * 0.000001));
		
		param.add("lng_min", String.valueOf(lng_min * 0.000001));
		param.add("lng_max", String.valueOf(lng_max * 0.000001));
		
		// With no category chosen, cid is left out and the server gets only the bounds.
		if (szBizType.length() > 0) param.add("cid", szBizType);

		client.get(URLs.BaseURL_Pub + URLs.MapCenter, param, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();

			}

			@Override
			public void onSuccess(String response) {
				try {
					// A new overlay on every response; the previous one leaves the map when the
					// overlay list is cleared below.
					mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding), mMapView);

					bizListID = new ArrayList<String>();
					JSONArray jsonArray = new JSONArray(response);
					// More than 100 results only triggers a warning toast, and every result is
					// still plotted.
					if (jsonArray.length() > 100) {
						MyToast.ShowToastShort(
								getApplicationContext(),
								"地图上显示的商家数量大于100个。请适当放大地图或者选择分类，以便获得较好的浏览体验",
								R.drawable.ic_chat_info);
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = (JSONObject) jsonArray.get(i);
						// pty is used as latitude and ptx as longitude, both in degrees, then
						// scaled to microdegrees.
						GeoPoint pt = new GeoPoint(
								(int) (Double.parseDouble(json.getString("pty")) * 1e6),
								(int) (Double.parseDouble(json.getString("ptx")) * 1e6));
						
						// Captured so the asynchronous logo callback updates this item, even when a
						// later response has replaced mOverlay by then.
						final OverlayItem itemMarker = new OverlayItem(pt, json.getString("title"), "");
						final String szLogo = json.getString("logo");
						// Items with a logo get their marker from the image callbacks, while an
						// empty logo name gets the default pin immediately.
						if (szLogo.length() > 0) {
							ImageLoader loader = ImageLoader.getInstance();
							loader.loadImage(URLs.BaseURL_MapMarker_Img + szLogo, new ImageLoadingListener() {

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									itemMarker.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// The marker is the top-left 50x50 pixels of the loaded logo, or as much
									// of a smaller logo as it has.
									Bitmap newbmp = Bitmap.createBitmap(loadedImage, 0, 0,
											Math.min(50, loadedImage.getWidth()), Math.min(50, loadedImage.getHeight()));
									BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), newbmp);
									
									// Called after the item is already in the overlay, so the
									// changed marker is pushed with updateItem and the map is
									// redrawn.
									itemMarker.setMarker(bmpDrawable);
									
									mOverlay.updateItem(itemMarker);
									mMapView.refresh();
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									itemMarker.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
								}

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									
								}
								
							});
							
						} else {
							itemMarker.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
						}
						// Appended in step with mOverlay.addItem, so index i of both refers to the
						// same business.
						bizListID.add(json.getString("id"));
						mOverlay.addItem(itemMarker);
					}					
					
					// Clearing removes every overlay, including the previous marker overlay,
					// before the new one is added.
					mMapView.getOverlays().clear();

					// A new button on each load; its click hides the popup and opens Item_Biz with
					// the id from its tag and the name from its text, both set by onTap.
					btnInfo = new Button(MainTabMap.this);
					btnInfo.setBackgroundResource(R.drawable.popup);
					btnInfo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							popupOverlay.hidePop();
							mMapView.removeView(btnInfo);
							Intent intent = new Intent(MainTabMap.this, Item_Biz.class);
							intent.putExtra("id", btnInfo.getTag().toString());
							intent.putExtra("name", btnInfo.getText());
							startActivity(intent);
						}
					});

					mMapView.getOverlays().add(mOverlay);
					mMapView.refresh();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Markers from one load; tapping an item fills and shows the shared popup button, while
	 * tapping elsewhere hides it.
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			OverlayItem item = getItem(index);
			btnInfo.setText(item.getTitle());
			// Depends on bizListID having been filled in the same order as this overlay's items.
			btnInfo.setTag(bizListID.get(index));
			GeoPoint pt = item.getPoint();
			// The popup is anchored at the item's point with a vertical offset of 32.
			popupOverlay.showPopup(btnInfo, pt, 32);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (popupOverlay != null) {
				popupOverlay.hidePop();
				mMapView.removeView(btnInfo);
			}
			// Returns false, so the tap is not consumed by this overlay.
			return false;
		}
	}

	/**
	 * Receives a fix about every second from mLocClient, and null fixes are ignored.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			if (myLocationOverlay != null)
				myLocationOverlay.setData(locData);
			mMapView.refresh();
			if (isRequest) {
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				isRequest = false;
				if (myLocationOverlay != null)
					myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.FOLLOWING);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	// Retries until the map view reports its span, then loads the markers
    private Runnable waitForMapTimeTask = new Runnable(){

		@Override
		public void run() {
			try {
				// Called only for its exception: any exception here, including one from
				// initOverlay, reposts this task 300 ms later; otherwise the markers load once.
				mMapView.getLatitudeSpan();
				initOverlay();
			} catch (Exception ex) {
				mMapView.postDelayed(this, 300);
			}
		}    	
    };

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Teardown runs in the reverse of creation order: location updates stop, then the map view
		// and finally the map manager are destroyed.
		mLocClient.stop();
		mMapView.destroy();
		mBMapMan.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view's state is saved into the activity's bundle and restored from it.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
}
