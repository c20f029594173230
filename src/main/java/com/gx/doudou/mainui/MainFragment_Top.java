/*
 * Builds the top of the main screen: three large buttons, an auto-advancing slide pager filled
 * from a JSON feed, and an eight-cell shortcut grid, each button and cell carrying a hidden badge
 * that other code can show. onCreateView wires the buttons and grid, then starts the HTTP request;
 * its success callback fills parallel slide lists and calls initImagePager, which sets the adapter
 * and schedules a timer. Every 3 seconds the timer sends message 2 to myHandler, which moves the
 * pager one slide unless a touch has set flag_sliding_stop. onDestroyView cancels the current
 * timer task.
 */
package com.gx.doudou.mainui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gx.doudou.ActivityList;
import com.gx.doudou.BizList;
import com.gx.doudou.CaiList;
import com.gx.doudou.CategoryAll;
import com.gx.doudou.ChatActivity;
import com.gx.doudou.Item_Biz;
import com.gx.doudou.MainTabSonghuo;
import com.gx.doudou.MyWebview;
import com.gx.doudou.QiangListActivity;
import com.gx.doudou.R;
import com.gx.doudou.adapters.Adapter_GridView;
import com.gx.doudou.controls.MyGridView;
import com.gx.doudou.util.URLs;
import com.gx.doudou.view.indicator.CirclePageIndicator;
import com.gx.doudou.view.indicator.HackyViewPager;
import com.gx.doudou.views.BadgeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class MainFragment_Top extends Fragment {
	ImageView bottombanner;
	ImageView btn_mall;
	ImageView btn_shangjia,btn_shidai;
	View my_image_pager;
	HackyViewPager main_pager;
	CirclePageIndicator main_indicator;// 相册轮播的小圆点
	TextView main_pager_tv;

	ScrollView main_scrollview;
	/**
	 * Written by the pager's touch listener and read by myHandler; while true the timer ticks but
	 * the slide does not move.
	 */
	boolean flag_sliding_stop = false;

	/**
	 * Parallel lists: the badge at index i belongs to the button at index i, and that index is
	 * also the case chosen in buttonClick.
	 */
	ArrayList<ImageView> mainButtonList = new ArrayList<ImageView>();
	ArrayList<BadgeView> mainButtonBadge = new ArrayList<BadgeView>();
	/**
	 * Maps a grid position to the badge on the cell view last drawn for that position; filled
	 * lazily in the grid adapter's getView.
	 */
	HashMap<Integer, BadgeView> gridviewBadge = new HashMap<Integer, BadgeView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.fragment_mainui_top,
				container, false);
		initViews(contextView);

		MyGridView gv = (MyGridView) contextView.findViewById(R.id.gridview);
		initGridView(gv);

		// Runs on every view creation, so each new view fetches the slides again and starts its
		// own timer task.
		initImagePagerFrom_ashx();

		return contextView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sizing happens here rather than in onCreateView, and needs the activity's window, which
		// is available while resumed.
		setImagePagerSize();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// a new view loads its slides and starts its own task
		taskSlidding.cancel();
	}

	// =============================================
	private void initViews(View rootView) {
		bottombanner = (ImageView) rootView.findViewById(R.id.bottombanner);
		btn_mall = (ImageView) rootView.findViewById(R.id.btnMain_Mall);
		btn_shangjia = (ImageView) rootView.findViewById(R.id.btnMain_ShangJia);
		btn_shidai = (ImageView) rootView.findViewById(R.id.btnMain_Shidai);

		my_image_pager = rootView.findViewById(R.id.my_image_pager);
		main_pager = (HackyViewPager) rootView.findViewById(R.id.main_pager);
		main_indicator = (CirclePageIndicator) rootView
				.findViewById(R.id.main_indicator);

		// a view made again (back from the back stack) replaces the buttons, keeping indexes 0-2
		mainButtonList.clear();
		mainButtonBadge.clear();
		mainButtonList.add(btn_mall);
		mainButtonList.add(btn_shangjia);
		mainButtonList.add(btn_shidai);

		main_pager_tv = (TextView) rootView.findViewById(R.id.main_pager_tv);
		// ==== Main Button - Click Event ===============
		for (int i = 0; i < mainButtonList.size(); i++) {
			mainButtonBadge.add(newBadge(mainButtonList.get(i)));

			// A final copy of the loop index is needed so each anonymous listener captures its own
			// value.
			final int _index = i;
			mainButtonList.get(i).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							buttonClick(_index);
						}
					});
		}
	}

	/** An empty red badge on the given view, hidden until shown. */
	private BadgeView newBadge(View target) {
		BadgeView badge = new BadgeView(getActivity(), target);
		badge.setText("");
		badge.setBackgroundResource(R.drawable.badge_ifaux);
		badge.setTextSize(10);
		return badge;
	}

	/**
	 * 大按钮，点击事件
	 * 
	 * @param index
	 */
	private void buttonClick(int index) {
		Intent intent = null;
		// Indexes come from the order of mainButtonList; indexes 0 and 2 both open MainTabSonghuo,
		// and any other index opens nothing.
		switch (index) {
		case 0:// 跳转商城
			intent = new Intent(getActivity(), MainTabSonghuo.class);
			startActivity(intent);
			break;
		case 1:// 跳转服务
			intent = new Intent(getActivity(), BizList.class);
			startActivity(intent);
			break;
		case 2://市待
			intent = new Intent(getActivity(), MainTabSonghuo.class );
			startActivity(intent);
			break;
		};
	}

	/**
	 * 9宫格，显示未读提醒Badge
	 * 
	 * @param iPosition
	 */
	public void ShowBadge_9(int iPosition) {
		// iPosition is the cell's grid position; its badge is made with the cell.
		this.gridviewBadge.get(iPosition).show();
	}

	/**
	 * 按钮，显示未读提醒Badge
	 * 
	 * @param iPosition
	 */
	public void ShowBadge_MainButton(int iPosition) {
		// Valid indexes are 0 to 2, and only after initViews has filled the list; other values
		// make get throw.
		this.mainButtonBadge.get(iPosition).show();
	}

	// ==== 相册轮播 ==================================

	HashMap<String, Object> map = new HashMap<String, Object>();
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Both arrays start empty so getCount and the handler's wrap check have a length before any
	 * response arrives.
	 */
	String[] ImageURLs = new String[] {};
	String[] ImageTitles = new String[] {};
	/**
	 * Filled in step with ImageURLs by the same loop, so a slide's target URL, item id and item
	 * name sit at the slide's position.
	 */
	ArrayList<String> lstURL = new ArrayList<String>();
	ArrayList<String> lstID = new ArrayList<String>();
	ArrayList<String> lstName = new ArrayList<String>();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private void initImagePagerFrom_ashx() {
		String urlString = URLs.BaseURL_Pub + URLs.Sliding;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// the view (and the activity) may be gone by the time the slides arrive
				if (getView() == null)
					return;
				List<String> lstImg = new ArrayList<String>();
				List<String> lstText = new ArrayList<String>();
				// New list objects replace the old ones; the adapter reads these fields at page
				// creation, so pages always see the latest response.
				lstURL = new ArrayList<String>();
				lstID = new ArrayList<String>();
				lstName = new ArrayList<String>();
				try {
					JSONArray json = new JSONArray(response);
					// Every element must carry all five keys; one missing key throws
					// JSONException, which skips initImagePager and leaves the pager as it was.
					for (int i = 0; i < json.length(); i++) {
						String szImgUrl = URLs.BaseURL_Sliding_Img
								+ json.getJSONObject(i).getString("avatar");
						lstImg.add(szImgUrl);
						lstText.add(json.getJSONObject(i).getString("title"));
						lstURL.add(json.getJSONObject(i).getString("url"));
						lstID.add(json.getJSONObject(i).getString("inner"));
						lstName.add(json.getJSONObject(i).getString("inner_name"));
					}
					// Sizing both arrays from lstImg keeps titles and images the same length, one
					// entry per JSON element.
					int sizeImg = lstImg.size();
					ImageURLs = lstImg.toArray(new String[sizeImg]);
					ImageTitles = lstText.toArray(new String[sizeImg]);
					initImagePager();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Serves one inflated page per slide, with the image loaded asynchronously and a spinner shown
	 * while it loads.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images, image_targets;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images, String[] image_targets,
				Context context) {
			this.images = images;
			this.image_targets = image_targets;
			inflater = getActivity().getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image_main,
					view, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.main_image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.main_loading);

			// Read by position from the lists parallel to images, e.g. page 2 uses lstURL.get(2),
			// lstID.get(2) and lstName.get(2).
			final String szURL = lstURL.get(position);
			final String szID = lstID.get(position);
			final String szName = lstName.get(position);

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.biz_item_loading)
					// 设置图片正在加载时显示的图像
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageForEmptyUri(R.drawable.biz_item_loading)
					.showImageOnFail(R.drawable.biz_item_loading) // 设置图片加载失败时显示的图像
					.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
					.build();

			// The click handler is attached only in onLoadingComplete, so a slide whose image is
			// still loading or failed to load does nothing when tapped.
			imageLoader.displayImage(images[position], imageView, options,
					new SimpleImageLoadingListener() {
						// 监听，启动、失败、完成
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

							// 点击跳转事件.
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A non-empty URL wins and opens the web view; otherwise a
									// non-empty id opens the item page with its name; with both
									// empty the tap does nothing.
									if (szURL.length() > 0) {
										Intent intentURL = new Intent(
												getActivity(), MyWebview.class);
										intentURL.putExtra("bcontent",false);
										intentURL.putExtra("url", szURL);
										startActivity(intentURL);
									} else if (szID.length() > 0) {
										Intent intent = new Intent(
												getActivity(), Item_Biz.class);
										intent.putExtra("id", szID);
										intent.putExtra("name", szName);
										startActivity(intent);
									}
								}
							});
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			// The inflated layout itself is the page key, which is why isViewFromObject compares
			// the view with it directly.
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
			// Returning null saves no pager state, so pages are rebuilt from the arrays each time.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (!flag_sliding_stop) {
					// Wraps past the last slide, e.g. with 4 titles at item 3 the next index is 4,
					// which equals the length and becomes 0.
					int iNextItem = main_pager.getCurrentItem() + 1;
					if (iNextItem == ImageTitles.length)
						iNextItem = 0;
					main_pager.setCurrentItem(iNextItem, true);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * One Timer thread serves the fragment; each initImagePager call schedules a new task on it.
	 */
	Timer tSlidding = new Timer();

	/**
	 * A placeholder task is present from construction so onDestroyView can cancel it even when no
	 * slides ever arrived.
	 */
	TimerTask taskSlidding = new TimerTask() {
		public void run() {
		}
	};

	/** 初始化相册轮播动画 */
	private void initImagePager() {
		// 添加事件
		main_pager.setAdapter(new ImagePagerAdapter(ImageURLs, ImageTitles,
				getActivity()));
		main_indicator.setViewPager(main_pager);
		// Guards an empty feed, where indexing title 0 would throw.
		if (ImageTitles.length > 0)
			main_pager_tv.setText(ImageTitles[0]);

		taskSlidding = null;
		taskSlidding = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 2;
				myHandler.sendMessage(message);
			}
		};
		// The first tick comes 3000 ms after scheduling, then one every 3000 ms.
		tSlidding.schedule(taskSlidding, 3000, 3000); // 定时处理事件

		main_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the caption and the dot indicator in step with the slide, whether it
				// changed by swipe or by the timer.
				main_pager_tv.setText(ImageTitles[position]);
				main_indicator.setCurrentItem(position);
			}
		});

		main_pager.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// A finger down stops auto-advance and asks the parents not to steal the gesture,
				// so a horizontal swipe reaches the pager.
				case MotionEvent.ACTION_DOWN:
					main_pager.requestDisallowInterceptTouchEvent(true);
					flag_sliding_stop = true;
					break;
				// Lifting the finger hands touch interception back to the parents and lets the
				// timer move slides again.
				case MotionEvent.ACTION_UP:
					main_pager.requestDisallowInterceptTouchEvent(false);
					flag_sliding_stop = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// main_scrollview is only used when non-null; nothing in this class assigns
					// it.
					if (main_scrollview != null)
						main_scrollview.requestDisallowInterceptTouchEvent(true);
					flag_sliding_stop = true;
					break;
				}
				// false lets the pager handle the touch itself, so slides can be swiped by hand
				return false;
			}
		});
	}

	/**
	 * Pager，设置Size
	 */
	private void setImagePagerSize() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int iWidth = display.getWidth();
		// Height is width divided by 2.2, e.g. a 1080-pixel-wide display gives 490.9, cast down to
		// 490 pixels.
		double dHeight = iWidth / 2.2;
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int) dHeight);
		my_image_pager.setLayoutParams(lp);
	}

	// Gridview =================================
	private int[] pic_path_life = { R.drawable.find_g_1, R.drawable.find_g_2,
			R.drawable.find_g_3, R.drawable.find_g_4, R.drawable.find_g_5,
			R.drawable.find_g_6, R.drawable.find_g_7, R.drawable.find_g_8 };
	/**
	 * Parallel to pic_path_life: entry i is the caption of the cell drawn with image i and the
	 * case handled by gv_item_click.
	 */
	private String[] szTitles = { "头条新闻", "爆料有奖", "在线咨询", "便民信息", "兜来选",
			"游戏", "兜来抢", "交易信息" };

	private void initGridView(MyGridView gv) {
		MyGridView gridview = gv;
		Adapter_GridView adapter_gridview = new Adapter_GridView(getActivity(),
				pic_path_life, szTitles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A non-null convertView is a recycled cell that already carries its badge as its
				// tag, so a badge is created only for brand-new cells.
				View cell = super.getView(position, convertView, parent);
				// a new cell gets its badge; kept by position for ShowBadge_9
				if (convertView == null)
					cell.setTag(newBadge(cell.findViewById(R.id.ItemImage)));
				// Runs for recycled cells too, so the position always maps to the badge on the
				// view now showing it.
				gridviewBadge.put(position, (BadgeView) cell.getTag());
				return cell;
			}
		};
		gridview.setAdapter(adapter_gridview);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				gv_item_click(position);
			}
		});
	}

	private void gv_item_click(int index) {
		Intent intent = null;
		// Cases follow the szTitles order; cases 1 and 3 open the same FragmentActivity, told
		// apart only by the fixed id and name extras.
		switch (index) {
		case 0:// 跳转服务
			intent = new Intent(getActivity(), CategoryAll.class);
			intent.putExtra("id", String.valueOf(0));
			intent.putExtra("name", "头条新闻");
			startActivity(intent);
			break;
		case 1:// 跳转服务
			intent = new Intent(getActivity(), FragmentActivity.class);
			intent.putExtra("id", "57bd11e0-4a10-4762-8b98-4de3a637fa75");
			intent.putExtra("name", "爆料有奖");
			startActivity(intent);
			break;
		case 2:// 在线咨询
			intent = new Intent(getActivity(), ChatActivity.class );
			startActivity(intent);
			break;
		case 3:// 跳转服务
			intent = new Intent(getActivity(), FragmentActivity.class);
			intent.putExtra("id", "d60ac13f-7065-4333-8269-8279c5b43ca1");
			intent.putExtra("name", "便民信息");
			startActivity(intent);
			break;
		case 4:// 兜来选
			intent = new Intent(getActivity(), ActivityList.class);
			startActivity(intent);
			break;
		case 5:// 游戏
			intent = new Intent(getActivity(), CaiList.class);
			startActivity(intent);
			break;
		case 6:// 兜来抢
			intent = new Intent(getActivity(), QiangListActivity.class);
			startActivity(intent);
			break;
		case 7:// 交易信息
			intent = new Intent(getActivity(), JiaoTypeListActivity.class);
			startActivity(intent);
			break;
		}
	}

}
