/*
 * Fetches a list of flash-sale records from the server and shows them in a ListView, one row per
 * record. onCreate builds the views and then starts the request. When the response arrives, each
 * JSON object becomes a ColumnDetail_Qiang in lstQiang, and only then are the adapter, click
 * listener and empty view attached. The isPerson flag is set when the launching intent carries an
 * "id" extra; it adds that id to the request, makes the parser read a "code" field and makes each
 * row show a code button. Tapping a row opens QiangActivity for that record, and tapping the code
 * button shows the code in a dialog that can copy it.
 */
package com.gx.doudou;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.ColumnDetail_Qiang;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢购列表，区分出带兜码的和不带兜码的显示.
 * 
 * 1. 带兜码的抢购列表进来，item带兜码按钮，点击弹出兜码窗口
 * 2. 点击item进入QiangActivity
 */
public class QiangListActivity extends BaseActivity {

	/**
	 * Filled only inside the request's success callback and null until then, which getCount treats
	 * as zero rows.
	 */
	ArrayList<ColumnDetail_Qiang> lstQiang;
	ListView lv;
	View rl_notify, emptyView;
	FlippingLoadingDialog pDialog = null;
	boolean isPerson = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiang_list);
		DisplaySearchBar = false;

		/*
		 * 初始化界面控件
		 */
		initView();

		/*
		 * 初始化listView
		 */
		initListView();
	}

	private void initListView() {
		pDialog = new FlippingLoadingDialog(this, "数据加载中");
		pDialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		String szOpenID = this.getIntent().getStringExtra("id");
		String szURL = URLs.BaseURL_Pub + URLs.Qiang_List;
		// A present "id" extra, e.g. 42, gives base + list path + "?id=42" and sets isPerson,
		// which the parser and getView read later; with no extra the plain list URL is posted and
		// rows hide the code button.
		if (szOpenID != null) {
			szURL += "?id=" + szOpenID;
			isPerson = true;
		}
		client.post(szURL, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the loading dialog shown above is closed on
				// every outcome.
				pDialog.dismiss();
			}

			@Override
			public void onSuccess(String response) {
				// A JSONException, such as a record missing "code" while isPerson is set, ends the
				// loop; records added before it stay in lstQiang and are still shown below.
				try {
					JSONArray json = new JSONArray(response);
					lstQiang = new ArrayList<ColumnDetail_Qiang>();
					for (int i = 0; i < json.length(); i++) {

						JSONObject jsonO = json.getJSONObject(i);
						ColumnDetail_Qiang qiang = new ColumnDetail_Qiang();
						qiang.BizID = jsonO.getString("BizID");
						qiang.BizName = jsonO.getString("BizName");
						qiang.oldPrice = jsonO.getString("oldPrice");
						qiang.nowPrice = jsonO.getString("nowPrice");
						qiang.Count = jsonO.getString("Count");
						qiang.qiangName = jsonO.getString("qiangName");
						qiang.StartDate = jsonO.getString("StartDate");
						qiang.id = jsonO.getString("id");
						qiang.avatar = jsonO.getString("avatar");
						qiang.status = jsonO.getString("status");
						if (isPerson)
							qiang.code = jsonO.getString("code");
						lstQiang.add(qiang);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The adapter and click listener are attached only here, so a failed request never
				// attaches them.
				ItemAdapter mAdapter = new ItemAdapter();
				lv.setAdapter(mAdapter);
				lv.setOnItemClickListener(new ItemClickListener());
				lv.setEmptyView(emptyView);
			}
		});
	}

	private void initView() {

		rl_notify = findViewById(R.id.rl_notify);
		lv = (ListView) findViewById(R.id.lv);
		// The empty view is added to the ListView's parent so it sits in the same layout;
		// setEmptyView later switches between it and the list.
		emptyView = common.getEmptyView(this, "暂无抢购");
		((ViewGroup) lv.getParent()).addView(emptyView);
	}

	// 普通弹窗Dialog
	private void showNormalDialog(final String szCode) {
		// szCode is final so the copy button's listener can capture it; the positive button puts
		// it on the clipboard, while the negative one only closes the dialog.
		AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
		normalDialog.setIcon(R.drawable.ic_launcher);
		normalDialog.setTitle("本次抢购的兜码为：");
		normalDialog.setMessage(szCode);
		normalDialog.setPositiveButton("复制兜码",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager cmb = (ClipboardManager) getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(szCode);
						MyToast.ShowToastShort(QiangListActivity.this, "兜码已复制",
								R.drawable.ic_chat_emote_normal);
					}
				});
		normalDialog.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// 显示
		normalDialog.create().show();
	}

	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lstQiang == null ? 0 : lstQiang.size();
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
			View view = convertView;
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its child views are cached in a
			// ViewHolder tag, while a reused row gets its holder back from the tag.
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.listview_item_qiang, parent, false);
				holder = new ViewHolder();
				holder.qiang_img = (ImageView) view.findViewById(R.id.qiang_img);
				holder.qiangName = (TextView) view.findViewById(R.id.qiangName);
				holder.price = (TextView) view.findViewById(R.id.price);
				holder.StartDate = (TextView) view.findViewById(R.id.StartDate);
				holder.BizName = (TextView) view.findViewById(R.id.BizName);
				holder.status = (TextView) view.findViewById(R.id.status);
				holder.btnCode = (Button) view.findViewById(R.id.btnCode);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Visibility and the click listener are set on every bind because a recycled row may
			// still carry the previous row's state; the listener captures this position's code.
			if (isPerson) {
				holder.btnCode.setVisibility(View.VISIBLE);
				final String szCode = lstQiang.get(position).code;
				holder.btnCode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showNormalDialog(szCode);
					}
				});
			} else {
				holder.btnCode.setVisibility(View.GONE);
			}
			holder.qiangName.setText(lstQiang.get(position).qiangName);
			String szPrice = "原价：" + lstQiang.get(position).oldPrice + "  现价："
					+ lstQiang.get(position).nowPrice;
			holder.price.setText(szPrice);
			holder.StartDate.setText("开抢时间："
					+ lstQiang.get(position).StartDate);
			holder.BizName.setText("商家：" + lstQiang.get(position).BizName);
			holder.status.setText(lstQiang.get(position).status);

			String szAvatar = lstQiang.get(position).avatar;
			// The record's avatar value is appended after "id=" to the image handler URL, and
			// ImageLoader loads it into the row's image with the shared thumbnail options.
			String szURL = MyHttp.getAbsoluteUrl("CommonImage.ashx?id=") + szAvatar;
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(szURL, holder.qiang_img,
					common.options_list_thumbnail);

			return view;
		}

		private class ViewHolder {
			public ImageView qiang_img;
			public TextView qiangName, price, StartDate, BizName, status;
			public Button btnCode;
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(QiangListActivity.this, QiangActivity.class);
			// The tapped record's id goes to QiangActivity as the "id" extra.
			intent.putExtra("id", lstQiang.get(position).id);
			startActivity(intent);
		}
	}
}
