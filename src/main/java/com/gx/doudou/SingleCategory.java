/*
 * Shows one paged list from a JSON web service, either a column of items chosen by an id or search
 * results for a key, and opens an item's detail screen when it is tapped. initData builds the
 * request for page iPageIndex and replaces the current list and adapter with the result.
 * onFooterRefresh asks for the next page and appends it to that list. iType decides which list
 * type is used: 0 uses picList and the picture adapter, and every other value uses bizList and the
 * business adapter. initData must finish before any load-more, because appending needs the list it
 * created and the search key it stores.
 */
package com.gx.doudou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.gx.doudou.views.PullToRefreshView;
import com.gx.doudou.views.SwitchButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleCategory extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener{	    
	TextView tvCaption;
	TextView tvIntro;
	ListView lv;
	/**
	 * Read from the "type" extra, with 1 as the default. Values 0 and 1 request a column by szID,
	 * and 2 requests a search by key.
	 */
	int iType; 
	String szID;
	String szName;
	/**
	 * Set only by initData for type 2, already URL-encoded, and reused as it is by
	 * onFooterRefresh.
	 */
	String szKey; 
	PullToRefreshView mPullToRefreshView;
	private FlippingLoadingDialog pDialog = null;
	ArrayList<ColumnDetail_Biz> bizList=null;
	ArrayList<ColumnDetail_Pic> picList=null;
	/**
	 * Page number sent as the "page" parameter. initData sends the current value, and each
	 * load-more adds one first.
	 */
	int iPageIndex = 0;
	ItemAdapter_pic mAdapter_pic = null;
	ItemAdapter_biz mAdapter_biz = null;
	boolean bScrollToBottom = false;
	/**
	 * True when the last initData response had "display" equal to "1". The business adapter then
	 * shows each row's heat value.
	 */
	boolean bDisplayHot = false;
	/**
	 * Sent as the "display" parameter. It stays "0" unless the switch button is shown and set to
	 * its right side, which gives "1".
	 */
	String szDisplayType = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_single_category);
	    // Keeps the soft keyboard hidden when the screen opens.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	   	szID = getIntent().getStringExtra("id");
		szName = getIntent().getStringExtra("name");
		iType = getIntent().getIntExtra("type", 1);  

	    //标题
		tvCaption = (TextView)findViewById(R.id.tv_title_single);
		tvCaption.setText(szName);
		tvIntro = (TextView)findViewById(R.id.tv_title_intro);
		
	    //列表
	    lv= (ListView)findViewById(R.id.lv_single_main);
	    
	    //获取数据
	    initData();
	    
	    //下拉加载控件
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// The header is turned off, so only pulling at the footer can start a load, and that runs
		// onFooterRefresh.
		mPullToRefreshView.setHeaderEnabled(false);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		//初始化切换栏目
		initSwitchButton();
	}
	
	private void initSwitchButton() {
		// The switch appears only when the column name from the intent exactly equals one of three
		// fixed names. Every other column keeps it hidden.
		if (szName.equals("头条") || szName.equals("僰人一笑") || szName.equals("珙县环境监督")){
			SwitchButton sb_Title  = (SwitchButton)findViewById(R.id.sb_Title); 
			sb_Title.setVisibility(View.VISIBLE);
			sb_Title.setLeftText("发布");
			sb_Title.setRightText("投稿");  	
			sb_Title.setOnSwitcherButtonClickListener(new SwitchButton.onSwitcherButtonClickListener() {
				@Override
				public void onClick(SwitchButton.SwitcherButtonState state) {
					String szSelected;
					// The right side sends display "1" and the left side sends "0".
					if (state == SwitchButton.SwitcherButtonState.RIGHT)
						szSelected = "1";
					else
						szSelected = "0";
					szDisplayType = szSelected;					
				    // The list reloads with the chosen display type, from its first page.
				    iPageIndex = 0;
				    initData(); 					
				}  
			});
		}
	}

	private void initData() {  
		
		String urlString = URLs.BaseURL_Pub;
		// Types 0 and 1 build the column URL with its id and display type. Type 2 builds the
		// search URL. The page parameter is added after this, starting with "&" because the query
		// already began with "?".
		if (iType==0 || iType==1){ //类目
	    	urlString += URLs.SingleCategory + "?id=" + szID+"&display="+szDisplayType;
	    }
		else if (iType==2){//搜索
			// The key is read again from the intent on each reload and UTF-8 encoded so it
			// survives the query string. If encoding fails, it becomes an empty key.
			szKey = getIntent().getStringExtra("key"); 
			try {
				szKey = URLEncoder.encode(szKey,"utf-8");
			} catch (UnsupportedEncodingException e) {
				 szKey ="";
			}  
	    	urlString += URLs.Search + "?k=" + szKey ;
	    	tvIntro.setVisibility(View.GONE);
		}
	    
		// A new dialog is made for each load. onFinish dismisses it after both success and
		// failure.
		pDialog = new FlippingLoadingDialog(this, "数据加载中"); 
	    pDialog.show();
	    AsyncHttpClient client = new AsyncHttpClient();
	    urlString += "&page=" + iPageIndex ;
	    client.get(urlString, new AsyncHttpResponseHandler() {  
	        @Override
			public void onSuccess(String response) { 
	            try { 
					JSONObject bysObj = new JSONObject(response);
					// If "intro" is missing or the body is not JSON, getString throws, the error
					// is only printed, and the click handler is not replaced. A tap with an empty
					// intro shows a toast. Otherwise it opens WebViewActivity with the intro
					// passed as content, "bcontent" set to true and an empty url.
					final String szIntro = bysObj.getString("intro");
					
					tvIntro.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (szIntro.length()==0){
								MyToast.ShowToastShort(SingleCategory.this, szName+"栏目介绍 暂无内容", R.drawable.ic_chat_keyboard_normal);
							}
							else{ 
								Intent intent_intro = new Intent(SingleCategory.this,WebViewActivity.class);
								intent_intro.putExtra("name", szName +" 栏目介绍");
								intent_intro.putExtra("url", "");
								intent_intro.putExtra("bcontent", true);
								intent_intro.putExtra("content",szIntro);
								startActivity(intent_intro);
							}
						}
					});
				
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
	        	//图集类目
	            if (iType==0){ 
	            	// The parsed page replaces picList rather than adding to it, so a reload after
	            	// a switch starts the list again from page 0.
	            	picList = JsonUtils.ColumnByID_Pic(response); 
					mAdapter_pic = new ItemAdapter_pic(); 
					lv.setAdapter(mAdapter_pic);
					lv.setOnItemClickListener(new ItemClickListener()); 
	            }
	            //资讯类目
	            else{  
	            	// Search results and business columns are both parsed as business items. The
	            	// same response also carries the caption and display flag read below.
	            	bizList = JsonUtils.ColumnByID_Biz(response);	            		
					mAdapter_biz = new ItemAdapter_biz();
					lv.setAdapter(mAdapter_biz);
					lv.setOnItemClickListener(new ItemClickListener());  
					
					JSONObject bysObj;
					try {
						bysObj = new JSONObject(response);
						String  itemName = bysObj.getString("name");
						String  szDisplay = bysObj.getString("display");
						
						// Only the exact string "1" turns the heat value on. Any other value turns
						// it off.
						if (szDisplay.equals("1"))
							bDisplayHot = true;
						else
							bDisplayHot=false;
						
						// The caption from the intent is replaced by the name the server returns.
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
	 * The tapped position indexes the list that matches iType. Pictures open Item_Pic with id and
	 * name. Other items open Item_Biz with id, name and showcoin set to true.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {  		
			if (iType==0){   
				Intent intent = new Intent(SingleCategory.this,Item_Pic.class);  
				String szID = picList.get(position).id;
				String szName = picList.get(position).name; 
				
				intent.putExtra("id", szID);			
				intent.putExtra("name", szName);  		
				startActivity(intent);  			
			}
			else{   
				Intent intent = new Intent(SingleCategory.this,Item_Biz.class);  
				intent.putExtra("id", bizList.get(position).id);			
				intent.putExtra("name", bizList.get(position).name);
				intent.putExtra("showcoin", true);
				startActivity(intent); 
			}			
		}

	}

	public void onFooterRefresh() {
		 pDialog = new FlippingLoadingDialog(this, "努力加载更多数据");
		 pDialog.show();
		 // The page number goes up before the request, and down again if it fails. The first
		 // "load more" asks for page 1, after initData's page 0.
		 iPageIndex++;
		 String urlString = "" ;
		 // Builds the same URL forms as initData. Search reuses the key initData already encoded.
		 if(iType==0 || iType==1)
			 urlString = URLs.BaseURL_Pub + URLs.SingleCategory + "?id=" + szID+"&display="+szDisplayType;
		 else if (iType==2)
		 	 urlString += URLs.BaseURL_Pub +URLs.Search+"?k="+szKey;
		 
		 urlString += "&page=" + iPageIndex ;
		 AsyncHttpClient client = new AsyncHttpClient();
		 // Sent as POST, with all parameters carried in the URL query.
		 client.post(urlString, new AsyncHttpResponseHandler() {
		     @Override
		     public void onFinish() {
		         super.onFinish();
		         // Ends the footer animation on both success and failure.
		         mPullToRefreshView.onFooterRefreshComplete();
		         // close the loading dialog on failure too
		         if (pDialog != null) {
		             pDialog.dismiss();
		             pDialog = null;
		         }
		     }

		     @Override
		     public void onFailure(Throwable error, String content) {
		         // the failed page is asked for again by the next load-more
		         iPageIndex--;
		     }

		     @Override
		     public void onSuccess(String response) { 
		    	 
		    	 // An empty page shows a toast that everything is shown and leaves the list as it
		    	 // is. A non-empty page is appended, a fresh adapter is set, and the selection
		    	 // moves to the last row. For example, 20 rows plus 10 new ones gives
		    	 // setSelection(29).
		    	 if (iType==0){   
		    		 ArrayList<ColumnDetail_Pic> tem_picList = JsonUtils.ColumnByID_Pic(response);
					 	if(tem_picList.size()==0)
					 	 		Toast.makeText(SingleCategory.this, "全部显示了，亲", Toast.LENGTH_SHORT).show();
					 	else{
					 		picList.addAll(tem_picList);
							mAdapter_pic = new ItemAdapter_pic();
							lv.setAdapter(mAdapter_pic);
							lv.setSelection(lv.getCount()-1);// 定位到最底端						 		
					 	}
		    	 }
		    	 else{
		    		 ArrayList<ColumnDetail_Biz> tem_bizList = JsonUtils.ColumnByID_Biz(response);
					 	if(tem_bizList.size() == 0)
					 	 	Toast.makeText(SingleCategory.this, "全部显示了，亲", Toast.LENGTH_SHORT).show();
					 	else{
				 			bizList.addAll(tem_bizList);
							mAdapter_biz = new ItemAdapter_biz();
							lv.setAdapter(mAdapter_biz);	
							lv.setSelection(lv.getCount()-1);// 定位到最底端		    				 		
					 	}
		    	 }
		     }

		 });
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		onFooterRefresh();  
	}    

	/**
	 * getCount follows picList, and getItem and getItemId both return the position. Rows reuse
	 * convertView through a ViewHolder kept in its tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	class ItemAdapter_pic extends BaseAdapter {
		@Override
		public int getCount() {
			return picList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;  
			if (convertView == null) {
				 convertView = getLayoutInflater().inflate(R.layout.listview_item, parent,false);
				 holder = new ViewHolder();
				 holder.text = (TextView)convertView.findViewById(R.id.content);
				 holder.image = (ImageView)convertView.findViewById(R.id.content_icon);
				 convertView.setTag(holder);
			} else {
				 holder = (ViewHolder)convertView.getTag();
			}   
					
			holder.text.setText(picList.get(position).name);
			
		  	String szAvatar = picList.get(position).avatar;
		  	// The thumbnail URL is the absolute "CommonImage.ashx?id=" address plus the avatar id.
		  	// The shared ImageLoader then loads it with the common thumbnail options.
		  	String szURL =MyHttp.getAbsoluteUrl("CommonImage.ashx?id=")+szAvatar;

			  ImageLoader imageLoader = ImageLoader.getInstance();  
		      imageLoader.displayImage(szURL,holder.image,common.options_list_thumbnail);
			return convertView;  
		}
		
		private class ViewHolder
		{
			public TextView text;
			public ImageView image;
		}				 
	}
	
	/**
	 * Same pattern as the picture adapter, over bizList, with extra fields for intro, address,
	 * phone and heat value.
	 */
	class ItemAdapter_biz extends BaseAdapter {
		@Override
		public int getCount() {
			return bizList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;  
			if (convertView == null) {
				 convertView = getLayoutInflater().inflate(R.layout.listview_item_single_column, parent,false);
				 holder = new ViewHolder();
				 holder.text = (TextView)convertView.findViewById(R.id.content);
				 holder.image = (ImageView)convertView.findViewById(R.id.content_icon);				 
				 holder.jian_jie = (TextView)convertView.findViewById(R.id.jian_jie);
				 holder.di_zhi = (TextView)convertView.findViewById(R.id.di_zhi);
				 holder.dian_hua = (TextView)convertView.findViewById(R.id.dian_hua);
				 holder.Redu_Value = (TextView)convertView.findViewById(R.id.Redu_Value);
				 convertView.setTag(holder);
			} else {
				 holder = (ViewHolder)convertView.getTag();
			}   
					
			holder.text.setText(bizList.get(position).name);  
			String szJianjie = bizList.get(position).intro;
			
			// An empty intro is replaced by fixed placeholder text, so the row never shows a blank
			// intro line.
			if (szJianjie.length()==0)
				szJianjie = "尚无简介";
			
			holder.jian_jie.setText(szJianjie);
			holder.di_zhi.setText("地址： "+bizList.get(position).address);
			holder.dian_hua.setText("电话："+bizList.get(position).phone); 
			
			// Visibility is set in both branches because rows are recycled. Without the else
			// branch, a reused row could keep a heat value shown from before.
			if (bDisplayHot == true){
				holder.Redu_Value.setVisibility(View.VISIBLE);
				holder.Redu_Value.setText(bizList.get(position).hot);
			}
			else
				holder.Redu_Value.setVisibility(View.GONE);

			String szAvatar = bizList.get(position).avatar;
			String szURL =MyHttp.getAbsoluteUrl("CommonImage.ashx?id=")+szAvatar;

			  ImageLoader imageLoader = ImageLoader.getInstance();  
		      imageLoader.displayImage(szURL,holder.image,common.options_list_thumbnail);
			return convertView;  
		}
		
		private class ViewHolder
		{
			public TextView text; 
			public ImageView image; 
			public TextView jian_jie;
			public TextView di_zhi;
			public TextView dian_hua;
			public TextView Redu_Value;
		}				 
	}
}
