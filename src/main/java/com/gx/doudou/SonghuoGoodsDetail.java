/*
 * Shows one delivery product's details and lets the user pick a quantity, add it to the cart,
 * switch variants or share it to WeChat. The activity's launch extras set the product, shop and
 * price. initAll wires the views and then fetches the product record asynchronously. The JSON
 * fills the stock, minimum count, text, HTML description, variant list and image. Choosing a
 * variant replaces the product fields and runs initAll again, so the whole page reloads for the
 * new product. Adding to the cart requires the shared login flag; on success it writes to
 * CartGoods, broadcasts a cart change and closes.
 */
package com.gx.doudou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.CartGoods;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.dialog.MMAlert;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonghuoGoodsDetail extends BaseActivity implements View.OnClickListener
{
	/**
	 * Quantity stepper; minus starts disabled because the count starts at the minimum.
	 */
	Button btnMinus, btnPlusx;
	TextView tvCount;
	/**
	 * Minimum order quantity as text from the server, defaulting to "1"; the stepper compares
	 * against it.
	 */
	String szMinCount = "1";
	FlippingLoadingDialog pDialog = null;
	/**
	 * Current quantity; kept equal to the number shown in tvCount, which is what the add step
	 * reads.
	 */
	int iNowCount = 1;
	WebView wv;
	TextView tv_title, tv_Unit, tv_nowprice, tv_oldprice, tv_Add, tv_Intro, tv_goodscount, tv_type;
	ImageView img_goods;
	/**
	 * Unit price sent to the cart, taken from the launch extra or the chosen variant rather than
	 * from the fetched NowPrice.
	 */
	double dNowPrice;
	String GoodsID = null;
	String GoodsName = null;
	String BizID = null;
	String BizName = null;
	boolean bClosing = false;
	boolean bCanChooseType = false;

	private IWXAPI api;
	ImageButton btnShare;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songhuo_goods_detail);
		DisplaySearchBar = false;

		GoodsID = getIntent().getStringExtra("id");
		GoodsName = getIntent().getStringExtra("name");
		BizID = getIntent().getStringExtra("BizID");
		BizName = getIntent().getStringExtra("BizName");
		// Requires a numeric "nowPrice" extra; a missing or non-numeric value throws here and the
		// activity fails to start.
		dNowPrice = Double.parseDouble(getIntent().getStringExtra("nowPrice"));

		super.setTitleText(GoodsName);

		initAll();

		// Registers with WeChat so wechatShare can send requests through api.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	private void initAll()
	{
		initViews();
		initData();
	}

	/**
	 * Fetches the record for the current GoodsID behind a loading dialog; all view updates happen
	 * in the response callback.
	 */
	private void initData()
	{
		String szURL = URLs.BaseURL_Pub + URLs.GoodsDetail + "?id=" + GoodsID;
		pDialog = new FlippingLoadingDialog(this, "正在获取商品信息");
		pDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(szURL, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String response)
			{
				try
				{
					JSONObject json = new JSONObject(response);

					// A Count of "0" is shown as ample stock, not as sold out; otherwise the
					// number is truncated, so "12.0" displays 12.
					if (json.getString("Count").equals("0"))
					{
						tv_goodscount.setText("库存充足");
					} else
					{
						tv_goodscount.setText("库存数量：" + (int) json.getDouble("Count"));
					}

					// An empty MinCount falls back to 1; the value seeds both the displayed count
					// and iNowCount so they start equal.
					szMinCount = json.getString("MinCount");
					if (szMinCount.length() == 0)
					{
						szMinCount = "1";
					}

					tvCount.setText(szMinCount);
					iNowCount = Integer.parseInt(szMinCount);

					tv_Intro.setText(json.getString("DESC"));
					tv_Unit.setText(json.getString("unit"));
					tv_nowprice.setText(json.getString("NowPrice"));
					tv_oldprice.setText(json.getString("OldPrice"));

					String szHTML = json.getString("MEMO");

					// An empty or bare "<p></p>" description becomes a placeholder heading; real
					// content gets the shared image CSS prepended.
					if (szHTML.length() == 0 || szHTML.toLowerCase().equals("<p></p>"))
					{
						szHTML = "<h1>暂无介绍</h1>";
					} else
					{
						String szCSS = common.AdjustImageCSS;
						szHTML = szCSS + szHTML;
					}

					final JSONArray jsonList = json.getJSONArray("list");
					// With zero or one entry there is nothing to switch to, so no click handler is
					// attached.
					if (jsonList.length() == 0 || jsonList.length() == 1)
					{
						tv_type.setEnabled(true);
						tv_type.setText("暂无可选类别");
					} else
					{
						tv_type.setEnabled(true);
						tv_type.setText(GoodsName);
						tv_type.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								ArrayList<String> lstTitle = new ArrayList<String>();
								for (int i = 0; i < jsonList.length(); i++)
								{
									try
									{
										lstTitle.add(jsonList.getJSONObject(i).getString("Title"));
									} catch (JSONException e)
									{
										e.printStackTrace();
									}
								}

								CharSequence[] items = lstTitle.toArray(new CharSequence[lstTitle.size()]);
								AlertDialog dlg = new AlertDialog.Builder(SonghuoGoodsDetail.this).setIcon(R.drawable.ic_launcher).setTitle("请选择商品类别")
										.setItems(items, new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int item)
											{
												try
												{
													// Switching variant swaps id, name and price, then
													// initAll rebuilds the views and refetches; BizID
													// and BizName stay the same.
													GoodsID = jsonList.getJSONObject(item).getString("GoodsID");
													GoodsName = jsonList.getJSONObject(item).getString("Title");
													dNowPrice = Double.parseDouble(jsonList.getJSONObject(item).getString("NowPrice"));
													initAll();
												} catch (JSONException e)
												{
													e.printStackTrace();
												}
											}
										}).create();
								dlg.show();
							}
						});
					}

					// Null base URL, so relative links in the HTML do not resolve against the
					// server.
					wv.loadDataWithBaseURL(null, szHTML, "text/html", "UTF-8", null);

					String szAvatar = json.getString("avatar");

					ImageLoader imgLoader = ImageLoader.getInstance();
					if (szAvatar.length() > 0)
					{
						// Avatar is a path relative to the upload base; an empty path leaves the
						// image view untouched.
						imgLoader.displayImage(URLs.BaseURL_Admin_Upload + szAvatar, img_goods, common.options_item_detail);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			// Runs after success or failure, so the loading dialog is always dismissed.
			@Override
			public void onFinish()
			{
				super.onFinish();
				pDialog.dismiss();
				pDialog = null;
			}
		});
	}

	private void SetWebViewProperty()
	{
		// Returning true consumes the long press, suppressing the WebView's default selection or
		// context menu.
		wv.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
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
		// Uses cached content whenever present, even if stale, and hits the network only on a
		// miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

	}

	private void initViews()
	{
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_Unit = (TextView) findViewById(R.id.tv_Unit);
		tv_nowprice = (TextView) findViewById(R.id.tv_nowprice);
		tv_oldprice = (TextView) findViewById(R.id.tv_oldprice);
		// Strike-through marks the old price as superseded.
		tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_Add = (TextView) findViewById(R.id.tv_Add);
		tv_Intro = (TextView) findViewById(R.id.tv_Intro);
		tvCount = (TextView) findViewById(R.id.tvCount);
		tv_goodscount = (TextView) findViewById(R.id.tv_goodscount);

		btnMinus = (Button) findViewById(R.id.btnMinus);
		btnPlusx = (Button) findViewById(R.id.btnPlusx);
		img_goods = (ImageView) findViewById(R.id.img_goods);

		btnMinus.setOnClickListener(this);
		btnPlusx.setOnClickListener(this);
		tv_Add.setOnClickListener(this);

		btnMinus.setEnabled(false);

		wv = (WebView) findViewById(R.id.wv_goods_detail);
		SetWebViewProperty();

		tv_title.setText(GoodsName);
		tv_nowprice.setText(getIntent().getStringExtra("nowPrice"));
		tv_oldprice.setText(getIntent().getStringExtra("oldPrice"));

		// A closing shop hides the operation bar, so quantity and add-to-cart are unavailable.
		bClosing = getIntent().getBooleanExtra("closing", false);
		if (bClosing)
		{
			findViewById(R.id.rl_operate).setVisibility(View.GONE);
		}

		tv_type = (TextView) findViewById(R.id.tv_type);

		btnShare = (ImageButton) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final String[] items = { "分享到微信朋友圈", "分享到微信好友" };
				MMAlert.showAlert(SonghuoGoodsDetail.this, "请选择操作", items, null, new MMAlert.OnAlertSelectId()
				{
					@Override
					public void onClick(int whichButton)
					{
						// Menu index 0 is Moments, so it passes flag 1 (timeline); index 1 passes
						// flag 0 (chat session).
						if (whichButton == 0)
						{
							wechatShare(1);
						} else if (whichButton == 1)
						{
							wechatShare(0);
						}
					}
				});
			}
		});
	}

	/**
	 * Shares a web page link for the current GoodsID, using the name as title and description and
	 * the app icon as the thumbnail.
	 */
	private void wechatShare(int flag)
	{
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://appserver.example/wx/news?type=2&id=" + GoodsID;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = GoodsName;
		msg.description = GoodsName;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Only flag 0 targets a chat session; any other value posts to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnMinus:
			// Minus is disabled at the minimum, so the count cannot go below it through this
			// button; plus has no upper check.
			iNowCount--;
			AdjustButtonEnabledAndDisplay();
			break;
		case R.id.btnPlusx:
			iNowCount++;
			AdjustButtonEnabledAndDisplay();
			break;
		case R.id.tv_Add:
			// Proceeds only if already logged in; otherwise DoLogin shows a prompt and nothing is
			// added.
			if (DoLogin())
			{
				// Reads the displayed count, which onSuccess and AdjustButtonEnabledAndDisplay
				// keep in step with iNowCount.
				int iCount = Integer.parseInt(tvCount.getText().toString());
				CartGoods.AddGoodsToCart(GoodsID, BizID, BizName, GoodsName, iCount, dNowPrice);
				MyToast.ShowToastShort(mApplication, "加入购物车成功！", R.drawable.ic_chat_emote_normal);
				SendBroadcast();
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Broadcasts with a cart flag so listeners for this action can refresh cart state.
	 */
	private void SendBroadcast()
	{
		Intent intent = new Intent();
		intent.setAction("com.gx.doudou.broadcast");
		intent.putExtra("cart", true);
		sendBroadcast(intent);
	}

	/**
	 * Returns the login flag immediately; the dialog does not block, so after logging in the user
	 * must tap add again.
	 */
	private boolean DoLogin()
	{
		if (!common.isLogin)
		{
			Dialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle("您尚未登录").setMessage("需要登录才能操作，您尚未登录。\n立即登录兜兜吗？").setNegativeButton("不登陆", ocl)
					.setPositiveButton("登陆", ocl).setCancelable(false).create();
			dialog.show();
		}

		return common.isLogin;
	}

	/**
	 * Shared handler for the login prompt: positive opens LoginActivity, negative just closes the
	 * dialog.
	 */
	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
			case Dialog.BUTTON_POSITIVE:
				ShowLogin();
				break;
			case Dialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};

	private void ShowLogin()
	{
		Intent intent = new Intent(SonghuoGoodsDetail.this, LoginActivity.class);
		intent.putExtra("login", true);
		startActivity(intent);
	}

	/**
	 * Disables minus exactly at the minimum; for example with MinCount 3, stepping 4 to 3 disables
	 * it and 3 to 4 re-enables it.
	 */
	private void AdjustButtonEnabledAndDisplay()
	{
		int iMinCount = Integer.parseInt(szMinCount);
		if (iNowCount == iMinCount)
			btnMinus.setEnabled(false);
		else
			btnMinus.setEnabled(true);

		tvCount.setText(String.valueOf(iNowCount));
	}
}
