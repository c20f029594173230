/*
 * Shows the signed-in user's personal center, filling it from a cached coin balance in the
 * "now_account" preferences and from four independent HTTP requests for coin, profile, upload
 * stats and purchase stats. Each request shows its own loading dialog and dismisses it in
 * onFinish, then fills the views from the JSON reply. The same preferences file holds the coin
 * cache, the coin animation and sound switches and the chosen sound index, and logout clears all
 * of it. A "cai" intent extra makes the first coin reply play a reward animation that adds the
 * "jiangli" extra to the balance and then reloads the coin. Row clicks open other screens, and the
 * ones started for a result make the profile be fetched again.
 */
package com.gx.doudou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingCoinCai;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterActivity extends BaseActivity {
	ImageView iv_mycenter_avatar, iv_mycenter_level;
	TextView tv_my_level_tip, tv_my_level;
	TextView tv_mycenter_coin_sound;
	TextView tv_mycenter_upload_result, tv_mycenter_qiang_result;
	TextView tv_mycenter_nickname, tv_mycenter_gender;
	TextView tv_mycenter_QQ, tv_mycenter_realname, tv_mycenter_phone;
	TextView tv_modifyMyInfo, tv_modifyMySliding, tv_modifyPassword;
	View mycenter_level;
	CheckBox chk_mycenter_coin_sound, chk_mycenter_coin_anim;
	View mycenter_upload, mycenter_coin, mycenter_qiang_result, mycenter_jiaoyi;
	View mycenter_chat, mycenter_songhuo, mycenter_address; 

	Button btn_mycenter_logout;
	ScrollView sv_main;
	View rl_QQ, rl_Phone, rl_Name;

	/**
	 * Set from the "cai" intent extra. While true, a successful coin reply plays the reward
	 * animation, which clears it after 1500 ms so that the follow-up initCoin does not play it
	 * again.
	 */
	boolean bCaiZhong = false; 
	/**
	 * When true, the next successful coin reply runs the coin_count_change animation on the count
	 * text once and then resets the flag.
	 */
	boolean bShowCoinCountAnim = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_center);
		initView();
		initEvent();
		initCoin();
		initUserInfo();
		initUploadResult();
		initQiangResult();
		
		// Read after initCoin has started its request. The reply is handled later on the UI
		// thread, so the flag is already set by the time onSuccess checks it.
		bCaiZhong=this.getIntent().getBooleanExtra("cai", false);
	}

	/**
	 * Called with the server's count. For example, iOld 30 and jiangli 5 cache 35. After 1500 ms
	 * it closes the coin dialog, clears bCaiZhong and calls initCoin, which posts 35 as the client
	 * value and redraws from the new reply.
	 */
	private void ShowCaizhongAnim(int iOld) {
		if (bCaiZhong) {
			final FlippingCoinCai coin = new FlippingCoinCai(this);
			coin.show();
			int Jiangli = this.getIntent().getIntExtra("jiangli", 0);
			final int iNowCount = iOld + Jiangli;
			// Posted rather than run directly so the scroll happens after pending layout, letting
			// fullScroll reach the bottom of the page.
			sv_main.post(new Runnable() {
				@Override
				public void run() {
					sv_main.fullScroll(View.FOCUS_DOWN);
					SharedPreferences sp = getSharedPreferences("now_account",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("coin", iNowCount);
					editor.commit();
				}
			});
			sv_main.postDelayed(new Runnable() {
				@Override
				public void run() {
					coin.dismiss();
					bCaiZhong = false;
					initCoin();
				}
			}, 1500);
		}
	}

	/**
	 * Fetches purchase totals for the current openid. The row becomes clickable only after a reply
	 * parses, and it then opens QiangListActivity with the same id. A reply without the total or
	 * unused keys throws JSONException, which leaves both the text and the click unset.
	 */
	@SuppressWarnings("deprecation")
	private void initQiangResult() {
		final FlippingLoadingDialog pDialog = new FlippingLoadingDialog(this,
				"正在获取您的个人信息");
		pDialog.show();
		String szURL = URLs.BaseURL_Pub + URLs.Qiang_Result + "?id="
				+ common.MyQQ_OPENID;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(szURL, new AsyncHttpResponseHandler() {
			// Runs after success or failure alike, so the loading dialog always closes.
			@Override
			public void onFinish() {
				super.onFinish();
				pDialog.dismiss();
			}

			@Deprecated
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					String szTotal = json.getString("total");
					String szUnUsed = json.getString("unused");
					tv_mycenter_qiang_result.setText("抢购成功："+szTotal+" 未使用："+szUnUsed);					
					mycenter_qiang_result
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											MyCenterActivity.this,QiangListActivity.class);
									intent.putExtra("id", common.MyQQ_OPENID);
									startActivity(intent);
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Fetches the submission count and the accepted count for the openid into one line of text. A
	 * parse failure leaves the existing text as it is.
	 */
	@SuppressWarnings("deprecation")
	private void initUploadResult() {
		final FlippingLoadingDialog pDialog = new FlippingLoadingDialog(this,
				"正在获取您的个人信息");
		pDialog.show();
		String szURL = URLs.BaseURL_Pub + URLs.Upload_Result + "?id="
				+ common.MyQQ_OPENID;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(szURL, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				pDialog.dismiss();
			}

			@Deprecated
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					String szTotal = json.getString("total");
					String szAudit = json.getString("audit");
					tv_mycenter_upload_result.setText("投稿数：" + szTotal
							+ " 采纳数：" + szAudit);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	

	/**
	 * Loads the profile for the openid and derives the level badge, the next-level tip and
	 * common.UserLevel from it. It runs from onCreate and again from onActivityResult after an
	 * edit screen returns RESULT_OK.
	 */
	@SuppressWarnings("deprecation")
	private void initUserInfo() {
		final FlippingLoadingDialog pDialog = new FlippingLoadingDialog(this,
				"正在获取您的个人信息");
		pDialog.show();
		String szURL = URLs.BaseURL_Pub + URLs.UserInfo + "?id="
				+ common.MyQQ_OPENID;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(szURL, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				pDialog.dismiss();
			}

			@Deprecated
			@Override
			public void onSuccess(String content) {
				// A body of exactly "0" is treated as having no profile. The QQ, phone and name
				// rows then open MyMoreInfoActivity with request code 0, the avatar is loaded from
				// its URL, and the first level is shown with UserLevel -1. Any other body is
				// parsed as JSON.
				if (content.equals("0")) {
					rl_QQ.setOnClickListener(myClick);
					rl_Phone.setOnClickListener(myClick);
					rl_Name.setOnClickListener(myClick);
					
					imageLoader.loadImage(common.MyQQ_avatar,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									iv_mycenter_avatar
											.setImageBitmap(common.getRoundCornerImage(
													loadedImage, 10));
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
					iv_mycenter_level.setImageResource(R.drawable.level_zhuce);
					String szNext = "青铜";
					String szLevel_desc = "您需要在送货上门购买一次商品。";
					common.UserLevel = -1;
					tv_my_level_tip.setText("下一个级别为：" + szNext + "用户\n"
							+ szLevel_desc);
				} else {
					try {
						JSONObject json = new JSONObject(content);
						String szQQ = json.getString("qq");
						String szPhone = json.getString("phone");
						String szName = json.getString("name");
						tv_mycenter_QQ.setText(szQQ);
						tv_mycenter_phone.setText(szPhone);
						tv_mycenter_realname.setText(szName);

						// Maps the five level names to UserLevel -1 through 3, together with a
						// badge and the next level's name. A name outside these five leaves the
						// badge and UserLevel unchanged and szNext empty.
						String szLevel = json.getString("level");
						String szLevel_desc = json.getString("level_desc");
						tv_my_level.setText(szLevel + "用户");

						String szNext = "";
						if (szLevel.equals("注册")) {
							iv_mycenter_level
									.setImageResource(R.drawable.level_zhuce);
							szNext = "青铜";
							common.UserLevel = -1;
						} else if (szLevel.equals("青铜")) {
							common.UserLevel = 0;
							iv_mycenter_level
									.setImageResource(R.drawable.level_bronze);
							szNext = "白银";
						} else if (szLevel.equals("白银")) {
							common.UserLevel = 1;
							iv_mycenter_level
									.setImageResource(R.drawable.level_silver);
							szNext = "黄金";
						} else if (szLevel.equals("黄金")) {
							common.UserLevel = 2;
							iv_mycenter_level
									.setImageResource(R.drawable.level_golden);
							szNext = "钻石";
						} else if (szLevel.equals("钻石")) {
							common.UserLevel = 3;
							iv_mycenter_level
									.setImageResource(R.drawable.level_diamond);
							// The top level has no next level, so the tip is hidden. szNext stays
							// empty, and the text set below goes into a hidden view.
							tv_my_level_tip.setVisibility(View.GONE);
						}

						tv_my_level_tip.setText("下一个级别为：" + szNext + "用户\n"
								+ "您还需要购买" + szLevel_desc);
						ImageLoader imageLoader = ImageLoader.getInstance();
						// Users who are not self users get their avatar from the MyQQ_avatar URL.
						// For self users that same field must hold a numeric index into
						// MyApp.heads.
						if (!common.isSelfUser) {
							imageLoader.loadImage(common.MyQQ_avatar,
									new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											iv_mycenter_avatar
													.setImageBitmap(common.getRoundCornerImage(
															loadedImage, 10));
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
										}
									});
						} else {
							int imgID=MyApp.heads[Integer.parseInt(common.MyQQ_avatar)]; 
							iv_mycenter_avatar.setImageDrawable(getResources().getDrawable(imgID));
							
							// Self users have the info block and the QQ row hidden.
							MyCenterActivity.this.findViewById(R.id.mycenter_info).setVisibility(View.GONE);
							MyCenterActivity.this.findViewById(R.id.rl_QQ).setVisibility(View.GONE);
							
							String szSex = "不想说";
							// Gender codes "0" and "1" pick the two labels, and any other value
							// keeps the default label. This replaces the raw value that initEvent
							// displayed.
							if (common.MyQQ_gender.equals("0")) {
								szSex = "男";
							} else if (common.MyQQ_gender.equals("1")) {
								szSex = "女";
							}
							tv_mycenter_gender.setText(szSex);
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Request 0 comes from myClick, and CHANGED_MY_REAL_NAME comes from the modify-info entry.
	 * Only RESULT_OK refreshes anything, and the second case also redraws the nickname from
	 * common.MyQQ_name before fetching the profile again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			initUserInfo();
		} else if (requestCode == common.CHANGED_MY_REAL_NAME && resultCode == RESULT_OK) {
			tv_mycenter_nickname.setText(common.MyQQ_name);
			initUserInfo();
		}
	}

	/**
	 * Posts the cached balance as "client" and expects JSON with count and max. On success
	 * SaveCoinAndSetTextView overwrites the cache with the server's count. On failure the count
	 * text shows a connection error and the cache keeps the value that was read.
	 */
	private void initCoin() {
		SharedPreferences sp = getSharedPreferences("now_account", Context.MODE_PRIVATE);
		// Read before the request so the posted value is the last known balance. It is 0 when
		// nothing is cached, for example after logout has cleared the file.
		iCoinCount = sp.getInt("coin", 0);
		final FlippingLoadingDialog pDialog = new FlippingLoadingDialog(this,
				"正在获取您的个人信息");
		pDialog.show();
		String szURL = URLs.BaseURL_Pub + URLs.GetCoinInfo + "?id="
				+ common.MyQQ_OPENID;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams param = new RequestParams();
		param.add("client", String.valueOf(iCoinCount));
		client.post(szURL, param, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				MyToast.ShowToastShort(MyCenterActivity.this,
						"暂时不能连接到服务器，请稍后再试", R.drawable.ic_chat_error);
				TextView tvCoinCount = (TextView) findViewById(R.id.tv_mycenter_coin_count);
				tvCoinCount.setText("连接错误");
			}

			@Override
			public void onFinish() {
				pDialog.dismiss();
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					iCoinCount = json.getInt("count");
					iCoinMax = json.getInt("max");

					SaveCoinAndSetTextView();

					// Runs after the save, so the reward sum starts from the server's count and
					// then replaces the value just cached.
					if (bCaiZhong) {
						ShowCaizhongAnim(iCoinCount);
					}
					// 金币变化动画
					if (bShowCoinCountAnim) {
						Animation anim = AnimationUtils.loadAnimation(
								MyCenterActivity.this, R.anim.coin_count_change);
						TextView tvCoinCount = (TextView) findViewById(R.id.tv_mycenter_coin_count);
						tvCoinCount.setAnimation(anim);
						anim.start();
						bShowCoinCountAnim = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows and caches iCoinCount. When the count has reached iCoinMax (for example 120 against
	 * 100), the coin row starts the exchange flow. Below the max, this method attaches no
	 * listener.
	 */
	private void SaveCoinAndSetTextView() {
		TextView tvCoinCount = (TextView) findViewById(R.id.tv_mycenter_coin_count);
		tvCoinCount.setText(String.valueOf(iCoinCount));

		// 保存金币信息
		SharedPreferences sp = getSharedPreferences("now_account", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("coin", iCoinCount);
		editor.commit();

		if (iCoinCount >= iCoinMax) {
			TextView tvCoinInfo = (TextView) findViewById(R.id.tv_mycenter_coin_info);
			tvCoinInfo.setText("我的金币（点击兑换金币）");
			mycenter_coin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An incomplete profile leads to the ocl prompt, which can open
					// MyMoreInfoActivity. A complete profile shows the stored name, phone and QQ
					// for confirmation through ocl_upload.
					if (!common.isFullInfo) {
						Dialog dialog = new AlertDialog.Builder(
								MyCenterActivity.this)
								.setIcon(android.R.drawable.btn_star)
								.setTitle("尚未补全个人信息")
								.setMessage("您尚未补全个人信息。\n立即填写吗？")
								.setNegativeButton("不填写", ocl)
								.setPositiveButton("填写吧", ocl).create();
						dialog.show();
					} else {
						Dialog dialog = new AlertDialog.Builder(
								MyCenterActivity.this)
								.setIcon(android.R.drawable.btn_star)
								.setTitle("确认您的个人信息")
								.setMessage(
										"请确认您的个人信息：\n姓名："+common.MyQQ_RealName+"\n手机号："+common.MyQQ_Phone+"\nQQ号："+common.MyQQ_QQNum)
								.setNegativeButton("重新填写", ocl_upload)
								.setPositiveButton("提交金币兑换申请", ocl_upload)
								.create();
						dialog.show();
					}
				}
			});
		}
	}

	/**
	 * The last balance and the exchange threshold, both taken from the coin reply. iCoinMax keeps
	 * its default of 0 until a reply arrives.
	 */
	int iCoinCount, iCoinMax;

	/**
	 * The negative button opens MyMoreInfoActivity to edit the details. The positive button sends
	 * the exchange request for the openid behind a loading dialog that onFinish closes.
	 */
	DialogInterface.OnClickListener ocl_upload = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				Intent intent = new Intent(MyCenterActivity.this,
						MyMoreInfoActivity.class);				
				startActivity(intent);
				break;
			case DialogInterface.BUTTON_POSITIVE:
				String uri = URLs.BaseURL_Pub + URLs.CoinCash;
				String urlString = uri + "?openid=" + common.MyQQ_OPENID;
				final FlippingLoadingDialog pDialog=new FlippingLoadingDialog(MyCenterActivity.this, "申请提交中");
				pDialog.show();
				 
				AsyncHttpClient client = new AsyncHttpClient();
				client.get(urlString, new AsyncHttpResponseHandler() {
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(String response) {
						// Only the exact body "ok" counts as accepted. The cache then keeps the
						// remainder, for example 120 - 100 = 20, while this handler leaves
						// iCoinCount and the visible count as they are.
						if (response.equals("ok")) {
							// 保存金币信息
							SharedPreferences sp = getSharedPreferences(
									"now_account", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("coin", iCoinCount - iCoinMax);
							editor.commit();
							MyToast.ShowToastShort(MyCenterActivity.this,
									"提交成功，请等待管理员审核",
									R.drawable.ic_chat_emote_normal);
						} else {
							MyToast.ShowToastShort(MyCenterActivity.this,
									"提交失败，请重新操作", R.drawable.ic_chat_info);
						}
					}
					
					@Override
					public void onFinish() {
						pDialog.dismiss();
					}
				});
				break;
			}
		}
	};
	/**
	 * Used for the incomplete-profile prompt. Positive goes to fill in the details, and negative
	 * only closes the dialog.
	 */
	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent intent = new Intent(MyCenterActivity.this,
						MyMoreInfoActivity.class);
				startActivity(intent);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};
	/**
	 * Attached to the QQ, phone and name rows only when the profile reply was "0". Request code 0
	 * makes onActivityResult fetch the profile again on RESULT_OK.
	 */
	View.OnClickListener myClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyCenterActivity.this,
					MyMoreInfoActivity.class);
			intent.putExtra("openid", common.MyQQ_OPENID);
			startActivityForResult(intent, 0);
		}
	};

	/**
	 * Must run after initView because it uses the views found there. It shows the cached nickname
	 * and the raw gender value, which initUserInfo may later replace with a label.
	 */
	private void initEvent() {
		tv_mycenter_nickname.setText(common.MyQQ_name);
		tv_mycenter_gender.setText(common.MyQQ_gender);

		mycenter_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCenterActivity.this,
						UploadActivity.class);
				startActivity(intent);
			}
		});
		btn_mycenter_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs out of the QQ SDK, then clears the shared account state and the whole
				// now_account file, coin cache and coin settings included. It then resets the push
				// tags to an empty set, broadcasts the change and closes the screen.
				Tencent mTencent = Tencent.createInstance(AppConstants.APP_ID,
						getApplicationContext());
				mTencent.logout(MyCenterActivity.this);

				MyToast.ShowToastShort(MyCenterActivity.this, "已成功注销",
						R.drawable.ic_chat_emote_normal);

				common.Logout(getApplicationContext());

				SharedPreferences sp = getSharedPreferences("now_account", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();

				setTag();

				SendBroadcast();

				finish();
			}

		});

		chk_mycenter_coin_anim
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Turning the animation off also disables the sound checkbox and the sound
						// picker, the same state that initView restores from the saved anim flag.
						chk_mycenter_coin_sound.setEnabled(isChecked);
						tv_mycenter_coin_sound.setEnabled(isChecked);
						// 保存标记
						SharedPreferences sp = getSharedPreferences(
								"now_account", Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						ed.putBoolean("anim", isChecked);
						ed.commit();
					}
				});
		chk_mycenter_coin_sound
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences sp = getSharedPreferences(
								"now_account", Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						ed.putBoolean("sound", isChecked);
						ed.commit();

						tv_mycenter_coin_sound.setEnabled(isChecked);
					}
				});
		tv_mycenter_coin_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offers three sounds. The saved soundindex (0 by default) preselects one and
				// seeds ButtonOnClick, which tracks the live choice until it is confirmed.
				final CharSequence[] items = { "音效1", "音效2", "音效3" };
				SharedPreferences sp = getSharedPreferences("now_account", Context.MODE_PRIVATE);
				int index = sp.getInt("soundindex", 0);
				ButtonOnClick buttonOnClick = new ButtonOnClick(index);
				new AlertDialog.Builder(MyCenterActivity.this)
						.setTitle("请选择音效")
						.setSingleChoiceItems(items, index, buttonOnClick)
						.setPositiveButton("确定", buttonOnClick) // 设置一个PositiveButton
						.setNeutralButton("试听", buttonOnClick)
						.setNegativeButton("取消", buttonOnClick).show();
			}
		});

		mycenter_jiaoyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCenterActivity.this,
						JiaoyiActivity.class);
				intent.putExtra("openid", common.MyQQ_OPENID);
				startActivity(intent);
			}
		});
		mycenter_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCenterActivity.this,
						ChatAtActivity.class);
				intent.putExtra("openid", common.MyQQ_OPENID);
				startActivity(intent);
			}
		});
		mycenter_songhuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCenterActivity.this,
						SonghuoMyOrderList.class);
				startActivity(intent);
			}
		});
		mycenter_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(MyCenterActivity.this,
						MyMoreInfoAddressActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * One listener serves both the list and all three buttons. List taps pass a position of 0 or
	 * more and button constants are negative, so which >= 0 only records the selection without
	 * saving it.
	 */
	private class ButtonOnClick implements DialogInterface.OnClickListener {
		private int index;

		public ButtonOnClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which >= 0) {
				index = which;
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				// 保存标记
				SharedPreferences sp = getSharedPreferences("now_account", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				// The index is saved only on confirm, so a preview followed by cancel keeps the
				// old sound.
				ed.putInt("soundindex", index);
				ed.commit();
				try {
					// Sets the mShowing flag on the dialog's superclass back to true so that
					// dismiss() really closes the dialog, even after the neutral button set the
					// flag to false.
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
					dialog.dismiss();
				} catch (Exception e) {
				}
			} else if (which == DialogInterface.BUTTON_NEUTRAL) {
				// 不会关闭对话框
				try {
					// With mShowing false, both this dismiss() and the automatic dismiss after a
					// button click do nothing, so the dialog stays open for another preview or a
					// choice.
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false);
					dialog.dismiss();

					// Index 1 picks coin2 and index 2 picks coin3. Any other index falls back to
					// coin1.
					int iRes = R.raw.coin1;
					if (index == 1) {
						iRes = R.raw.coin2;
					} else if (index == 2) {
						iRes = R.raw.coin3;
					}
					MediaPlayer mCurrentMediaPlayer = MediaPlayer.create(
							MyCenterActivity.this, iRes);
					// MediaPlayer.create returns null when the sound cannot be prepared. Each
					// player that starts releases itself when playback completes, so repeated
					// previews do not accumulate players.
					if (mCurrentMediaPlayer != null) {
						mCurrentMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						mCurrentMediaPlayer.start();
					}
				} catch (Exception e) {
				}
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	// ====================激活极光推送====================================
	private void SendBroadcast() {
		// Sends the app's "com.gx.doudou.broadcast" action with login_status set to true.
		Intent intent = new Intent();
		intent.setAction("com.gx.doudou.broadcast");
		intent.putExtra("login_status", true);
		sendBroadcast(intent);
	}

	private static final int MSG_SET_TAGS = 1002;

	// 以空的 tag 集合重新设置极光推送的 tag
	private void setTag() {
		// The empty set goes through myHandler, so the tags are applied in handleMessage. The same
		// message type is reused for the delayed retry in mTagsCallback.
		Set<String> tagSet = new LinkedHashSet<String>();
		myHandler
				.sendMessage(myHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	/**
	 * Turns MSG_SET_TAGS messages into a JPush call with a null alias and the set carried in
	 * msg.obj, reporting the result to mTagsCallback. Other message types fall through to the
	 * default handling.
	 */
	Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(
						getApplicationContext(),
						null,
						(Set<String>) msg.obj,
						mTagsCallback);
				break;
			default:
			}
			super.handleMessage(msg);
		}
	};

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Code 0 marks the device as no longer registered. Code 6002 re-queues the returned
			// tags after 60 000 ms, but only while a network is active, and the retry can repeat
			// for each further 6002.
			switch (code) {
			case 0:
				common.isRegistered = false;
				break;
			case 6002:
				// 延迟 60 秒来调用 Handler 设置别名
				if (isConnected(getApplicationContext())) {
					myHandler.sendMessageDelayed(myHandler
							.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				}
				break;
			default:
				String logs = "注册失败，您将不能使用送货上门，请注销后重试。\n错误代码为： " + code;
				break;
			}
		}
	};

	/**
	 * True only when an active network exists and reports itself connected. With no active network
	 * it returns false.
	 */
	boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}

	/**
	 * Called first in onCreate because every later init step uses the fields set here. It restores
	 * the coin animation and sound switches from now_account, both defaulting to true.
	 */
	private void initView() {
		iv_mycenter_avatar = (ImageView) findViewById(R.id.iv_mycenter_avatar);
		tv_mycenter_nickname = (TextView) findViewById(R.id.tv_mycenter_nickname);
		tv_mycenter_gender = (TextView) findViewById(R.id.tv_mycenter_gender);

		mycenter_upload = findViewById(R.id.mycenter_upload);
		mycenter_coin = findViewById(R.id.mycenter_coin);

		btn_mycenter_logout = (Button) findViewById(R.id.btn_mycenter_logout);
		chk_mycenter_coin_sound = (CheckBox) findViewById(R.id.chk_mycenter_coin_sound);
		chk_mycenter_coin_anim = (CheckBox) findViewById(R.id.chk_mycenter_coin_anim);
		SharedPreferences sp = getSharedPreferences("now_account", Context.MODE_PRIVATE);
		boolean bSound = sp.getBoolean("sound", true);
		boolean bAnim = sp.getBoolean("anim", true);
		// Restored before initEvent attaches the change listeners, so setting the checkboxes here
		// does not write the preferences back.
		chk_mycenter_coin_anim.setChecked(bAnim);
		chk_mycenter_coin_sound.setChecked(bSound);
		// Sound depends on animation, so a saved anim value of false starts with the sound
		// checkbox disabled.
		if (!bAnim) {
			chk_mycenter_coin_sound.setEnabled(false);
		}
		tv_mycenter_coin_sound = (TextView) findViewById(R.id.tv_mycenter_coin_sound);

		tv_mycenter_QQ = (TextView) findViewById(R.id.tv_mycenter_QQ);
		tv_mycenter_realname = (TextView) findViewById(R.id.tv_mycenter_realname);
		tv_mycenter_phone = (TextView) findViewById(R.id.tv_mycenter_phone);
		tv_modifyMyInfo = (TextView) findViewById(R.id.tv_modifyMyInfo);
		tv_modifyMyInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches use CHANGED_MY_REAL_NAME, so either edit screen refreshes the
				// nickname and profile when it returns RESULT_OK. Self users go to the detail
				// screen in edit mode with their phone number passed as "cell".
				if (!common.isSelfUser) {
					Intent intent = new Intent(MyCenterActivity.this,
							MyMoreInfoActivity.class);
					startActivityForResult(intent, common.CHANGED_MY_REAL_NAME);
				} else {
					Intent intent = new Intent(MyCenterActivity.this,
							MyInfoDetailActivity.class);
					intent.putExtra("edit", true);
					intent.putExtra("cell", common.MyQQ_Phone);
					startActivityForResult(intent, common.CHANGED_MY_REAL_NAME);
				}
			}
		});
		tv_modifyMySliding = (TextView) findViewById(R.id.tv_modifyMySliding);
		tv_modifyMySliding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCenterActivity.this,
						MyMoreInfoSlidingActivity.class);
				startActivity(intent);
			}
		});
		tv_modifyPassword = (TextView) findViewById(R.id.tv_modifyPassword);
		tv_modifyPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCenterActivity.this,
						MyInfoResetActivity.class);
				startActivity(intent);
			}
		});
		// The password-reset entry is offered only to self users.
		if (common.isSelfUser) {
			tv_modifyPassword.setVisibility(View.VISIBLE);
		}else {
			tv_modifyPassword.setVisibility(View.GONE);
		}
		rl_QQ = findViewById(R.id.rl_QQ);
		rl_Phone = findViewById(R.id.rl_Phone);
		rl_Name = findViewById(R.id.rl_Name);

		tv_mycenter_upload_result = (TextView) findViewById(R.id.tv_mycenter_upload_result);
		tv_mycenter_qiang_result = (TextView) findViewById(R.id.tv_mycenter_qiang_result);
		mycenter_qiang_result = findViewById(R.id.mycenter_qiang_result);
		mycenter_jiaoyi = findViewById(R.id.mycenter_jiaoyi);
		mycenter_chat = findViewById(R.id.mycenter_chat);
		mycenter_songhuo = findViewById(R.id.mycenter_songhuo);
		mycenter_address = findViewById(R.id.mycenter_address);
		
		sv_main = (ScrollView) findViewById(R.id.sv_main);
		tv_my_level_tip = (TextView) findViewById(R.id.tv_my_level_tip);
		tv_my_level = (TextView) findViewById(R.id.tv_my_level);
		mycenter_level = findViewById(R.id.mycenter_level);
		iv_mycenter_level = (ImageView) findViewById(R.id.iv_mycenter_level);
		// Opens the level explanation page at common.User_Level in WebViewActivity.
		mycenter_level.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iLevel = new Intent(MyCenterActivity.this,
						WebViewActivity.class);
				iLevel.putExtra("name", "兜兜用户级别说明");
				iLevel.putExtra("url", common.User_Level);
				startActivity(iLevel);
			}
		});
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// Set before calling super so the value is already false when the base onPostCreate runs.
		DisplaySearchBar = false;
		super.onPostCreate(savedInstanceState);
	}
}
