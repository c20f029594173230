/*
 * Shows the options of one vote, loaded from the server by the id passed in, and lets the user
 * tick a single option and vote for it. A refresh reloads the list. The row listener, the shared
 * fields chk_Prev and iRealPosition, and the adapter's getView work together to keep one tick
 * across taps and recycled rows. Voting checks the static login flags in common first, and it
 * posts only when the user is logged in and common.isSelfUser is false. A successful vote closes
 * the screen, and tapping an option's picture opens ActivityDetail_Detail.
 */
package com.gx.doudou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.ColumnDetail_Activity;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.JsonUtils;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetail extends BaseActivity {

	/**
	 * Position of the last tapped row. The vote posts activityList.get(iRealPosition).id and
	 * getView re-ticks this row, so it must stay a valid index into activityList.
	 */
	int iRealPosition;

	TextView tv_activity_vote;

	TextView tv_select;
	TextView tv_refresh;

	ListView lv_detail;

	/**
	 * Loading dialog of the running fetch; onFinish dismisses it and sets it back to null.
	 */
	FlippingLoadingDialog pDialog = null;

	ArrayList<ColumnDetail_Activity> activityList = null;

	ItemAdapter_Detail mAdapter_activity = null;

	TextView tv_title;
	String ActivityName;
	String ActivityID;

	/**
	 * Check box of the ticked row, or null when nothing is ticked; getView restores a tick only
	 * while this is non-null.
	 */
	CheckBox chk_Prev = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_activity_detail);

		DisplaySearchBar = false;
		DisplayTopBanner = false;

		// Both extras come from ActivityList's row click; ActivityID is sent both as the query id
		// and as the vote's id parameter.
		ActivityName = getIntent().getStringExtra("name");
		ActivityID = getIntent().getStringExtra("id");

		initViews();
		initData();
		initEvents();
	}

	private void initViews() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(ActivityName);

		lv_detail = (ListView) findViewById(R.id.lv_detail);
		tv_activity_vote = (TextView) findViewById(R.id.tv_activity_vote);
		tv_select = (TextView) findViewById(R.id.tv_select);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reload runs asynchronously, so the selection is cleared now; because
				// chk_Prev is null, the adapter built later restores no tick.
				initData();
				chk_Prev = null;
				tv_activity_vote.setVisibility(View.INVISIBLE);
				tv_select.setText("您还未选择");
			}
		});

	}

	private void initData() {

		String urlString = URLs.BaseURL_Pub;
		urlString += URLs.ActivityDetail;
		// ActivityID is appended as the only query parameter.
		urlString += ("?id=" + ActivityID);

		pDialog = new FlippingLoadingDialog(this, "数据加载中");
		pDialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlString, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				// The item listener is attached only after data has arrived, so no row can be
				// ticked before the list exists.
				activityList = JsonUtils.GetAllActivity(response);
				mAdapter_activity = new ItemAdapter_Detail();
				common.SetListViewAnimation(ActivityDetail.this,
						mAdapter_activity, lv_detail);
				lv_detail.setOnItemClickListener(new ItemClickListener());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the dialog closes either way.
				pDialog.dismiss();
				pDialog = null;
			}
		});

	}

	private void initEvents() {

		tv_activity_vote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// There are three cases: not logged in, logged in with the account flagged by
				// common.isSelfUser, or logged in otherwise. Only the last one votes, and the
				// first two share the ocl listener for their buttons.
				if (!common.isLogin) {
					Dialog dialog = new AlertDialog.Builder(
							ActivityDetail.this)
							.setIcon(R.drawable.ic_launcher)
							.setTitle("您尚未登录")
							.setMessage("需要登录才能投票，您尚未登录。\n必须使用QQ登陆才能进行投票\n立即登录QQ吗？")
							.setNegativeButton("不登陆", ocl)
							.setPositiveButton("登陆", ocl).create();
					dialog.show();
				} else if (common.isSelfUser) {
					Dialog dialog = new AlertDialog.Builder(
							ActivityDetail.this)
							.setIcon(R.drawable.ic_launcher)
							.setTitle("您未使用QQ登录")
							.setMessage(
									"您已经登录，但不是使用QQ登录。\n必须使用QQ登陆才能进行投票\n立即注销并登录QQ吗？")
							.setNegativeButton("不投票了", ocl)
							.setPositiveButton("让我投票", ocl).create();

					dialog.show();
				} else {
					final FlippingLoadingDialog dialog = new FlippingLoadingDialog(
							ActivityDetail.this, "投票中，请稍等");
					dialog.show();

					AsyncHttpClient client = new AsyncHttpClient();
					String szURL = URLs.BaseURL_Pub + URLs.ActivityVote;

					RequestParams params = new RequestParams();
					params.add("id", ActivityID);
					params.add("openid", common.MyQQ_OPENID);
					// The vote button is visible only while a row is ticked, so iRealPosition
					// points at the ticked row here.
					params.add("voteid", activityList.get(iRealPosition).id);

					client.post(szURL, params, new AsyncHttpResponseHandler() {

						@Override
						public void onFinish() {
							dialog.dismiss();
							super.onFinish();
						}

						@Override
						@Deprecated
						public void onFailure(Throwable error) {
							super.onFailure(error);
							MyToast.ShowToastShort(ActivityDetail.this,
									"操作失败，请确保网络畅通。",
									R.drawable.ic_chat_error);
						}

						@Override
						public void onSuccess(String response) {

							try {
								JSONObject json = new JSONObject(response);
								int err = json.getInt("err");
								// The server answers with an err code: 0 means the vote counted
								// and the screen closes, and any other value shows the server's
								// msg text.
								if (err == 0) {
									MyToast.ShowToastShort(ActivityDetail.this,
											"投票成功",
											R.drawable.ic_chat_emote_normal);
									finish();
								} else {
									MyToast.ShowToastShort(ActivityDetail.this,
											json.getString("msg"),
											R.drawable.ic_chat_info);
								}
							} catch (JSONException e) {
								// An unparsable reply only prints the stack trace, and the user
								// sees no message.
								e.printStackTrace();
							}
						}
					});
				}

			}
		});
	}

	/**
	 * Shared by both login dialogs. Negative just closes; positive first logs out when
	 * common.isSelfUser is set, then opens the login screen.
	 */
	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case Dialog.BUTTON_POSITIVE:
				if (common.isSelfUser)
					common.Logout(getApplicationContext());
				ShowLogin();
				break;
			default:
				break;
			}
		}
	};

	private void ShowLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("login_qq", true);
		startActivity(intent);
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Recorded before the toggle, so an untick also moves iRealPosition; the value only
			// matters while chk_Prev is non-null.
			iRealPosition = position;

			CheckBox chk = (CheckBox) view.findViewById(R.id.detail_chk);
			// Toggles the row's own box, so a second tap on the ticked row unticks it. Example:
			// tap row 2, then row 5. Row 5's box is ticked, row 2's box (chk_Prev) is cleared,
			// chk_Prev becomes row 5's box and iRealPosition is 5.
			chk.setChecked(!chk.isChecked());

			if (chk.isChecked()) {
				if (chk_Prev != null && chk_Prev != chk)
					chk_Prev.setChecked(false);

				chk_Prev = chk;

				tv_activity_vote.setVisibility(View.VISIBLE);
				TextView tvTitle = (TextView) view.findViewById(R.id.content);
				tv_select.setText("您选择了：" + tvTitle.getText());
			} else {
				chk_Prev = null;
				tv_activity_vote.setVisibility(View.INVISIBLE);
				tv_select.setText("您还未选择");
			}
		}
	}

	class ItemAdapter_Detail extends BaseAdapter {

		@Override
		public int getCount() {
			return activityList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the option; code that needs the option reads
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
			// Rows are inflated once and then reused, and the ViewHolder in the tag saves the
			// findViewById lookups on reuse.
			if (convertView == null) {

				view = getLayoutInflater().inflate(
						R.layout.listview_item_activity_detail, parent, false);

				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.content);
				holder.image = (ImageView) view.findViewById(R.id.content_icon);
				holder.desc = (TextView) view.findViewById(R.id.desc);
				holder.tv_sum = (TextView) view.findViewById(R.id.tv_sum);
				holder.chk = (CheckBox) view.findViewById(R.id.detail_chk);

				view.setTag(holder);
			} else {

				holder = (ViewHolder) view.getTag();
			}

			holder.text.setText(activityList.get(position).name);
			holder.desc.setText(activityList.get(position).desc);
			holder.tv_sum.setText(activityList.get(position).num + "票");
			// A recycled row shows the check of the option it now shows, and the checked row is
			// the one a new check clears.
			holder.chk.setChecked(chk_Prev != null && position == iRealPosition);
			if (holder.chk.isChecked())
				chk_Prev = holder.chk;

			String szAvatar = activityList.get(position).avatar;

			String szURL = MyHttp.getAbsoluteImageUrl(szAvatar);

			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(szURL, holder.image,
					common.options_list_thumbnail);

			// A new listener on each bind captures this row's position, so a recycled view opens
			// the option it now shows.
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(ActivityDetail.this,
							ActivityDetail_Detail.class);
					// These three extras are the ones ActivityDetail_Detail reads for its request
					// and its titles.
					intent.putExtra("id", activityList.get(position).id);
					intent.putExtra("name", activityList.get(position).name);
					intent.putExtra("ActivityName", ActivityName);
					startActivity(intent);
				}
			});

			return view;
		}

		private class ViewHolder { // 单个视图item的配置
			public ImageView image;
			public TextView text;
			public TextView desc;
			public TextView tv_sum;
			public CheckBox chk;
		}
	}

}
