/*
 * Shows a list of trade posts in one of three modes, chosen from the launching intent's extras:
 * search results for "key", the user's own posts for "openid", or the posts of one category for
 * "typeid" and "typename". Each mode fetches a JSON array over HTTP into the shared JiaoyiList
 * field, and the inner ItemAdapter reads that field on every call, so a new list must be in place
 * before the adapter is notified. Category mode also loads the category names for a picker and
 * shows an upload button. Own-posts mode lets a long press delete a post and then reloads page 0.
 * In the two non-search modes, load-more from the list footer raises iPageIndex and appends the
 * next page.
 */
package com.gx.doudou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.ColumnDetail_Jiaoyi;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.gx.doudou.views.CustomListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaoyiActivity extends BaseActivity{

	CustomListView lv_jiaoyi;				//交易ListView控件
	ItemAdapter  mAdapter_x;		//listView适配器
	View emptyView;					//空时
	/**
	 * Zero-based page number sent as "p". init_Jiaoyi_data resets it, and onFooterRefresh raises
	 * it before each further request.
	 */
	int iPageIndex = 0;				//页面索引

	TextView tv_title_jiaoyi;
	TextView tv_title_type;
	TextView tv_title_Upload;
	ImageView main_top_search_btn;	//搜索按钮
	EditText main_top_search_et; 	//搜索框

	/**
	 * lstType and lstTypeID are parallel lists filled by init_JiaoyiType, so a picker index
	 * selects both the name shown and the id sent.
	 */
	List<String> lstType = new ArrayList<String>();
	List<String> lstTypeID = new ArrayList<String>();
	/**
	 * Category id of the list on screen, used by load-more and by the reload after an upload. It
	 * stays null in the own-posts and search modes.
	 */
	String nowType = null;
	/**
	 * Request code for the upload screen, checked in onActivityResult.
	 */
	int INTENT_RESULT_ADD_NEW_JIAOYI = 0;
	/**
	 * Current rows. Each loader replaces or appends to this list, and ItemAdapter and the click
	 * handlers always read it through the field.
	 */
	ArrayList<ColumnDetail_Jiaoyi> JiaoyiList = null;	//交易列表
	String szOpenID;
	String szKey;
	String szJiaoyiTypeID;
	String szJiaoyiTypeName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaoyi);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		DisplaySearchBar = false;
		// 获得布局列表视图
		View mHeaderView = LayoutInflater.from(this).inflate(
		R.layout.include_jiaoyi_topbar, null);
		lv_jiaoyi = (CustomListView)findViewById(R.id.lv_jiaoyi);
		// Not selectable: a tap on it is no post, and the item click handlers take positions
		// from the first post on.
		lv_jiaoyi.addHeaderView(mHeaderView, null, false);
		
		initView();
		szOpenID = getIntent().getStringExtra("openid");
		szKey = getIntent().getStringExtra("key");
		szJiaoyiTypeID = getIntent().getStringExtra("typeid");
		szJiaoyiTypeName = getIntent().getStringExtra("typename"); 
		// Mode order: a search key wins over everything else, then an openid selects the user's
		// own posts, and otherwise the category extras are used.
		if(szKey == null)
		{
			if(szOpenID != null)		//显示我的交易借口，不实现顶部的标签
			{
				 tv_title_jiaoyi.setText("我发布的交易");
				 tv_title_type.setText("长按条目进行操作");
				 super.setTitleText("交易信息：我发布的交易");

				 // With typeid null, getRemoteData puts the openid in the query instead.
				 init_Jiaoyi_data(null,szOpenID);
			}	
			else
			{
				tv_title_jiaoyi.setText(szJiaoyiTypeName);
				super.setTitleText("交易信息 "+ szJiaoyiTypeName);				
				initUploadButton();
				init_JiaoyiType();
				
				nowType = szJiaoyiTypeID;
				// The picker request in init_JiaoyiType and this list request run at the same
				// time, and each shows its own loading dialog.
				init_Jiaoyi_data(szJiaoyiTypeID,null);
			}
		}
		else
		{
			tv_title_jiaoyi.setText("交易查询结果："+ szKey);
			tv_title_type.setVisibility(View.GONE);
			init_Jiaoyi_search(szKey);
		}
		
		// A non-empty search opens a fresh JiaoyiActivity in search mode rather than reloading
		// this one. The field is cleared first, so returning here shows it empty.
		main_top_search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String szSearch = main_top_search_et.getText().toString().trim();
				if(szSearch.length()>0)
				{
					main_top_search_et.setText("");
					Intent it = new Intent(JiaoyiActivity.this,JiaoyiActivity.class);
					it.putExtra("key", szSearch);
					startActivity(it);
				}
				else
				{
					MyToast.ShowToastShort(getApplicationContext(), "请输入搜索关键字！", R.drawable.ic_chat_info);
				}
			}
		});
		
	}

	/**
	 * Only a RESULT_OK return from the upload screen reloads the current category from page 0, so
	 * a new post can appear.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		 switch (resultCode){
			 case RESULT_OK:
			 {
				 if(requestCode==INTENT_RESULT_ADD_NEW_JIAOYI)
				 {
					 init_Jiaoyi_data(nowType,null);
				 }
			 }
		 }
	}
	
	private void initUploadButton() {

		tv_title_Upload.setVisibility(View.VISIBLE);
		tv_title_Upload.setOnClickListener(
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Uploading needs a login. Without one, the dialog's two buttons both go to
					// ocl.
					if(!common.isLogin )
					{
						AlertDialog u_dialog = new AlertDialog.Builder(JiaoyiActivity.this)
						.setIcon(android.R.drawable.btn_star)
						.setTitle("您尚未登录")
						.setMessage("需要登录才能投稿，您尚未登录。\n立即登录兜兜吗？")
						.setNegativeButton("不登陆", ocl)
						.setPositiveButton("登陆", ocl)
						.create();
						u_dialog.show();					
					}
					else
					{
						Intent it = new Intent(JiaoyiActivity.this,UploadActivity_Jiaoyi.class);
						startActivityForResult(it,INTENT_RESULT_ADD_NEW_JIAOYI);
					}
				}
			}
		);
	}
	
	private void ShowLogin() {

		Intent it = new Intent(JiaoyiActivity.this,LoginActivity.class);
		it.putExtra("login", true);
		startActivity(it);
	}
	 /**
	  * Shared by the login prompt: the positive button opens LoginActivity with "login" set to
	  * true, and the negative button only closes the dialog.
	  */
	 DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which)
				{
					case DialogInterface.BUTTON_POSITIVE: 	//登陆
						ShowLogin();
						break;
					case DialogInterface.BUTTON_NEGATIVE:	//不登陆
						dialog.dismiss();
						break;					
				}
			}
	 };
	 
	/**
	 * The type lists are only appended to, so this method runs once, from onCreate. The tap
	 * handler on tv_title_type is set only when a response arrives, so the picker cannot open
	 * before then. On a JSON error, the names parsed so far are still offered.
	 */
	private void init_JiaoyiType() {
		String szURL = URLs.BaseURL_Pub + URLs.Jiaoyi_Type;
		final FlippingLoadingDialog pDialog = new FlippingLoadingDialog(this,
				"数据加载中");
		pDialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(szURL, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				pDialog.dismiss();
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONArray object = new JSONArray(response);

					for (int i = 0; i < object.length(); i++) {
						JSONObject json = object.getJSONObject(i);
						lstType.add(json.getString("name"));
						lstTypeID.add(json.getString("id"));
					}
				} catch (JSONException e) {
				}	
				final int size = lstType.size();
				// The names are copied into an array once. The dialog and its click handler use
				// this array, not lstType.
				final String jiaoyi_type[] = lstType.toArray(new String[size]);
				
				tv_title_type.setOnClickListener(
						new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								new AlertDialog.Builder(JiaoyiActivity.this)
			                     .setTitle(szJiaoyiTypeName)
			                     .setIcon(R.drawable.ic_launcher)
			                     .setItems(jiaoyi_type, new DialogInterface.OnClickListener() {
			                         @Override
			                         public void onClick(DialogInterface dialog, int which) {
			                        	 tv_title_jiaoyi.setText(jiaoyi_type[which]); 
			                        	 setTitleText("交易信息 " + jiaoyi_type[which]);
			                        	 // The chosen index maps to the id at the same position in
			                        	 // lstTypeID. The list then restarts at page 0 for that
			                        	 // category.
			                        	 nowType = lstTypeID.get(which);
			                        	 init_Jiaoyi_data(nowType,null);
			                         }
			                     })
			                     .create()
			                     .show();
								
							}
						}
							
							
							);
			}

		});
	}
 
	/**
	 * Starts over at page 0 with a new list and paging turned back on. The adapter reads the
	 * JiaoyiList field, so the bound adapter is told that its rows are gone until the new list
	 * is rebound.
	 */
	private void init_Jiaoyi_data(String szTypeID,String szUserOpenID) {	//初始化交易列表
		JiaoyiList = new ArrayList<ColumnDetail_Jiaoyi>();
		if(mAdapter_x != null)
			mAdapter_x.notifyDataSetChanged();
		iPageIndex = 0;
		lv_jiaoyi.setCanLoadMore(true);
		getRemoteData(szTypeID,szUserOpenID);
	}
	
	/**
	 * Builds the list URL from whichever filter is given, for example typeid "3" on page 1 gives
	 * "?typeid=3&p=1". When both filters are null, no query is added.
	 */
	private void getRemoteData(String szTypeID,String szUserOpenID) {
		
		String szURL = URLs.BaseURL_Pub + URLs.Jiaoyi_List2;
		if(szTypeID != null)
			szURL += "?typeid="+szTypeID+"&p=" + String.valueOf(iPageIndex);
		else if(szUserOpenID != null)
			szURL += "?openid="+szUserOpenID+"&p=" + String.valueOf(iPageIndex);
		
		final FlippingLoadingDialog pDialog = new FlippingLoadingDialog(this,
				"交易数据加载中");
		pDialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(szURL, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs on failure as well as success, so the list's load-more state is reset even
				// when the request fails.
				lv_jiaoyi.onLoadMoreComplete();
				pDialog.dismiss();
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONArray object = new JSONArray(response);

					for (int i = 0; i < object.length(); i++) {
						JSONObject json = object.getJSONObject(i);

						ColumnDetail_Jiaoyi itemInfo = new ColumnDetail_Jiaoyi();

						itemInfo.avatar = json.getString("avatar");
						itemInfo.name = json.getString("title");
						itemInfo.id = json.getString("id");
						
						JiaoyiList.add(itemInfo);
					}

					// A page holding fewer than 10 rows is taken as the last one. For example,
					// pages of 10 and then 4 rows keep paging on after the first and turn it off
					// after the second. The toast shows only when the short page is not page 0.
					if(object.length()<10)		//不足一页，已全部加载
					{
						if(iPageIndex>0)
							Toast.makeText(JiaoyiActivity.this, "全部显示了，亲", Toast.LENGTH_SHORT).show();
						lv_jiaoyi.remove_footerView();
						lv_jiaoyi.setCanLoadMore(false);
					}
					// Page 0 gets a new adapter, handed with the list to
					// common.SetListViewAnimation. Later pages only notify the adapter that is
					// already bound, since it reads the same JiaoyiList.
					if(iPageIndex==0)
					{
						mAdapter_x = new ItemAdapter(JiaoyiActivity.this);
					    common.SetListViewAnimation(JiaoyiActivity.this, mAdapter_x, lv_jiaoyi);
					}
					else
						mAdapter_x.notifyDataSetChanged();
					
					// Re-set on each page. The handler looks up JiaoyiList when clicked, so it
					// always indexes the current list.
					lv_jiaoyi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							String szID = JiaoyiList.get(position-2).id;	//减去头2 从0
							Intent it = new Intent(JiaoyiActivity.this,Item_Jiaoyi.class);
							it.putExtra("id",szID);
							startActivity(it);
						}
					});
				} catch (JSONException e) {
				}
			}

		});		
	}

	/**
	 * Search results come back in a single request and are not paged: onFooterRefresh ignores
	 * search mode. A null key sends nothing.
	 */
	private void init_Jiaoyi_search(String szkey) {	
		
		String szURL = URLs.BaseURL_Pub + URLs.Jiaoyi_Search;
		
		if(szkey != null)
		{
			RequestParams searchParams = new RequestParams();
			// For a GET, the client sends these params in the query string.
			searchParams.put("key", szkey);
			
			final FlippingLoadingDialog pDialog = new FlippingLoadingDialog(this,
					"交易数据查询中");
			pDialog.show();

			AsyncHttpClient client = new AsyncHttpClient();
			client.get(szURL, searchParams, new AsyncHttpResponseHandler() {

				@Override
				public void onFinish() {
					super.onFinish();
					pDialog.dismiss();
				}

				@Override
				public void onSuccess(String response) {
					try {
						// The list is replaced only after a response arrives, so the previous rows
						// stay until then.
						JiaoyiList = new ArrayList<ColumnDetail_Jiaoyi>();
						JSONArray object = new JSONArray(response);

						for (int i = 0; i < object.length(); i++) {
							JSONObject json = object.getJSONObject(i);

							ColumnDetail_Jiaoyi itemInfo = new ColumnDetail_Jiaoyi();

							itemInfo.avatar = json.getString("avatar");
							itemInfo.name = json.getString("title");
							itemInfo.id = json.getString("id");
							
							JiaoyiList.add(itemInfo);
						}

						ItemAdapter mAdapter = new ItemAdapter(JiaoyiActivity.this);
					    common.SetListViewAnimation(JiaoyiActivity.this, mAdapter, lv_jiaoyi);
					    // The empty view is attached only in search mode, so "no results" shows
					    // only for searches.
					    lv_jiaoyi.setEmptyView(emptyView);
					    
						lv_jiaoyi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								String szID = JiaoyiList.get(position-2).id;	//减去头2 从0
								Intent it = new Intent(JiaoyiActivity.this,Item_Jiaoyi.class);
								it.putExtra("id",szID);
								startActivity(it);
							}
						});
					} catch (JSONException e) {
					}
				}

			});				
		}
		
	}
	
	/**
	 * Must run before the mode branch in onCreate, because that branch sets text on these views.
	 * lv_jiaoyi is looked up earlier, in onCreate.
	 */
	private void initView() {
		
		tv_title_jiaoyi = (TextView)findViewById(R.id.tv_title_jiaoyi);
		tv_title_type = (TextView)findViewById(R.id.tv_title_type);
		tv_title_Upload = (TextView)findViewById(R.id.tv_title_Upload);
		
		main_top_search_btn = (ImageView)findViewById(R.id.main_top_search_btn);
		main_top_search_et  = (EditText)findViewById(R.id.main_top_search_et);
		
	    // The empty view is added to the list's parent so that ListView.setEmptyView can show it
	    // in place of the list.
	    emptyView = common.getEmptyView(JiaoyiActivity.this, "暂无交易平台内容");
	    ((ViewGroup) this.lv_jiaoyi.getParent()).addView(emptyView);
		
		// Pull-to-refresh is off. Only the footer's load-more triggers further requests.
		lv_jiaoyi.setCanRefresh(false);
		lv_jiaoyi.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				onFooterRefresh();
			}
		});

	}
	
	/**
	 * Asks for the next page with the filter of the current mode. Search mode leaves the page
	 * index unchanged.
	 */
	public void onFooterRefresh() {
		
		if(szKey == null )
		{
			iPageIndex += 1;
			if(szOpenID != null)
				getRemoteData(null,szOpenID);
			else
				getRemoteData(nowType,null);
		}
	}

    /**
     * Reads JiaoyiList through the outer field at each call instead of keeping its own copy, so
     * replacing the field changes what the adapter reports.
     */
    class ItemAdapter extends BaseAdapter 
	{
		private Context _context; 
		
		public ItemAdapter(Context context) {
			_context = context;
		}

		@Override
		public int getCount() {
			return JiaoyiList.size(); 
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the post. Callers read JiaoyiList directly.
			return position; 
		}

		@Override
		public long getItemId(int position) {
			return position; 
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			// Recycled rows reuse the views found once and kept in the tag.
			if (convertView == null) {
				
				convertView = getLayoutInflater().inflate(R.layout.listview_item, parent, false);
				
				holder = new ViewHolder();
				
				holder.text = (TextView) convertView.findViewById(R.id.content);
				holder.image = (ImageView) convertView.findViewById(R.id.content_icon);
				holder.LL = convertView.findViewById(R.id.LL);
				
				convertView.setTag(holder);
				
			} else {
				
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.text.setText(JiaoyiList.get(position).name);
			
			// Long-press delete is offered only in own-posts mode. szOpenID is fixed for the
			// activity, so a recycled row never carries a listener from another mode.
			if(szOpenID != null)
				holder.LL.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						 AlertDialog u_dialog = new AlertDialog.Builder(_context)
									.setTitle("提示")
									.setNegativeButton("取消", null)
									.setItems(new String[] {"删除该项交易"}, 
									         new DialogInterface.OnClickListener()//添加列表
									         {
												public void onClick(DialogInterface dialog, int which) 
												{
													// position is the value captured when the row was
													// bound, and it is read when the delete item is
													// chosen.
													String szID = JiaoyiList.get(position).id;
													String szURL = URLs.BaseURL_Pub + URLs.Jiaoyi_Detail;
													AsyncHttpClient client = new AsyncHttpClient();
													RequestParams params = new RequestParams();
													params.put("id", szID);

													// The delete is a POST of the post id to the
													// Jiaoyi_Detail URL. It shows no loading dialog, and
													// only onSuccess is handled.
													client.post(szURL, params, new AsyncHttpResponseHandler() {
															@Override
															public void onSuccess(String response) {
																
																// Success is recognised only by the exact body "ok".
																// After that, the own-posts list is reloaded from
																// page 0.
																if(response.equals("ok"))
																{
																	MyToast.ShowToastShort(_context, "删除成功", R.drawable.ic_chat_emote_normal);
																	init_Jiaoyi_data(null, szOpenID);
																}
																else
																	MyToast.ShowToastShort(_context, "删除失败，请重新操作", R.drawable.ic_chat_info);											
															}

														});							
												}
									        }
									        ).create();					
									u_dialog.setCanceledOnTouchOutside(true);
									u_dialog.show();
						// Returns false, so the long press is reported as not consumed.
						return false;
					}
				});
			
			
			String szAvatar = JiaoyiList.get(position).avatar;
			// The avatar field is turned into an image URL, and ImageLoader then loads it into the
			// row with the shared thumbnail options.
			String szURL = MyHttp.getAbsoluteImageUrl_Jiaoyi(szAvatar);
			ImageLoader imageLoader=ImageLoader.getInstance();
		    imageLoader.displayImage(szURL, holder.image, common.options_list_thumbnail);
			
			return convertView;
		}
		
		private class ViewHolder {
			public TextView text;
			public ImageView image;
			public View LL;
		}
		
	}
    
    
}
