/*
 * Shows the signed-in user's shopping cart grouped by shop and runs checkout from it. initListview
 * copies the static CartGoods store into parallel per-shop lists that all share one group
 * position, and CartAdapter draws them. Every count change, tick or deletion recomputes the totals
 * and writes the lists back through SyncCartGoods. Checkout runs in a fixed order: a freight check
 * on the checkout button, address and single-shop checks in doCheckOrderCount, a server pay check,
 * then ShowPayDialog, which leads to cash-on-delivery submission in doCheckOut or to online
 * payment in zhifubao_pay or weixin_pay. One broadcast action is received, to react to login and
 * cart changes, and is also sent in onStop.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.CartGoods;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.dialog.MMAlert;
import com.gx.doudou.pay.PayResult;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MainTabCartActivity extends BaseActivity {
	
	/**
	 * Set at the end of onCreate so that clear_all can refresh the most recently created screen;
	 * it stays null until a screen is created.
	 */
	public static MainTabCartActivity _instance = null;
	
	CartAdapter cartAdapter;
	TextView tv_biz;
	TextView tv_sum;
	TextView tv_checkout;
	TextView tv_clear;
	TextView tv_address;
	TextView tv_tips;
	
	public TextView tv_total_count;
	
	ExpandableListView lv_goods;
	
	/**
	 * Overlay used as the login prompt and, when the cart is empty, as the go-shopping prompt.
	 */
	View rl_not_login;
	
	/**
	 * Shared by the request methods; each request's onFinish closes it and sets it back to null,
	 * and doCheckOut also checks it to tell whether a submission chain is running.
	 */
	FlippingLoadingDialog pDialog = null;
	
	/**
	 * initListview rebuilds these parallel lists. Entry i of each list, and each entry of the
	 * inner lists, describe the same shop and goods line, so any removal must happen in all of
	 * them at the same index.
	 */
	private List<String> lst_BizID;
	private List<String> lst_BizName;
	private List<List<String>> lst_Goods_ID;
	private List<List<String>> lst_Goods_Name;
	private List<List<Integer>> lst_Goods_Count;
	private List<List<Double>> lst_Goods_Price;
	/**
	 * Subtotal per shop at the same position, rounded to two decimals whenever a count changes.
	 */
	private List<Double> eachBizTotalPrice;
	/**
	 * Group positions of ticked shops in the order they were ticked; checkout uses its size to
	 * allow one order at a time and its first entry as the shop to submit.
	 */
	private List<Integer> eachBiz_selected;
	/**
	 * Tick state keyed by group position. It survives initListview rebuilds, so a tick follows the
	 * position rather than the shop, and a missing key counts as unticked.
	 */
	private HashMap<Integer, Boolean> eachBizCheckStatus = new HashMap<Integer, Boolean>();
	double dTotalPrice = 0d;
	
	/**
	 * initData replaces both defaults with the values the server returns for the first listed
	 * shop.
	 */
	double 	dLimitedPrice = 120;		//满减价
	int		iYunfei = 5;				//运费
	/**
	 * The checkout button sets this to the number of under-threshold ticked shops times iYunfei,
	 * or to 0; ShowPayDialog adds it to the amount it shows.
	 */
	int		iRealYunfei = 0;			//要支付的运费
	
	//weixin pay
	private IWXAPI api;
	
	/**
	 * Sent to myHandler once the first cash-on-delivery submission is accepted.
	 */
	private final int MSG_UPLOAD_OK = 10001;
	
	/**
	 * Set to true when an order request returns a nonzero "err" or a reply that cannot be parsed,
	 * and to false on success; myHandler clears the cart only while it is false.
	 */
	Boolean bForbidden = false;
	
	/**
	 * Read from the "other" extra. It is true when the screen is opened on its own rather than as
	 * a tab, which changes Back handling, the title's left button and how often onResume reloads.
	 */
	boolean bFromOther = false;
	/**
	 * True until the first onResume finishes. It lets initViews hide the checkout button only on
	 * the first load, and lets a standalone screen load only once.
	 */
	boolean bInit = true;
	boolean bLoginAsked = false;		//未登录时只自动打开一次登录页，用户退出登录页后不再打开
	
	/**
	 * In tab mode, Back switches the host to tab 0 instead of leaving; a standalone screen
	 * finishes instead. Both paths consume Back by returning true, and other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!bFromOther) {
			if (keyCode == KeyEvent.KEYCODE_BACK){
				MainTab._instance.SetTabSelected(0);
			}
			else {
				return super.onKeyDown(keyCode, event);
			}
		}
		else {
			if (keyCode == KeyEvent.KEYCODE_BACK){
				this.finish();
			}
			else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_main_tab_cart);
		
		DisplaySearchBar = false;
		DisplayTopBanner = false;
		
		this.setTitleText("购物车");
		
		rl_not_login = this.findViewById(R.id.rl_not_login);
		rl_not_login.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(MainTabCartActivity.this, LoginActivity.class);
				intent.putExtra("login", true);
				MainTabCartActivity.this.startActivity(intent);
			}
		});
		
		bFromOther = getIntent().getBooleanExtra("other", false);
		this.showTitleBtnLeft = bFromOther;
		
		// A receiver registered here keeps getting the login and cart broadcasts while another
		// activity is in front.
		RegisterBroadcastRcv();
		
		// The address choice starts empty on each creation, so doCheckOrderCount sends the user to
		// the address picker before the first order.
		common.My_Address_ID = null;
		
		//weixing pay
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		
		_instance = this;
	}

	/**
	 * Tab mode reloads on every resume so that cart changes made elsewhere show up; standalone
	 * mode loads only on the first resume. bInit is cleared after super.onResume so that
	 * initViews, called from checkLoginAndInit, still sees the first-load value.
	 */
	@Override
	protected void onResume() {
		
		if (!bFromOther) {
			checkLoginAndInit();
		}
		else {
			if (bInit) {
				checkLoginAndInit();
			}
		}
		
		super.onResume();
		
		bInit = false;
	}
	
	/**
	 * When logged out, it shows the overlay and opens the login screen once; bLoginAsked is reset
	 * on a logged-in check, so a later logout prompts again. When logged in, the call order
	 * matters: initListview needs the views found by initViews, and initData reads the lst_BizID
	 * that initListview fills.
	 */
	private void checkLoginAndInit() {
		if (common.isLogin == false) {
			rl_not_login.setVisibility(View.VISIBLE);
			if (!bLoginAsked) {
				bLoginAsked = true;
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("login", true);
				MainTabCartActivity.this.startActivity(intent);
			}
		}
		else {
			bLoginAsked = false;
			rl_not_login.setVisibility(View.INVISIBLE);
			initViews();
			initListview();
			initData();
		}
	}
	
	private void RegisterBroadcastRcv() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gx.doudou.broadcast");
        registerReceiver(new MyBroadcastReciver(), intentFilter);
    }
	
	/**
	 * Fetches the delivery threshold ("menkan") and fee ("fei") for the first listed shop only and
	 * applies them to every shop. An empty cart sends no request, and a malformed reply keeps the
	 * previous values. Example: a reply with menkan 120 and fei 5 sets dLimitedPrice to 120.0 and
	 * iYunfei to 5.
	 */
	private void initData() {
		if (lst_BizID.size() > 0) {
			String szBizID = lst_BizID.get(0);
			
			pDialog = new FlippingLoadingDialog(this, "数据加载中");
			pDialog.show();
			String urlString = URLs.BaseURL_Pub +  URLs.BizSonghuo_Deliverty + "?id=" + szBizID;
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(urlString, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject json = new JSONObject(response);
						int menkan = json.getInt("menkan");
						int songhuofei = json.getInt("fei");
						
						MainTabCartActivity.this.iYunfei = songhuofei;
						MainTabCartActivity.this.dLimitedPrice = menkan;
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// onFinish runs after success or failure, so the loading dialog closes either way.
				@Override
				public void onFinish() {
					super.onFinish();
					pDialog.dismiss();
					pDialog = null;
				}
			});
		}
	}

	/**
	 * Request code 10010 is the address picker, started from tv_address and from
	 * doCheckOrderCount; the totals are refreshed whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {			//地址信息
		if (requestCode == 10010 && resultCode == RESULT_OK) {
			String szAddress = data.getExtras().getString("address");
			tv_address.setText(szAddress);
		}
		getNowTotalPriceAndSetTextView();
	}
	
	private void initViews() {
		tv_biz = (TextView)this.findViewById(R.id.tv_biz);
		tv_total_count = (TextView)this.findViewById(R.id.tv_total_count);

		tv_checkout = (TextView)this.findViewById(R.id.tv_checkout);
		tv_sum = (TextView)this.findViewById(R.id.tv_sum);
		tv_clear = (TextView)this.findViewById(R.id.tv_clear);
		tv_address = (TextView)this.findViewById(R.id.tv_address);
		
		lv_goods = (ExpandableListView) this.findViewById(R.id.lv_goods);
		
		if (bInit) {
			tv_checkout.setVisibility(View.INVISIBLE);					//默认不显示
		}
		
		tv_tips = (TextView)this.findViewById(R.id.tv_tips);
		
		tv_biz.setText("我的购物车");
		tv_total_count.setText(String.valueOf(CartGoods.GetAllGoodsCount()));
		
		// First checkout step: each ticked shop whose subtotal is below dLimitedPrice adds one
		// delivery fee. Example: ticked subtotals of 80 and 150, with threshold 120 and fee 5,
		// leave one shop under, so iRealYunfei is 5 and the user must confirm before
		// doCheckOrderCount runs. With no shop under, the fee is 0 and checkout continues
		// directly.
		tv_checkout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				//判断是否已登录
				if (common.isLogin) {
					//是否满足满减价格
					List<Integer> lstNotLimited = new ArrayList<Integer>();
					for (int i=0; i<eachBizTotalPrice.size(); i++) {
						if (eachBizCheckStatus.containsKey(i) && eachBizCheckStatus.get(i) == true) {
							//只需要看选中的店铺
							if (eachBizTotalPrice.get(i) < dLimitedPrice) {
								lstNotLimited.add(i);
							}
						}
					}
					if (lstNotLimited.size() > 0) {			//有不满足满减价格的订单
						iRealYunfei = lstNotLimited.size() * iYunfei;
						Dialog dialog = new AlertDialog.Builder(MainTabCartActivity.this)
							.setTitle("提醒")			
							.setMessage("您有 " + String.valueOf(lstNotLimited.size()) + "笔订单，由于总价小于" + String.valueOf(dLimitedPrice) + "元，需要额外支付运费" + String.valueOf(iRealYunfei) + "元\n确认吗？")
							.setPositiveButton("继续", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									doCheckOrderCount();
								}
							})
							.setNegativeButton("取消", null)
							.create();
						
						dialog.show();
					}
					else {
						iRealYunfei = 0;
						doCheckOrderCount();
					}
					
				}
				else {
					// Both buttons go through ocl; only the positive one opens the login screen.
					Dialog dialog = new AlertDialog.Builder(MainTabCartActivity.this)
						.setIcon(android.R.drawable.btn_star)
						.setTitle("您尚未登录")			
						.setMessage("需要登录才能提交订单，您尚未登录。\n立即登录兜兜吗？")
						.setNegativeButton("不登陆", ocl)
						.setPositiveButton("登陆", ocl)
						.create();
					dialog.show();
				}
			}
		});
		
		// CartGoods is emptied first, so initListview then rebuilds from the empty store; index 0
		// is the only menu item.
		tv_clear.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				final String[] items = {"清空"};
				MMAlert.showAlert(MainTabCartActivity.this, "确认清空购物车？", items, null, new MMAlert.OnAlertSelectId(){
					public void onClick(int whichButton) {
						if (whichButton == 0) {
							CartGoods.ClearCart();
							
							initListview();
							tv_total_count.setText("0");
						}
    				}
				});
			}
		});
		
		tv_address.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(MainTabCartActivity.this, MyMoreInfoAddressActivity.class);
				MainTabCartActivity.this.startActivityForResult(intent, 10010);
			}
		});
	}
	
	/**
	 * Shared handler for the login prompt: the positive button opens LoginActivity, and the
	 * negative one just closes the dialog.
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
	
	private void ShowLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("login", true);
		this.startActivity(intent);
	}
	
	/**
	 * Second checkout step. With no address chosen, it opens the picker and stops, so the user
	 * presses checkout again afterwards. With more than one ticked shop, it asks for separate
	 * orders. With exactly one, it posts that shop's goods to pay_check: "err" 0 offers online
	 * payment, any other value offers only cash on delivery, and a network failure shows nothing.
	 */
	private void doCheckOrderCount() {
		
		if (common.My_Address_ID == null) {				//必须指定地址
			MyToast.ShowToastShort(this, "请指定收货地址", 0);;
				
			Intent intent = new Intent(this, MyMoreInfoAddressActivity.class);
			MainTabCartActivity.this.startActivityForResult(intent, 10010);
		}
		else {
			//判断订单数量
			if (eachBiz_selected.size() > 1) {
				Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("提醒")
					.setIcon(R.drawable.ic_launcher)
					.setMessage("您有 " + String.valueOf(eachBiz_selected.size()) + "笔订单，请分别提交")
					.setCancelable(true)
					.setPositiveButton("确认", null)
					.create();
				dialog.show();
			}
			else {			//只有一个订单
				int iRealIndex = eachBiz_selected.get(0);
				
				try {
					// Each goods line becomes an object carrying its own total, unit price times
					// count; for example, 12.5 and 3 give a TotalPrice of 37.5. The payment and
					// order requests below build the same array, URL-encoded as the "goods"
					// parameter.
					JSONArray jArray = new JSONArray();
					for (int i=0; i<lst_Goods_ID.get(iRealIndex).size(); i++) {
						JSONObject json = new JSONObject();
						json.put("GoodsID", lst_Goods_ID.get(iRealIndex).get(i));
						json.put("GoodsName", lst_Goods_Name.get(iRealIndex).get(i));
						json.put("UnitPrice", lst_Goods_Price.get(iRealIndex).get(i));
						json.put("Count", lst_Goods_Count.get(iRealIndex).get(i));
						json.put("TotalPrice", lst_Goods_Price.get(iRealIndex).get(i) * lst_Goods_Count.get(iRealIndex).get(i));
						jArray.put(json);
					}
					String jsonString = URLEncoder.encode(jArray.toString());
					
					RequestParams param = new RequestParams();
					param.add("goods", jsonString);
					
					String szURL = URLs.BaseURL_Pub + URLs.pay_check;
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(szURL, param, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(String response) {
							try {
								JSONObject json = new JSONObject(response);
								
								int err = json.getInt("err");
								
								if (err == 0) {
									ShowPayDialog(true);				//在线支付
								}
								else {
									ShowPayDialog(false);				//只能货到付款
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Builds the confirmation text from nowTotalPrice plus iRealYunfei. Example: a ticked total of
	 * 80.0 with fee 5 shows 80.0 and a payable 85.0. Both variants offer cash on delivery through
	 * doCheckOut(-1); only the online variant adds a button that opens the payment-method chooser.
	 */
	private void ShowPayDialog(boolean bShowOnline) {
		String szMsg = "您即将提交一笔订单，总价为 " + String.valueOf(nowTotalPrice()) + "元。";
		if (iRealYunfei > 0) {
			szMsg += "\n额外收取运费 " + String.valueOf(iRealYunfei) + "元。\n您需要支付 " + String.valueOf(nowTotalPrice()+iRealYunfei) + "元。";
		}
		szMsg += "\n\n确认吗？";
		
		if (!bShowOnline) {
			szMsg += "\n\n由于您的订单中包含不能在线付款的商品，所以本订单不能在线支付。";
		}
		
		Dialog dialog = null;
		
		if (bShowOnline) {
			dialog = new AlertDialog.Builder(this)
				.setTitle("订单确认")
				.setIcon(R.drawable.ic_launcher)
				.setMessage(szMsg)
				.setPositiveButton("货到付款", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doCheckOut(-1);
					}
				})
				.setNeutralButton("在线支付", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String[] items2 = {"支付宝支付", "微信支付"};
						MMAlert.showAlert(MainTabCartActivity.this, "请选择支付方式", items2, null, new MMAlert.OnAlertSelectId(){
							// Index 0 is the first listed method, handled by zhifubao_pay, and
							// index 1 goes to weixin_pay; _pay_type records which one was chosen.
							public void onClick(int whichButton) {
								if (whichButton == 0) {			//zhifubao
									_pay_type = 2;
									zhifubao_pay();
								}
								else if (whichButton == 1) {
									_pay_type = 1;							//weixin
									weixin_pay();
								}
							}
						});
					}
				})
				.setNegativeButton("取消", null)
				.create();
		}
		else {
			dialog = new AlertDialog.Builder(this)
				.setTitle("订单确认")
				.setIcon(R.drawable.ic_launcher)
				.setMessage(szMsg)
				.setPositiveButton("货到付款", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doCheckOut(-1);
					}
				})
				.setNegativeButton("取消", null)
				.create();
		}
		dialog.show();
	}
	
	/**
	 * Asks the server to create the order for the single ticked shop; the totalprice sent is that
	 * shop's subtotal, without the delivery fee. On "err" 0, the reply's "msg" is the order
	 * number, kept in common.order_no for the later result report, and "aux" holds the order text
	 * and its signature. Otherwise the server's message is shown.
	 */
	private void zhifubao_pay() {
		String szURL = URLs.BaseURL_Pub + URLs.Pay_zhifubao;
		
		String jsonString = "";
		int iRealIndex = eachBiz_selected.get(0);
		
		try {
			JSONArray jArray = new JSONArray();
			for (int i=0; i<lst_Goods_ID.get(iRealIndex).size(); i++) {
				JSONObject json = new JSONObject();
				json.put("GoodsID", lst_Goods_ID.get(iRealIndex).get(i));
				json.put("GoodsName", lst_Goods_Name.get(iRealIndex).get(i));
				json.put("UnitPrice", lst_Goods_Price.get(iRealIndex).get(i));
				json.put("Count", lst_Goods_Count.get(iRealIndex).get(i));
				json.put("TotalPrice", lst_Goods_Price.get(iRealIndex).get(i) * lst_Goods_Count.get(iRealIndex).get(i));
				jArray.put(json);
			}
			jsonString = URLEncoder.encode(jArray.toString());
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		RequestParams param = new RequestParams();
		param.add("openid", common.MyQQ_OPENID);
		param.add("id", "0");
		param.add("bizid", lst_BizID.get(iRealIndex));
		param.add("totalprice", String.valueOf(eachBizTotalPrice.get(iRealIndex)));
		param.add("goods", jsonString);
		param.add("address", common.My_Address_ID);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(szURL, param, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("err") == 0) {
						
						JSONObject _json = json.getJSONObject("aux");
						common.order_no = json.getString("msg");
						
						final String sign = _json.getString("sign");
						final String orderInfo = _json.getString("orderinfo");
						
						
						// The payment string joins the server's order text, the quoted signature
						// and the sign type from getSignType with '&'.
						final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();		
						
						// PayTask.pay waits until the payment app returns, so it runs on a new
						// thread and passes its result to mHandler, which runs on the main thread
						// where views may be changed.
						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(MainTabCartActivity.this);
								// 调用支付接口
								String result = alipay.pay(payInfo, true);

								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();
						
					}
					else {
						MyToast.ShowToastShort(MainTabCartActivity.this, json.getString("msg"), R.drawable.ic_chat_error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Message code for results passed from the payment thread to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1001;
	
	/**
	 * Turns the payment result into a toast and a report to pay_result: "zfb" for status 9000,
	 * "zfb_qx" otherwise, together with the order number. The number is added to the request
	 * before common.order_no is cleared, so clearing it does not change the report.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				RequestParams param = new RequestParams();
				param.add("order", common.order_no);
				
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					MyToast.ShowToastShort(MainTabCartActivity.this, "支付成功", R.drawable.ic_chat_emote_normal);
					param.add("m", "zfb");
				} else {
					param.add("m", "zfb_qx");
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						MyToast.ShowToastShort(MainTabCartActivity.this, "支付结果确认中", R.drawable.ic_chat_info);
					} else {
						// 其他值判断为支付失败
						MyToast.ShowToastShort(MainTabCartActivity.this, "支付失败\n请确保已安装支付宝并绑定账户", R.drawable.ic_chat_error);
					}
				}
				
				String szURL = URLs.BaseURL_Pub + URLs.pay_result;
				AsyncHttpClient client = new AsyncHttpClient();
				// The report's reply is ignored, because the handler overrides nothing.
				client.post(szURL, param, new AsyncHttpResponseHandler(){
				});
				
				common.order_no = "";
				
				if (TextUtils.equals(resultStatus, "9000")) {		//未支付时保留购物车
					CartGoods.ClearCart();
					
					initListview();
					tv_total_count.setText("0");
				}

				break;
			}
			default:
				break;
			}
		};
	};
	
	private int _pay_type = 0;
	private String _pay_order = "";
	
	/**
	 * Returns the fixed sign-type fragment that zhifubao_pay appends to the payment string.
	 */
	private String getSignType() {
		String getSignType = "sign_type=\"RSA\"";
		return getSignType;
	}
	
	private String getOrderInfo(String subject, String body, String price) {

		String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

		orderInfo += "&seller_id=" + "\"" + "seller@shop.example" + "\"";

		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

		orderInfo += "&subject=" + "\"" + subject + "\"";

		orderInfo += "&body=" + "\"" + body + "\"";

		orderInfo += "&total_fee=" + "\"" + price + "\"";

		orderInfo += "&notify_url=" + "\"" + "http://appserver.shop.example/pub/pay_zfb_callback.ashx\"";

		orderInfo += "&service=\"mobile.securitypay.pay\"";

		orderInfo += "&payment_type=\"1\"";

		orderInfo += "&_input_charset=\"utf-8\"";

		orderInfo += "&it_b_pay=\"30m\"";

		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}
	
	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}
	
	private void weixin_pay() {
		//检测是否支持微信        
		boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;    
		// The installed app's API level is compared with a fixed minimum before anything is
		// requested. After that check, it sends the same server order request as zhifubao_pay, but
		// the "aux" fields fill a PayReq handed to the app through api.sendReq; this method
		// handles no payment result.
		if (!isPaySupported) {
			MyToast.ShowToastShort(this, "您的手机系统不支持微信支付", R.drawable.ic_chat_error);
		}
		else {
			String szURL = URLs.BaseURL_Pub + URLs.Pay_weixin;
			
			String jsonString = "";
			int iRealIndex = eachBiz_selected.get(0);
			
			try {
				JSONArray jArray = new JSONArray();
				for (int i=0; i<lst_Goods_ID.get(iRealIndex).size(); i++) {
					JSONObject json = new JSONObject();
					json.put("GoodsID", lst_Goods_ID.get(iRealIndex).get(i));
					json.put("GoodsName", lst_Goods_Name.get(iRealIndex).get(i));
					json.put("UnitPrice", lst_Goods_Price.get(iRealIndex).get(i));
					json.put("Count", lst_Goods_Count.get(iRealIndex).get(i));
					json.put("TotalPrice", lst_Goods_Price.get(iRealIndex).get(i) * lst_Goods_Count.get(iRealIndex).get(i));
					jArray.put(json);
				}
				jsonString = URLEncoder.encode(jArray.toString());
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			RequestParams param = new RequestParams();
			param.add("openid", common.MyQQ_OPENID);
			param.add("id", "0");
			param.add("bizid", lst_BizID.get(iRealIndex));
			param.add("totalprice", String.valueOf(eachBizTotalPrice.get(iRealIndex)));
			param.add("goods", jsonString);
			param.add("address", common.My_Address_ID);
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(szURL, param, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject json = new JSONObject(response);
						if (json.getInt("err") == 0) {
							
							JSONObject _json = json.getJSONObject("aux");
							common.order_no = json.getString("msg");
							
							bForbidden = false;
							
							PayReq req = new PayReq();
							
							req.appId			= _json.getString("appid");
							req.partnerId		= _json.getString("partnerid");
							req.prepayId		= _json.getString("prepayid");
							req.nonceStr		= _json.getString("noncestr");
							req.timeStamp		= _json.getString("timestamp");
							req.packageValue	= _json.getString("package");
							req.sign			= _json.getString("sign");
							
							Toast.makeText(MainTabCartActivity.this, "调起微信支付", Toast.LENGTH_SHORT).show();
							api.sendReq(req);
						}
						else {
							bForbidden = true;
							MyToast.ShowToastShort(MainTabCartActivity.this, json.getString("msg"), R.drawable.ic_chat_error);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
	}
	
	/**
	 * Submits cash-on-delivery orders as a chain. Index -1 starts it, shows the loading dialog and
	 * submits eachBiz_selected entry 0, and each success calls the method again with the next
	 * index. Trace with one ticked shop: doCheckOut(-1) posts entry 0, its success calls
	 * doCheckOut(0), which returns at once, then the same callback posts MSG_UPLOAD_OK and
	 * onFinish closes the dialog.
	 */
	private void doCheckOut(int iNowIndex) {
		try {
			if (iNowIndex == -1) {
				pDialog = new FlippingLoadingDialog(this, "正在提交订单，请稍后...");
				pDialog.show();
			}
			else {
				// This return ends the chain: onSuccess runs before onFinish, so the dialog shown
				// by the -1 call is still set when the last index arrives.
				if (iNowIndex == eachBiz_selected.size()-1 && pDialog != null) {
					return;
				}
			}
			
			
			String szURL = URLs.BaseURL_Pub + URLs.GoodsOrder;
			
			final int index = iNowIndex;
			
			String jsonString = "";
			// index + 1 maps each chain step to a selected shop, so step -1 submits
			// eachBiz_selected.get(0).
			int iRealIndex = eachBiz_selected.get(index+1);
			
			try {
				JSONArray jArray = new JSONArray();
				for (int i=0; i<lst_Goods_ID.get(iRealIndex).size(); i++) {
					JSONObject json = new JSONObject();
					json.put("GoodsID", lst_Goods_ID.get(iRealIndex).get(i));
					json.put("GoodsName", lst_Goods_Name.get(iRealIndex).get(i));
					json.put("UnitPrice", lst_Goods_Price.get(iRealIndex).get(i));
					json.put("Count", lst_Goods_Count.get(iRealIndex).get(i));
					json.put("TotalPrice", lst_Goods_Price.get(iRealIndex).get(i) * lst_Goods_Count.get(iRealIndex).get(i));
					jArray.put(json);
				}
				jsonString = URLEncoder.encode(jArray.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			RequestParams param = new RequestParams();
			param.add("openid", common.MyQQ_OPENID);
			param.add("id", "0");
			param.add("bizid", lst_BizID.get(iRealIndex));
			param.add("totalprice", String.valueOf(eachBizTotalPrice.get(iRealIndex)));
			param.add("goods", jsonString);
			param.add("address", common.My_Address_ID);
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(szURL, param, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject json = new JSONObject(response);
						if (json.getInt("err") == 0) {
							bForbidden = false;
							doCheckOut(index+1);
						}
						else {
							bForbidden = true;
							MyToast.ShowToastShort(MainTabCartActivity.this, json.getString("msg"), R.drawable.ic_chat_error);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bForbidden = true;			//回复无法解析，不算提交成功
					}
					
					// Only the starting call's callback posts MSG_UPLOAD_OK, and only when this
					// reply was accepted.
					if (index == -1 && !bForbidden) {
						Message msg = new Message();
						msg.what = MSG_UPLOAD_OK;
						myHandler.sendMessage(msg);
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
					pDialog.dismiss();
					pDialog = null;
				}
			});
		} catch (Exception e) {
			if (pDialog != null) pDialog.dismiss();
			MyToast.ShowToastShort(this, "订单提交失败", R.drawable.ic_chat_error);
		}
	}
	
	/**
	 * After an accepted cash-on-delivery submission, it empties the cart, resets the totals and
	 * the address, hides the address view and opens the order list; it does nothing if bForbidden
	 * was set in the meantime.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPLOAD_OK:
					if (!bForbidden) {
						MyToast.ShowToastShort(mApplication, "您的订单已成功提交", R.drawable.ic_chat_emote_normal);				
						CartGoods.ClearCart();
						
						initListview();
						tv_total_count.setText("0");
						tv_sum.setText("尚无商品，请重新选择");
						tv_checkout.setVisibility(View.INVISIBLE);
						common.My_Address_ID = null;
						tv_address.setVisibility(View.GONE);
						
						Intent intent = new Intent(MainTabCartActivity.this, SonghuoMyOrderList.class);
						startActivity(intent);
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Announces a cart change on every stop. This screen's own receiver also gets it and rebuilds
	 * the list if the views already exist.
	 */
	@Override
	protected void onStop() {
		SendBroadcast();
		super.onStop();
	}
	
	private void SendBroadcast() {
		Intent intent = new Intent();
        intent.setAction("com.gx.doudou.broadcast");
        intent.putExtra("cart", true);
        sendBroadcast(intent);
	}
	
	private void uploadOrder() {
		String szURL = URLs.BaseURL_Pub + URLs.GoodsPrice;
		
		pDialog = new FlippingLoadingDialog(this, "商品查询中");
		pDialog.show();
		
		RequestParams param = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(szURL, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONArray jsonArray = new JSONArray(response);
					
					for (int j=0; j<jsonArray.length(); j++) {
						JSONObject json = jsonArray.getJSONObject(j);
						Double.parseDouble(json.getString("price"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				pDialog.dismiss();
				pDialog = null;
			}
        });
	}
	
	/**
	 * Rebuilds every parallel list from CartGoods and restores ticks by position from
	 * eachBizCheckStatus. Checkout and deletion both read these lists, so they always reflect the
	 * last rebuild plus later edits.
	 */
	private void initListview() {
		lv_goods.setGroupIndicator(null);
		
		List<String> lstBizID = CartGoods.GetAllBizID();
		List<String> lstBizName = CartGoods.GetAllBizName();
		
		lst_BizID = new ArrayList<String>();
		lst_BizName = new ArrayList<String>();
		lst_Goods_ID = new ArrayList<List<String>>();
		lst_Goods_Name = new ArrayList<List<String>>();
		lst_Goods_Count = new ArrayList<List<Integer>>();
		lst_Goods_Price = new ArrayList<List<Double>>();
		eachBizTotalPrice = new ArrayList<Double>();
		eachBiz_selected = new ArrayList<Integer>();
		
		if (lstBizID.size() > 0)
		{
			for (int i=0; i<lstBizID.size(); i++) {
				lst_BizID.add(lstBizID.get(i));
				lst_BizName.add(lstBizName.get(i));
				if (eachBizCheckStatus.containsKey(i) && eachBizCheckStatus.get(i) == true) eachBiz_selected.add(i); //重新加载时保留已勾选的商店
				
				List<String> lstChild = CartGoods.GetAllGoodsBiz(lstBizID.get(i));
				List<String> lstChildName = CartGoods.GetAllGoodsBizName(lstBizID.get(i));
				List<Integer> lstCount = CartGoods.GetAllGoodsCount(lstBizID.get(i));
				List<Double> lstPrice = CartGoods.getAllGoodsUnitPrice(lstBizID.get(i));
				
				lst_Goods_ID.add(lstChild);
				lst_Goods_Name.add(lstChildName);
				lst_Goods_Count.add(lstCount);
				lst_Goods_Price.add(lstPrice);
				
				eachBizTotalPrice.add(CartGoods.getTotalPrice(lstBizID.get(i)));
				
			}
			
			cartAdapter = new CartAdapter(this);
			lv_goods.setAdapter(cartAdapter);
			
			for(int i=0; i<lstBizID.size(); i++)
		    {
				lv_goods.expandGroup(i);
		    }
			
			// Returning true consumes group clicks, so the groups expanded above stay open.
			lv_goods.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					return true;                          
				} 
			});
			getNowTotalPriceAndSetTextView(); //保留勾选的商店显示总价
		}
		else {
			lv_goods.setAdapter(new CartAdapter(this)); //空购物车，列表不再显示旧数据
			getNowTotalPriceAndSetTextView(); //总价和结算按钮随之清空
			// The overlay that normally asks for login becomes the empty-cart prompt, and its
			// click now opens MainTabSonghuo instead of the login screen.
			rl_not_login.setVisibility(View.VISIBLE);
			tv_tips.setText("点击去购物吧");
			rl_not_login.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent(MainTabCartActivity.this, MainTabSonghuo.class);
					MainTabCartActivity.this.startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Groups are shops and children are goods lines, both read directly from the activity's
	 * parallel lists. Ids are plain positions and hasStableIds is false, so the list depends only
	 * on positions.
	 */
	private class CartAdapter extends BaseExpandableListAdapter {

		private Context context;

		public CartAdapter(Context context) {
			this.context = context;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return lst_Goods_ID.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return lst_Goods_ID.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return lst_BizID.get(groupPosition);
		}

		public int getGroupCount() {
			return lst_BizID.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v = convertView;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.cart_group_item, null);
			}

			TextView groupText = (TextView) v.findViewById(R.id.groupText);
			
			
			TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
			tv_price.setText("￥ " + String.valueOf(eachBizTotalPrice.get(groupPosition)));

			groupText.setText(lst_BizName.get(groupPosition));
			
			CheckBox groupCheckBox = (CheckBox) v
					.findViewById(R.id.groupCheckBox);

			// Removing the listener before setChecked matters for recycled rows: otherwise setting
			// this row's box would fire the previous row's listener and record a tick for the
			// wrong shop.
			groupCheckBox.setOnCheckedChangeListener(null);

			// A shop's subtotal is shown only when it is ticked, which matches what nowTotalPrice
			// adds up.
			if (eachBizCheckStatus.containsKey(groupPosition)
					&& eachBizCheckStatus.get(groupPosition) == true) {
				groupCheckBox.setChecked(true);
				tv_price.setVisibility(View.VISIBLE);
			} else {
				groupCheckBox.setChecked(false);
				tv_price.setVisibility(View.GONE);
			}
			
			final int nowPosition = groupPosition;

			// A tick change stores the new state and refreshes the totals through
			// ChangeListCount(0, 0, 0, 0). With zero counts, that call skips both the delete
			// dialog and the count update. Afterwards the position is added to or removed from
			// eachBiz_selected.
			groupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					eachBizCheckStatus.put(nowPosition, isChecked);
					
					ChangeListCount(0, 0, 0, 0);
					
					if (isChecked == true) {
						eachBiz_selected.add(nowPosition);
					}
					else {
						for (int i=0; i<eachBiz_selected.size(); i++) {
							if (eachBiz_selected.get(i) == nowPosition) {
								eachBiz_selected.remove(i);
							}
						}
					}
				}
			});

			return v;
		}

		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = convertView;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.cart_child_item, null);
			}

			TextView goodsName = (TextView) v
					.findViewById(R.id.goodsName);
			
			TextView goodsCount = (TextView) v
					.findViewById(R.id.goodsCount);
			
			Button btnMinus = (Button)v.findViewById(R.id.btnMinus);
			Button btnPlus = (Button)v.findViewById(R.id.btnPlus);

			String szGoodsName = lst_Goods_Name.get(groupPosition).get(childPosition);
			goodsName.setText(szGoodsName);
			
			String szGoodsCount = String.valueOf(lst_Goods_Count.get(groupPosition).get(childPosition));
			goodsCount.setText(szGoodsCount);
			
			// The count is captured when the row is bound. Every change calls
			// notifyDataSetChanged, so rows are bound again with fresh counts before the next
			// press.
			final int iCount = lst_Goods_Count.get(groupPosition).get(childPosition);
			
			// Pressing minus at count 1 gives 0, which ChangeListCount turns into a delete
			// confirmation rather than a zero count.
			btnMinus.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					int iNew = iCount - 1;
					ChangeListCount(iCount, iNew, groupPosition, childPosition);
				}
			});
			
			btnPlus.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					int iNew = iCount + 1;
					ChangeListCount(iCount, iNew, groupPosition, childPosition);
				}
			});

			return v;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

}
	
	/**
	 * Any other change updates the count and subtotal, refreshes the totals (which also syncs
	 * CartGoods) and redraws the list. Example: 3 to 2 updates the line in place, while 1 to 0
	 * opens the delete dialog.
	 */
	private void ChangeListCount(int iOld, int iNew, int iGroupPosition, int iChildPosition) {
		if (iNew == 0 && iOld > 0) {				//数量为0且一开始数量不为0，则提示删除
			String szGoodsName = lst_Goods_Name.get(iGroupPosition).get(iChildPosition);
			
			ShowDialog("删除商品？", "请确认您要删除购物车中的“" + szGoodsName + "”", iGroupPosition, iChildPosition);
		}
		else {
			setEachBizTotalPriceList(iOld, iNew, iGroupPosition, iChildPosition);
			getNowTotalPriceAndSetTextView();
			cartAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Acts only when both counts are positive. It stores the new count and moves the shop subtotal
	 * by unit price times the difference, rounded half-up to two decimals. Example: a subtotal of
	 * 30.00 with unit price 12.50 going from 2 to 3 becomes 42.50; going from 2 to 1 gives 17.50.
	 */
	private void setEachBizTotalPriceList(int iOld, int iNew, int iGroupPosition, int iChildPosition) {
		if (iOld > 0 && iNew > 0) {
    		lst_Goods_Count.get(iGroupPosition).set(iChildPosition, iNew);
    		
    		double dNew = eachBizTotalPrice.get(iGroupPosition);
			dNew += lst_Goods_Price.get(iGroupPosition).get(iChildPosition) * (iNew - iOld);
			
			dNew = new BigDecimal(dNew).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			
			eachBizTotalPrice.set(iGroupPosition, dNew);
		}
	}
	
	/**
	 * Shows the ticked total and the checkout button only when that total is above zero. It then
	 * writes the lists back to CartGoods and refreshes the badge count from the store; every edit
	 * path calls it, so this is what keeps the store in step with the screen.
	 */
	private void getNowTotalPriceAndSetTextView() {
		double dFinalPirce = nowTotalPrice();
		Boolean bButton = dFinalPirce > 0 ? true : false;
		
		if (bButton) {
			tv_sum.setText("总价：￥" + String.valueOf(dFinalPirce));
			tv_checkout.setVisibility(View.VISIBLE);
		}
		else {
			tv_sum.setText("请勾选商店下单");
			tv_checkout.setVisibility(View.INVISIBLE);
		}

		SyncCartGoods();
		tv_total_count.setText(String.valueOf(CartGoods.GetAllGoodsCount()));
	}
	
	/**
	 * Adds up the subtotals of ticked shops and rounds half-up to two decimals. Example: 42.5
	 * ticked and 30.0 unticked give 42.5, and no ticks give 0.0, which hides checkout.
	 */
	private double nowTotalPrice() {
		double dFinalPirce = 0.0;
		for (int i=0; i<eachBizTotalPrice.size(); i++) {
			if (eachBizCheckStatus.containsKey(i) && eachBizCheckStatus.get(i) == true) {
				//只需要看选中的店铺
				dFinalPirce += eachBizTotalPrice.get(i);
			}
		}
		
		double dTotalPrice = new BigDecimal(dFinalPirce).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return dTotalPrice;
	}
	
	/**
	 * Delete confirmation for one goods line. It is reached only when a count drops from 1, so
	 * subtracting one unit price removes that line's full cost from the shop subtotal.
	 */
	private void ShowDialog(String szTitle, String szContent, final int iGroupPosition, final int iChildPosition) {
		Dialog dialog = new AlertDialog.Builder(this)
			.setTitle(szTitle)
			.setMessage(szContent)
			.setPositiveButton("删除", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Deleting a shop's last line removes the whole shop from every parallel list.
					// Example with three shops, shop 2 ticked, deleting shop 1: key 1 is dropped,
					// the loop moves key 2's true to key 1, and eachBiz_selected changes 2 to 1.
					if (lst_Goods_ID.get(iGroupPosition).size() == 1) {
						//整个商店全删除
						lst_BizID.remove(iGroupPosition);
						lst_BizName.remove(iGroupPosition);
						lst_Goods_ID.remove(iGroupPosition);
						lst_Goods_Name.remove(iGroupPosition);
						lst_Goods_Count.remove(iGroupPosition);
						lst_Goods_Price.remove(iGroupPosition);
						
						eachBizTotalPrice.remove(iGroupPosition);
						//后面商店的勾选随商店前移
						eachBizCheckStatus.remove(iGroupPosition);
						for (int i=iGroupPosition; i<lst_BizID.size(); i++) {
							eachBizCheckStatus.put(i, Boolean.TRUE.equals(eachBizCheckStatus.remove(i+1)));
						}
						// Integer.valueOf makes this remove the value itself, not the element at
						// that index.
						eachBiz_selected.remove(Integer.valueOf(iGroupPosition));
						for (int i=0; i<eachBiz_selected.size(); i++) {
							if (eachBiz_selected.get(i) > iGroupPosition) eachBiz_selected.set(i, eachBiz_selected.get(i) - 1);
						}
						
					}
					else {
						//单个商品全删除
						
						double dPrice = eachBizTotalPrice.get(iGroupPosition);			//每店的总价 -商品价
						dPrice -= lst_Goods_Price.get(iGroupPosition).get(iChildPosition);
						eachBizTotalPrice.set(iGroupPosition, dPrice);
						
						lst_Goods_ID.get(iGroupPosition).remove(iChildPosition);
						lst_Goods_Name.get(iGroupPosition).remove(iChildPosition);
						lst_Goods_Count.get(iGroupPosition).remove(iChildPosition);
						lst_Goods_Price.get(iGroupPosition).remove(iChildPosition);
					}
					
					getNowTotalPriceAndSetTextView();
					
					cartAdapter.notifyDataSetChanged();
				}
			})
			.setNegativeButton("取消删除", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
		
		dialog.show();
	}
	
	/**
	 * Passes the activity's current lists to CartGoods.initCart so the shared store reflects this
	 * screen's edits.
	 */
	private void SyncCartGoods() {
		CartGoods.initCart(
				lst_BizID,
				lst_BizName,
				lst_Goods_ID,
				lst_Goods_Name,
				lst_Goods_Count,
				lst_Goods_Price);
	}
	
	/**
	 * A broadcast with login_status re-runs the login check and the full load; a cart change
	 * rebuilds only the list, and only once initViews has found it.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gx.doudou.broadcast")) {
            	Boolean bUpdate = intent.getBooleanExtra("login_status", false);
            	Boolean bCartChange = intent.getBooleanExtra("cart", false);
            	
            	if (bUpdate) {
            		checkLoginAndInit();
            	}
            	
            	if (bCartChange && lv_goods != null) {		//未登录时列表尚未建立
            		initListview();
            	}
            }
        }
    }
	
	/**
	 * Static entry point that empties the cart and, if a screen has been created, rebuilds its
	 * list and resets its badge.
	 */
	public static void clear_all() {
		CartGoods.ClearCart();
		
		if (_instance!=null) {
			_instance.initListview();
			_instance.tv_total_count.setText("0");
		}
	}

}
