/*
 * Hosts two swipeable chat pages, each a ChatFragment with category "0" or "1", and keeps the
 * shown page's index in currIndex. onCreate builds the pager and tabs, and onPostCreate wires the
 * title buttons. When the settings screen (request 3) returns, both lists are refreshed and the
 * "sliding" preference is applied again. Results for request 0 (a gallery pick) and request 1 (the
 * camera) scale the image and post it through UploadImage under the current page's category. The
 * static _instance is set in onCreate and cleared in finish.
 */
package com.gx.doudou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.base.BaseFragmentActivity;
import com.gx.doudou.base.common;
import com.gx.doudou.chat.ChatFragment;
import com.gx.doudou.chat.MainViewPager;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseFragmentActivity {

	/**
	 * Static handle to the running screen: set at the end of onCreate and reset to null in finish.
	 */
	public static ChatActivity _instance = null;

	/**
	 * Index into both fragments and tv_titles of the page now shown. It starts at 0, changes only
	 * in onPageSelected, and is sent as the upload category.
	 */
	public int currIndex = 0;
	private TextView tv_title_1, tv_title_2;
	private FragmentManager fragmentManager;
	private List<TextView> tv_titles = new ArrayList<TextView>();// 表示标签列表
	public List<Fragment> fragments;
	public MainViewPager viewPager;

	ImageView ivTitleBtnLeft;
	ImageButton ivTitleBtnRight;

	/**
	 * Loading dialog: null means none is open, which ShowDialog and CloseDialog test so they open
	 * at most one.
	 */
	private FlippingLoadingDialog pDialog = null;

	public ChatFragment chat0 = null;
	public ChatFragment chat1 = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed (false is returned without the default handling) only when the current
		// fragment's onBackPress returns true; otherwise the normal back behaviour runs. The cast
		// needs the entry at currIndex to be a ChatFragment.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& ((ChatFragment) fragments.get(currIndex)).onBackPress()) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		DisplaySearchBar = false;
		DisplayTopBanner = false;

		// Runs after setContentView because it looks up the tab and pager views in that layout.
		initViewPager();	

		_instance = this;
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Title buttons are looked up here, once the content view set in onCreate is in place.
		initTitleButton();
	}

	@Override
	public void finish() {
		_instance = null;
		super.finish();
	}

	private void titleBtnRightClick() {
		Intent intent = new Intent(this, SettingActivity.class);
		intent.putExtra("extra", "chat");	
		
		// Request code 3 is the one onActivityResult matches to refresh the lists and re-read the
		// sliding setting.
		startActivityForResult(intent, 3);  // 求结果
	}

	public void ShowDialog(String szContent) {
		// Does nothing while a dialog is already open, so the first text stays until CloseDialog
		// runs.
		if (pDialog == null) {
			pDialog = new FlippingLoadingDialog(this, szContent);
			pDialog.show();
		}
	}

	public void CloseDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	private void initTitleButton() {
		ivTitleBtnLeft = (ImageView) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setVisibility(View.VISIBLE);
		findViewById(R.id.linearTitleLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ChatActivity.this.finish();
					}
				});

		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleBtnRightClick();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the settings screen triggers the refresh.
		if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			// 设置更改后刷新UI
			for (int i = 0; i < fragments.size(); i++) {
				((ChatFragment) fragments.get(i)).RefreshListView();
			}
			// Same "chat"/"sliding" preference, defaulting to true, that initViewPager reads, so a
			// change made in settings reaches the pager on return.
			SharedPreferences sp = getSharedPreferences("chat", Context.MODE_PRIVATE);
			boolean bSliding = sp.getBoolean("sliding", true);
			viewPager.setSlipping(bSliding);

		} else if (requestCode == 0) {
			// Request 0 is handled whatever the result code; only non-null data is used.
			if (data != null) {
				try {
					// 得到图片的全路径
					Uri uri = data.getData();
					// Resolves the content Uri to a file path from the media store DATA column of
					// the first row.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = managedQuery(uri, proj, null,
							null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor
							.getString(actual_image_column_index);

					// 缩放后保存到目的路径
					File fileImg = new File(img_path);
					// The scaled copy keeps the source file's name under common.Doudou_Image_Path.
					// For example, a picked IMG_1.jpg is written to Doudou_Image_Path +
					// "IMG_1.jpg". mkdirs makes the folder before the write.
					new File(common.Doudou_Image_Path).mkdirs();
					String szDes = common.Doudou_Image_Path + fileImg.getName();
					common.AdjustBitmapFromFile(img_path, szDes,
							common.Max_Upload_Image_Size_In_Pixel);

					UploadImage(szDes);

				} catch (Exception e) {
					// Any failure in lookup, scaling or upload setup is printed and the picked
					// image is dropped without telling the user.
					System.out.println(e.getMessage());
				}
			}
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// Request 1 is the camera. This call takes no destination path, and the same camera
			// file path is then uploaded.
			common.AdjustBitmapFromFile(common.Chat_Camera_File_Path,
					common.Max_Upload_Image_Size_In_Pixel);
			UploadImage(common.Chat_Camera_File_Path);
		}
	}

	/**
	 * Posts the image as the multipart field "file" plus a JSON "param" naming the sender and
	 * marking is_pic as "1". categoryName is currIndex, which lines up with the fragments'
	 * szCategoryName "0" and "1". The dialog opened here is closed in onFinish, which the library
	 * calls after both success and failure.
	 */
	private void UploadImage(String imgFilePath) {
		pDialog = new FlippingLoadingDialog(ChatActivity.this, "图片上传中，请稍等");
		pDialog.show();

		RequestParams params = new RequestParams();
		File myFile = new File(imgFilePath);
		if (myFile != null) {
			try {
				// If the file is missing, put throws and only the trace is printed; the request is
				// still sent, without the file.
				params.put("file", myFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		JSONObject json = new JSONObject();
		try {
			json.put("username", common.MyQQ_name);
			json.put("openid", common.MyQQ_OPENID);
			json.put("is_pic", "1");
			json.put("categoryName", currIndex);
			json.put("p_date", "");
			json.put("p_content", "");

			String szParam = json.toString();
			String urlString = URLs.BaseURL_Pub + URLs.Chat_Upload;

			params.add("param", szParam);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(urlString, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					// The reply is plain text. "ok" refreshes the current page's footer so the new
					// message shows, and "forbidden" tells the user they may not post. Any other
					// reply shows nothing.
					if (response.equals("ok")) {
						MyToast.ShowToastShort(ChatActivity.this, "成功发送图片",
								R.drawable.ic_chat_emote_normal);
						// 更新listview
						((ChatFragment) fragments.get(currIndex)).FooterRefresh(false, null);
					} else if (response.equals("forbidden")) {
						MyToast.ShowToastShort(ChatActivity.this,
								"您已被管理员禁止发言，请联系兜兜官方",R.drawable.ic_chat_error);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					pDialog.dismiss();
					pDialog = null;
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		// 添加标签
		tv_title_1 = (TextView) findViewById(R.id.chat_main_title1);
		tv_title_2 = (TextView) findViewById(R.id.chat_main_title2);
		initTitleEvent();
		tv_titles.add(tv_title_1);
		tv_titles.add(tv_title_2);
		// Two fragments with categories "0" and "1". Their order in fragments matches the tab
		// order in tv_titles and the indexes given to MyOnClickListener.
		chat0 = new ChatFragment();
		chat1 = new ChatFragment();
		
		chat0.szCategoryName = "0";
		chat0.isFirstFragment = true;
		chat1.szCategoryName = "1";
		
		// 添加Fragment
		fragments = new ArrayList<Fragment>();
		fragments.add(chat0);
		fragments.add(chat1);

		fragmentManager = getSupportFragmentManager();

		viewPager = (MainViewPager) findViewById(R.id.viewPager);
		
		SharedPreferences sp = getSharedPreferences("chat", Context.MODE_PRIVATE);
		boolean bSliding = sp.getBoolean("sliding", true);
		viewPager.setSlipping(bSliding);
		
		// A limit of 4 is above the two pages, so both pages stay created while swiping.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(new MyPagerAdapter());
		// 因为每个页面切换时使用的时同一个实例，所以改变背景的方法应该写到切换事件回调函数中
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((ChatFragment) fragments.get(position)).initFragment();

				// The old tab is turned black before the new one turns orange. If position equals
				// currIndex, the tab therefore ends up orange.
				tv_titles.get(currIndex).setTextColor(
						getApplication().getResources().getColor(
								R.color.black)); // 改变字体颜色
				tv_titles.get(position).setTextColor(
						getApplication().getResources().getColor(
								R.color.orange));
				
				currIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 标题标签的点击事件
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index this tab switches the pager to.
		 */
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	private void initTitleEvent() {
		tv_title_1.setOnClickListener(new MyOnClickListener(0));
		tv_title_2.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * ViewPager适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the fragment's view as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * Removes only the view; the fragment stays added, so instantiateItem can put the same
		 * view back later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(fragments.get(position)
					.getView());
		}

		/**
		 * A fragment that is not yet added is added without a container, and the transaction is
		 * executed at once so getView is non-null below. The view goes into the pager only when it
		 * has no parent, which avoids adding it twice.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = fragments.get(position);
			if (!fragment.isAdded()) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commit();

				fragmentManager.executePendingTransactions();
			}
			if (fragment.getView().getParent() == null) {
				container.addView(fragment.getView());
			}
			return fragment.getView();
		}
	}

}
