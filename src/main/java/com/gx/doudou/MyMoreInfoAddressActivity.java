/*
 * Shows the signed-in user's delivery addresses, fetched from the server as a list, and lets the
 * user tick one to return it to the caller, open the editor to add or edit one, or delete one
 * after confirming. initData loads the list. It runs again after a delete and whenever a
 * "com.gx.doudou.broadcast" intent carries MyAddress=true, which the edit screen sends after a
 * save. The item click handler sets the selection state (iRealPosition, chk_Prev, bSelectAddress),
 * and btnAdd reads it. While an address is ticked, btnAdd returns that address instead of opening
 * the editor. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.gx.doudou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gx.doudou.adapters.MyMoreInfoAddressAdapter;
import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.entity.MyAddress;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的送货地址
 */
public class MyMoreInfoAddressActivity extends BaseActivity implements
		View.OnClickListener {

	ListView lv_address;
	Button btnEdit;
	Button btnAdd;
	FlippingLoadingDialog pDialog = null;
	List<MyAddress> lstAddress = null;
	MyMoreInfoAddressAdapter mAdapter = null;

	/**
	 * Position of the last clicked row, used to index lstAddress only while bSelectAddress is
	 * true.
	 */
	int iRealPosition = 0;
	/**
	 * Checkbox of the currently ticked row, kept so that ticking another row can untick it and at
	 * most one row stays ticked.
	 */
	CheckBox chk_Prev = null;
	boolean bSelectAddress = false;
	/**
	 * Created with the activity so that the same instance can be unregistered in onDestroy.
	 */
	MyBroadcastReciver mReceiver = new MyBroadcastReciver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_more_info_address);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gx.doudou.broadcast");
		// Registered for the activity's whole lifetime, so a save made in the edit screen while
		// this screen is in the back stack still triggers a reload.
		registerReceiver(mReceiver, filter);

		DisplaySearchBar = false;
		// Cleared on entry; it is set again only when the user confirms a selection in onClick.
		common.My_Address_ID=null;
		initViews();
		initData();
		initListView();
	}

	private void initViews() {

		lv_address = (ListView) findViewById(R.id.lv_address);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnEdit.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		// The empty view is added to the list's parent because setEmptyView only toggles
		// visibility and needs the view to already be in the layout.
		View empView = common.getEmptyView(this, "暂无地址");
		((ViewGroup) lv_address.getParent()).addView(empView);
		lv_address.setEmptyView(empView);
	}

	private void initData() {
		pDialog = new FlippingLoadingDialog(this, "数据加载中");
		pDialog.show();
		// Sends a GET to BaseURL_Pub + MyAddress with the user's open id; the response body is
		// parsed as a JSON array of MyAddress.
		final String szOpenID = common.MyQQ_OPENID;
		final AsyncHttpClient client = new AsyncHttpClient();
		String szURL = URLs.BaseURL_Pub + URLs.MyAddress;
		RequestParams param = new RequestParams();
		param.put("id", szOpenID);
		client.get(szURL, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Gson gson = new Gson();
				lstAddress = gson.fromJson(response,
						new TypeToken<List<MyAddress>>() {
						}.getType());
				// An empty array still gets an adapter below, so the empty view appears along with
				// the toast.
				if (lstAddress.size()==0)
					MyToast.ShowToastShort(MyMoreInfoAddressActivity.this, "暂无送货地址，请新增", 0);
				mAdapter = new MyMoreInfoAddressAdapter(mApplication,
						MyMoreInfoAddressActivity.this, lstAddress);
				// Each reload replaces the adapter, so row positions always index the newest
				// lstAddress.
				lv_address.setAdapter(mAdapter);
				// The new rows show no tick, so an earlier selection is dropped.
				chk_Prev = null;
				bSelectAddress = false;
				btnAdd.setText("新增送货地址");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, so the loading dialog is dismissed
				// either way.
				pDialog.dismiss();
			}

		});
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast on this action without MyAddress=true is ignored.
			if (intent.getAction().equals("com.gx.doudou.broadcast")) {
				Boolean bUpdate = intent.getBooleanExtra("MyAddress", false);
				if (bUpdate) {
					initData();
				}
			}
		}
	}

	private void initListView() {
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tapped row. For example, tapping unticked row 2 ticks it, unticks
				// the earlier row and relabels btnAdd as a confirm button; tapping row 2 again
				// unticks it and drops the selection.
				iRealPosition = position;
				final CheckBox chk = (CheckBox) view
						.findViewById(R.id.chk_address);
				chk.setChecked(!chk.isChecked());
				if (chk.isChecked()) {
					if (chk_Prev != null)
						chk_Prev.setChecked(false);
					chk_Prev = chk;
					bSelectAddress = true;
					btnAdd.setText("确定选择");
				} else {
					chk_Prev = null;
					bSelectAddress = false;
					btnAdd.setText("新增送货地址");
				}
			}
		});
		lv_address.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Item index 1 is delete; any other choice (index 0) opens the editor.
				CharSequence[] items = { "编辑", "删除" };
				// The position is copied into a final local so the nested listeners can read it
				// later.
				final int index = position;
				AlertDialog dlg = new AlertDialog.Builder(
						MyMoreInfoAddressActivity.this)
						.setIcon(R.drawable.ic_launcher).setTitle("请选择操作")
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								if (item == 1) {
									Dialog delDialog = new AlertDialog.Builder(
											MyMoreInfoAddressActivity.this)
											.setTitle("确认")
											.setMessage("确认删除该地址吗？\n删除后将不能恢复")
											.setNegativeButton("算了，不删除", null)
											.setPositiveButton("删除吧",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															final FlippingLoadingDialog dialog1 = new FlippingLoadingDialog(
																	MyMoreInfoAddressActivity.this,
																	"提交删除中");
															dialog1.show();
															// Delete is a POST to the same URL as the list, with
															// the open id and del set to the address id. A reply
															// with err 0 reloads the list; otherwise the
															// server's msg is shown.
															String szDel = URLs.BaseURL_Pub
																	+ URLs.MyAddress;
															RequestParams params = new RequestParams();
															params.add("id",
																	common.MyQQ_OPENID);
															params.add(
																	"del",
																	lstAddress
																			.get(index).id);
															AsyncHttpClient client = new AsyncHttpClient();
															client.post(
																	szDel,
																	params,
																	new AsyncHttpResponseHandler() {
																		@Override
																		public void onSuccess(
																				String response) {
																			try {
																				JSONObject json = new JSONObject(
																						response);
																				int err = json
																						.getInt("err");
																				if (err == 0) {
																					MyToast.ShowToastShort(
																							MyMoreInfoAddressActivity.this.mApplication,
																							"删除地址成功",
																							0);
																					// A reload rather than a local removal, which also
																					// clears any ticked selection in onSuccess.
																					initData();
																				} else
																					MyToast.ShowToastShort(
																							MyMoreInfoAddressActivity.this.mApplication,
																							json.getString("msg"),
																							R.drawable.ic_chat_error);
																			} catch (JSONException e) {
																				e.printStackTrace();
																			}
																		}

																		@Override
																		public void onFinish() {
																			super.onFinish();
																			dialog1.dismiss();
																		}

																	});
														}
													}).create();
									delDialog.show();
								} else {
									Intent intent = new Intent(
											MyMoreInfoAddressActivity.this, MyMoreInfoAddressEditActivity.class);
									intent.putExtra("addressid",
											lstAddress.get(index).id);
									// Request code 10001; onActivityResult ignores the result, and
									// the list refreshes through the broadcast instead.
									startActivityForResult(intent, 10001);
								}
							}
						}).create();
				dlg.show();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, MyMoreInfoAddressEditActivity.class);
		switch (v.getId()) {
		case R.id.btnAdd:
			// btnAdd opens the editor with no id when nothing is ticked, and confirms the ticked
			// address otherwise.
			if (!bSelectAddress)
				startActivityForResult(intent, 10001);
			else {
				// The chosen id is kept globally, and the address text goes back to the caller
				// with RESULT_OK.
				common.My_Address_ID = lstAddress.get(iRealPosition).id;
				Intent intent2 = new Intent();
				intent2.putExtra("address", lstAddress.get(iRealPosition).address);
				this.setResult(RESULT_OK, intent2);				
				finish();
			}
			break;
		case R.id.btnEdit:
			// An empty but non-null id, so the edit screen takes its edit branch and requests an
			// address with an empty addressid.
			intent.putExtra("addressid", "");
			startActivityForResult(intent, 10001);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Results from the edit screen are not used here; updates arrive by broadcast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
