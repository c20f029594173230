/*
 * Shows a list of delivery shops and a search box that opens SonghuoGoodsList with the typed
 * keyword. The intent's type extra picks the request: 0 loads the shop list and 1 runs a keyword
 * search using the key extra, but only the shop-list response is parsed into bizList and shown. A
 * loading dialog stays up until the request finishes. Tapping a shop opens
 * SonghuoGoodsTypesActivity with its id, name and closed flag, and asks first when the row shows
 * the closing icon.
 */
package com.gx.doudou;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gx.doudou.adapters.SonghuoBizAdapter;
import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.dialog.MMAlert;
import com.gx.doudou.entity.SonghuoBiz;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.gx.doudou.views.CustomListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class MainTabSonghuo extends BaseActivity {
	/**
	 * 0 means the shop list and 1 a keyword search; any other value requests the base URL with
	 * only the page parameter.
	 */
	int iType;

	CustomListView lv_single_main;

	TextView tvCaption;

	private FlippingLoadingDialog pDialog = null;
	/**
	 * Page number appended to the request; it is not changed here, so only page 0 is fetched.
	 */
	int iPageIndex = 0;

	/**
	 * Filled only for type 0; item clicks index into it.
	 */
	List<SonghuoBiz> bizList = null;
	SonghuoBizAdapter mAdapter_biz = null;

	String szKey;
	ImageView main_top_search_btn;
	EditText main_top_search_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_tab_songhuo);

		DisplayTopBanner = false;
		DisplaySearchBar = false;
		showTitleBtnLeft = true;
		super.setTitleText("兜兜送货上门");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		View mHeaderView = LayoutInflater.from(this).inflate(R.layout.include_header_songhuo, null);

		lv_single_main = (CustomListView) findViewById(R.id.lv_songhuo);
		// The header row is not selectable and shifts list positions, which the click handler
		// offsets.
		lv_single_main.addHeaderView(mHeaderView, null, false);
		// Pull-to-refresh is off and the load-more callback does nothing; a short first page also
		// disables load-more below.
		lv_single_main.setCanRefresh(false);
		lv_single_main.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				
			}
		});
		lv_single_main.setAdapter(null);

		tvCaption = (TextView) findViewById(R.id.tv_title_single);
		tvCaption.setText("商店列表");

		iType = getIntent().getIntExtra("type", 0);

		main_top_search_btn = (ImageView) findViewById(R.id.main_top_search_btn);
		main_top_search_et = (EditText) findViewById(R.id.main_top_search_et);
		main_top_search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty keyword shows a toast and opens nothing.
				if (main_top_search_et.getText().toString().length() == 0) {
					MyToast.ShowToastShort(MainTabSonghuo.this, "请输入关键字后搜索", 0);
				} else {
					Intent intent = new Intent(MainTabSonghuo.this, SonghuoGoodsList.class);
					intent.putExtra("key", main_top_search_et.getText().toString());
					startActivity(intent);
				}
			}
		});

		initData();
	}

	private void initData() {
		String urlString = URLs.BaseURL_Pub;

		if (iType == 0) {
			urlString += URLs.BizList;
		} else if (iType == 1) {
			// The keyword is URL-encoded as UTF-8 and falls back to empty if that encoding is
			// unsupported.
			szKey = getIntent().getStringExtra("key");
			try {
				szKey = URLEncoder.encode(szKey, "utf-8");
			} catch (UnsupportedEncodingException e) {
				szKey = "";
			}
			urlString += URLs.Search + "?k=" + szKey;
		}

		pDialog = new FlippingLoadingDialog(this, "数据加载中");
		pDialog.show();

		AsyncHttpClient client = new AsyncHttpClient();

		// page is joined with & when a query string already exists, so a search for abc gives
		// ?k=abc&page=0 and the shop list gives ?page=0.
		urlString += (urlString.contains("?") ? "&" : "?") + "page=" + iPageIndex;
		client.get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (iType == 0) {
					Gson gson = new Gson();
					// Gson parses the response into a list of SonghuoBiz; a type-1 response is
					// received but not parsed.
					bizList = gson.fromJson(response,
							new TypeToken<List<SonghuoBiz>>() {
							}.getType());

					mAdapter_biz = new SonghuoBizAdapter(mApplication,
							MainTabSonghuo.this,
							bizList);
					
					common.SetListViewAnimation(MainTabSonghuo.this,
							mAdapter_biz,
							lv_single_main);					
					lv_single_main.setOnItemClickListener(new ItemClickListener());
					// Fewer than 10 shops means there is no further page, so the footer is removed
					// and load-more is disabled.
					if (bizList.size() < 10) {
						lv_single_main.remove_footerView();
						lv_single_main.setCanLoadMore(false);
					}

				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the dialog is dismissed either
				// way.
				pDialog.dismiss();
				pDialog = null;
			}
		});

	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 2 is treated as the first shop, so position 5 maps to bizList index 3.
			final int iRealPosition = position - 2;
			// A visible closing icon marks the shop as closed, and the user must confirm before it
			// opens with closing set to true.
			if (view.findViewById(R.id.content_icon_closing).getVisibility() == View.VISIBLE) {
				String[] items = { "我只是看看" };
				MMAlert.showAlert(MainTabSonghuo.this,
						"本店已打烊，不能下单购买。\n继续访问吗？",
						items,
						null,
						new MMAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// Only choice 0, the single listed item, opens the shop; any other
								// choice does nothing.
								switch (whichButton) {
								case 0: //我只是看看
									Intent intent = new Intent(
											MainTabSonghuo.this,
											SonghuoGoodsTypesActivity.class);

									String szID = bizList.get(iRealPosition).id;
									String szName = bizList.get(iRealPosition).title;
									intent.putExtra("id", szID);
									intent.putExtra("name", szName);
									intent.putExtra("closing", true); //打烊了
									startActivity(intent);
									break;

								default:
									break;
								}
							}
						});
			} else {
				Intent intent = new Intent(
						MainTabSonghuo.this,
						SonghuoGoodsTypesActivity.class);

				String szID = bizList.get(iRealPosition).id;
				String szName = bizList.get(iRealPosition).title;
				intent.putExtra("id", szID);
				intent.putExtra("name", szName);
				intent.putExtra("closing", false); //没打烊
				startActivity(intent);				
			}
		}
	}
}
