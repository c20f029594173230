/*
 * Shows one picture item: it reads an id, a name and a news flag from the launching intent,
 * fetches the item's JSON, shows its avatar in a header image and renders its HTML content in a
 * WebView with CSS and a script added. The script reports each page image through
 * JavascriptInterface into allImagURLs and sends image taps, like header taps, to myHandler.
 * myHandler opens an image pager at the tapped URL's position in that list. For news items the
 * first page of replies is loaded into a list. Logged-in users can post replies, and the share
 * button offers the upload screen or WeChat sharing.
 */
package com.gx.doudou;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.Biz_Reply;
import com.gx.doudou.controls.MyListView;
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

public class Item_Pic extends BaseActivity {
	/**
	 * Item id from the intent's "id" extra; it goes into the detail, reply and share URLs and into
	 * each posted reply.
	 */
	String szID;
	String szName;

	ImageView iv_title;
	TextView tv_pic_name;

	Button tv_detailPic_reply_write;
	Button tv_detailPic_reply_all;
	MyListView lv_detailPic_reply;
	ImageButton btnShare;
	/**
	 * Replies from the latest successful fetch; null until initListView's request succeeds, and
	 * ItemAdapter reads it directly.
	 */
	ArrayList<Biz_Reply> allBizReply;
	/**
	 * Image URLs in the order they were added: the header image, added before the content is
	 * loaded, then each img src the page script reports; duplicates are kept, and indexOf finds
	 * the first match.
	 */
	ArrayList<String> allImagURLs;

	private FlippingLoadingDialog pDialog;
	WebView wv;
	JavascriptInterface myInterface;
	View rl_img;

	/**
	 * Decides whether the reply section is loaded or hidden.
	 */
	Boolean bNews = false;

	private IWXAPI wxApi;

	/**
	 * Builds a webpage share message linking to the item by szID, using the item name as title and
	 * description and the launcher icon as thumbnail. A flag of 0 targets a chat session and any
	 * other value targets the timeline, so the menu passes 1 for the timeline and 0 for a friend.
	 */
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://app.example/wx/news?type=1&id="
				+ szID;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = szName;
		msg.description = szName;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds tags this request as its transaction.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_item_pic);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 通过app_id 注册到微信
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// Registration must happen before wechatShare calls sendReq on wxApi.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// Created before initView and initHttpData, since the header URL and the script-reported
		// images are appended to it.
		allImagURLs = new ArrayList<String>();
		myInterface = new JavascriptInterface(this);
		szID = getIntent().getStringExtra("id");
		szName = getIntent().getStringExtra("name");
		bNews = getIntent().getBooleanExtra("isNews", false);

		// initView must run first because initHttpData, initListView and initReply use the views
		// it looks up.
		initView();
		initHttpData();
		// Non-news items hide the reply area, but initReply still wires its buttons.
		if (bNews)
			initListView();
		else
			findViewById(R.id.Rl_Reply).setVisibility(View.GONE);

		initReply();

	}

	@Override
	public void onPause(){
		super.onPause();
		// Pauses the WebView along with the activity, and onResume resumes it.
		wv.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		wv.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Replaces the page with empty content before finishing; returning true consumes the
			// back key so the default handling does not also run.
			wv.loadData("", "text/html; charset=UTF-8", null);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	private void initListView() {
		// Only page 0 is requested, and this method runs again after a successful post, replacing
		// the list with a fresh adapter.
		String szURL = URLs.BaseURL_Pub + URLs.Reply + "?id=" + szID + "&page=0";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(szURL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				allBizReply = JsonUtils.ReplyByID(response);
				// With no replies the label reads "no reviews yet" and no adapter is set.
				if (allBizReply.size() == 0){
					((TextView)findViewById(R.id.tv_detailBiz_reply)).setText("暂无点评");
				}
				else {
					ItemAdapter adapterReply = new ItemAdapter();
					common.SetListViewAnimation(Item_Pic.this, adapterReply,
							lv_detailPic_reply);
				}
				
				// Fewer than 10 replies hides the show-all button, e.g. 7 replies leaves it
				// invisible, while 10 or more keep it shown.
				if (allBizReply.size() < 10)
					tv_detailPic_reply_all.setVisibility(View.INVISIBLE);

			}
		});
	}

	/**
	 * Shared by both not-logged-in dialogs: the positive button opens the login screen and the
	 * negative button dismisses the dialog.
	 */
	DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {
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

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate, when rl_img has already been found by initView.
		AdjustTopImageView(iv_title);
	}

	/**
	 * Sizes the header container to full width and a height of half the screen width, e.g. a 720
	 * px wide display gives 360 px.
	 */
	private void AdjustTopImageView(ImageView iv) {
		Display display = getWindowManager().getDefaultDisplay();

		int iWidth = display.getWidth();
		int iHeight = iWidth / 2;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, iHeight);
		rl_img.setLayoutParams(lp);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		iv_title = (ImageView) findViewById(R.id.item_pic_pic);
		rl_img = findViewById(R.id.rl_img);
		tv_pic_name = (TextView) findViewById(R.id.tv_pic_name);
		tv_pic_name.setText(szName);

		btnShare = (ImageButton) findViewById(R.id.btnShare);

		wv = (WebView) findViewById(R.id.item_pic_wv);
		// Consuming the long click prevents the WebView's default long-press handling.
		wv.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});

		wv.setFocusable(false);

		WebSettings webSettings = wv.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAppCacheEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		// Uses cached content when it is present, otherwise the network.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Any page load with an http or https URL is stopped as it starts, so the view
				// keeps the HTML given to loadDataWithBaseURL.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.stopLoading();
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(Item_Pic.this, MyWebview.class);
				intent.putExtra("url", url);
				intent.putExtra("bcontent", false);
				startActivity(intent);
				return true;
			}
		});
		tv_detailPic_reply_write = (Button) findViewById(R.id.tv_detailPic_reply_write);
		tv_detailPic_reply_all = (Button) findViewById(R.id.tv_detailPic_reply_all);
		lv_detailPic_reply = (MyListView) findViewById(R.id.lv_detailPic_reply);

		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Item indexes map as 0 to report, 1 to share to the timeline and 2 to share to a
				// friend, matching the checks below.
				String[] items = { "我要爆料", "分享到微信朋友圈", "分享到微信好友" };
				MMAlert.showAlert(Item_Pic.this, "请选择操作", items, null,
						new MMAlert.OnAlertSelectId() {
							public void onClick(int whichButton) {
								if (whichButton == 0) {
									// Reporting needs a login; otherwise a dialog offers to open
									// the login screen through loginClickListener.
									if (!common.isLogin) {
										Dialog dialog = new AlertDialog.Builder(
												com.gx.doudou.Item_Pic.this)
												.setIcon(R.drawable.ic_launcher)
												.setTitle("您尚未登录")
												.setMessage(
														"需要登录才能爆料，您尚未登录。\n立即登录兜兜吗？")
												.setNegativeButton("不登陆",
														loginClickListener)
												.setPositiveButton("登陆",
														loginClickListener)
												.create();
										dialog.show();
									} else {
										Intent intent = new Intent(
												com.gx.doudou.Item_Pic.this,
												com.gx.doudou.UploadActivity.class);
										startActivity(intent);
									}
								} else if (whichButton == 1) {
									wechatShare(1);
								} else if (whichButton == 2) {
									wechatShare(0);
								}
							}
						});
			}
		});
	}

	/**
	 * Wires the write-reply and show-all buttons; writing checks common.isLogin on each click, so
	 * a login made later takes effect.
	 */
	private void initReply() {
		tv_detailPic_reply_write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!common.isLogin) {
					Dialog dialog = new AlertDialog.Builder(Item_Pic.this)
							.setIcon(R.drawable.ic_launcher)
							.setTitle("您尚未登录")
							.setMessage("需要登录才能发表评论，您尚未登录。\n立即登录兜兜吗？")
							.setNegativeButton("不登陆", loginClickListener)
							.setPositiveButton("登陆", loginClickListener)
							.create();
					dialog.show();
				} else {
					final EditText et = new EditText(Item_Pic.this);
					new AlertDialog.Builder(Item_Pic.this).setTitle("请输入评论")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(et)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									String szReply = et.getText().toString();
									// Whitespace-only input is rejected with a toast, and nothing
									// is sent.
									if (szReply.trim().length() == 0) {
										MyToast.ShowToastShort(Item_Pic.this,
												"不能输入空的评论内容！",
												R.drawable.ic_chat_question);
									} else {
										String szURL = URLs.BaseURL_Pub
												+ URLs.Upload_Reply;

										RequestParams params = new RequestParams();
										// The reply is posted with the item id and the name and
										// openid stored in common.
										params.add("content", szReply);
										params.add("id", szID);
										params.add("name", common.MyQQ_name);
										params.add("openid", common.MyQQ_OPENID);

										AsyncHttpClient client = new AsyncHttpClient();
										client.post(szURL, params,
												new AsyncHttpResponseHandler() {
													@Override
													public void onSuccess(
															String response) {
														String szReturn;
														// The server answers with a plain word: "ok"
														// refreshes the list, "fail" and "forbidden" get
														// their own messages, and any other text gets a
														// generic error.
														if (response
																.equals("ok")) {
															szReturn = "评论提交成功！";
															MyToast.ShowToastShort(
																	Item_Pic.this,
																	szReturn,
																	R.drawable.ic_chat_emote_normal);
															initListView();
														} else {
															if (response
																	.equals("fail"))
																szReturn = "系统问题，评论提交失败。";
															else if (response
																	.equals("forbidden"))
																szReturn = "您已被管理员禁止发言，请联系兜兜官方";
															else
																szReturn = "出问题了";

															MyToast.ShowToastShort(
																	Item_Pic.this,
																	szReturn,
																	R.drawable.ic_chat_error);
														}
													}
												});
									}

								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();

				}
			}
		});

		tv_detailPic_reply_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Item_Pic.this, Item_Biz_Reply.class);
				intent.putExtra("id", szID);
				intent.putExtra("name", szName);
				startActivity(intent);
			}
		});
	}

	private void ShowLogin() {
		Intent intent = new Intent(com.gx.doudou.Item_Pic.this,
				com.gx.doudou.LoginActivity.class);
		intent.putExtra("login", true);
		startActivity(intent);

	}

	/**
	 * Requests the item with type=1 and shows a loading dialog, which onFinish dismisses after the
	 * request ends.
	 */
	private void initHttpData() {
		String urlString = URLs.BaseURL_Pub + URLs.SingleItem;
		urlString += "?id=" + szID + "&type=1";

		this.pDialog = new FlippingLoadingDialog(Item_Pic.this, "数据加载中");
		this.pDialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlString, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {

				try {
					JSONObject object = new JSONObject(response);

					String content = object.getString("content");
					String szCSS = common.AdjustImageCSS;
					// For each img in the page, the script passes its src to addImage and sets a
					// click handler that calls openImage with that src.
					String szJS = "<script type='text/javascript'>var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {\t window.imagelistner.addImage(objs[i].src);    objs[i].onclick=function()  {          window.imagelistner.openImage(this.src);      }  }</script>";

					// The script goes after the content, so the img elements already exist when it
					// runs.
					content = szCSS + content + szJS;

					String avatar = object.getString("avatar");
					final String szURL = MyHttp.getAbsoluteImageUrl(avatar);

					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(szURL, iv_title,
							common.options_item_detail);
					// Added before the page loads, so the header image sits ahead of the page
					// images in allImagURLs.
					allImagURLs.add(szURL);

					iv_title.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("url", szURL);

							Message msg = new Message();
							msg.what = 1;
							msg.setData(bundle);
							// Uses the same message as JavascriptInterface.openImage, so header
							// and page image taps both open the pager.
							myHandler.sendMessage(msg);

						}
					});
					wv.loadDataWithBaseURL(null, content, "text/html", "UTF-8",
							null);
					// The name "imagelistner" must match window.imagelistner in the injected
					// script.
					wv.addJavascriptInterface(myInterface, "imagelistner");
					wv.setWebChromeClient(webChromeClient);

				} catch (JSONException e) {
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after the request ends, so the loading dialog closes on failure too.
				pDialog.dismiss();
			}

		});
	}

	/**
	 * On a custom view request it reports any stored callback as hidden and clears it; the offered
	 * view is not displayed.
	 */
	private WebChromeClient webChromeClient = new WebChromeClient() {

		private View myView = null;
		private WebChromeClient.CustomViewCallback myCallback = null;

		@Override
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			Thread.currentThread().getId();
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
			}
		}

		@Override
		public void onHideCustomView() {
			Thread.currentThread().getId();
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}

			}
		}

	};

	/**
	 * Receives calls from the page script; openImage posts to myHandler instead of starting the
	 * activity itself, so the pager is opened from the handler's thread.
	 */
	public class JavascriptInterface {
		public JavascriptInterface(Context context) {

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

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String szURL = msg.getData().getString("url");
				int image_index = allImagURLs.indexOf(szURL);

				// A URL not found in the list falls back to the first image.
				if (image_index < 0)
					image_index = 0;

				Intent intent = new Intent(Item_Pic.this,
						ImagePagerActivity.class);

				// Passes a copy of the list as an array, so later additions do not reach the
				// started pager.
				String[] imgs = allImagURLs.toArray(new String[allImagURLs
						.size()]);
				intent.putExtra("images", imgs);
				intent.putExtra("image_index", image_index);
				intent.putExtra("title", szName);

				startActivity(intent);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Adapts allBizReply for the reply list, using the position as both item and id.
	 */
	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allBizReply.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;

			// New rows are inflated with a holder stored in their tag; recycled rows reuse that
			// holder to skip the lookups.
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.listview_item_reply, parent, false);
				holder = new ViewHolder();

				// 匹配组件和数据
				holder.tvName = (TextView) view.findViewById(R.id.name);
				holder.tvContent = (TextView) view.findViewById(R.id.content);
				holder.tvDatetime = (TextView) view.findViewById(R.id.datetime);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.tvName.setText(allBizReply.get(position).name);
			holder.tvContent.setText(allBizReply.get(position).content);
			holder.tvDatetime.setText(allBizReply.get(position).datetime);

			return view;
		}

		private class ViewHolder {
			public TextView tvName;
			public TextView tvContent;
			public TextView tvDatetime;
		}

	}
}
