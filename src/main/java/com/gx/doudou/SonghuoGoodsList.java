/*
 * Shows a list of goods, either the results of a keyword search or the goods of one business
 * filtered by type and an optional subtype, fetched as JSON over HTTP and bound to a ListView
 * through the inner adapter. The first non-search load without a subtype also fills a spinner of
 * subtypes, and choosing one calls initData again, which replaces goodsList and the adapter.
 * Tapping a row's buy icon checks the static login flag, flies an image toward the cart icon, adds
 * one unit through CartGoods and re-reads the cart totals when the animation ends; a broadcast
 * with a true "cart" extra re-reads them too. The "closing" extra hides the cart controls and buy
 * icons and is passed on to the detail screen.
 */
package com.gx.doudou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.CartGoods;
import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.ColumnDetail_Goods;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.entity.SM_Goods_SubType;
import com.gx.doudou.util.JsonUtils;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.gx.doudou.views.BadgeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SonghuoGoodsList extends BaseActivity {
	/**
	 * A non-null key puts the screen in search mode; in that case the "id" and "name" extras are
	 * never read, so szBizID and szBizName stay null.
	 */
	String szKey;
	String szBizID;
	String szBizName;
	ListView lvmain;
	ArrayList<ColumnDetail_Goods> goodsList = null;
	ItemAdapter_goods mAdapter_goods = null;
	private ImageView shopCart;
	/**
	 * Taken from the "closing" extra; it hides the top bar, cart views and each row's buy icon,
	 * and is forwarded to the detail screen.
	 */
	private boolean bClosing = false;
	Spinner spinner_type;
	private TextView dishes_txt_totalnum, dishes_txt_totalprice;
	private int buyNum = 0;
	private Context mContext;
	private ImageView buyImg;
	Button btn_buy;
	private BadgeView buyNumView;
	private View cart;
	/**
	 * Shared by both buttons of the dialog built in DoLogin: the positive button opens the login
	 * screen, the negative one only closes the dialog.
	 */
	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:// 確認按鍵
				// 显示登录窗口
				ShowLogin();
				break;
			case DialogInterface.BUTTON_NEGATIVE:// 取消按鍵
				// 不执行任何操作，退出对话框
				dialog.dismiss();
				break;
			}
		}
	};
	ArrayList<SM_Goods_SubType> goodsTypeList = null;
	private TextView tv_empty;
	/**
	 * Starts at 0, the "all types" entry, so the selection callback fired when the spinner adapter
	 * is attached is ignored and does not start a second load.
	 */
	int oldSpinnerPosition = 0;// 记录第一次选中的位置
	private String TypeID_Sub;
	ImageView shopping_img_cart;
	// 加载等待对话框
	private FlippingLoadingDialog pDialog = null;
	private String TypeID;
	ImageView main_top_search_btn;
	EditText main_top_search_et;
	/**
	 * Created with the activity, registered in onCreate and unregistered in onDestroy; the two
	 * calls must stay paired or the receiver leaks or unregistering throws.
	 */
	MyBroadcastReciver mReceiver = new MyBroadcastReciver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songhuo_goods_list);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gx.doudou.broadcast");
		// Listens for the app's own action so cart changes made on other screens update the totals
		// shown here.
		registerReceiver(mReceiver, intentFilter);
		bClosing = getIntent().getBooleanExtra("closing", false);
		DisplayTopBanner = false;
		DisplaySearchBar = false;
		// 启动时隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		szKey = getIntent().getStringExtra("key");
		if (szKey == null) {
			szBizID = getIntent().getStringExtra("id");
			szBizName = getIntent().getStringExtra("name");
		}
		lvmain = (ListView) findViewById(R.id.lv_goods);
		lvmain.setAdapter(null);

		// In search mode szBizName is null at this point; initData later replaces the title with
		// the search text.
		super.setTitleText(szBizName);
		dishes_txt_totalnum = (TextView) findViewById(R.id.dishes_txt_totalnum);
		dishes_txt_totalprice = (TextView) findViewById(R.id.dishes_txt_totalprice);

		mContext = this;
		initView();
		initCart();
		TypeID = getIntent().getStringExtra("typeid");
		TypeID_Sub = getIntent().getStringExtra("subtypeid");
		// When a subtype id is given the list is restricted to it and the spinner is hidden;
		// initData then sees a non-null id, so the types are never parsed.
		if (TypeID_Sub == null) {
			initData(null);
		} else {
			initData(TypeID_Sub);
			spinner_type.setVisibility(View.GONE);
		}
	}

	private void initView() {
		shopCart = (ImageView) findViewById(R.id.shopping_img_cart);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		spinner_type = (Spinner) findViewById(R.id.spinner_type);
		cart = findViewById(R.id.cart_img);
		// The badge sits on the cart icon and shows the total item count; initCart decides whether
		// it is visible.
		buyNumView = new BadgeView(mContext, shopCart);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBackgroundColor(Color.RED);
		buyNumView.setTextSize(12);
		// Looks up the same view id as shopCart, so both fields refer to one image view.
		shopping_img_cart = (ImageView) findViewById(R.id.shopping_img_cart);
		shopping_img_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cart opens only if already logged in; otherwise DoLogin shows its dialog and
				// returns false, so the user must tap again after logging in.
				if (DoLogin()) {
					Intent intent = new Intent(SonghuoGoodsList.this, MainTabCartActivity.class);
					intent.putExtra("other", true);
					startActivity(intent);
				}
			}
		});
		btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DoLogin()) {
					Intent intent = new Intent(SonghuoGoodsList.this, MainTabCartActivity.class);
					intent.putExtra("other", true);
					startActivity(intent);
				}
			}
		});
		main_top_search_btn = (ImageView) findViewById(R.id.main_top_search_btn);
		main_top_search_et = (EditText) findViewById(R.id.main_top_search_et);

		// Opens a new instance of this activity carrying only the "key" extra, so that screen runs
		// in search mode; empty text shows a toast instead.
		main_top_search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (main_top_search_et.getText().toString().length() == 0){
					MyToast.ShowToastShort(SonghuoGoodsList.this, "请输入关键字后搜索", 0);
				}else{
					Intent intent = new Intent(SonghuoGoodsList.this,
							SonghuoGoodsList.class);
					intent.putExtra("key", main_top_search_et.getText()
							.toString());
					startActivity(intent);
				}

			}
		});

		if (bClosing) {
			findViewById(R.id.dishes_rl_top).setVisibility(View.GONE);
			findViewById(R.id.cart).setVisibility(View.GONE);
			findViewById(R.id.cart_img).setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the totals from CartGoods; it runs at start, after each buy animation and on a cart
	 * broadcast, and shows the badge only when the count is above zero.
	 */
	private void initCart() {
		dishes_txt_totalnum
		.setText(String.valueOf(CartGoods.getAllGoodsCount()));
		dishes_txt_totalprice.setText(String.valueOf(CartGoods
				.getAllTotalPrice()));
		buyNumView.setText(String.valueOf(CartGoods.GetAllGoodsCount()));
		if (CartGoods.GetAllGoodsCount() > 0)
			buyNumView.show();
		else
			buyNumView.hide();
	}
	
	/**
	 * Returns the flag as it is when called; the dialog cannot be cancelled and login happens on
	 * another screen, so the caller's action is skipped this time.
	 */
	private boolean DoLogin() {
		// 首先检查是否登录，未登录则弹出登录窗口
		if (!common.isLogin) {

			Dialog mDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_launcher)
					.setTitle("您尚未登录")
					.setMessage("需要登录才能操作，您尚未登录。\n立即登录兜兜吗？")

					.setNegativeButton("不登陆", ocl)
					.setPositiveButton("登陆", ocl).setCancelable(false)
					.create();
			mDialog.show();
		}
		return common.isLogin;
	}

	private void ShowLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("login", true);
		startActivity(intent);
	}

	/**
	 * Builds the request URL, shows a loading dialog and fetches asynchronously; each successful
	 * response replaces goodsList and creates a new adapter for the list view.
	 */
	private void initData(final String szSubTypeID) {

		// 加载goodsList进来
		// 从指定商家
		// 如果有szSubTypeID，则是从哪个子类过来的，只能查看这个类型的数据
		// 如果没有则查看所有的数据
		String urlString = URLs.BaseURL_Pub;
		// Search mode ignores szSubTypeID and the business and type ids; bIsFirstLoad is true
		// whenever no subtype id is passed, including when "all types" is picked again.
		final Boolean bSearchMode = (szKey != null);
		final Boolean bIsFirstLoad = (szSubTypeID == null);
		
		if (bSearchMode) {
			// Only the search key is URI-encoded; the id values are appended as they are.
			urlString += URLs.GoodsList + "?key=" + Uri.encode(szKey);
			super.setTitleText(szKey + " 的搜索结果");
		} else {
			urlString += URLs.GoodsList + "?id=" + szBizID + "&typeid=" + TypeID;
			if (szSubTypeID != null)
				urlString += "&subtypeid=" + szSubTypeID;
		}
		// pDialog is reset to null in onFinish, so this check keeps a second dialog from stacking
		// when a load starts while another is still running.
		if (pDialog == null) {
			pDialog = new FlippingLoadingDialog(this, "数据加载中");//加载等待动画
			pDialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlString, new AsyncHttpResponseHandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Both "goods" and "types" must exist; a missing key throws JSONException,
					// which is caught below and leaves the previous list on screen.
					String szGoods = json.getString("goods");
					String szTypes = json.getString("types");

					goodsList = JsonUtils.GetAllGoods(szGoods);

					// Set the adapter
					mAdapter_goods = new ItemAdapter_goods();
					common.SetListViewAnimation(SonghuoGoodsList.this,
							mAdapter_goods, lvmain);
					lvmain.setOnItemClickListener(new ItemClickListener());
					if (bSearchMode)// 搜索模式下不显示类别筛选
						spinner_type.setVisibility(View.GONE);
					else {
						// Choosing "all types" calls initData(null), so the spinner is rebuilt on
						// that load too; oldSpinnerPosition is already 0 then, so re-attaching the
						// adapter does not trigger another load.
						if (bIsFirstLoad && !bSearchMode) {
							// 开始加载类别数据
							Gson gson = new Gson();
							goodsTypeList = (ArrayList<SM_Goods_SubType>) gson
									.fromJson(szTypes,
											new TypeToken<List<SM_Goods_SubType>>() {
											}.getType());

							// Slot 0 holds the "all types" label and subtype names follow, e.g.
							// three subtypes give an array of four, and spinner position p maps to
							// goodsTypeList index p-1.
							String[] arr = new String[goodsTypeList.size() + 1];
							arr[0]="所有类别";
							for (int i = 0; i < goodsTypeList.size(); i++) {
								arr[i + 1] = goodsTypeList.get(i).SubTypeName;
							}
							ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(
									SonghuoGoodsList.this,
									android.R.layout.simple_spinner_item, arr);

							_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner_type.setAdapter(_Adapter);
							spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {

									// Example: picking position 2 stores 2 and loads
									// goodsTypeList.get(1).id; picking position 2 again does
									// nothing because the stored position already matches.
									if (oldSpinnerPosition != position) {// 避免第一次触发的问题
										oldSpinnerPosition = position;// 记录选择类型
										if (position>0){
											String szTypeID=goodsTypeList.get(position-1).id;
											initData(szTypeID);
										}else {
											initData(null);
										}
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});
						}
					}
				} catch (JSONException e) {
					// Parse errors are only logged; the dialog is still closed in onFinish.
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (pDialog != null) {
					pDialog.dismiss();
					pDialog = null;
				}
			}
		});

	}

	/**
	 * Reads goodsList directly on every call, so the list must be set before the adapter is
	 * attached; getItem returns the position, not the goods object.
	 */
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = convertView;
			final ViewHolder holder;
			// New rows are inflated and their view lookups kept in a ViewHolder tag; recycled rows
			// reuse it, so every field below is set again for the current position.
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.listview_item_goods, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.content);
				holder.image = (ImageView) view
						.findViewById(R.id.content_icon);
				holder.tv_now = (TextView) view.findViewById(R.id.tv_nowprice);
				holder.tv_old = (TextView) view.findViewById(R.id.tv_oldprice);
				holder.iv_buy = (ImageView) view.findViewById(R.id.iv_buy);
				holder.tv_Count = (TextView) view.findViewById(R.id.tv_Count);
				if (bClosing)
					holder.iv_buy.setVisibility(View.GONE);
				view.setTag(holder);

			} else {
				// 这里就完美的用到了缓存
				holder = (ViewHolder) view.getTag();
			}
			holder.text.setText(goodsList.get(position).name);
			holder.tv_now.setText("￥" + goodsList.get(position).NowPrice);
			holder.tv_old.setText("￥" + goodsList.get(position).OldPrice);
			// 删除线
			holder.tv_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// Count is compared as text: "0" shows the plentiful-stock label, any other value is
			// shown as the stock quantity.
			if (goodsList.get(position).Count .equals("0"))
				holder.tv_Count.setText("库存充足");
			else
				holder.tv_Count.setText("库存数量：" + goodsList.get(position).Count);
			String szAvatar = goodsList.get(position).avatar;
			String szURL = MyHttp.getAbsoluteImageUrl(szAvatar);

			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(szURL, holder.image,
					common.options_list_thumbnail);

			// The listener is set on each bind, so a recycled row always adds the goods at its
			// current position.
			holder.iv_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DoLogin()) {
						// 动画效果
						int[] start_location = new int[2];
						// 获取购买按钮的在屏幕的X、Y坐标（动画开始的坐标）
						v.getLocationInWindow(start_location);
						buyImg = new ImageView(mContext);// buyImg是动画的图片的img
						buyImg.setImageResource(R.drawable.sign);// 设置buyImg的图片
						setAnim(buyImg, start_location);// 开始执行动画

						// Adds one unit at NowPrice parsed as a double; a non-numeric price throws
						// here after the animation has already started, and nothing is added.
						CartGoods.AddGoodsToCart(goodsList.get(position).id,
								goodsList.get(position).BizID, goodsList.get(position).BizName,
								goodsList.get(position).name, 1, Double
										.parseDouble(goodsList.get(position).NowPrice));

					}
				}
			});
			return view;
		}

		// ViewHolder
		private class ViewHolder {
			public TextView text, tv_now, tv_old, tv_Count;
			public ImageView image, iv_buy;
		}

	}

	/**
	 * Overlay that holds the flying image; setAnim creates a new one on each buy tap.
	 */
	private ViewGroup anim_mask_layout;// 动画层

	/**
	 * 
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// 获取DecorView
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		// A full-size transparent layout added on top of the window's DecorView, so the image can
		// move anywhere in the window rather than only inside the list.
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 
	 * 设置动画图片在动画层中的起始位置
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// Window coordinates become left and top margins, placing the image where the tapped buy
		// icon is.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);

		int[] end_location = new int[2];// 购物车的坐标
		shopCart.getLocationInWindow(end_location);
		// The X move ignores the cart's X position and ends 40 pixels from the window's left edge,
		// e.g. start x 600 gives endX -560; the Y move is the vertical gap to the cart, e.g. start
		// y 300 and cart y 1200 give 900.
		int endX = 0 - start_location[0] + 40;// 动画移动的X坐标
		int endY = end_location[1] - start_location[1];// 动画移动的Y坐标
		// 动画
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,
				endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		// Y speeds up while X moves evenly, so the image follows a curve rather than a straight
		// line.
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);

		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// The set's 800 ms duration applies to both moves, so they start and finish together.
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding the image and re-reading the totals here makes the badge update only when
				// the image reaches the cart.
				v.setVisibility(View.GONE);
				initCart();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents whose boolean "cart" extra is true refresh the totals; other broadcasts
			// on this action are ignored.
			if (intent.getAction().equals("com.gx.doudou.broadcast")) {
				Boolean bUpdate = intent.getBooleanExtra("cart", false);
				if (bUpdate)
					initCart();
			}

		}
	}
	/**
	 * Opens the detail screen for the tapped row, using the list position directly as the
	 * goodsList index and passing ids, names, both prices and the closing flag.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position为 Item 的顺序，即点击的是第几个 Item
			int iRealPosition = position;

			Intent intent = new Intent(SonghuoGoodsList.this,
					SonghuoGoodsDetail.class);
			String szID = goodsList.get(iRealPosition).id; // 商品id
			String szName = goodsList.get(iRealPosition).name;

			intent.putExtra("id", szID);
			intent.putExtra("name", szName);
			intent.putExtra("BizName", goodsList.get(iRealPosition).BizName);
			intent.putExtra("BizID", goodsList.get(iRealPosition).BizID);
			intent.putExtra("nowPrice", goodsList.get(iRealPosition).NowPrice);
			intent.putExtra("oldPrice", goodsList.get(iRealPosition).OldPrice);
			intent.putExtra("closing", bClosing);

			startActivity(intent);
		}

	}


}
