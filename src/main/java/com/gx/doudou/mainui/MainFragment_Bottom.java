/*
 * Shows a list of recommended goods from the server, and each row opens SonghuoGoodsDetail.
 * onCreateView only inflates the layout and finds the list and the progress bar. The request goes
 * out when a caller invokes initView, and only if the list view exists and hasInited is still
 * false, so it runs at most once per fragment instance. On success the response is parsed into
 * goodsList, an ItemAdapter_goods over it goes through common.SetListViewAnimation, and the click
 * listener is attached. When the request finishes, success or not, the progress bar is hidden.
 */
package com.gx.doudou.mainui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.R;
import com.gx.doudou.SonghuoGoodsDetail;
import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.ColumnDetail_Goods;
import com.gx.doudou.util.JsonUtils;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MainFragment_Bottom extends Fragment {
	private View progressBar;

	/**
	 * Null until the first successful response; the adapter and the click listener read it by
	 * position, and both are installed only after it is set.
	 */
	ArrayList<ColumnDetail_Goods> goodsList = null;
	ListView lvmain = null;

	ItemAdapter_goods mAdapter_goods = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contextView = inflater.inflate(R.layout.fragment_mainui_bottom,
				container, false);

		Bundle bundle = getArguments(); // 从activity传过来的Bundle

		{

			lvmain = (ListView) contextView.findViewById(R.id.lv_goods);
		}

		// 滚动等待
		progressBar = contextView.findViewById(R.id.progressbar);

		return contextView;
	}

	/**
	 * Set before the request is sent, so a failed request is never retried by a later initView
	 * call.
	 */
	private boolean hasInited = false;

	public void initView() {
		initData();
	}

	private void initData() {

		// Called before onCreateView, lvmain is still null and nothing happens; hasInited stays
		// false, so a later call can still load.
		if (lvmain != null && !hasInited) {

			hasInited = true;

			// 读取推荐商品
			String urlString = URLs.BaseURL_Pub + URLs.GoodsListRecommend;

			AsyncHttpClient client = new AsyncHttpClient();

			client.get(urlString, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String response) {
					String szGoods = response;

					goodsList = JsonUtils.GetAllGoods(szGoods);

					mAdapter_goods = new ItemAdapter_goods();
					common.SetListViewAnimation(getActivity(), mAdapter_goods,
							lvmain);

					lvmain.setOnItemClickListener(new ItemClickListener());

				}

				@Override
				public void onFinish() {
					super.onFinish();

					// Runs after both success and failure, so the spinner never stays up; on
					// failure the list simply stays empty.
					progressBar.setVisibility(View.GONE);
				}

			});

		}

	}

	class ItemAdapter_goods extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads goodsList as filled in onSuccess, where this adapter is created.
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the goods record; the click listener reads goodsList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so the child lookups run
			// only for newly inflated rows.
			if (convertView == null) {

				view = getActivity().getLayoutInflater().inflate(
						R.layout.listview_item_goods, parent, false);

				holder = new ViewHolder();

				holder.text = (TextView) view.findViewById(R.id.content);
				holder.image = (ImageView) view
						.findViewById(R.id.content_icon);
				holder.tv_now = (TextView) view.findViewById(R.id.tv_nowprice);
				holder.tv_old = (TextView) view.findViewById(R.id.tv_oldprice);
				holder.iv_buy = (ImageView) view.findViewById(R.id.iv_buy);
				holder.tv_Count = (TextView) view.findViewById(R.id.tv_Count);

				// Hidden once at inflation; no later branch shows it, so recycled rows keep it
				// hidden.
				holder.iv_buy.setVisibility(View.GONE);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.text.setText(goodsList.get(position).name);
			holder.tv_now.setText("￥" + goodsList.get(position).NowPrice);
			holder.tv_old.setText("￥" + goodsList.get(position).OldPrice);

			holder.tv_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中间横线

			// A Count of "0" is shown as ample stock; any other text is shown as the quantity, so
			// "5" displays 库存数量：5.
			if (goodsList.get(position).Count.equals("0"))
				holder.tv_Count.setText("库存充足");
			else
				holder.tv_Count.setText("库存数量：" + goodsList.get(position).Count);

			// 网络图片url
			String szAvatar = goodsList.get(position).avatar;

			String szURL = MyHttp.getAbsoluteImageUrl(szAvatar);

			// 图片异步加载
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The image loads asynchronously, so the row is returned before the picture arrives.
			imageLoader.displayImage(szURL, holder.image,
					common.options_list_thumbnail);

			return view;
		}

		private class ViewHolder {
			public TextView text;
			public ImageView image;
			public TextView tv_now;
			public TextView tv_old;
			public ImageView iv_buy;
			public TextView tv_Count;
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// No offset is applied; the clicked position indexes goodsList directly.
			int iRealPosition = position;

			Intent intent = new Intent(getActivity(), SonghuoGoodsDetail.class);

			String szID = goodsList.get(iRealPosition).id;
			String szName = goodsList.get(iRealPosition).name;

			intent.putExtra("id", szID);
			intent.putExtra("name", szName);

			// 传递一些参数
			intent.putExtra("BizName", goodsList.get(iRealPosition).BizName);
			intent.putExtra("BizID", goodsList.get(iRealPosition).BizID);

			intent.putExtra("nowPrice", goodsList.get(iRealPosition).NowPrice);
			intent.putExtra("oldPrice", goodsList.get(iRealPosition).OldPrice);

			// 是否营业
			boolean bClosing = true;

			intent.putExtra("closing", bClosing);

			startActivity(intent);
		}

	}
}
