/*
 * Runs the app's home screen, which has three parts. The first is a grid of nine tiles that pulse
 * while pressed and open another screen when released. The second is an image slider that advances
 * on its own, built from a JSON slide list. The third is a background version check that can
 * download a newer package, verify it and install it. Worker threads never touch views: the check
 * thread and the slider timer send messages to myHandler, and the download thread posts results
 * through handler. onCreate must bind the views before the slide request and the version thread
 * start, because both of their callbacks use those views.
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
import android.graphics.Bitmap;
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.common;
import com.gx.doudou.update.Config;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.gx.doudou.view.indicator.CirclePageIndicator;
import com.gx.doudou.view.indicator.HackyViewPager;
import com.gx.doudou.views.FadeInAndRoundedBitmapDisplayer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.tauth.Tencent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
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

public class MainActivity2 extends BaseActivity implements View.OnTouchListener {

	/**
	 * Assigned in onCreate after initView, so a caller that reaches ShowBadge_9 through this
	 * reference finds the badge views already bound.
	 */
	public static MainActivity2 instance = null;
	/**
	 * Static flag that stays true for 2000 ms after the first Back press; onKeyDown reads it to
	 * tell a first press from a second one.
	 */
	private static Boolean isExit = false;
	private Context context;

	private ScrollView mainScroll;
	// 资讯
	View badge_news;
	View badge_liao;
	View badge_qiang;
	private ProgressDialog pBar;

	private Thread threadDownload;

	/**
	 * Parallel to ids below: slot i holds the view found for ids[i]. Both arrays have nine
	 * entries.
	 */
	private View[] relativeLayouts = new View[9];
	private int[] ids = { R.id.rl_songhuo, R.id.rl_toutiao, R.id.rl_zixun,
			R.id.rl_shidai, R.id.rl_shangjia, R.id.rl_doulaixuan,
			R.id.rl_doulaicai, R.id.rl_doulaiqiang, R.id.rl_xinxipingtai };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplaySearchBar = false;
		DisplayTopBanner = false;

		this.setContentView(R.layout.activity_main_activity2);

		context = this;

		// Must run before initImagePagerFrom_ashx, because the slide response callback uses
		// main_pager, main_indicator and mainScroll.
		initView();
		instance = this;

		initImageLoader();
		// Asynchronous request: the slider is only built once a response arrives, and it is never
		// built if the request fails.
		initImagePagerFrom_ashx();

		checkVersion();

		common.init_AdjustImageCSS();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the slides' task would otherwise keep posting and keep this screen alive
		taskSlidding.cancel();
	}

	/**
	 * Tracks which tile is currently held, so the scroll view's move handler can cancel that
	 * tile's pulse.
	 */
	Boolean bButtonDown = false;
	View viewButtonDown = null;
	Boolean bScrolled = false;

	// checkversion over http
	String szUpdateInfo;
	String newVerDate;

	/**
	 * Runs on its own thread, because getServerVerCode does blocking network I/O. A message is
	 * sent only when the fetch and parse succeed. Its what is 1 only if the names differ;
	 * otherwise it stays 0, which myHandler ignores.
	 */
	Runnable checkThread = new Runnable() {
		@Override
		public void run() {
			// 从服务器获取信息
			if (getServerVerCode()) {
				Message msg = new Message();
				Config.getVerCode(MainActivity2.this);
				String oldVerName = Config.getVerName(MainActivity2.this);
				// Compares version names as strings, not the numeric codes, so any difference
				// triggers the prompt, including a server name older than the installed one.
				if (!oldVerName.equals(newVerName)) {
					msg.what = 1;
				}
				myHandler.sendMessage(msg);
			}
		}
	};

	private void checkVersion() {
		new Thread(checkThread).start();
	}

	/**
	 * Returns false on any exception. For example, an empty body from CheckVersion makes new
	 * JSONArray("") throw, so no message is sent. Parsing verCode only checks that the value is a
	 * number, because the result is discarded.
	 */
	private boolean getServerVerCode() {
		try {
			String ver_json;
			ver_json = CheckVersion();
			ver_json = JSONTokener(ver_json);

			JSONArray array = new JSONArray(ver_json);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				Integer.parseInt(obj.getString("verCode"));
				newVerName = obj.getString("verName");
				newVerDate = obj.getString("verDate");
				szUpdateInfo = obj.getString("desc");

			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Joins all lines with no separators. Any network error is swallowed, so the caller gets
	 * whatever was read before the failure, possibly an empty string.
	 */
	private String CheckVersion() {
		StringBuffer sb = new StringBuffer();
		BufferedReader buffer = null;
		try {
			URL url = new URL(Config.UPDATE_SERVER + "doudou.txt");
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream(), "UTF-8"));
			String line = null;
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
		} finally {
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public String JSONTokener(String szIn) {
		// consume an optional byte order mark (BOM) if it exists
		if (szIn != null && szIn.startsWith("\ufeff")) {
			szIn = szIn.substring(1);
		}
		return szIn;
	}

	// 构建Dialog信息确认更新
	private String newVerName;

	/**
	 * Runs on the main thread through myHandler case 1. The dialog cannot be cancelled and has
	 * only the update button, so it can only be left by choosing to update.
	 */
	private void queryUpdate() {
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本:");
		sb.append(newVerName);
		sb.append("\n\n");
		sb.append("新版本更新时间为：\n");
		sb.append(newVerDate);
		sb.append("\n更新内容为：\n");
		sb.append(szUpdateInfo);
		sb.append("\n\n是否更新?");

		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
				.setMessage(sb.toString()).setCancelable(false)
				// 设置对话框不能用“取消”按钮关闭
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The description and date are saved to the "ini" preferences
								// before the download starts, whatever its outcome.
								SharedPreferences sp = getSharedPreferences(
										"ini", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("UpdateInfo", szUpdateInfo);
								editor.putString("UpdateDate", newVerDate);
								editor.commit();

								// pBar must exist before downFile, which shows it and which the
								// worker later cancels.
								pBar = new ProgressDialog(MainActivity2.this);
								pBar.setTitle("正在下载");
								pBar.setMessage("请稍候...");
								pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								pBar.setCancelable(false);
								downFile(Config.UPDATE_SERVER + "doudou.apk");

							}

						}).create();
		// 显示对话框
		dialog.show();

	}

	/**
	 * Checked before each chunk is written; once it is false, the download thread returns without
	 * verifying or installing.
	 */
	boolean flagDownload = true;

	/**
	 * Must be called on the main thread after pBar is set. The thread streams the body into
	 * getUpdateFile in 1024-byte chunks, checks the package signature, then hands off to down().
	 * Every failure, including a signature mismatch, ends in the catch block with a failure toast.
	 */
	void downFile(final String url) {
		pBar.show();
		threadDownload = new Thread() {
			@Override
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

						File file = getUpdateFile();
						fileOutputStream = new FileOutputStream(file);
						// only this app writes there; the installer may read it
						file.setReadable(true, false);

						byte[] buf = new byte[1024];
						int ch = -1;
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

					// Resolves the same path as the writer, because newVerName has not changed in
					// between.
					File apk = getUpdateFile();
					if (!hasSameSignature(apk)) {
						apk.delete();
						throw new IOException("package signature mismatch");
					}

					down();
				} catch (Exception e) {
					// this is the download thread: the spinner and the toast belong to the main thread
					handler.post(new Runnable() { public void run() { pBar.cancel();
					MyToast.ShowToastShort(MainActivity2.this, "下载失败！",
							R.drawable.ic_chat_error);
					} });
				}
			}

		};
		threadDownload.start();

	}

	/**
	 * Called from the download thread. The post moves dismissing the spinner and starting the
	 * installer onto the main thread.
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
	 * Writing, signature checking and installing all resolve the file through here, so they agree
	 * only while newVerName stays unchanged. The file sits in the app's own files folder, which no
	 * other app can write, so the installer gets the very file that was checked.
	 */
	private File getUpdateFile() {
		// getName() keeps only the last path segment, so the file always sits directly in the files
		// folder. For example, a verName of "../x" gives "doudou../x.apk", which becomes "x.apk".
		return new File(getFilesDir(), new File(
				"doudou" + newVerName + ".apk").getName());
	}

	/**
	 * Accepts the archive only if it parses, carries at least one signature, declares this app's
	 * package name, and its signature array equals the installed one in both order and content. A
	 * missing installed package also gives false.
	 */
	private boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands the verified file to the system package installer, then closes the home screen.
	 */
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(getUpdateFile()),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	/**
	 * Created while the activity is constructed on the main thread, so any Runnable posted to it
	 * runs there.
	 */
	Handler handler = new Handler();

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 有新版本，询问用户是否更新
			case 1:
				queryUpdate();
				break;
			// advance the image slider to the next page
			case 2:
				// Wraps back to the start. With six titles, item 5 gives 6, which equals the
				// length, so it becomes 0. ImageTitles and the adapter's image array come from the
				// same response, so their lengths match.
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
		};
	};

	Timer tExit = new Timer();

	/**
	 * Replaced by a fresh task on every first Back press in onKeyDown.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
		}
	};

	Timer tSlidding = new Timer();

	/**
	 * A no-op placeholder, so that onDestroy can cancel it even when no slide list ever arrived
	 * and initImagePager never ran.
	 */
	TimerTask taskSlidding = new TimerTask() {
		@Override
		public void run() {
		}
	};

	/**
	 * Positions 0, 4 and 8 show the news, qiang and liao badges; any other position does nothing.
	 * onClick hides each badge again when its tile is tapped.
	 */
	public void ShowBadge_9(int iPosition) {
		View tv_badge = null;
		switch (iPosition) {
		case 0:
			tv_badge = badge_news;
			break;
		case 4:
			tv_badge = badge_qiang;
			break;
		case 8:
			tv_badge = badge_liao;
			break;
		default:
			break;
		}
		if (tv_badge != null)
			tv_badge.setVisibility(View.VISIBLE);
	}

	private void initImageLoader() {
		// Fills the shared option sets in common that other screens use: round-cornered chat
		// heads, fading rounded thumbnails, and two plain variants. All of them decode as RGB_565
		// and cache on disc.
		common.options_chat_head = new DisplayImageOptions.Builder()

		.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.head_default_yixin).showImageForEmptyUri(R.drawable.head_default_yixin)
				.showImageOnFail(R.drawable.head_default_yixin).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(15)).build();

		common.options_list_thumbnail = new DisplayImageOptions.Builder()

		.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.ic_chat_def_pic)
				.showImageForEmptyUri(R.drawable.ic_chat_def_pic)
				.showImageOnFail(R.drawable.ic_chat_def_pic)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInAndRoundedBitmapDisplayer(1000, 15))
				.build();

		common.options_normal = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.ic_chat_def_pic)
				.showImageForEmptyUri(R.drawable.ic_chat_def_pic)
				.showImageOnFail(R.drawable.ic_chat_def_pic).cacheOnDisc(true)
				.build();

		common.options_item_detail = new DisplayImageOptions.Builder()

		.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.biz_item_loading)
				.showImageForEmptyUri(R.drawable.ic_chat_def_pic)
				.showImageOnFail(R.drawable.ic_chat_def_pic).cacheOnDisc(true)
				.build();

		showTitleBtnLeft = false;
		// Also builds the shared Tencent instance from AppConstants.APP_ID with the application
		// context.
		common.mTencent = Tencent.createInstance(AppConstants.APP_ID,
				getApplicationContext());
	}

	HackyViewPager main_pager;
	CirclePageIndicator main_indicator;
	View my_image_pager;

	/**
	 * Placeholder slides. The pager is only built after onSuccess has replaced both arrays, so
	 * these never reach the adapter.
	 */
	String[] ImageURLs = {
			"http://appserver.example/admin/upload/sliding/pic1.png",
			"http://appserver.example/admin/upload/sliding/pic2.png",
			"http://appserver.example/admin/upload/sliding/pic3.png",
			"http://appserver.example/admin/upload/sliding/pic4.png",
			"http://appserver.example/admin/upload/sliding/pic5.png",
			"http://appserver.example/admin/upload/sliding/pic6.png" };

	String[] ImageTitles = { "好吃的豆腐啊0", "好吃的豆腐啊1", "好吃的豆腐啊2", "好吃的豆腐啊3",
			"好吃的豆腐啊4", "好吃的豆腐啊5" };

	/**
	 * Parallel to ImageURLs: entry i holds the link, the inner id and the inner name for page i. A
	 * fresh set is built for each response.
	 */
	ArrayList<String> lstURL = new ArrayList<String>();
	ArrayList<String> lstID = new ArrayList<String>();
	ArrayList<String> lstName = new ArrayList<String>();

	/**
	 * Each slide object must have avatar, title, url, inner and inner_name. A missing key throws
	 * JSONException, which is caught, so the pager is not set up. The avatar value is appended to
	 * BaseURL_Sliding_Img.
	 */
	private void initImagePagerFrom_ashx() {
		String urlString = URLs.BaseURL_Pub + URLs.Sliding;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {

				List<String> lstImg = new ArrayList<String>();
				List<String> lstText = new ArrayList<String>();
				lstURL = new ArrayList<String>();
				lstID = new ArrayList<String>();
				lstName = new ArrayList<String>();

				try {
					JSONArray json = new JSONArray(response);

					for (int i = 0; i < json.length(); i++) {
						String szImgUrl = URLs.BaseURL_Sliding_Img
								+ json.getJSONObject(i).getString("avatar");
						lstImg.add(szImgUrl);
						lstText.add(json.getJSONObject(i).getString(
								"title"));
						lstURL.add(json.getJSONObject(i).getString(
								"url"));
						lstID.add(json.getJSONObject(i).getString("inner"));
						lstName.add(json.getJSONObject(i).getString(
								"inner_name"));
					}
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
	 * Wires the adapter and indicator, shows the first caption, starts the 3000 ms auto-advance,
	 * and sets up the page-change and touch handlers. It needs main_pager and main_indicator from
	 * initView.
	 */
	private void initImagePager() {
		main_pager.setAdapter(new ImagePagerAdapter(ImageURLs, ImageTitles,
				this));

		main_indicator.setViewPager(main_pager);
		TextView main_pager_tv = (TextView) findViewById(R.id.main_pager_tv);
		// an empty slide list leaves the caption as it is
		if (ImageTitles.length > 0)
			main_pager_tv.setText(ImageTitles[0]);

		taskSlidding = null;
		taskSlidding = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 2;
				myHandler.sendMessage(msg);
			}
		};
		// The first advance comes 3000 ms after setup, and one follows every 3000 ms after that.
		// Each sends what 2 to myHandler.
		tSlidding.schedule(taskSlidding, 3000, 3000);

		main_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				((TextView) findViewById(R.id.main_pager_tv))
						.setText(ImageTitles[position]);
				main_indicator.setCurrentItem(position);
			}

		});
		// On press the pager tells its parents not to intercept, on move the scroll view does the
		// same, and on release the pager allows interception again. It returns false so the pager
		// still handles the swipe itself.
		main_pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 按下
					main_pager.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_MOVE:
					mainScroll.requestDisallowInterceptTouchEvent(true);

					break;
				case MotionEvent.ACTION_UP:
					main_pager.requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		setImagePagerSize();

	}

	/**
	 * Sets the slider height to the screen width divided by 2.2, in pixels. For example, a width
	 * of 1080 gives 490.9, which truncates to 490. It runs in onPostCreate, after setContentView
	 * has put my_image_pager in place.
	 */
	private void setImagePagerSize() {
		Display display = getWindowManager().getDefaultDisplay();
		int iWidth = display.getWidth();
		double dHeight = ((double) iWidth) / 2.2;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int) dHeight);
		// not need dp to px, because the lp is special.
		// 原因：高度是距离的单位，一般用dp，宽度FILL_PARENT和MATCH_PARENT是特殊值，直接指定的（不是距离单位）
		my_image_pager.setLayoutParams(lp);

	}

	private void initView() {
		// Binds ids[i] to slot i and routes each tile's touches to this activity's onTouch.
		for (int i = 0; i < relativeLayouts.length; i++) {
			relativeLayouts[i] = findViewById(ids[i]);
			relativeLayouts[i].setOnTouchListener(this);
		}
		my_image_pager = findViewById(R.id.my_image_pager);
		main_pager = (HackyViewPager) findViewById(R.id.main_pager);
		main_indicator = (CirclePageIndicator) findViewById(R.id.main_indicator);

		mainScroll = (ScrollView) this.findViewById(R.id.main_scrollview);
		// A move while a tile is held stops that tile's pulse loop and plays scale_out. It returns
		// false, so scrolling goes on as normal.
		mainScroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (bButtonDown) {
						myAnimationListener.stopAnimation();
						if (viewButtonDown != null) {
							// 缩放
							Animation anim = AnimationUtils.loadAnimation(
									context, R.anim.scale_out);
							viewButtonDown.startAnimation(anim);
						}
					}
				}
				return false;
			}
		});

		// 资讯

		badge_news = findViewById(R.id.badge_news);
		badge_liao = findViewById(R.id.badge_liao);
		badge_qiang = findViewById(R.id.badge_qiang);

	}

	/**
	 * Builds one page per image URL. Click data comes from the outer lstURL, lstID and lstName at
	 * the same position, which stay aligned because all of them come from one response.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private String[] images;
		private String[] image_targets;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images, String[] imageTargets, Context context) {
			this.images = images;
			this.image_targets = imageTargets;
			inflater = getLayoutInflater();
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

			// Each page is inflated on demand, added to the pager and returned as its own key.
			// destroyItem removes it, and isViewFromObject matches it by identity.
			View imageLayout = inflater.inflate(
					R.layout.item_pager_image_main, view, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.main_image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.main_loading);
			final String szURL = lstURL.get(position);
			final String szID = lstID.get(position);
			final String szName = lstName.get(position);

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.biz_item_loading)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageForEmptyUri(R.drawable.biz_item_loading)
					.showImageOnFail(R.drawable.biz_item_loading)
					.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true)
					.build();

			// A click handler is attached only after the image loads, so a page whose image fails
			// cannot be tapped. A non-empty url opens MyWebview. Otherwise a non-empty inner id
			// opens Item_Biz. If both are empty, the tap does nothing.
			imageLoader.displayImage(images[position], imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// Every failure type is handled the same way: the spinner is hidden.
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
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
							view.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (szURL.length() > 0) {
										Intent intentURL = new Intent(
												MainActivity2.this,
												MyWebview.class);
										intentURL
												.putExtra("bcontent", false);
										intentURL.putExtra("url", szURL);
										startActivity(intentURL);
									} else {
										if (szID.length() > 0) {
											Intent intent = new Intent(
													MainActivity2.this,
													Item_Biz.class);
											intent.putExtra("id", szID);
											intent.putExtra("name", szName);
											startActivity(intent);
										}
									}
								}

							});

						}
					});

			((ViewPager) view).addView(imageLayout, 0);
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
	 * One listener is shared by all tiles; setView points it at the tile that was pressed most
	 * recently.
	 */
	private MyAnimationListener myAnimationListener = new MyAnimationListener();

	// keeps replaying the pressed-state animation until stopped
	private class MyAnimationListener implements Animation.AnimationListener {
		/**
		 * While isStop is false, each finished animation starts scale_in_static again on v and
		 * attaches this listener to it. The result is a loop that lasts until stopAnimation is
		 * called.
		 */
		private boolean isStop;
		private View v;

		private void setView(View v) {
			this.v = v;
		}

		private void stopAnimation() {
			isStop = true;
		}

		private void startAnimation() {
			isStop = false;
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			if (!isStop) {
				Animation anim = AnimationUtils.loadAnimation(context,
						R.anim.scale_in_static);
				v.startAnimation(anim);
				anim.setAnimationListener(this);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Reached only when a tile's release animation ends. Both rl_songhuo and rl_shidai open
	 * MainTabSonghuo. Three tiles also hide their badge: toutiao hides news, zixun hides liao, and
	 * doulaiqiang hides qiang.
	 */
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_songhuo:
			Intent intent = new Intent(this, MainTabSonghuo.class);
			startActivity(intent);
			break;

		case R.id.rl_toutiao:
			badge_news.setVisibility(View.GONE);

			Intent intent2 = new Intent(this, CategoryAll.class);
			intent2.putExtra("id", String.valueOf(0));
			intent2.putExtra("name", "头条新闻");
			startActivity(intent2);
			break;
		case R.id.rl_zixun:
			badge_liao.setVisibility(View.GONE);

			Intent intent3 = new Intent(this, ChatActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_shangjia:
			Intent intent4 = new Intent(this, BizList.class);
			startActivity(intent4);
			break;

		case R.id.rl_shidai:
			Intent intent5 = new Intent(this,
					MainTabSonghuo.class);
			startActivity(intent5);
			break;

		case R.id.rl_doulaixuan:
			Intent intent6 = new Intent(this, ActivityList.class);
			startActivity(intent6);
			break;

		case R.id.rl_doulaicai:
			Intent intent7 = new Intent(this, CaiList.class);
			startActivity(intent7);
			break;

		case R.id.rl_doulaiqiang:
			badge_qiang.setVisibility(View.GONE);

			Intent intent8 = new Intent(this, QiangListActivity.class);
			startActivity(intent8);
			break;

		case R.id.rl_xinxipingtai:
			Intent intent9 = new Intent(this, JiaoyiTypeActivity.class);
			startActivity(intent9);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		Animation anim;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			anim = AnimationUtils.loadAnimation(context, R.anim.scale_in);
			v.startAnimation(anim);
			myAnimationListener.setView(v);
			myAnimationListener.startAnimation();
			anim.setAnimationListener(myAnimationListener);
			bButtonDown = true;
			viewButtonDown = v;
			break;
		case MotionEvent.ACTION_UP:
			myAnimationListener.stopAnimation();
			anim = AnimationUtils.loadAnimation(context, R.anim.scale_out);
			v.startAnimation(anim);
			bButtonDown = false;
			viewButtonDown = null;
			anim.setAnimationListener(new MyAnimationListener() {
				public void onAnimationEnd(Animation animation) {
					onClick(v);
				};
			});
			break;

		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == false) {
				isExit = true; // 准备退出
				Toast.makeText(this, "再按一次后退键退出兜兜家生活", Toast.LENGTH_SHORT).show();

				// A TimerTask can be scheduled only once, so each new window needs a fresh task.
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

		// Returns true for Back, so it never reaches the default finish behaviour.
		return true;
	}

}
