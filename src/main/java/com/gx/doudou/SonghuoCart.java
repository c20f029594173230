/*
 * Shows the delivery shopping cart as an expandable list with one group per business and its goods
 * as children, all read from the shared CartGoods store into parallel lists indexed by group and
 * child position. Group checkboxes fill eachBizCheckStatus and eachBiz_selected, and only checked
 * groups count toward the displayed total. Quantity and deletion edits update the lists, recompute
 * totals and write everything back to CartGoods. Checkout requires login, adds a delivery fee for
 * checked groups below the threshold, requires an address and a single selected business, then
 * posts the order and clears the cart on success.
 */
package com.gx.doudou;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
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
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonghuoCart extends BaseActivity {
	
	TextView tv_biz, tv_total_count, tv_checkout, tv_sum, tv_clear, tv_address;
	ExpandableListView lv_goods;
	CartAdapter cartAdapter;
	FlippingLoadingDialog pDialog = null;

	// 购物车初始化
	private List<String> lst_BizID, lst_BizName;
	/**
	 * Parallel nested lists: index i in each outer list is group i of the adapter, and index j of
	 * the inner lists is that group's child j, so every add or remove must touch all of them at
	 * the same positions.
	 */
	private List<List<String>> lst_Goods_ID, lst_Goods_Name;
	private List<List<Integer>> lst_Goods_Count;
	private List<List<Double>> lst_Goods_Price;
	private List<Double> eachBizTotalPrice;
	// 记录每个商家是否选中
	private List<Integer> eachBiz_selected;
	/**
	 * Keyed by group position; a missing key is treated as unchecked everywhere it is read.
	 */
	private HashMap<Integer, Boolean> eachBizCheckStatus = new HashMap<Integer, Boolean>();
	double dTotalPrice = 0;
	/**
	 * Threshold and fee start at these defaults and are replaced by the server's "menkan" and
	 * "fei" values once initData's request succeeds.
	 */
	double dLimitedPrice = 120;		// 门槛价，默认120
	int iYunfei = 5;
	/**
	 * Delivery fee for the current checkout, set in the checkout click handler and shown again in
	 * the confirmation text.
	 */
	int iRealYunfei = 0;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songhuo_cart);
		
		// The global address id is reset to null on every create, so doCheckOrderCount sends the
		// user to pick an address before each order. initViews must run before initListview
		// because it assigns lv_goods, and initData must run after it because it reads lst_BizID.
		DisplaySearchBar = false;
		DisplayTopBanner = false;
		
		// 重置全局地址信息为空指针
		common.My_Address_ID = null;

		// 初始化控件
		initViews();
		// 初始化ListView
		initListview();
		// 初始化数据
		initData();
	}

	// 获取第一个商家的门槛价和运费
	private void initData() {
		// Only the first business's threshold and fee are fetched, and the same values are then
		// applied to every group at checkout. With an empty cart no request and no dialog are
		// made.
		if (lst_BizID.size() > 0) {
			String szBizID = lst_BizID.get(0);
			pDialog = new FlippingLoadingDialog(this, "数据加载中");
			pDialog.show();
			
			String urlString = URLs.BaseURL_Pub + URLs.BizSonghuo_Deliverty + "?id=" + szBizID;
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(urlString, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject json = new JSONObject(response);
						int menkan = json.getInt("menkan");
						int songhuofei = json.getInt("fei");
						iYunfei = songhuofei;
						dLimitedPrice = menkan;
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
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10010 is the request code used for both address-picker launches; the total is recomputed
		// for every result, including a cancelled pick.
		if (requestCode == 10010 && resultCode == RESULT_OK) {
			String szAddress = data.getExtras().getString("address");
			tv_address.setText(szAddress);
		}
		getNowTotalPriceAndSetTextView();
	}

	private void initViews() {
		tv_biz = (TextView)findViewById(R.id.tv_biz);
		tv_total_count = (TextView)findViewById(R.id.tv_total_count);
		tv_checkout = (TextView)findViewById(R.id.tv_checkout);
		tv_sum = (TextView)findViewById(R.id.tv_sum);
		tv_clear = (TextView)findViewById(R.id.tv_clear);
		tv_address = (TextView)findViewById(R.id.tv_address);
		lv_goods = (ExpandableListView)findViewById(R.id.lv_goods);
		
		// Checkout stays hidden until getNowTotalPriceAndSetTextView sees a checked total above
		// zero.
		tv_checkout.setVisibility(View.INVISIBLE);
		tv_biz.setText("我的购物车");
		tv_total_count.setText(String.valueOf(CartGoods.GetAllGoodsCount()));
		
		tv_checkout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (common.isLogin) {
					// 定义一个列表，用来存储每个商家的金额达到门槛价要求
					List<Integer> lstNotLimited = new ArrayList<Integer>();
					// The local dTotalPrice shadows the field. Example: threshold 120, fee 5,
					// checked groups totalling 80 and 150 give one group below the threshold, so
					// iRealYunfei becomes 1 × 5 = 5.
					for(int i = 0; i < eachBizTotalPrice.size(); i ++) {
						// 遍历所有订单，看所有订单价格是否达到门槛
						// 价格没达到的订单，加入自己的运费
						if (eachBizCheckStatus.containsKey(i)) {
							if (eachBizCheckStatus.get(i)) {
								double dTotalPrice = eachBizTotalPrice.get(i);
								if (dTotalPrice < dLimitedPrice) {
									lstNotLimited.add(i);
								}
							}
						}
					}

					// 在订单金额小于门槛的情况下，总运费就是这些订单的运费和
					if (lstNotLimited.size() > 0) {
						// The fee is charged once per checked group under the threshold, and the
						// order only continues if the user confirms.
						iRealYunfei = lstNotLimited.size() * iYunfei;
						Dialog dialog = new AlertDialog.Builder(SonghuoCart.this)
						.setTitle("提醒")
						.setMessage("您有 "+String.valueOf(lstNotLimited.size())+"笔订单，由于总价小于"+String.valueOf(dLimitedPrice)+"元，需要额外支付运费"+String.valueOf(iRealYunfei)+"元\n确认吗？")
						.setPositiveButton("继续", new DialogInterface.OnClickListener() {
							@Override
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
					Dialog dialog = new AlertDialog.Builder(SonghuoCart.this)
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
		
		tv_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialog dialog = new AlertDialog.Builder(SonghuoCart.this)
				.setTitle("提醒")
				.setMessage("确认清空购物车？")
				.setPositiveButton("清空吧", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After ClearCart, initListview rebuilds empty lists from the store, so
						// the adapter shows no groups.
						CartGoods.ClearCart();
						initListview();
						tv_total_count.setText("0");
						// 清空后总价和结算按钮随之更新
						getNowTotalPriceAndSetTextView();
					}
				})
				.setNegativeButton("取消", null)
				.create();
				dialog.show();
			}
		});
		
		// 绑定地址按钮的监听事件
		tv_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same request code 10010 that onActivityResult checks for the returned
				// address text.
				Intent intent = new Intent(SonghuoCart.this, MyMoreInfoAddressActivity.class);
				startActivityForResult(intent, 10010);	
			}
		});
	}
	
	/**
	 * Shared by both buttons of the not-logged-in dialog; the button id passed in chooses between
	 * opening login and dismissing.
	 */
	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// The positive button is login and the negative one declines.
			case DialogInterface.BUTTON_POSITIVE:
				ShowLogin();		
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
				
			default:
				break;
			}
		}
	};
	
	private void ShowLogin() {
		// The "login" extra is read by LoginActivity; its meaning is set there.
		Intent intent = new Intent(SonghuoCart.this, LoginActivity.class);
		intent.putExtra("login", true);
		startActivity(intent);
	}
	
	////////////////////////////////
	// 结束下单
	// 计算当前下单个数，如果<2，就继续
	private void doCheckOrderCount() {
		// Without an address the order stops here and the picker opens; the user has to press
		// checkout again after choosing one.
		if (common.My_Address_ID == null) {
			MyToast.ShowToastShort(SonghuoCart.this, "请指定收货地址", 0);
			Intent intent = new Intent(SonghuoCart.this, MyMoreInfoAddressActivity.class);
			startActivityForResult(intent, 10010);
			return;
		}
		
		// Orders are submitted one business at a time, so more than one selected group stops here
		// with a message.
		if (eachBiz_selected.size() > 1) {
			Dialog dialog = new AlertDialog.Builder(SonghuoCart.this)
			.setTitle("提醒")
			.setIcon(R.drawable.ic_launcher)
			.setMessage("您有 "+String.valueOf(eachBiz_selected.size())+"笔订单，请分别提交")
			.setCancelable(true)
			.setPositiveButton("确认", null)
			.create();
			dialog.show();	
			return;
		}
		
		// The base total covers checked groups only; the fee is added to it only in the displayed
		// amount due.
		String szMsg = "您即将提交一笔订单，总价为 "+String.valueOf(nowTotalPrice())+"元。";
		if (iRealYunfei > 0) {
			szMsg += "\n额外收取运费 "+String.valueOf(iRealYunfei)+"元。"+"\n您需要支付 "+String.valueOf(nowTotalPrice() + iRealYunfei)+"元。";
		}
		
		szMsg += "\n\n确认吗？";
		
		Dialog dialog = new AlertDialog.Builder(SonghuoCart.this)
		.setTitle("订单确认")
		 .setIcon(R.drawable.ic_launcher)
		.setMessage(szMsg)
		.setPositiveButton("提交订单", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// -1 marks the first call of the submission chain; it shows the loading dialog and
				// submits eachBiz_selected.get(0).
				doCheckOut(-1);
			}
		})
		.setNeutralButton("在线支付", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    String[] items ={"支付宝支付", "微信支付"};  
			    MMAlert.showAlert(SonghuoCart.this, "请选择支付方式", items,  
			            null, new MMAlert.OnAlertSelectId() {  
			                @Override  
			                public void onClick(int whichButton) {
			                    // Index 0 is the first payment option and has no handling yet;
			                    // index 1 only shows a toast.
			                    switch (whichButton) {  
			                    case 0:  
			                        // 支付宝支付
			                        break;  
			                    case 1:  
			                        // 微信支付
			                    	MyToast.ShowToastShort(SonghuoCart.this, "暂不支持微信在线支付", 0);
			                        break;  
			                    default:  
			                        break;  
			                    }  
			                }
			            });  
			}
		})
		.setNegativeButton("取消", null)
		.create();
		dialog.show();			
	}

	// 记录当前要传输的商家索引
	private void doCheckOut(final int iNowIndex) {
 
		// 一个一个地传输
		try {
	    	// 显示对话框
			if (iNowIndex == -1) {
				// Only the first call shows the dialog; later calls from onSuccess reuse the one
				// already showing.
				pDialog = new FlippingLoadingDialog(this, "正在提交订单，请稍后...");
				pDialog.show();	
			}
			else {
				// At the last selected index the chain stops while pDialog is still set, because
				// the handler's onSuccess, which makes this call, runs before its onFinish clears
				// pDialog. With one selected business, doCheckOut(-1) submits it and the follow-up
				// doCheckOut(0) returns here.
				if (iNowIndex == eachBiz_selected.size()-1) {
					if (pDialog != null) {
						return;
					}
				}
			}
			
			// 构造订单
			String szURL = URLs.BaseURL_Pub + URLs.GoodsOrder;
			final int index = iNowIndex;
			// The business submitted is always the one after the current index: -1 maps to
			// eachBiz_selected.get(0), which is a group position into the parallel lists.
			int iRealIndex = eachBiz_selected.get(index+1);
			
			String jsonString = "";
			try {
				// Builds one JSON object per good with unit price, count and their product, e.g.
				// 3.5 × 2 gives TotalPrice 7.0, then URL-encodes the array text with the platform
				// default charset.
				JSONArray jArray = new JSONArray(); 
				for (int i = 0; i < lst_Goods_ID.get(iRealIndex).size(); i++) {
					JSONObject json = new JSONObject();
					json.put("GoodsID", lst_Goods_ID.get(iRealIndex).get(i));
					json.put("GoodsName", lst_Goods_Name.get(iRealIndex).get(i));
					json.put("UnitPrice", lst_Goods_Price.get(iRealIndex).get(i));
					json.put("Count", lst_Goods_Count.get(iRealIndex).get(i));
					json.put("TotalPrice", lst_Goods_Price.get(iRealIndex).get(i) * lst_Goods_Count.get(iRealIndex).get(i));
					// 把每个商品的JSON传入数组
					jArray.put(json);
				}
				// 把整个JSON转移成字符串
				jsonString = URLEncoder.encode(jArray.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// totalprice is the group's goods total without the delivery fee; address is the
			// global id chosen through the address picker.
			RequestParams param = new RequestParams();
			param.add("openid", common.MyQQ_OPENID);
			param.add("id", "0");
			param.add("bizid", lst_BizID.get(iRealIndex));
			param.add("totalprice", String.valueOf(eachBizTotalPrice.get(iRealIndex)));
			param.add("goods", jsonString);
			
			param.add("address", common.My_Address_ID);
			
	    	AsyncHttpClient client = new AsyncHttpClient();
	    	client.post(szURL, param, new AsyncHttpResponseHandler() {
	    		@Override
	    		public void onSuccess(String response) {
					try {
						JSONObject json = new JSONObject(response);
						// err 0 means accepted: the chain moves to the next index. Any other value
						// shows the server's "msg" and sets bForbidden, which suppresses the
						// success handling below.
						if (json.getInt("err") == 0) {
							bForbidden = false;
							doCheckOut(index+1);
						}
						else {
							bForbidden = true;
							MyToast.ShowToastShort(SonghuoCart.this, json.getString("msg"), R.drawable.ic_chat_error);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// 回复无法解析，不算提交成功
						bForbidden = true;
					}
					
					// Only the first request's callback posts the success message; later links in
					// the chain just advance.
					if (index == -1) {
						if (bForbidden == false) {
							Message msg = new Message();
							msg.what = MSG_UPLOAD_OK;
							myHandler.sendMessage(msg);
						}
					}
	    		}
	    		@Override
	    		public void onFinish() {
	    			super.onFinish();
	    			// Runs after onSuccess for this request, ending the loading dialog begun by
	    			// the -1 call.
	    			pDialog.dismiss();
	    			pDialog = null;
	    		}
			});
	    	}
	    	catch (Exception e) {
	    		// 提交前出错：关闭对话框并提示
	    		if (pDialog != null) {
	    			// Any exception before the request is sent, such as a bad index, lands here;
	    			// the dialog is dismissed but pDialog keeps its reference.
	    			pDialog.dismiss();
	    		}
	    		MyToast.ShowToastShort(SonghuoCart.this, "订单提交失败", R.drawable.ic_chat_error);
	    	}
	}
	
	/**
	 * Shared between the response callback and myHandler; true means the last submission was
	 * rejected or unreadable.
	 */
	Boolean bForbidden = false;
	
	/**
	 * Message code posted by doCheckOut when the first order submission succeeds.
	 */
	private final int MSG_UPLOAD_OK = 10001;
	
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
	    public void handleMessage(Message msg) {   
	         switch (msg.what) {
	         	case MSG_UPLOAD_OK:
	         		// bForbidden is checked again when the message is handled; on success the cart
	         		// is emptied, the list rebuilt, the controls hidden and the order list opened.
	         		if (bForbidden == false) {
						MyToast.ShowToastShort(mApplication, "您的订单已成功提交", R.drawable.ic_chat_emote_normal);
						CartGoods.ClearCart();
						initListview();
						tv_total_count.setText("0");
						tv_sum.setText("尚无商品，请重新选择");
						tv_checkout.setVisibility(View.GONE);
						tv_address.setVisibility(View.GONE);
						
						// 跳转至订单列表查看
						Intent intent = new Intent(SonghuoCart.this, SonghuoMyOrderList.class);
				        startActivity(intent);
	         		}
	       	         break;
	         }
	         super.handleMessage(msg);
	      } 
	};
	
	@Override
	protected void onStop() {
		// The broadcast goes out on every stop, not only after a change, so receivers can refresh
		// their cart count.
		SendBroadcast();
		super.onStop();
	}
	
	private void SendBroadcast() {
		// Receivers match on this action string and the boolean "cart" extra.
		Intent intent = new Intent();
		intent.setAction("com.gx.doudou.broadcast");
		intent.putExtra("cart", true);
		sendBroadcast(intent);
	}
	
	private void uploadOrder() {
    	// Sends an empty parameter set and parses each returned element's "price" without keeping
    	// the values; the loading dialog is closed in onFinish either way.
    	String szURL = URLs.BaseURL_Pub+URLs.GoodsPrice;
    	pDialog = new FlippingLoadingDialog(this, "商品查询中");
    	pDialog.show();
    	RequestParams param = new RequestParams();
    	AsyncHttpClient client = new AsyncHttpClient();
    	client.post(szURL, param, new AsyncHttpResponseHandler() {
    		@Override
    		public void onSuccess(String response) {
    			try {
					JSONArray jsonArray = new JSONArray(response);
					for (int j = 0; j < jsonArray.length(); j++) {
						Double.parseDouble(jsonArray.getJSONObject(j).getString("price"));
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

	////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////
	// 初始化购物车数据
	private void initListview() {
		// Rebuilds every parallel list from CartGoods; eachBiz_selected starts empty here while
		// eachBizCheckStatus keeps its entries.
		lv_goods.setGroupIndicator(null);
		
		// 初始化数据：
		// 从购物车中取出数据
		List<String> lstBizID;
		List<String> lstBizName;
		lstBizID = CartGoods.GetAllBizID();
		lstBizName = CartGoods.GetAllBizName();
		
		// 所有的数据
		lst_BizID = new ArrayList<String>();
		lst_BizName = new ArrayList<String>();
		lst_Goods_ID = new ArrayList<List<String>>();
		lst_Goods_Name = new ArrayList<List<String>>();
		lst_Goods_Count = new ArrayList<List<Integer>>();
		lst_Goods_Price= new ArrayList<List<Double>>();
		eachBizTotalPrice = new ArrayList<Double>();
		
		// 记录选中的商家
		eachBiz_selected = new ArrayList<Integer>();
		
		// For each business id the store is queried for the goods ids, names, counts, unit prices
		// and total, so the outer lists stay aligned by group index.
		if (lstBizID.size() > 0) {
			for (int i = 0; i < lstBizID.size(); i ++) {
				lst_BizID.add(lstBizID.get(i));
				lst_BizName.add(lstBizName.get(i));
				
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
		}

		//把数据绑定在对应的adapter上面   
		cartAdapter = new CartAdapter(SonghuoCart.this);
		lv_goods.setAdapter(cartAdapter);
		
		// All groups start expanded, and the group click listener below returning true consumes
		// the click so they cannot be collapsed.
		for(int i = 0; i < lstBizID.size(); i++)     
		    lv_goods.expandGroup(i);
		
		// 屏蔽分组的点击收起
		lv_goods.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				
				return true;
			}
		});
	}
	
	private void ChangeListCount(int iOld, int iNew, int iGroupPosition, int iChildPosition) {
		// A count going from positive to 0 (minus pressed at 1) asks to delete the good instead of
		// storing 0. Any other change, including the (0,0,0,0) refresh call from a group checkbox,
		// updates totals and redraws.
		if (iNew == 0 && iOld > 0) {
			String szGoodsName = lst_Goods_Name.get(iGroupPosition).get(iChildPosition);
			ShowDialog("删除商品？", "请确认您要删除购物车中的“" + szGoodsName + "”", iGroupPosition, iChildPosition);
		}
		else {
			// 设置每个商家的总价
			setEachBizTotalPriceList(iOld, iNew, iGroupPosition, iChildPosition);
			
			getNowTotalPriceAndSetTextView();
			cartAdapter.notifyDataSetChanged();
		}
	}
	
	private void setEachBizTotalPriceList(int iOld, int iNew, int iGroupPosition, int iChildPosition) {
		// Only positive old and new counts change anything, so the (0,0,0,0) refresh call leaves
		// the lists alone.
		if (iOld > 0 && iNew > 0) {
			lst_Goods_Count.get(iGroupPosition).set(iChildPosition, iNew);
			double dNew = eachBizTotalPrice.get(iGroupPosition);
			double dPrice = lst_Goods_Price.get(iGroupPosition).get(iChildPosition);
			// Adds the price difference rather than recomputing the sum. Example: total 12.5, unit
			// price 3.3, count 2 to 3 gives 12.5 + 3.3 × 1 = 15.8.
			dNew += dPrice * (iNew - iOld);
			// 保留小数点后两位
			BigDecimal bd = new BigDecimal(dNew);
	    	// Rounds to two decimals with half-up, so a drifted sum such as 0.30000000000000004 is
	    	// stored as 0.3.
	    	bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
	    	dNew = bd.doubleValue();
	    	
			eachBizTotalPrice.set(iGroupPosition, dNew);
		}
	}
	
	private void getNowTotalPriceAndSetTextView() {
		double dFinalPirce = nowTotalPrice();
		// A total of 0, with nothing checked or only empty groups, hides checkout. Either way the
		// lists are written back to CartGoods before the item count is read from it, so the count
		// reflects this edit.
		Boolean bButton = (dFinalPirce > 0);
		if (bButton) {
			tv_sum.setText("总价：￥" + String.valueOf(dFinalPirce));
			tv_checkout.setVisibility(View.VISIBLE);
		}
		else {
			tv_sum.setText("请勾选商店下单");
			tv_checkout.setVisibility(View.INVISIBLE);
		}
		
		// 同步到购物车
		SyncCartGoods();
		
		// 统计商品总个数
		tv_total_count.setText(String.valueOf(CartGoods.GetAllGoodsCount()));
	}

	private double nowTotalPrice() {
		double dFinalPirce = 0;
		// Sums only groups whose status entry exists and is true, then rounds the sum to two
		// decimals half-up.
		for (int i = 0; i < eachBizTotalPrice.size(); i ++) {
			if(eachBizCheckStatus.containsKey(i)) {
				if (eachBizCheckStatus.get(i)) {
					dFinalPirce += eachBizTotalPrice.get(i);
				}
			}
		}
		// 保留小数点后两位
		BigDecimal bd = new BigDecimal(dFinalPirce);
    	bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
    	double dTotalPrice = bd.doubleValue();
    	return dTotalPrice;
	}
	
	private void ShowDialog(String szTitle, String szContent, final int iGroupPosition, final int iChildPosition) {
		Dialog dialog = new AlertDialog.Builder(SonghuoCart.this)
			.setTitle(szTitle)
			.setMessage(szContent)
			
			.setPositiveButton("删除", new DialogInterface.OnClickListener() {
				@Override  
				public void onClick(DialogInterface dialog, int which) {
					
					// A group's last good removes the whole group, so every parallel list, the
					// check map and the selection list must shift together to keep indexes
					// aligned.
					if (lst_Goods_ID.get(iGroupPosition).size() == 1) {
						// 删除整个商家列表
						// 删除整一行商品后，需把行列位置记录都更新
						lst_BizID.remove(iGroupPosition);
						lst_BizName.remove(iGroupPosition);
						
						lst_Goods_ID.remove(iGroupPosition);
						lst_Goods_Name.remove(iGroupPosition);
						lst_Goods_Count.remove(iGroupPosition);
						lst_Goods_Price.remove(iGroupPosition);
						
						eachBizTotalPrice.remove(iGroupPosition);
						// 后面商家的勾选随商家前移
						eachBizCheckStatus.remove(iGroupPosition);
						// Moves each later check status down one key. Example: groups 0,1,2 with
						// {0:true, 2:true}, deleting 1: key 1 is removed, then i = 1 takes
						// remove(2) = true, giving {0:true, 1:true}; a missing key becomes false.
						for (int i = iGroupPosition; i < lst_BizID.size(); i ++) {
							eachBizCheckStatus.put(i, Boolean.TRUE.equals(eachBizCheckStatus.remove(i + 1)));
						}
						// Removes the deleted position by value and decrements larger ones, so [0,
						// 2] becomes [0, 1] when group 1 is deleted.
						eachBiz_selected.remove(Integer.valueOf(iGroupPosition));
						for (int i = 0; i < eachBiz_selected.size(); i ++) {
							if (eachBiz_selected.get(i) > iGroupPosition) eachBiz_selected.set(i, eachBiz_selected.get(i) - 1);
						}
					}
					else {
						// 更新每个商家的总价
						double dPrice = eachBizTotalPrice.get(iGroupPosition);
						// Deletion is only reached when the count drops from 1 to 0, so
						// subtracting one unit price matches what the good added to the group
						// total.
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
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
		
		dialog.show();
	}

	private void SyncCartGoods() {
		// Replaces the store's contents with the activity's lists; called on every total recompute
		// so CartGoods mirrors all edits.
		CartGoods.initCart(lst_BizID, lst_BizName, lst_Goods_ID, lst_Goods_Name, lst_Goods_Count, lst_Goods_Price);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////
	private class CartAdapter extends BaseExpandableListAdapter {

		/**
		 * The context is used only to get the layout inflater for group and child rows.
		 */
		private Context context;
		
		public CartAdapter(Context context) {   
			this.context = context;
		}
 
		@Override
		public Object getChild(int groupPosition, int childPosition) { 
			// Children and groups are identified by their goods id and business id strings; ids
			// returned below are plain positions.
			return lst_Goods_ID.get(groupPosition).get(childPosition);
		}
 
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition; 
		}
 
		@Override
		public int getChildrenCount(int groupPosition) {
			return lst_Goods_ID.get(groupPosition).size();     //返回每组中的子项目数   
		}
 
		@Override
		public Object getGroup(int groupPosition) {
			return lst_BizID.get(groupPosition);
		}
 
	 	@Override
		public int getGroupCount() { 
			return lst_BizID.size();
		}
 
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition; 
		}
 
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
			View v = convertView;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.cart_group_item, null);
			}
			
			TextView groupText = (TextView)v.findViewById(R.id.groupText);  
			TextView tv_price = (TextView)v.findViewById(R.id.tv_price);
			tv_price.setText("￥ " + String.valueOf(eachBizTotalPrice.get(groupPosition)));
			groupText.setText(lst_BizName.get(groupPosition));
			
			CheckBox groupCheckBox = (CheckBox)v.findViewById(R.id.groupCheckBox);  
			// The listener is removed before setChecked so a recycled row's old listener does not
			// fire and overwrite the status of the group it showed before.
			groupCheckBox.setOnCheckedChangeListener(null);
			// The group price is shown only while the group is checked.
			if (eachBizCheckStatus.containsKey(groupPosition)) {
				if (eachBizCheckStatus.get(groupPosition)) {
					groupCheckBox.setChecked(true);
					tv_price.setVisibility(View.VISIBLE);
				}
				else {
					groupCheckBox.setChecked(false);
					tv_price.setVisibility(View.GONE);
				}
			}
			else {
				groupCheckBox.setChecked(false);
	 			tv_price.setVisibility(View.GONE);
			}
			
			final int nowPosition = groupPosition;
			groupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					eachBizCheckStatus.put(nowPosition, isChecked);
					// The status is stored first so that the (0,0,0,0) call, which only refreshes,
					// totals the new selection and redraws the list.
					ChangeListCount(0, 0, 0, 0);
					
					// Checking adds the position to eachBiz_selected; unchecking removes entries
					// equal to it, comparing by value after unboxing.
					if(isChecked) {
						eachBiz_selected.add(nowPosition);
					}
					else {
						// 从列表中把当前ID移除
						for (int i = 0; i < eachBiz_selected.size(); i ++) {
							if (eachBiz_selected.get(i) == nowPosition) {
								eachBiz_selected.remove(i);
							}
						}
					}
				}
			});
			
			return v; 
		}
 
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			
			View v = convertView; 
			
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.cart_child_item, null);
			}
			
			TextView goodsName = (TextView)v.findViewById(R.id.goodsName);
			TextView goodsCount = (TextView)v.findViewById(R.id.goodsCount);
			Button btnMinus = (Button)v.findViewById(R.id.btnMinus);
			Button btnPlus = (Button)v.findViewById(R.id.btnPlus);
			
			String szGoodsName = lst_Goods_Name.get(groupPosition).get(childPosition);
			goodsName.setText(szGoodsName);
			
			String szGoodsCount = String.valueOf(lst_Goods_Count.get(groupPosition).get(childPosition));
			goodsCount.setText(szGoodsCount);
			// The count is captured at bind time; the minus and plus handlers compute from it, and
			// notifyDataSetChanged rebinds the row so the next click sees the updated count.
			final int iCount = lst_Goods_Count.get(groupPosition).get(childPosition);
			
			btnMinus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// At count 1 this gives 0, which makes ChangeListCount open the delete
					// confirmation.
					int iNew = iCount - 1;
					ChangeListCount(iCount, iNew, groupPosition, childPosition);
				}
			});
			
			btnPlus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int iNew = iCount + 1;
					ChangeListCount(iCount, iNew, groupPosition, childPosition);
				}
			});
			
			return v;
		}
 
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
 
		@Override
		public boolean hasStableIds() {
			// Ids are positions that shift when goods or groups are deleted, so they are reported
			// as unstable.
			return false;
		}   
	}
}
