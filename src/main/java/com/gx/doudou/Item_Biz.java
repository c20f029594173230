/*
 * Shows one business's detail page: onCreate fetches the item's JSON once, fills the header (name,
 * address, phone, avatar, VIP badge) and loads the HTML content into a WebView, while initListView
 * loads the first page of reviews into a ListView. Image URLs from the avatar and from each
 * content image collect in allImagURLs. Header taps and page-script taps both post a what=1
 * message to myHandler, which opens ImagePagerActivity at the tapped URL's index. Posting a review
 * or a like first checks common.isLogin and otherwise offers the login screen through ocl. The map
 * and share actions read pt_x and pt_y, which are set only once the detail response has arrived.
 */
package com.gx.doudou;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.Biz_Reply;
import com.gx.doudou.dialog.FlippingCoin;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.dialog.MMAlert;
import com.gx.doudou.util.JsonUtils;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript is enabled on the WebView so the scripts injected into the page content can run.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Item_Biz extends BaseActivity {

	WebView wv;
	String szName;
	TextView tvTitle;
	TextView tvTitle_address;
	TextView tvTitle_phone;
	ImageButton btnShare;
	ImageView iv_title;
	ImageView item_biz_pic_vip;
	/**
	 * Screen size in pixels, captured in onCreate; onPageFinished subtracts 20 and 80 from these
	 * before passing them to the image-sizing script.
	 */
	int window_width;
	int window_height;
	/**
	 * True only when the launching intent carried showcoin, the one case where the stored coin
	 * count is bumped.
	 */
	boolean bShowCoin;

	/**
	 * URLs in the order they were added: the avatar first, then each content image reported by the
	 * page script; the pager gets this list as an array and a start index into it.
	 */
	ArrayList<String> allImagURLs;

	Button tv_detailBiz_reply_write; // 发表评论
	Button tv_detailBiz_reply_all;

	/**
	 * Coordinates kept as the server's strings and parsed only when a map action is chosen.
	 */
	String pt_x;
	String pt_y;

	String szAddress;
	String szPhoneNumber;

	String szID;
	/**
	 * Replies from the latest first-page fetch; ItemAdapter reads this field directly, and each
	 * initListView response replaces it whole.
	 */
	ArrayList<Biz_Reply> allBizReply;
	ListView lv_detailBiz_reply;

	// 微信接口
	private IWXAPI api;

	View rl_hot = null;

	/**
	 * Shared by both not-logged-in dialogs: the positive button opens the login screen and the
	 * negative one only closes the dialog.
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
			default:
				break;
			}
		}
	};

	/**
	 * Shown before the detail request and dismissed in onFinish, which runs after both success and
	 * failure.
	 */
	private FlippingLoadingDialog pDialog;

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Each launch with showcoin adds one to the coin count in now_account, so a stored 4
		// becomes 5, whether or not the user is logged in; the flip animation plays only when
		// logged in and the anim preference, default true, is set.
		bShowCoin = getIntent().getBooleanExtra("showcoin", false);
		if (bShowCoin) {
			SharedPreferences sp = getSharedPreferences("now_account",
					Context.MODE_PRIVATE);
			boolean bAnim = sp.getBoolean("anim", true);

			int iNowCount = sp.getInt("coin", 0) + 1;
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("coin", iNowCount);
			editor.commit();
			if (common.isLogin) {
				if (bAnim) {
					final FlippingCoin coin = new FlippingCoin(this);
					coin.show();
					// The coin dialog closes itself after 1500 ms.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							coin.dismiss();
						}
					}, 1500);
				}
			}
		}
		// onPostCreate runs after onCreate, so iv_title has already been found here.
		AdjustTopImageView(iv_title);
	}

	// 缩放图片高度，填充宽度
	private void AdjustTopImageView(ImageView iv) {
		// 缩小ImageView顶部高度
		Display display = getWindowManager().getDefaultDisplay();
		// Height is half the screen width, so a 720 px wide screen gives a 360 px tall image; the
		// RelativeLayout params assume the image sits inside a RelativeLayout.
		int iWidth = display.getWidth();
		int iHeight = iWidth / 2;
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, iHeight);
		iv.setLayoutParams(lp);
	}

	/**
	 * flag 0 sends to a single chat session and any other value to the timeline; the share menu
	 * passes 1 for its third entry and 0 for its fourth.
	 */
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		// The shared link carries szID so the web page shows the same item; the name is used as
		// both title and description.
		webpage.webpageUrl = "http://appserver.app.example/wx/news?type=3&id="
				+ szID;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = szName;
		msg.description = szName;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item__biz);
		window_width = getWindowManager().getDefaultDisplay().getWidth();
		window_height = getWindowManager().getDefaultDisplay().getHeight();

		setScrollView((ScrollView) findViewById(R.id.mScrollView));

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  

		allImagURLs = new ArrayList<String>();
		// Created before the request so the success callback can attach it to the WebView; its
		// methods run only when the page script calls them.
		JavascriptInterface myInterface = new JavascriptInterface(this);

		// The same app id is passed to both the factory and registerApp before any share request
		// is sent.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		
		tvTitle = (TextView) findViewById(R.id.tv_biz_name);
		szID = getIntent().getStringExtra("id");
		szName = getIntent().getStringExtra("name");
		tvTitle.setText(szName);
		tvTitle_address = (TextView) findViewById(R.id.tv_title_address);
		tvTitle_phone = (TextView) findViewById(R.id.tv_title_phone);
		btnShare = (ImageButton) findViewById(R.id.btnShare);
		iv_title = (ImageView) findViewById(R.id.item_biz_pic);
		item_biz_pic_vip=(ImageView)findViewById(R.id.item_biz_pic_vip);
		wv = (WebView) findViewById(R.id.wv);
		// Returning true consumes long presses, so the WebView's default long-press handling does
		// not run.
		wv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		wv.setFocusable(false);
		WebSettings webSettings = wv.getSettings();
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 支持js
		webSettings.setJavaScriptEnabled(true);
		// 设置字符编码
		webSettings.setDefaultTextEncodingName("UTF-8");

		webSettings.setAppCacheEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		// Cached copies are used when present; the network is used only on a miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// The detail request sends the item's id with type=2.
		String urlString = URLs.BaseURL_Pub + URLs.SingleItem;
		urlString += "?id=" + szID + "&type=2";

		pDialog = new FlippingLoadingDialog(this, "数据加载中");
		pDialog.show();

		AsyncHttpClient client = new AsyncHttpClient();

		client.get(urlString, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				pDialog.dismiss();
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);

					// The appended script sends each img src to imagelistner.addImage and makes a
					// tap on the image call openImage with that src; it runs while the page loads,
					// after the avatar URL has already been added.
					String content = object.getString("content");
					String szJS = "<script type='text/javascript'>var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {\t window.imagelistner.addImage(objs[i].src);    objs[i].onclick=function()  {          window.imagelistner.openImage(this.src);      }  }</script>";

					// common.AdjustImageCSS is placed before the content and the script after it,
					// so the script sees every img tag.
					content = common.AdjustImageCSS + content + szJS;

					// getString throws when a key is absent, and the catch below then skips every
					// remaining step of this block.
					String address = object.getString("address");
					final String phone = object.getString("phone");
					szAddress = address;
					szPhoneNumber = phone;
					final String avatar = object.getString("avatar");
					pt_x = object.getString("pt_x");
					pt_y = object.getString("pt_y");

 
					// Only the exact string 1 shows the VIP badge; nothing here hides it again.
					String szVIP=object.getString("vip");
					if(szVIP.equals("1")){
						item_biz_pic_vip.setVisibility(View.VISIBLE);
					}
					String szTitle_address = "地址：" + address;
					String szTitle_phone = "电话：" + phone;

					// The avatar path is made absolute before it is displayed and added to
					// allImagURLs.
					final String szURL = MyHttp.getAbsoluteImageUrl(avatar);

					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(szURL, iv_title,
							common.options_item_detail);

					// Because the avatar URL is added before the page loads, a header tap opens
					// the pager at index 0.
					iv_title.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Bundle bundle = new Bundle();
							bundle.putString("url", szURL);

							Message msg = new Message();
							msg.what = 1;
							msg.setData(bundle);
							myHandler.sendMessage(msg);
						}
					});
					allImagURLs.add(szURL);

					tvTitle_address.setText(szTitle_address);
					tvTitle_phone.setText(szTitle_phone);

					tvTitle_address.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Item_Biz.this,
									MainTabMap.class);

							// The server's pt_x goes out as extra y and pt_y as extra x;
							// parseDouble throws on a non-numeric string.
							double ptY = Double.parseDouble(pt_x);
							double ptX = Double.parseDouble(pt_y);

							intent.putExtra("x", ptX);
							intent.putExtra("y", ptY);
							intent.putExtra("name", szName);

							startActivity(intent);
						}
					});

					tvTitle_phone.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse("tel:" + phone);
							Intent it = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(it);
						}
					});

					// Menu indexes map to map (0), dial (1), timeline share (2) and session share
					// (3); the map and dial branches repeat the address and phone tap handlers.
					btnShare.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String[] items = { "地图", "打电话", "分享到微信朋友圈",
									"分享到微信好友" };
							MMAlert.showAlert(Item_Biz.this, "请选择操作",
									items, null, new MMAlert.OnAlertSelectId() {

										@Override
										public void onClick(int whichButton) {
											if (whichButton == 0) {
												Intent intent = new Intent(
														Item_Biz.this,
														MainTabMap.class);

												double ptY = Double
														.parseDouble(pt_x);
												double ptX = Double
														.parseDouble(pt_y);

												intent.putExtra("x", ptX);
												intent.putExtra("y", ptY);
												intent.putExtra("name", szName);

												startActivity(intent);
											} else if (whichButton == 1) {
												Uri uri = Uri.parse("tel:"
														+ phone);
												Intent it = new Intent(
														Intent.ACTION_DIAL,
														uri);
												startActivity(it);
											} else if (whichButton == 2) {
												wechatShare(1);
											} else if (whichButton == 3) {
												wechatShare(0);
											}
										}
									});
						}
					});

					// The name must match window.imagelistner in the injected script, and it is
					// added before loading so the page can call it at once.
					wv.addJavascriptInterface(myInterface, "imagelistner");

					wv.setWebViewClient(new MyWebViewClient());
					// With a null base URL the HTML is loaded as data rather than from a page
					// address.
					wv.loadDataWithBaseURL(null, content, "text/html", "UTF-8",
							null);
				} catch (JSONException e1) {
				}
			}
		});

		tv_detailBiz_reply_write = (Button) findViewById(R.id.tv_detailBiz_reply_write);
		tv_detailBiz_reply_write.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writing a review requires a login; otherwise the shared ocl dialog offers the
				// login screen.
				if (common.isLogin == false) {
					Dialog dialog = new AlertDialog.Builder(Item_Biz.this)
							.setIcon(android.R.drawable.btn_star)
							.setTitle("您尚未登录")
							.setMessage("需要登录才能发表评论，您尚未登录。\n立即登录兜兜吗？")
							.setNegativeButton("不登陆", ocl)
							.setPositiveButton("登陆", ocl).create();
					dialog.show();
				} else {
					final EditText et = new EditText(Item_Biz.this);
					new AlertDialog.Builder(Item_Biz.this).setTitle("请输入评论")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(et)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Text is trimmed before the empty check, so an input of only
									// spaces is rejected and nothing is sent.
									String szReply = et.getText().toString();
									if (szReply.trim().length() == 0) {
										MyToast.ShowToastShort(
												Item_Biz.this,
												"不能输入空的评论内容！",
												R.drawable.ic_chat_question);
									} else {
										String szURL = URLs.BaseURL_Pub
												+ URLs.Upload_Reply;
										AsyncHttpClient client = new AsyncHttpClient();

										RequestParams params = new RequestParams();
										// The review goes out with the item id and the logged-in
										// user's name and openid from common.
										params.add("content", szReply);
										params.add("id", szID);
										params.add("name", common.MyQQ_name);
										params.add("openid",
												common.MyQQ_OPENID);

										client.post(szURL, params,
												new AsyncHttpResponseHandler() {

													@Override
													public void onSuccess(
															String response) {
														String szReturn = "";

														// Only ok counts as success and refreshes the review
														// list through initListView; fail, forbidden and any
														// other reply each show their own error toast.
														if (response
																.equals("ok")) {
															szReturn = "评论提交成功！";
															MyToast.ShowToastShort(
																	Item_Biz.this,
																	szReturn,
																	R.drawable.ic_chat_emote_normal);
															initListView();
														} else {
															if (response
																	.equals("fail")) {
																szReturn = "系统问题，评论提交失败。";
															} else if (response
																	.equals("forbidden")) {
																szReturn = "您已被管理员禁止发言，请联系兜兜官方";
															} else {
																szReturn = "出问题了";
															}
															MyToast.ShowToastShort(
																	Item_Biz.this,
																	szReturn,
																	R.drawable.ic_chat_error);
														}
													}
												});
									}
								}
							})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).show();
				}
			}
		});

		tv_detailBiz_reply_all = (Button) findViewById(R.id.tv_detailBiz_reply_all);
		tv_detailBiz_reply_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The full review list screen gets the same id and name this screen was opened
				// with.
				Intent intent = new Intent(Item_Biz.this, Item_Biz_Reply.class);
				intent.putExtra("id", szID);
				intent.putExtra("name", szName);

				startActivity(intent);
			}

		});

		lv_detailBiz_reply = (ListView) findViewById(R.id.lv_detailBiz_reply);
		// Reviews load in parallel with the detail request; neither waits for the other.
		initListView();

		rl_hot = findViewById(R.id.rl_hot);
		rl_hot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Liking a business needs a login too, and reuses the same login prompt as writing
				// a review.
				if (common.isLogin == false) {
					Dialog dialog = new AlertDialog.Builder(Item_Biz.this)
							.setIcon(android.R.drawable.btn_star)
							.setTitle("您尚未登录")
							.setMessage("需要登录才能发表评论，您尚未登录。\n立即登录兜兜吗？")
							.setNegativeButton("不登陆", ocl)
							.setPositiveButton("登陆", ocl).create();
					dialog.show();
				} else {
					final FlippingLoadingDialog dialog = new FlippingLoadingDialog(
							Item_Biz.this, "赞一个提交中，请稍等");
					dialog.show();

					AsyncHttpClient client = new AsyncHttpClient();

					// The like request sends the same id and user fields as a review, but names
					// the openid qqid.
					String szURL = URLs.BaseURL_Pub + URLs.Biz_Hot;
					RequestParams params = new RequestParams();
					params.add("id", szID);
					params.add("name", common.MyQQ_name);
					params.add("qqid", common.MyQQ_OPENID);
					client.post(szURL, params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onFinish() {
									// Dismissing in onFinish clears the waiting dialog whatever
									// the outcome.
									dialog.dismiss();
									super.onFinish();
								}

								@Override
								public void onSuccess(String response) {
									// ok means liked, today means already liked today, and any
									// other reply is shown as a network failure.
									if (response.equals("ok")) {
										MyToast.ShowToastShort(
												Item_Biz.this,
												"赞商家：" + szName + " 成功",
												R.drawable.ic_chat_emote_normal);
									} else if (response.equals("today")) {
										MyToast.ShowToastShort(
												Item_Biz.this,
												"您今天已经赞过该商家了，请明天再来。",
												R.drawable.ic_chat_info);
									} else {
										MyToast.ShowToastShort(
												Item_Biz.this,
												"操作失败，请确保网络畅通。\n您可以重新操作",
												R.drawable.ic_chat_error);
									}
								}
							});
				}
			}
		});
	}

	private void ShowLogin() {
		// The login extra is set to true for LoginActivity.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("login", true);
		startActivity(intent);
	}

	JSONObject jsonQQ;

	/**
	 * The request runs on a new thread, and its result is handed with the application context to
	 * common.Login on that same thread.
	 */
	public void getUserInfoInThread() {
		new Thread() {
			public void run() {
				jsonQQ = common.mTencent
						.request("user/get_simple_userinfo", null, "GET");

				common.Login(jsonQQ, getApplicationContext());
			}
		}.start();

	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(android.os.Message msg) {
			// Only what=1 is handled: it opens the tapped image in the pager.
			switch (msg.what) {
			// 放大图片
			case 1:
				Bundle b = msg.getData();
				String str = b.getString("url");
				// indexOf finds the first match and an unknown URL falls back to 0; for a list of
				// avatar, a, b, tapping b gives index 2.
				int image_index = allImagURLs.indexOf(str);
				if (image_index < 0) {
					image_index = 0;
				}

				Intent intent = new Intent(Item_Biz.this,
						ImagePagerActivity.class);

				// The pager receives a snapshot array, so images the page reports later are not in
				// it.
				String[] imageUrls = allImagURLs.toArray(new String[allImagURLs
						.size()]);

				intent.putExtra("images", imageUrls);
				intent.putExtra("image_index",
						image_index);
				intent.putExtra("title", szName);
				startActivity(intent);

				break;
			}
			super.handleMessage(msg);
		};
	};

	// 初始化评论列表
	private void initListView() {
		// Only page 0 is fetched here; the full list screen shows the rest.
		String szURL = URLs.BaseURL_Pub + URLs.Reply;
		szURL += "?id=" + szID + "&page=0";

		AsyncHttpClient client = new AsyncHttpClient();

		client.get(szURL, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {

				allBizReply = JsonUtils.ReplyByID(response);

				// With no replies a placeholder text is shown and no adapter is set.
				if (allBizReply.size() == 0) {
					TextView tv_detailBiz_reply = (TextView) findViewById(R.id.tv_detailBiz_reply);
					tv_detailBiz_reply.setText("暂无点评");
				} else {
					ItemAdapter adapterReply = new ItemAdapter();
					common.SetListViewAnimation(Item_Biz.this, adapterReply,
							lv_detailBiz_reply);
				}

				// Fewer than 10 replies hides the see-all button; with 10 or more it keeps its
				// state, and nothing here shows it again.
				if (allBizReply.size() < 10) {
					tv_detailBiz_reply_all.setVisibility(Button.INVISIBLE);
				}

			}
		});
	}

	/**
	 * Reads allBizReply at call time, so getCount and getView reflect the list assigned by the
	 * latest fetch.
	 */
	class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return allBizReply.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position rather than the reply; callers must index allBizReply
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// Row views are inflated only when none can be reused; the holder stored in the tag
			// avoids repeated findViewById calls.
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.listview_item_reply,
						parent, false);

				holder = new ViewHolder();

				holder.tvName = ((TextView) v.findViewById(R.id.name));
				holder.tvContent = ((TextView) v.findViewById(R.id.content));
				holder.tvDatetime = ((TextView) v.findViewById(R.id.datetime));
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.tvName.setText(allBizReply.get(position).name);
			holder.tvContent.setText(allBizReply.get(position).content);
			holder.tvDatetime.setText(allBizReply.get(position).datetime);

			return v;
		}

		private class ViewHolder {
			public TextView tvName;
			public TextView tvContent;
			public TextView tvDatetime;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	void setScrollView(ScrollView sv) {
		// Turns off overscroll glow and the vertical fading edge on the page's scroll view.
		sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		sv.setVerticalFadingEdgeEnabled(false);
	}

	/**
	 * Methods called from the page script through the imagelistner name: addImage appends URLs in
	 * page order, and openImage posts to myHandler, so the activity starts from the handler's
	 * thread rather than the WebView's script thread.
	 */
	public class JavascriptInterface {

		/**
		 * The context argument is ignored; the methods use the enclosing activity's fields.
		 */
		public JavascriptInterface(Context c) {
		}

		public void addImage(String img) {
			allImagURLs.add(img);
		}

		public void openImage(String img) {
			Bundle bundle = new Bundle();
			bundle.putString("url", img);

			Message msg = new Message();
			msg.what = 1;
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// After each load, common.ImageJS runs on every img with the width less 20 and the
			// height less 80 as its last two arguments; a 720 by 1280 screen passes 700 and 1200.
			view.getSettings().setJavaScriptEnabled(true);

			view.setWebChromeClient(new WebChromeClient());

			view.loadUrl("javascript:(function(){"
					+ "var objs = document.getElementsByTagName(\"img\"); "
					+ "for(var i=0;i<objs.length;i++) {"
					+ common.ImageJS + String.valueOf(window_width - 20) + ","
					+ String.valueOf(window_height - 80) + ");}" + "})()");
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// JavaScript is enabled again at the start of each load, as well as after it finishes.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
