/*
 * Shows one category or one search result as a paged list fetched as JSON from the server, with
 * pictures for type 0 and business entries for the other types. onCreate reads id, name and type
 * from the Intent, sets up the list and calls initData, which fetches page 0, fills picList or
 * bizList and installs the matching adapter. Each load-more runs onFooterRefresh, which requests
 * the next page and appends it to the same list, and a page under 10 entries ends paging. For some
 * category names a switch changes the display parameter and reloads from page 0, and tapping a row
 * opens its detail screen.
 */
package com.gx.doudou;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.ColumnDetail_Biz;
import com.gx.doudou.controls.ColumnDetail_Pic;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.JsonUtils;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.gx.doudou.views.CustomListView;
import com.gx.doudou.views.SwitchButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleCategory2Activity extends BaseActivity {
	
	/**
	 * Created before each request and dismissed and cleared in that request's onFinish.
	 */
	private FlippingLoadingDialog pDialog = null;
	/**
	 * Only one of the two lists is filled, by the type: picList for type 0, bizList otherwise;
	 * both stay null until the first response arrives.
	 */
	ArrayList<ColumnDetail_Biz> bizList = null;
	ArrayList<ColumnDetail_Pic> picList = null;
	CustomListView lv_single_main;
	
	/**
	 * Page number sent with every request; initData reads it as 0 and onFooterRefresh raises it
	 * per load.
	 */
	int iPageIndex = 0;
	ItemAdapter_pic mAdapter_pic = null;
	ItemAdapter_biz mAdapter_biz = null;
	boolean bScrollToBottom = false;// 滚动条是否达到底部
	/**
	 * Set from the "display" field of a non-picture response; "1" makes the business rows show
	 * their hot value.
	 */
	boolean bDisplayHot = false;
	/**
	 * Sent as the display parameter for types 0 and 1; the switch sets it to "0" or "1".
	 */
	String szDisplayType = "0";
	
	String szID;
	/**
	 * Filled only for type 2, already URL-encoded, so onFooterRefresh can append it without
	 * encoding it again.
	 */
	String szKey;
	int iType; // type=0:pic;=1:biz;=2:search
	String szName;
	TextView tvCaption, tvIntro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_category2);
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode ( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		
		View mHeaderView = LayoutInflater.from(this).inflate(R.layout.include_headerview, null);
		lv_single_main = (CustomListView) findViewById(R.id.lv_single_main);
		// Not selectable: a tap on it is no item, and the item click takes positions from the
		// first item on.
		lv_single_main.addHeaderView(mHeaderView, null, false);
		lv_single_main.setCanRefresh(false);
		lv_single_main.setOnLoadListener(new CustomListView.OnLoadMoreListener() {			
			public void onLoadMore() {
				onFooterRefresh();
			}
		});				
		// No adapter until initData's response arrives, which then chooses the picture or business
		// adapter.
		lv_single_main.setAdapter(null);
		
		szID = getIntent().getStringExtra("id");
		szName = getIntent().getStringExtra("name");
		// A missing "type" extra defaults to 1, the business list.
		iType = getIntent().getIntExtra("type", 1);
		tvCaption = (TextView)findViewById(R.id.tv_title_single);
		tvCaption.setText(szName);
		tvIntro = (TextView)findViewById(R.id.tv_title_intro);
		
		initData();
		initSwitchButton();
	}
	
	/**
	 * 上拉刷新数据
	 */
	public void onFooterRefresh() {
		// 显示对话框
		pDialog = new FlippingLoadingDialog(this, "努力加载更多数据");
		pDialog.show();
		
		// The page number is raised before the request is built, and lowered again if it fails. Page
		// 0 is fetched by initData, so the first load-more asks for page 1.
		iPageIndex += 1;
		
		// Types 0 and 1 rebuild the category query, type 2 reuses the key that initData encoded,
		// so initData must run first.
		String urlString = "";
		if (iType == 0 || iType == 1){
			urlString += URLs.BaseURL_Pub + URLs.SingleCategory + "?id=" + szID + "&display=" + szDisplayType;
		}else if (iType == 2){
			urlString += URLs.BaseURL_Pub + URLs.Search + "?k=" + szKey;
		}
		urlString += "&page=" + iPageIndex;
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(urlString, new AsyncHttpResponseHandler() {	
			// Runs after success or failure, so the footer always leaves its loading state and the
			// dialog closes.
			public void onFinish() {
				super.onFinish();
				lv_single_main.onLoadMoreComplete();				
				pDialog.dismiss();
				pDialog = null;
			}
			public void onFailure(Throwable error, String content) {
				// the failed page is asked for again by the next load-more
				iPageIndex -= 1;
			}
			public void onSuccess(String response) {
				// Search results (type 2) take the else branch and are parsed and shown as
				// business entries.
				if (iType == 0){
					ArrayList<ColumnDetail_Pic> item_picList = JsonUtils.ColumnByID_Pic(response);
					// A page under 10 entries is taken as the last one. For example, 7 entries are
					// appended, then the toast shows and the footer is removed; with 0 entries
					// nothing is appended, but paging still stops.
					if (item_picList.size() < 10){
						if (item_picList.size() > 0){
							picList.addAll(item_picList);
							mAdapter_pic.notifyDataSetChanged();
						}
						Toast.makeText(SingleCategory2Activity.this, "全部显示了，亲", Toast.LENGTH_SHORT).show();
						lv_single_main.remove_footerView();
						lv_single_main.setCanLoadMore(false);
					}else{
						picList.addAll(item_picList);
						mAdapter_pic.notifyDataSetChanged();
					}
				}else{
					ArrayList<ColumnDetail_Biz> item_bizList = JsonUtils.ColumnByID_Biz(response);
					if (item_bizList.size() < 10){
						if (item_bizList.size() > 0){
							bizList.addAll(item_bizList);
							mAdapter_biz.notifyDataSetChanged();
						}
						Toast.makeText(SingleCategory2Activity.this, "全部显示了，亲", Toast.LENGTH_SHORT).show();
						lv_single_main.remove_footerView();
						lv_single_main.setCanLoadMore(false);					
					}else{
						bizList.addAll(item_bizList);
						mAdapter_biz.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	
	private void initData(){
		// Types 0 and 1 ask for a category by id, type 2 for a search by the "key" extra.
		String urlString = URLs.BaseURL_Pub;
		if (iType == 0 || iType == 1){
			urlString += URLs.SingleCategory + "?id=" + szID + "&display=" + szDisplayType;
		}else if (iType == 2){
			szKey = getIntent().getStringExtra("key");
			try{
				// On an encoding failure the key becomes empty and the search is still sent.
				szKey = URLEncoder.encode(szKey, "utf-8");
			}catch (UnsupportedEncodingException e){
				szKey = "";
			}
			urlString += URLs.Search + "?k=" + szKey ;
			// Search results have no category intro, so its link is hidden.
			tvIntro.setVisibility(View.GONE);
		}
		// 显示对话框
		pDialog = new FlippingLoadingDialog(this, "数据加载中");
		pDialog.show();		
		
		AsyncHttpClient client = new AsyncHttpClient();
		// iPageIndex is 0 here on the first load and after each switch change, so this always
		// fetches the first page.
		urlString += "&page=" + iPageIndex;
		client.get(urlString, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				try {
					JSONObject object;
					// The intro is parsed on its own; if it is missing, the exception is only
					// printed, the link gets no click action, and the list below still loads.
					object = new JSONObject(response);
					final String szIntro = object.getString("intro");
					tvIntro.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// An empty intro only shows a toast; otherwise the text is handed to
							// WebViewActivity as content, with no URL.
							if (szIntro.length() == 0){
								MyToast.ShowToastShort(SingleCategory2Activity.this, szName + "栏目介绍 暂无内容", R.drawable.ic_chat_keyboard_normal);
							}else{
								Intent intent_intro = new Intent(SingleCategory2Activity.this, WebViewActivity.class);
								intent_intro.putExtra("name", szName + " 栏目介绍");
								intent_intro.putExtra("url", "");
								intent_intro.putExtra("bcontent", true);
								intent_intro.putExtra("content", szIntro);
								startActivity(intent_intro);
							}
						}											
					});
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// A new list and adapter replace any earlier ones, so a reload from the switch
				// drops the pages loaded before.
				if (iType == 0){
					picList = JsonUtils.ColumnByID_Pic(response);
					mAdapter_pic = new ItemAdapter_pic();						
					lv_single_main.setAdapter(mAdapter_pic);
					lv_single_main.setOnItemClickListener(new ItemClickListener());
					if (picList.size() < 10){
						lv_single_main.remove_footerView();
						lv_single_main.setCanLoadMore(false);					
					}
				}else{
					bizList = JsonUtils.ColumnByID_Biz(response);
					mAdapter_biz = new ItemAdapter_biz();						
					lv_single_main.setAdapter(mAdapter_biz);
					lv_single_main.setOnItemClickListener(new ItemClickListener());
					if (bizList.size() < 10){
						lv_single_main.remove_footerView();
						lv_single_main.setCanLoadMore(false);					
					}
					// Business responses also carry the title shown in the caption and the display
					// flag for the hot value.
					try {
						JSONObject object = new JSONObject(response);
						String itemName = object.getString("name");
						String szDisplay = object.getString("display");
						bDisplayHot = szDisplay.equals("1");
						tvCaption.setText(itemName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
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
	 * The switch appears only for three category names; for others it stays hidden and the display
	 * type stays "0".
	 */
	private void initSwitchButton(){
		if (szName.equals("头条") || szName.equals("僰人一笑") || szName.equals("珙县环境监督")){
			SwitchButton sb_Title = (SwitchButton)findViewById(R.id.sb_Title);
			sb_Title.setVisibility(View.VISIBLE);
			sb_Title.setLeftText("发布");
			sb_Title.setRightText("投稿");
			sb_Title.setOnSwitcherButtonClickListener(new SwitchButton.onSwitcherButtonClickListener() {
				
				public void onClick(SwitchButton.SwitcherButtonState state) {
					// Left ("发布") maps to "0", right ("投稿") to "1".
					String szSelected = "0";
					if (state == SwitchButton.SwitcherButtonState.RIGHT){
						szSelected = "1";
					}
					szDisplayType = szSelected;
					// Reset before initData because initData sends iPageIndex as it is.
					iPageIndex = 0;
					initData();
					// Turns load-more back on, since a short earlier page may have turned it off.
					lv_single_main.setCanLoadMore(true);
				}
			});
		}
	}
	
	/**
	 * Rows for type 0 show a name and a thumbnail taken from picList.
	 */
	class ItemAdapter_pic extends BaseAdapter {
		public int getCount() {
			return picList.size();
		}

		/**
		 * Returns the position; rows are read from picList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so the views are looked up only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listview_item, parent, false);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.content);
				holder.image = (ImageView) convertView.findViewById(R.id.content_icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(picList.get(position).name);
			String szAvatar = picList.get(position).avatar;				
			// The avatar value is appended as the id of the server's CommonImage.ashx path to
			// build the thumbnail URL.
			String szURL = MyHttp.getAbsoluteUrl("CommonImage.ashx?id=") + szAvatar;
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(szURL, holder.image, common.options_list_thumbnail);

			return convertView;
		}

		private class ViewHolder {
			public TextView text;
			public ImageView image;
		}
	}
	
	/**
	 * Rows for types 1 and 2 show name, intro, address, phone and, optionally, the hot value from
	 * bizList.
	 */
	class ItemAdapter_biz extends BaseAdapter {
		public int getCount() {
			return bizList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listview_item_single_column, parent, false);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.content);
				holder.image = (ImageView) convertView.findViewById(R.id.content_icon);
				holder.jian_jie = (TextView) convertView.findViewById(R.id.jian_jie);
				holder.di_zhi = (TextView) convertView.findViewById(R.id.di_zhi);
				holder.dian_hua = (TextView) convertView.findViewById(R.id.dian_hua);
				holder.Redu_Value = (TextView)convertView.findViewById(R.id.Redu_Value);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(bizList.get(position).name);
			String szJianjie;
			// An empty intro shows a fixed placeholder instead of a blank line.
			if (bizList.get(position).intro.length() == 0){
				szJianjie = "尚无简介";
			}else{
				szJianjie = bizList.get(position).intro;
			}
			holder.jian_jie.setText(szJianjie);
			holder.di_zhi.setText("地址： " + bizList.get(position).address);
			holder.dian_hua.setText("电话：" + bizList.get(position).phone);
			// Set both ways because rows are recycled; a row hidden before must be shown again
			// when the flag is on.
			if (bDisplayHot){
				holder.Redu_Value.setVisibility(View.VISIBLE);
				holder.Redu_Value.setText(bizList.get(position).hot);
			}else{
				holder.Redu_Value.setVisibility(View.GONE);
			}
			String szAvatar = bizList.get(position).avatar;				
			String szURL = MyHttp.getAbsoluteUrl("CommonImage.ashx?id=") + szAvatar;
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(szURL, holder.image, common.options_list_thumbnail);
			
			return convertView;
		}

		private class ViewHolder {
			public TextView text;
			public TextView jian_jie;
			public TextView di_zhi;
			public TextView dian_hua;
			public ImageView image;
			public TextView Redu_Value;
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Data index is the list position minus 2, so the first entry, at position 2, maps to
			// index 0 of picList or bizList.
			int iRealPosition = position - 2;
			// Type 0 opens the picture detail; types 1 and 2 open the business detail with
			// showcoin set.
			if (iType == 0){
				Intent intent = new Intent(SingleCategory2Activity.this, Item_Pic.class);				
				String szID = picList.get(iRealPosition).id;
				String szName = picList.get(iRealPosition).name;
				intent.putExtra("id", szID);
				intent.putExtra("name", szName);
				startActivity(intent);
			}else{
				Intent intent = new Intent(SingleCategory2Activity.this, Item_Biz.class);
				intent.putExtra("id", bizList.get(iRealPosition).id);
				intent.putExtra("name", bizList.get(iRealPosition).name);
				intent.putExtra("showcoin", true);
				startActivity(intent);
			}
		}
	}

}
