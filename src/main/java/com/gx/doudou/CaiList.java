/*
 * Lists the guessing questions fetched from the server and opens CaiDetail for the tapped one.
 * initViews sets the caption and attaches an empty view beside the list. initData fetches the list
 * and parses it into caiList, and only then creates the adapter and click listener, so neither
 * runs before caiList exists. A click passes the item's id and name, which CaiDetail reads from
 * its intent.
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
import com.gx.doudou.controls.ColumnDetail_Pic;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.JsonUtils;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 竞猜列表页面
 * 
 */
public class CaiList extends BaseActivity {

	TextView tvCaption;
	ListView lv_cai;

	View emptyView;

	private FlippingLoadingDialog pDialog = null;

	int iPageIndex = 0;

	/**
	 * Filled once by a successful load; the adapter, the holder code and the click code all index
	 * into it by list position.
	 */
	ArrayList<ColumnDetail_Pic> caiList = null;

	ItemAdapter_pic mAdapter_biz = null;

	int iType = 0;

	String szKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cai_list);

		DisplaySearchBar = false;
		DisplayTopBanner = false;
	
		initViews();

		initData();

	}

	private void initViews() {

		tvCaption = (TextView) findViewById(R.id.tv_title_cai);
		lv_cai = (ListView) findViewById(R.id.lv_cai);
		
		tvCaption.setText("兜兜猜");


		// The empty view has to sit in the list's parent to be drawn. It becomes the list's empty
		// view only after data arrives, so it is not tied to the list while loading.
		emptyView = common.getEmptyView(this, "没有订单");
		((ViewGroup) lv_cai.getParent()).addView(emptyView);
		

	}

	private void initData() {

		String path =URLs.BaseURL_Pub+URLs.Cai ;
		pDialog = new FlippingLoadingDialog(this, "数据加载中");
		pDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(path, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				// The whole response body goes to the parser, and the adapter is then set through
				// common.SetListViewAnimation rather than directly on the list.
				caiList=JsonUtils.GetAllBiz(result);
				
				mAdapter_biz = new ItemAdapter_pic();
				common.SetListViewAnimation(CaiList.this,mAdapter_biz, lv_cai);
				lv_cai.setEmptyView(emptyView);
				lv_cai.setOnItemClickListener(new ItemClickListener());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, closing the loading dialog either way.
				pDialog.dismiss();
				pDialog = null;
			}

		});

	}

	class ItemAdapter_pic extends BaseAdapter {

		@Override
		public int getCount() {
			return caiList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the item; callers here read caiList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A recycled row reuses its tagged holder, so the two findViewById lookups happen once
			// per inflated row.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.listview_item, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.content);
				holder.image = (ImageView) convertView
						.findViewById(R.id.content_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(caiList.get(position).name);

			String szAvatar =caiList.get(position).avatar;

			// The avatar path is turned into a full URL before the image loader fetches it with
			// the shared thumbnail options.
			String szURL = MyHttp.getAbsoluteImageUrl(szAvatar);

			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(szURL, holder.image,
					common.options_list_thumbnail);

			return convertView;
		}

		private class ViewHolder {
			public TextView text;

			public ImageView image;
		}

	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {


			
			// ListView positions map one-to-one to caiList because no header rows are added to the
			// list.
			int iRealPosition=position;
			
			
			Intent intent=new Intent(CaiList.this,CaiDetail.class);
			final String szID=caiList.get(iRealPosition).id ;
			final String szName=caiList.get(iRealPosition).name  ;
			intent.putExtra("id",szID);
			intent.putExtra("name",szName );
		    CaiList.this.startActivity(intent);
		    
			
		}
	}
	
	
	

}
