/*
 * Shows a business's reviews page by page in a list that loads more as the user scrolls. The
 * business id and name come from the intent, and the "isSonghuo" flag picks the online-store
 * review URL and title. initData fetches page iPageIndex. The first response creates the adapter,
 * and later responses append to allBizReply. A short page turns off further loading. The page
 * index is raised before each load-more and lowered again when that request fails.
 */
package com.gx.doudou;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.Biz_Reply;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.JsonUtils;
import com.gx.doudou.util.URLs;
import com.gx.doudou.views.CustomListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class Item_Biz_Reply extends BaseActivity {

	CustomListView lv_reply;
	String BizName;
	String BizID;
	ItemAdapter replyAdapter;
	/**
	 * This is a zero-based page number sent as the "page" parameter; page 0 is fetched by
	 * onCreate.
	 */
	int iPageIndex = 0;
	FlippingLoadingDialog pDialog = null;
	/**
	 * Null means no page has arrived yet; onSuccess uses this to choose between creating the
	 * adapter and appending.
	 */
	ArrayList<Biz_Reply> allBizReply = null;
	Boolean bIsSonghuo = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_biz_reply);
		
		DisplaySearchBar = false;
		DisplayTopBanner = false;
		
		BizName = this.getIntent().getStringExtra("name");
		BizID =  this.getIntent().getStringExtra("id");
		bIsSonghuo = this.getIntent().getBooleanExtra("isSonghuo", false);
		
		initViews();
		initData();
	}
	
	void initViews()
	{
		lv_reply = (CustomListView)findViewById(R.id.lv_reply);
		// Pull-to-refresh is off, so the only reload path is load-more.
		lv_reply.setCanRefresh(false);
		lv_reply.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				iPageIndex ++;
				initData();
			}
		});
		if(false == bIsSonghuo)
		{
			super.setTitleText(BizName+"的评价");
		}
		else
		{
			super.setTitleText("在线商店"+BizName+"的评价");
		}
	}
	
	void initData()
	{
		String szURL = URLs.BaseURL_Pub + URLs.Reply;
		if(bIsSonghuo)
		{
			szURL = URLs.BaseURL_Pub + URLs.Songhuo_Pingjia;
		}
		
		pDialog = new FlippingLoadingDialog(this, "评论加载中");
		pDialog.show();
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("id", BizID);
		params.add("page", String.valueOf(iPageIndex));
		client.get(szURL, params ,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				ArrayList<Biz_Reply> newBizReply = JsonUtils.ReplyByID(response);
				// The first page never runs the short-page check, so load-more stays on even when
				// page 0 holds fewer than 10 replies.
				if(allBizReply == null)
				{
					allBizReply = newBizReply;
					replyAdapter = new  ItemAdapter();
					common.SetListViewAnimation(Item_Biz_Reply.this,replyAdapter,lv_reply);
				}
				else
				{
					if(newBizReply.size()> 0)
					{
						allBizReply.addAll(newBizReply);
						replyAdapter.notifyDataSetChanged();
					}
					
					// The code treats 10 as a full page: with 7 replies on page 2, the toast
					// shows, the footer is removed and no further pages are requested.
					if(newBizReply.size() < 10)
					{
						Toast.makeText(Item_Biz_Reply.this, "全部评论已加载", Toast.LENGTH_SHORT).show();
						lv_reply.remove_footerView();
						lv_reply.setCanLoadMore(false);
					}
				}
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// the failed page is asked for again by the next load-more
				if(iPageIndex>0)
				{
					lv_reply.onLoadMoreComplete();
					iPageIndex --;
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				pDialog.dismiss();
				// After a failed load-more that dropped the index back to 0, this check is false,
				// so completion is signalled only once, in onFailure.
				if(iPageIndex>0)
				{
					lv_reply.onLoadMoreComplete();
				}
			}
		});
	}
	class ItemAdapter extends BaseAdapter
	{

		public int getCount() {
			// allBizReply is assigned before the adapter is created, so getCount never runs
			// against a null list.
			return allBizReply.size();
		}

		public Object getItem(int position) {
			// The position itself is returned here, not the reply; getView reads allBizReply
			// directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder holder;
	            View view = convertView;
	            // Only newly inflated rows look up their TextViews; recycled rows get them back
	            // from the tag.
	            if (convertView == null) {
	                view = getLayoutInflater().inflate(
	                        R.layout.listview_item_reply, parent, false);
	                holder = new ViewHolder();
	                holder.tvName = (TextView) view.findViewById(R.id.name);
	                holder.tvContent = (TextView) view.findViewById(R.id.content);
	                holder.tvDatetime = (TextView) view.findViewById(R.id.datetime);
	                view.setTag(holder);
	            } else {
	                holder = (ViewHolder) view.getTag();
	            }
	            
	            holder.tvName.setText(allBizReply.get(position).name);
	            holder.tvContent.setText(allBizReply.get(position).content);
	            holder.tvDatetime.setText(allBizReply.get(position).datetime);
	          
	            return view;
	        
		}
		
		private class ViewHolder {
	        public TextView tvName;
	        public TextView  tvContent;
	        public TextView tvDatetime;
	    }

	}

}
