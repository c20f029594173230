/*
 * Fetches the list of votes from the server and shows each one's name, description and thumbnail,
 * with an empty-state view when there are none. Tapping a row opens ActivityDetail with that
 * vote's id and name. The adapter reads the activityList field filled by the response, so it is
 * only created after the data arrives.
 */
package com.gx.doudou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.ColumnDetail_Activity;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.JsonUtils;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ActivityList extends BaseActivity {
		
	ListView lv_activity;
	View emptyView;
	
	FlippingLoadingDialog pDialog = null;
	
	ItemAdapter_activity mAdapter_activity = null;
	
	ArrayList<ColumnDetail_Activity> activityList = null;
	
	TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_activity_list);
		
		DisplaySearchBar = false;
		DisplayTopBanner = false;
		
		super.setTitleText("兜来选");
		
		initViews();
		
		initData();
	}
	
	private void initViews() {
		
		lv_activity = (ListView) findViewById(R.id.lv_activity);
		
		// The empty view is added to the list's parent so that setEmptyView, called after loading,
		// can switch between it and the list.
		emptyView = common.getEmptyView(this, "暂无兜来选");
		
		((ViewGroup)lv_activity.getParent ()).addView (emptyView);
	}
	
	private void initData() {
		
		String urlString = URLs.BaseURL_Pub;
		urlString += URLs.ActivityList;
		
		pDialog = new FlippingLoadingDialog(this, "数据加载中");
		pDialog.show();
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlString, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				activityList = JsonUtils.GetAllActivity(response);
				mAdapter_activity = new ItemAdapter_activity();
				common.SetListViewAnimation(ActivityList.this, mAdapter_activity, lv_activity);
				// From here on the list hides itself and shows emptyView whenever the adapter
				// reports zero rows.
				lv_activity.setEmptyView(emptyView);
				lv_activity.setOnItemClickListener(new ItemClickListener());
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the dialog always closes, and pDialog is
				// cleared for the next load.
				pDialog.dismiss();
				pDialog = null;
			}
		});
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// The tapped position is used directly as the index into activityList.
			int iRealPosition = position;
			
			Intent intent = new Intent(ActivityList.this, ActivityDetail.class);
			String szID = activityList.get(iRealPosition).id;
			String szName = activityList.get(iRealPosition).name;
			// ActivityDetail reads these two extras as its title and its request id.
			intent.putExtra("id", szID);
			intent.putExtra("name", szName);
			startActivity(intent);
		}
	}


	class ItemAdapter_activity extends BaseAdapter {

		@Override
		public int getCount() {
			return activityList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the vote; code that needs the vote reads
			// activityList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/** 对所有控件进行处理，加速处理效果 **/
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = convertView;

			ViewHolder holder;
			// Rows are inflated once and reused, and the ViewHolder kept in the tag saves repeated
			// findViewById lookups.
			if (convertView == null) {

				view = getLayoutInflater().inflate(R.layout.listview_item_activity,
						parent, false);

				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.content);
				holder.image = (ImageView) view.findViewById(R.id.content_icon);
				holder.desc = (TextView) view.findViewById(R.id.desc);

				view.setTag(holder);
			} else {

				holder = (ViewHolder) view.getTag();
			}

			holder.text.setText(activityList.get(position).name);
			holder.desc.setText(activityList.get(position).desc);

			String szAvatar = activityList.get(position).avatar;

			String szURL = MyHttp.getAbsoluteImageUrl(szAvatar);

			// The shared loader fetches the thumbnail asynchronously into the reused image view
			// with the list thumbnail options.
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(szURL, holder.image,
					common.options_list_thumbnail);
			return view;
		}

		private class ViewHolder { // 单个视图item的配置
			public ImageView image;
			public TextView text;
			public TextView desc;
		}
	}

}
