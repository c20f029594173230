/*
 * Loads the list of subcategories for the category id passed in the Intent and shows them in a
 * list, then routes clicks to detail, posting or login screens. onCreate shows a loading dialog
 * and starts one asynchronous GET. onFinish closes the dialog. onSuccess parses the reply with
 * JsonUtils.CategoryByID, builds a CategoryAdapter with handlers for its title buttons, and only
 * then attaches the adapter and ItemClickListener. That listener reads mCustomBaseAdapter and
 * iType, so a row can only be clicked after a successful load.
 */
package com.gx.doudou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.Category;
import com.gx.doudou.controls.CategoryAdapter;
import com.gx.doudou.controls.OnTitleMoreButtonClick;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.JsonUtils;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class MultiCategory extends BaseActivity {
	/**
	 * 多级别分类显示页面
	 * 
	 */
	private CategoryAdapter mCustomBaseAdapter;
	/**
	 * Created and shown just before the request is sent, and dismissed in the handler's onFinish.
	 */
	private FlippingLoadingDialog pDialog;
	/**
	 * Taken from the "type" extra, with 1 as the default. ItemClickListener handles only 0 and 1,
	 * so any other value makes row clicks do nothing.
	 */
	private int iType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_category);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must be set before the request starts, because onSuccess passes this static reference to
		// the adapter as its context. It always points at the most recently created MultiCategory.
		instance = this;

		final ListView listView = (ListView) this.findViewById(R.id.ls_main);

		Intent intent = getIntent();
		// A missing "id" extra becomes 0, so the query becomes "?id=0".
		int iID = intent.getIntExtra("id", 0);
		iType = intent.getIntExtra("type", 1);

		String szURL = URLs.BaseURL_Pub + URLs.MultiCategory;
		szURL = szURL + "?id=" + String.valueOf(iID);
		pDialog = new FlippingLoadingDialog(this, "数据加载中");
		pDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(szURL, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				System.out.println("onStart");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The dismissal sits here rather than in onSuccess so the dialog also closes when
				// the request fails.
				pDialog.dismiss();
			}

			@Override
			public void onSuccess(String response) {
				ArrayList<Category> listData = JsonUtils
						.CategoryByID(response);
				mCustomBaseAdapter = new CategoryAdapter(instance, listData);
				mCustomBaseAdapter
						.setTitleMoreButtonClickListener(new OnTitleMoreButtonClick() {
							@Override
							public void OnMoreButtonClick(Category category) {
								// Categories whose name exactly equals this fixed string open the
								// trading screen without extras. All other categories carry their
								// id, name and the screen's iType on to the next screen.
								if (category.getmCategoryName().equals("珙县信息交易免费平台")) {
									Intent jumpJiaoyi = new Intent(
											MultiCategory.this,
											JiaoyiActivity.class);
									startActivity(jumpJiaoyi);
								} else {
									Intent jumpDirectly = new Intent(
											MultiCategory.this,
											SingleCategory2Activity.class);
									jumpDirectly.putExtra("id",
											category.getID());
									jumpDirectly.putExtra("name",
											category.getmCategoryName());
									jumpDirectly.putExtra("type", iType);
									startActivity(jumpDirectly);
								}

							}

							@Override
							public void OnUploadButtonClick(Category category) {
								// Without a login, both dialog buttons share ocl. Only the
								// positive button continues, to the login screen.
								if (common.isLogin == false) {
									Dialog dialog = new AlertDialog.Builder(
											MultiCategory.this)
											.setIcon(
													android.R.drawable.btn_star)
											.setTitle("您尚未登录")
											.setMessage(
													"需要登录才能投稿，您尚未登录。\n立即登录兜兜吗？")
											.setNegativeButton("不登陆", ocl)
											.setPositiveButton("登陆", ocl)
											.create();
									dialog.show();
								} else {
									// When logged in, posting uses the same name test. The special
									// category opens its own upload screen, and all others pass
									// their name as the "type" extra.
									if (category.getmCategoryName().equals(
											"珙县信息交易免费平台")) {
										Intent myIntent_jiaoyi = new Intent(
												MultiCategory.this,
												UploadActivity_Jiaoyi.class);
										startActivity(myIntent_jiaoyi);
									} else {
										Intent upnow = new Intent(
												MultiCategory.this,
												UploadActivity.class);
										upnow.putExtra("type",
												category.getmCategoryName());
										startActivity(upnow);
									}
								}
							}
						});
				// Both the adapter and the click listener are attached only in onSuccess. After a
				// failed request the list stays empty and has no listener.
				listView.setAdapter(mCustomBaseAdapter);
				listView.setOnItemClickListener(new ItemClickListener());
			}
		});

	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Type 0 picks the screen by the parent name of the row. Type 1 always opens the
			// business item screen with "showcoin" set to true.
			if (iType == 0) {
				if (mCustomBaseAdapter.getItemParent(position)
						.equals("珙县信息交易免费平台")) {
					Intent myIntent_jiaoyi = new Intent(MultiCategory.this,
							Item_Jiaoyi.class);
					myIntent_jiaoyi.putExtra("id",
							mCustomBaseAdapter.getItemID(position));
					startActivity(myIntent_jiaoyi);
				} else {
					Intent jumpDirectly = new Intent(MultiCategory.this,
							Item_Pic.class);
					jumpDirectly.putExtra("id",
							mCustomBaseAdapter.getItemID(position));
					// The cast requires the adapter's getItem to return a String for this
					// position.
					jumpDirectly.putExtra("name",
							(String) mCustomBaseAdapter.getItem(position));

					startActivity(jumpDirectly);
				}
			} else if (iType == 1) {
				Intent jumpDirectly = new Intent(MultiCategory.this,
						Item_Biz.class);
				jumpDirectly.putExtra("id",
						mCustomBaseAdapter.getItemID(position));
				jumpDirectly.putExtra("name",
						(String) mCustomBaseAdapter.getItem(position));
				jumpDirectly.putExtra("showcoin", true);
				startActivity(jumpDirectly);
			}

		}
	}

	public static MultiCategory instance;

	/**
	 * The negative button only closes the dialog and the positive button opens login. Any other
	 * button value is ignored.
	 */
	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				ShowLogin();
				break;
			}
		}
	};

	private void ShowLogin() {
		Intent it = new Intent(this, LoginActivity.class);
		// The "login" flag is always sent as true.
		it.putExtra("login", true);
		this.startActivity(it);
	}

}
