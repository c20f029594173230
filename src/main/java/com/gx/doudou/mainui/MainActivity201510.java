/*
 * Builds the app's home screen: a timed image carousel, an eight-cell shortcut grid, two large
 * entry buttons and a recommended-goods list, each filled by its own asynchronous HTTP request
 * started from onCreate. Response callbacks write into activity fields (slide URLs, IDs and names,
 * the goods list) that the adapters and click listeners later read, so the carousel and the list
 * only become usable once their requests succeed. A Timer posts what=2 messages every three
 * seconds to myHandler, which advances the pager unless a touch has set flag_sliding_stop. The
 * class also fetches a version file on a background thread, keeps a saved splash image in step
 * with a server flag, needs a second Back press to leave, and can download and launch an installer
 * file.
 */
package com.gx.doudou.mainui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gx.doudou.ActivityList;
import com.gx.doudou.AppConstants;
import com.gx.doudou.BizList;
import com.gx.doudou.CaiList;
import com.gx.doudou.CategoryAll;
import com.gx.doudou.ChatActivity;
import com.gx.doudou.Item_Biz;
import com.gx.doudou.LoginActivity;
import com.gx.doudou.MainTabSonghuo;
import com.gx.doudou.MyWebview;
import com.gx.doudou.QiangListActivity;
import com.gx.doudou.R;
import com.gx.doudou.SonghuoGoodsDetail;
import com.gx.doudou.adapters.Adapter_GridView;
import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.ColumnDetail_Goods;
import com.gx.doudou.controls.MyGridView;
import com.gx.doudou.update.Config;
import com.gx.doudou.util.JsonUtils;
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
import java.util.HashMap;
import java.util.List;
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

@SuppressLint("NewApi")
public class MainActivity201510 extends BaseActivity implements View.OnClickListener
{
	/**
	 * Assigned in onCreate so other screens can reach the live home screen, for example to call
	 * ShowBadge_9 or ShowBadge_MainButton.
	 */
	public static MainActivity201510 instance = null;

	/**
	 * Static double-Back flag: true only during the two seconds after a first Back press, then
	 * reset by the TimerTask scheduled on tExit.
	 */
	private static Boolean isExit = false;
	
	private ImageButton ivTitleBtnRightMenu;
	
	/**
	 * Cleared by Bt1DialogListener; downFile's copy loop checks it before writing each 1024-byte
	 * chunk and returns as soon as it is false.
	 */
	boolean flagDownload = true;
	
	ImageView bottombanner;
	ImageView btn_mall,btn_shangjia;
	HackyViewPager main_pager;
	View my_image_pager;
	CirclePageIndicator main_indicator;
	ScrollView main_scrollview;
	/**
	 * Set by the pager's touch listener while a finger is down or moving and cleared on ACTION_UP;
	 * myHandler skips the automatic advance while it is true.
	 */
	boolean flag_sliding_stop = false;
	
	/**
	 * Filled in initView with btn_mall at index 0 and btn_shangjia at index 1; mainButtonBadge is
	 * built in the same loop, so both lists share those indexes.
	 */
	ArrayList<ImageView> mainButtonList = new ArrayList<ImageView>();
	ArrayList<BadgeView> mainButtonBadge = new ArrayList<BadgeView>();
	/**
	 * Grows by one each time BadgeAdapter inflates a new grid cell, so its indexes follow the
	 * order in which cells were created.
	 */
	ArrayList<BadgeView> gridviewBadge = new ArrayList<BadgeView>(); 

	HashMap<String, Object> map = new HashMap<String, Object>(); 
	/**
	 * Each row holds an "ItemText" title and an "ItemImage" drawable id, read by BadgeAdapter and
	 * ItemClickListener_button.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Start empty so the pager and myHandler see zero slides until the sliding response replaces
	 * these arrays.
	 */
	String[] ImageURLs = new String[0];
	String[] ImageTitles = new String[]{};
	/**
	 * Parallel to ImageURLs by slide index: link URL, inner id and inner name, read by the pager's
	 * click handlers.
	 */
	ArrayList<String> lstURL = new ArrayList<String>();
	ArrayList<String> lstID = new ArrayList<String>();
	ArrayList<String> lstName = new ArrayList<String>();
	/**
	 * Parallel to szTitles: index i gives the icon and title of grid cell i, and gv_item_click
	 * maps the same index to its destination, so a new cell needs an entry in all three places.
	 */
	private int[] pic_path_life = {R.drawable.find_g_1,
            	R.drawable.find_g_2,
            	R.drawable.find_g_3,
            	R.drawable.find_g_4,	
            	R.drawable.find_g_5,
            	R.drawable.find_g_6,
            	R.drawable.find_g_7,
            	R.drawable.find_g_8};
	
	private String[] szTitles = {"头条新闻", "爆料有奖", "在线咨询","便民信息","兜来选","游戏","兜来抢","交易信息"};

	/**
	 * Stays null until initData's response arrives; ItemAdapter_goods reads its size, so that
	 * adapter is only created after this is assigned.
	 */
	ArrayList<ColumnDetail_Goods> goodsList = null;
	ItemAdapter_goods mAdapter_goods = null;
	
	ListView lvmain = null;

	/**
	 * 初始化函数
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_201510);
		
		DisplaySearchBar = false;
		DisplayTopBanner = false;

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		//setting splash
		AsyncHttpClient client = new AsyncHttpClient();
		// Splash status check: a response body of exactly "1" downloads static/new.png and saves
		// it to common.Doudou_Image_Splash, while any other body deletes that saved file. Without
		// an onFailure override, a failed request leaves the file as it is.
		String szSplash = URLs.BaseURL_Pub+URLs.GetSplashStatus;
		client.get(szSplash,new AsyncHttpResponseHandler() 
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(String content) {
				if (content.equals("1"))
				{
					ImageLoader imageLoader = ImageLoader.getInstance();
					String szImage = URLs.BaseURL_Admin_Upload+"static/new.png";
					imageLoader.loadImage(szImage,new ImageLoadingListener(){
						@Override
						public void onLoadingStarted(String imageUri, View view) {}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The parent folders and an empty file are created first so the
							// FileOutputStream below has a path to open; failures are only
							// printed.
							File file = new File(common.Doudou_Image_Splash);
							if(file.exists() == false) 
							{
								try {
									file.getParentFile().mkdirs();
									file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								} 
							}
						    OutputStream os;
							try {
								os = new FileOutputStream(file);
								// PNG is lossless, so the quality argument of 100 has no effect on
								// the output.
								loadedImage.compress(Bitmap.CompressFormat.PNG, 100, os);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {} 
					   }
					);
				}
				else
				{
					File file = new File(common.Doudou_Image_Splash);
			        if (file.exists()) 
			        {  
			    		file.delete();
			        }
				}
			}
			});
		
		// instance and the view fields are set before the other requests start, so their
		// callbacks, which AsyncHttpClient delivers on the main thread, find main_pager, lvmain
		// and the two buttons already bound.
		instance = this;
		initView();

		MyGridView gv = (MyGridView) findViewById(R.id.gridview);  
		initGridView(gv);

		initImagePagerFrom_ashx();

		//检查安装包
		checkVersion();

		// Runs synchronously, so common.options_list_thumbnail exists before the goods response
		// lets ItemAdapter_goods display thumbnails.
		initCommonOptions();

		common.CheckSPLoginStatus(getApplicationContext());
		
		initData();
	
		initBigImg();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// the slides' task would otherwise keep posting and keep this screen alive
		taskSlidding.cancel();
	}

	/**
	 * Expects a JSON object with btnMain_Mall and btnMain_ShangJia file names under the mainui
	 * upload folder. An empty name keeps the layout's own image. Both keys are read before either
	 * image loads, so if either key is missing, JSONException is caught and neither button
	 * changes.
	 */
	private void initBigImg()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		String szMainuiImg = URLs.BaseURL_Pub+URLs.mainui_img;
		client.get(szMainuiImg,new AsyncHttpResponseHandler() 
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(String content) {
				JSONObject json;
				try {
					json = new JSONObject(content);
					String mall = json.getString("btnMain_Mall");
					String shangjia = json.getString("btnMain_ShangJia");
					if(mall.length()>0)
					{
						ImageLoader imageLoader = ImageLoader.getInstance();
						String szImage = URLs.BaseURL_Admin_Upload+"mainui/"+mall;
						imageLoader.displayImage(szImage, btn_mall);
					}
					if(shangjia.length()>0)
					{
						ImageLoader imageLoader = ImageLoader.getInstance();
						String szImage = URLs.BaseURL_Admin_Upload+"mainui/"+shangjia;
						imageLoader.displayImage(szImage, btn_shangjia);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			});
	}
	
	/**
	 * On success parses the response into goodsList, builds the list adapter and hands it to
	 * common.SetListViewAnimation with lvmain; the item click listener is attached only then, so
	 * clicks always have goodsList to index.
	 */
	private void initData()
	{
		String urlString = URLs.BaseURL_Pub+URLs.GoodsListRecommend;

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlString,new AsyncHttpResponseHandler(){
			
			public void onSuccess(String response) 
			{
				String szGoods = response;
				goodsList = JsonUtils.GetAllGoods(szGoods);
				mAdapter_goods = new ItemAdapter_goods();

				common.SetListViewAnimation(MainActivity201510.this,mAdapter_goods,lvmain);
				lvmain.setOnItemClickListener(new ItemClickListener_lv());   
			}
			public void onFinish() 
			{
				super.onFinish();
			}
		});
	}
	
	/**
	 * Builds the shared image-loader options kept in static fields of common. All use RGB_565, two
	 * bytes per pixel instead of four. Chat heads get rounded corners of radius 15, list
	 * thumbnails fade in over 1000 ms with the same radius, and options_normal and
	 * options_item_detail cache on disc only. It also hides the inherited left title button and
	 * creates the Tencent client stored in common.mTencent.
	 */
	private void initCommonOptions()
	{
	    common.options_chat_head = new DisplayImageOptions.Builder()
	 		.bitmapConfig(Bitmap.Config.RGB_565)
		    .showImageOnLoading(R.drawable.head_default_yixin)
		    .showImageForEmptyUri(R.drawable.head_default_yixin)
		    .showImageOnFail(R.drawable.head_default_yixin)
		    .cacheInMemory(true)
		    .cacheOnDisc(true)
		    .displayer(new RoundedBitmapDisplayer(15))
		    .build();
	    
	    common.options_songhuo_subtype = new DisplayImageOptions.Builder()
 		.bitmapConfig(Bitmap.Config.RGB_565)
	    .showImageOnLoading(R.drawable.songhuo_subtype)
	    .showImageForEmptyUri(R.drawable.songhuo_subtype)
	    .showImageOnFail(R.drawable.songhuo_subtype)
	    .cacheInMemory(true)
	    .cacheOnDisc(true)
	    .build();
	    
	    common.options_list_thumbnail = new DisplayImageOptions.Builder()
 		.bitmapConfig(Bitmap.Config.RGB_565)
	    .showImageOnLoading(R.drawable.ic_chat_def_pic)
	    .showImageForEmptyUri(R.drawable.ic_chat_def_pic)
	    .showImageOnFail(R.drawable.ic_chat_def_pic)
	    .cacheInMemory(true)
	    .cacheOnDisc(true)
	    .displayer(new FadeInAndRoundedBitmapDisplayer(1000,15))
	    .build();
	    
	    common.options_normal = new DisplayImageOptions.Builder()
 		.bitmapConfig(Bitmap.Config.RGB_565)
	    .showImageOnLoading(R.drawable.ic_chat_def_pic)
	    .showImageForEmptyUri(R.drawable.ic_chat_def_pic)
	    .showImageOnFail(R.drawable.ic_chat_def_pic)
	    .cacheOnDisc(true)
	    .build();
	    
	    common.options_item_detail = new DisplayImageOptions.Builder()
 		.bitmapConfig(Bitmap.Config.RGB_565)
	    .showImageOnLoading(R.drawable.biz_item_loading)
	    .showImageForEmptyUri(R.drawable.ic_chat_def_pic)
	    .showImageOnFail(R.drawable.ic_chat_def_pic)
	    .cacheOnDisc(true)
	    .build();

	    super.showTitleBtnLeft = false;
	    
	    common.mTencent = Tencent.createInstance(AppConstants.APP_ID, getApplicationContext());
	}
	/**
	 * iPosition indexes gridviewBadge, which only holds badges for cells BadgeAdapter has already
	 * inflated; an index beyond that throws IndexOutOfBoundsException.
	 */
	public void ShowBadge_9(int iPosition)
	{
		gridviewBadge.get(iPosition).show();
	}
	
	/**
	 * 0 is the mall button's badge, 1 the merchant button's, following the order set in initView.
	 */
	public void ShowBadge_MainButton(int iPosition)
	{
		mainButtonBadge.get(iPosition).show();
	}

	/**
	 * Grid adapter over lstImageItem that attaches a hidden, empty BadgeView to each newly
	 * inflated cell's image; recycled cells keep their badge, so one badge exists per cell view
	 * ever created.
	 */
	private class BadgeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
        private Context mContext;
		public BadgeAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}
		
		@Override
		public int getCount() 
		{
			return lstImageItem.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.grid_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.ItemText);
				holder.image = (ImageView) convertView.findViewById(R.id.ItemImage);

				BadgeView badge = new BadgeView(mContext,holder.image);
				badge.setBackgroundResource(R.drawable.badge_ifaux);
				badge.setTextSize(10);
				badge.hide();
				badge.setText("");
				gridviewBadge.add(badge);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.text.setText(lstImageItem.get(position).get("ItemText").toString());
			// ItemImage holds a drawable resource id as an object; its string form is parsed back
			// to an int, and a non-numeric value throws NumberFormatException.
			holder.image.setImageResource(Integer.parseInt(lstImageItem.get(position).get("ItemImage").toString()));
			
	  		return convertView;  
		}
		
		class ViewHolder 
		{  
	        TextView text;
	        ImageView image;
	    }  
	}

	/**
	 * Expects a JSON array of objects with avatar, title, url, inner and inner_name. The five
	 * lists are appended together per element, so index i refers to the same slide in each; for
	 * two objects, size is 2 and both arrays get length 2. A missing key throws before the arrays
	 * are replaced, so the pager is not built.
	 */
	private void initImagePagerFrom_ashx()
	{
		String urlString = URLs.BaseURL_Pub+URLs.Sliding;

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlString,new AsyncHttpResponseHandler(){
			
			public void onSuccess(String response){
				
				int size = 0;
				List<String> lstImg = new ArrayList<String>();
				List<String> lstText = new ArrayList<String>();

				// Fresh lists replace the previous ones before parsing, so a repeated response
				// never mixes old and new slides.
				lstURL = new ArrayList<String>();
				lstID = new ArrayList<String>();
				lstName = new ArrayList<String>();

				JSONArray json;
				try {
					json = new JSONArray(response);
					for (int i = 0; i < json.length(); i++) 
					{ 
						String szImgUrl = URLs.BaseURL_Sliding_Img+json.getJSONObject(i).getString("avatar");
						lstImg.add(szImgUrl);
						lstText.add(json.getJSONObject(i).getString("title"));
						lstURL.add(json.getJSONObject(i).getString("url"));
						lstID.add(json.getJSONObject(i).getString("inner"));
						lstName.add(json.getJSONObject(i).getString("inner_name"));
					} 
					size = lstImg.size();
					ImageURLs = lstImg.toArray(new String[size]);
					ImageTitles = lstText.toArray(new String[size]);

					// The pager is built only after all slides parsed.
					initImagePager();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initImagePager()
	{
		// The adapter receives the arrays as they stand now; later replacements of ImageURLs do
		// not reach it.
		main_pager.setAdapter(new ImagePagerAdapter(ImageURLs,ImageTitles, this));
		main_indicator.setViewPager(main_pager);
		TextView main_pager_tv = (TextView)findViewById(R.id.main_pager_tv);
		if(ImageTitles.length > 0) main_pager_tv.setText(ImageTitles[0]);
		
		// A new TimerTask is made because a TimerTask that has been scheduled cannot be scheduled
		// again. With a 3000 ms delay and period, the first advance comes three seconds after the
		// slides load, then every three seconds. The task runs on the Timer's thread, so it only
		// posts a message and lets myHandler move the pager on the main thread.
		taskSlidding = null;
		taskSlidding = new TimerTask() 
		{
			public void run() 
			{
				Message msg = new Message();
				msg.what = 2;
				myHandler.sendMessage(msg);
			}
		};
		tSlidding.schedule(taskSlidding,3000,3000);

		main_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) 
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

			@Override
			public void onPageSelected(int position) 
			{
				TextView main_pager_tv = (TextView)findViewById(R.id.main_pager_tv);
				// Keeps the caption and the indicator dots in step with whichever page is showing,
				// whether a swipe or myHandler selected it.
				main_pager_tv.setText(ImageTitles[position]);
				main_indicator.setCurrentItem(position);
			}
			
		});
		
		// While a finger is on the pager, the parents are asked not to intercept touches so the
		// vertical ScrollView does not take over a horizontal swipe, and the flag pauses the
		// automatic advance. Returning false lets the pager still handle the event itself.
		main_pager.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction()) 
				{  
		            case MotionEvent.ACTION_DOWN:
		            {
		            	main_pager.requestDisallowInterceptTouchEvent(true);
						flag_sliding_stop = true;
		            	break;
		            }	
		            case MotionEvent.ACTION_UP:
		            {
		            	main_pager.requestDisallowInterceptTouchEvent(false);
						flag_sliding_stop = false;
		                break;  
		            }
		            case MotionEvent.ACTION_MOVE: 
		            {	
						main_scrollview.requestDisallowInterceptTouchEvent(true);
						flag_sliding_stop = true;
		            	break;
		            }
		        }
				return false;
			}
		});
	}
	
	/**
	 * One page per image URL; instantiateItem also reads lstURL, lstID and lstName at the same
	 * position, which holds because all five lists are built together.
	 */
	private class ImagePagerAdapter extends PagerAdapter 
	{

		private String[] images;
		private String[] image_targets;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images,String[] imageTargets, Context context) 
		{
			this.images = images;
			this.image_targets = imageTargets;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) 
		{
			View imageLayout = inflater.inflate(R.layout.item_pager_image_main, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.main_image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.main_loading);
			
			// Copied into finals so the click listener created after loading can use them.
			final String szURL = lstURL.get(position);
			final String szID = lstID.get(position);
			final String szName = lstName.get(position);

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.biz_item_loading) // resource or drawable
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageForEmptyUri(R.drawable.biz_item_loading) // resource or drawable
					.showImageOnFail(R.drawable.biz_item_loading) // resource or drawable
					.imageScaleType(ImageScaleType.EXACTLY)
					.cacheOnDisc(true)
					.build();

			imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() 
			{
				@Override
				public void onLoadingStarted(String imageUri, View view) 
				{
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
				{
					switch (failReason.getType()) {
						case IO_ERROR:
							break;
						case DECODING_ERROR:
							break;
						case NETWORK_DENIED:
							break;
						case OUT_OF_MEMORY:
							break;
						case UNKNOWN:
							break;
					}
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
				{
					// The click listener is attached only once the image has loaded, so a page
					// still loading or whose load failed does not react to taps. A non-empty url
					// opens MyWebview with that url; otherwise a non-empty inner id opens Item_Biz
					// with the id and name; with both empty a tap does nothing.
					spinner.setVisibility(View.GONE);
					//点击图片时，直接打开指定页面
					view.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) 
						{
							if (szURL.length()>0)
							{
								Intent intentURL = new Intent(MainActivity201510.this,MyWebview.class);	
								intentURL.putExtra("bcontent", false);   	
								intentURL.putExtra("url", szURL);   
								startActivity(intentURL);
							}
							else if (szID.length()>0)
							{
								Intent intent = new Intent(MainActivity201510.this,Item_Biz.class);
								intent.putExtra("id", szID);
								intent.putExtra("name", szName);
								startActivity(intent);
							}
						};
					});
				}

			});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so the key and view are the
			// same object.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) 
		{
		}

		@Override
		public Parcelable saveState() 
		{
			// No pager state is saved; pages are rebuilt from the arrays.
			return null;
		}

		@Override
		public void startUpdate(View container) 
		{
		}
	}
	
	/**
	 * Sizes the pager container to a 2.2:1 ratio of the screen width: a 1080 px wide screen gives
	 * 1080/2.2 = 490.9, cast to 490 px.
	 */
	private void setImagePagerSize()
	{
		Display display = getWindowManager().getDefaultDisplay();
		int iWidth = display.getWidth();
		double dHeight = iWidth/2.2;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) dHeight);
		my_image_pager.setLayoutParams(lp);
	}

	private void initGridView(MyGridView gv)
	{
		MyGridView gridview = gv;
		
		Adapter_GridView adapter_gridview = new Adapter_GridView(this, pic_path_life,szTitles);
        
        gridview.setAdapter(adapter_gridview);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
        	@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) 
        	{
        		gv_item_click(position);
        	}
		});
	}

	/**
	 * index follows szTitles and pic_path_life. Cases 1 and 3 open FragmentActivity with a fixed
	 * id string and the cell's title, case 0 opens CategoryAll with id "0", and the rest open
	 * their own screens without extras. An index outside 0 to 7 matches no case and does nothing.
	 */
	private void gv_item_click(int index)
	{
		switch (index) {
		case 0:
        	Intent intent1 = new Intent(this,CategoryAll.class);
        	intent1.putExtra("id", "0");   //分类看
        	intent1.putExtra("name", "头条新闻");   
        	startActivity(intent1);
			break;
		case 1:
			String baoliao = "57bd11e0-4a10-4762-8b98-4de3a637fa75";
        	Intent intentBaoliao = new Intent(this,FragmentActivity.class);
        	intentBaoliao.putExtra("id", baoliao); 
        	intentBaoliao.putExtra("name", "爆料有奖");   
        	startActivity(intentBaoliao);
			break;
		case 2:
			Intent intentZixun = new Intent(this,ChatActivity.class);
			startActivity(intentZixun);
			break;
		case 3:
        	Intent intentbianmin = new Intent(this,FragmentActivity.class);
        	intentbianmin.putExtra("id", "d60ac13f-7065-4333-8269-8279c5b43ca1"); 
        	intentbianmin.putExtra("name", "便民信息");
        	startActivity(intentbianmin);
			break;
		case 4:
			Intent intentActivity = new Intent(this,ActivityList.class);
			startActivity(intentActivity);
			break;
		case 5:
			Intent intentCai = new Intent(this,CaiList.class);
			startActivity(intentCai);
			break;
		case 6:
			Intent intentQiang = new Intent(this,QiangListActivity.class);
			startActivity(intentQiang);
			break;
		case 7:
			Intent intentTypeJiao = new Intent(this,JiaoTypeListActivity.class);
			startActivity(intentTypeJiao);
			break;
		}
	}
	
	/**
	 * The extra "login" is set to true for LoginActivity; ocl's positive button calls this.
	 */
	private void ShowLogin()
	{
		Intent intent = new Intent(this,LoginActivity.class);
		intent.putExtra("login", true);
		startActivity(intent);
	}

	/**
	 * The version check runs on its own thread because CheckVersion makes a blocking
	 * HttpURLConnection request, which the main thread may not do on newer Android versions.
	 */
	private void checkVersion()
	{
		new Thread(checkThread).start();
	}

	Runnable checkThread = new Runnable() { 
	   public void run() 
	   {
	   	// Only when the version file was fetched and parsed is a message sent: what is 1 if the
	   	// installed version name differs from the server's, otherwise it stays 0.
	   	if (getServerVerCode()) 
        {
       		Message msg = new Message();
       	    Config.getVerCode(MainActivity201510.this);
       	    String oldVerName = Config.getVerName(MainActivity201510.this);
            if (!oldVerName.equals(newVerName)) msg.what = 1;
            myHandler.sendMessage(msg);
        }
	   }  
	};  

	/**
	 * Created on the main thread, so handleMessage runs there even when a Timer thread sent the
	 * message.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case 2:
					if(!flag_sliding_stop)
					{
						// Wraps to the first slide after the last: with 4 slides and current item
						// 3, iNextItem is 4, equals the length and becomes 0.
						int iNextItem = main_pager.getCurrentItem()+1; 
						if(iNextItem == ImageTitles.length) iNextItem = 0;
						main_pager.setCurrentItem(iNextItem, true);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	private String newVerName;
	String newVerDate,szUpdateInfo;
	
	/**
	 * Negative button only dismisses the dialog; positive button opens the login screen through
	 * ShowLogin.
	 */
	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			switch (which) 
			{
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_POSITIVE:
					ShowLogin();
					break;
	
			}
		}
	};
	
	/**
	 * Returns true whenever the fetched text, with any leading BOM removed, parses as a JSON
	 * array, including an empty array, which leaves the version fields unchanged. verCode is
	 * parsed only to check it is an integer; a non-integer value, a missing key or any other
	 * exception is swallowed and gives false.
	 */
	private boolean getServerVerCode()
	{
		boolean bResult = false;
		try 
		{
			String ver_json = CheckVersion();
			ver_json = JSONTokener(ver_json);
			JSONArray array = new JSONArray(ver_json); 
			if(array.length()>0)
			{
				JSONObject obj = array.getJSONObject(0); 
				Integer.parseInt(obj.getString("verCode"));
				newVerName = obj.getString("verName");
				newVerDate = obj.getString("verDate");
				szUpdateInfo = obj.getString("desc");
		    }

			bResult = true;
		} 
		catch (Exception e) {}
		return bResult;
	}
	
	/**
	 * Removes a leading U+FEFF byte-order mark, which JSONArray would reject; null and BOM-free
	 * text pass through unchanged.
	 */
	public String JSONTokener(String in) {  
	     if (in != null && in.startsWith("\ufeff")) {  
	          in = in.substring(1);  
	      }  
	      return in;  
	}
	
	/**
	 * Reads doudou.txt from Config.UPDATE_SERVER as UTF-8 and joins the lines with no separators.
	 * Any failure is swallowed, so the result is whatever was read before it, possibly an empty
	 * string.
	 */
	private String CheckVersion()
	{
		StringBuffer sb = new StringBuffer();
		URL url ;
		BufferedReader buffer = null ;
		try {
			url =  new URL(Config.UPDATE_SERVER+"doudou.txt");
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream(),"UTF-8"));
			String line = null;
			while ((line = buffer.readLine()) != null)
			{
				sb.append(line);
			}
		} 
		catch (Exception e) {}
		finally
		{
			try {
				buffer .close();
			} 
			catch (Exception e2) 
			{
				e2.printStackTrace();
			}
		}
		return sb.toString() ; 
	}
	
	/**
	 * taskSlidding starts as a no-op task so onDestroy can cancel it even if the slides never
	 * loaded.
	 */
	Timer tSlidding = new Timer();
	TimerTask taskSlidding = new TimerTask() { @Override public void run() { } };
	  
	Timer tExit = new Timer();
	/**
	 * Placeholder; onKeyDown replaces it with a new task on each first Back press, because a
	 * TimerTask can be scheduled only once.
	 */
	TimerTask task = new TimerTask() { @Override public void run() { isExit = false; } };
	
	@Override
	public void onPostCreate(Bundle savedInstanceState)
	{
		// Runs once onCreate has set the content view, so my_image_pager already exists when its
		// height is set.
		super.onPostCreate(savedInstanceState);
	    setImagePagerSize();
	}
	
	/**
	 * Required by View.OnClickListener; initView registers this activity on the title's right
	 * button.
	 */
	@Override
	public void onClick(View v)
	{
	}
	
	/**
	 * index comes from initView's loop: 0 for btn_mall, 1 for btn_shangjia.
	 */
	private void buttonClick(int index)
	{
		switch (index) 
		{
			case 0:
			{
				Intent intentMall = new Intent(this,MainTabSonghuo.class);
				startActivity(intentMall);
			}
			break;
			
			case 1:
			{
				Intent intentShangjia = new Intent(this,BizList.class);
				startActivity(intentShangjia);
			}
			default:
				if(mainButtonBadge.get(index).isShown()) mainButtonBadge.get(index).hide();
		}
	}
	
	/**
	 * A first Back press shows a toast, sets isExit and schedules its reset after 2000 ms. A
	 * second press within that window sends a HOME intent, so this activity goes to the background
	 * rather than finishing. Returning true for Back stops the default finish; other keys go to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{  
			if (!isExit)
			{
				isExit = true;
				
				Toast.makeText(this, "再按一次返回键退出兜兜生活", Toast.LENGTH_SHORT).show();
				
				task = null;
				task = new TimerTask(){ @Override public void run() { isExit = false; }};
				tExit.schedule(task,2000);

			}
			else
			{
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
	 * Bound to the main thread at construction; down uses it to bring work back from the download
	 * thread.
	 */
	Handler handler = new Handler();
	/**
	 * Holds the pending runnable of set_button_Drawable_center so that runnable can repost itself.
	 */
	Runnable runnable;
	
	class ItemAdapter_goods extends BaseAdapter {
		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listview_item_goods, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.content);
				holder.image = (ImageView) convertView.findViewById(R.id.content_icon);
				holder.tv_now = (TextView) convertView.findViewById(R.id.tv_nowprice);
				holder.tv_old = (TextView) convertView.findViewById(R.id.tv_oldprice);
				holder.iv_buy = (ImageView) convertView.findViewById(R.id.iv_buy);
				holder.tv_Count = (TextView) convertView.findViewById(R.id.tv_Count);
				
				// Hidden once at inflation; recycled rows keep it hidden.
				holder.iv_buy.setVisibility(View.GONE);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(goodsList.get(position).name);
			holder.tv_now.setText("￥"+goodsList.get(position).NowPrice);
			holder.tv_old.setText("￥"+goodsList.get(position).OldPrice);
			// Applied on every bind so the old price is struck through on recycled rows as well.
			holder.tv_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// A count of "0" is shown as an ample-stock label; any other value is shown as the
			// stock number.
			if(goodsList.get(position).Count.equals("0"))
			{
				holder.tv_Count.setText("库存充足");
			}
			else
			{
				holder.tv_Count.setText("库存数量："+goodsList.get(position).Count);
			}

			String szAvatar = goodsList.get(position).avatar;
			// The stored avatar path is turned into a full URL and loaded with the shared
			// thumbnail options set in initCommonOptions.
			String szURL = MyHttp.getAbsoluteImageUrl(szAvatar);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(szURL, holder.image,common.options_list_thumbnail);
			return convertView;
		}
		
		private class ViewHolder {
		
			public ImageView image;
			public ImageView iv_buy;
			public TextView tv_now;
			public TextView tv_old;
			public TextView text;
			public TextView tv_Count;
		}
	}
	
	/**
	 * Hides the tapped cell's badge if shown, then dispatches: 4, 8, 9 and 10 open fixed screens,
	 * 11 opens nothing, and every other position opens CategoryAll with the position as its id and
	 * the cell's ItemText as its name.
	 */
	class ItemClickListener_button implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			if(gridviewBadge.get(position).isShown()) gridviewBadge.get(position).hide();

			if (position == 4)
			{
				Intent intent = new Intent(MainActivity201510.this,QiangListActivity.class);
				startActivity(intent);
			}
			else if (position == 8)
			{
				Intent intent = new Intent(MainActivity201510.this,ChatActivity.class);
				startActivity(intent);
			}
			else if (position == 9)
			{
				Intent intent = new Intent(MainActivity201510.this,CaiList.class);
				startActivity(intent);
			}
			else if (position == 10)
			{
				Intent intent = new Intent(MainActivity201510.this,ActivityList.class);
				startActivity(intent);
			}
			else if (position != 11)
			{
				Intent intent = new Intent(MainActivity201510.this,CategoryAll.class);
				intent.putExtra("id", String.valueOf(position));
				intent.putExtra("name", lstImageItem.get(position).get("ItemText").toString());
				startActivity(intent);
			}
		}
	}
	
	/**
	 * position is used directly as the goodsList index, which assumes the list has no header rows.
	 * The detail screen gets the item's id, name, merchant, both prices and closing set to true.
	 */
	private class ItemClickListener_lv implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
		{
			int iRealPosition = position;
			Intent intent = new Intent(MainActivity201510.this,SonghuoGoodsDetail.class);
			String szID = goodsList.get(iRealPosition).id;
			String szName = goodsList.get(iRealPosition).name;
			intent.putExtra("id", szID);
			intent.putExtra("name", szName);
			intent.putExtra("BizName", goodsList.get(iRealPosition).BizName);
			intent.putExtra("BizID", goodsList.get(iRealPosition).BizID);
			intent.putExtra("nowPrice", goodsList.get(iRealPosition).NowPrice);
			intent.putExtra("oldPrice", goodsList.get(iRealPosition).OldPrice);
			intent.putExtra("closing", true);
			startActivity(intent);
		}
	}

	private void initView()
	{
		ivTitleBtnRightMenu = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRightMenu.setOnClickListener(this);   
		
		bottombanner = (ImageView) findViewById(R.id.bottombanner);

		btn_mall = (ImageView) findViewById(R.id.btnMain_Mall);
		btn_shangjia = (ImageView) findViewById(R.id.btnMain_ShangJia);
		
		my_image_pager = findViewById(R.id.my_image_pager);
		main_pager = (HackyViewPager)findViewById(R.id.main_pager);
		main_indicator = (CirclePageIndicator)findViewById(R.id.main_indicator);

	    // The order added here fixes the indexes buttonClick and ShowBadge_MainButton use.
	    mainButtonList.add(btn_mall);mainButtonList.add(btn_shangjia);
	    lvmain = (ListView)findViewById(R.id.lv_goods);
		for (int i = 0; i < mainButtonList.size(); i++) 
		{
			BadgeView badge = new BadgeView(this, mainButtonList.get(i));
			badge.setText("");
			badge.setBackgroundResource(R.drawable.badge_ifaux);
			badge.setTextSize(10);
			mainButtonBadge.add(badge);

			// Copied into a final so each listener keeps its own index.
			final int _index = i;
			mainButtonList.get(i).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					buttonClick(_index);
				}});
		}
		
		main_scrollview = (ScrollView)findViewById(R.id.main_scrollview);
		// Turns off the overscroll glow and edge fading on the page's scroll view.
		main_scrollview.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER); 
		main_scrollview.setVerticalFadingEdgeEnabled(false); 
	}

	/**
	 * Places imageID at the left of the button and pads it so icon, spacing and text sit centred
	 * together. Before layout the measured width is 0, so the runnable reposts itself until the
	 * button has been measured. Example: width 400, icon 40, text 100, spacing 10 gives content
	 * 150 and padding 200 - 75 = 125, so left padding is 125 and drawable padding -125. If the
	 * content is wider than the button, the padding stays 0.
	 */
	public void set_button_Drawable_center(final Context context,final Button button,final int imageID,final int spacing)
	{
		final Handler handler = new Handler();
		runnable = new Runnable() {
	            public void run() 
	            {
	                if(button.getMeasuredWidth() == 0)
	                {
	                	handler.postDelayed(runnable, 0);
	                }
	                else
	                {
				        Drawable drawable = context.getResources().getDrawable(imageID);   
				        int width = button.getMeasuredWidth();
				        button.getMeasuredHeight();
				        Rect bounds = new Rect(); 
						Paint textPaint = button.getPaint(); 
						textPaint.getTextBounds(button.getText().toString(), 0, button.getText().length(), bounds);
						bounds.height();   
						int txt_width = bounds.width();
						int img_width = drawable.getIntrinsicWidth();
						drawable.getIntrinsicHeight();

						int content_width = img_width+txt_width+spacing;
						
						int padding_w = 0;
						if(width>=content_width) padding_w = width/2-content_width/2;
						
						button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);  	
						button.setPadding(padding_w, button.getPaddingTop(), 0, button.getPaddingBottom());
						button.setCompoundDrawablePadding(-padding_w);
	                }
	            }
	    };

	    handler.postDelayed(runnable, 0);
	}
	
	  /***** about update *****/
	private ProgressDialog pBar;
	private Thread threadDownload;

	/**
	 * Stops a running download: clears flagDownload so the copy loop returns, and closes the
	 * progress dialog.
	 */
	class Bt1DialogListener implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int which)
		{
			flagDownload = false; // 标志，确定是否是暂停！
			pBar.cancel(); // 按了退出按钮后让进度条消失。
		}
	}

	// 进度条响应函数
	void down()
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				pBar.cancel();
				update();
			}
		});
	}
	
	/*
	 * 功能:根据URL下载更新安装文件
	 */
	void downFile(final String url)
	{
		pBar.show();
		threadDownload = new Thread()
		{
			public void run()
			{
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try
				{
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null)
					{

						File file = new File(Environment.getExternalStorageDirectory(), "doudou");
							fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1)
						{
							if (!flagDownload)
								return;
							fileOutputStream.write(buf, 0, ch);
						}

					}
					fileOutputStream.flush();
					if (fileOutputStream != null)
					{
						fileOutputStream.close();
					}
					down();
				} 
				catch (Exception e)
				{
					MyToast.ShowToastShort(MainActivity201510.this,"下载失败！",R.drawable.ic_chat_error);
				}

			}
		};
		threadDownload.start();
	}

	/*
	 * 功能:弹出覆盖安装提示
	 */
	void update()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory(), "doudou");
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		startActivity(intent);
		this.finish();
	}
}
