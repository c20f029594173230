/*
 * Lets the user tick up to iMax of the device's images and returns the ticked paths to the caller.
 * onCreate reads the caller's list and limit and fills allImages from MediaStore. It then wires
 * the OK button and the grid; LoadImages runs before the adapter is set because the adapter reads
 * allImages. dataList is the one shared selection: grid taps add or remove paths, the adapter
 * ticks check boxes from it, ShowCount labels the button from its size, and the OK button hands
 * back that same list.
 */
package com.gx.doudou;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.common;
import com.gx.doudou.util.MyToast;

import java.util.ArrayList;

/**
 * Local photo picker. The bundle brings "dataList" (the paths already chosen) and "max"; "完成"
 * returns RESULT_OK with "dataList" holding the chosen paths.
 */
public class AlbumnActivity extends BaseActivity {

	/**
	 * Every image path found, in the order MediaStore returned them; a grid position indexes
	 * straight into this list.
	 */
	ArrayList<String> allImages = new ArrayList<String>();
	ArrayList<String> dataList;
	int iMax;
	Button btn_albumn_ok;
	AlbumnAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumn);

		DisplaySearchBar = false;
		DisplayTopBanner = false;
		setTitleText("选择图片");

		// The caller's list is edited in place and returned as is, and getExtras() must not be
		// null, so the caller has to pass a bundle.
		dataList = getIntent().getExtras().getStringArrayList("dataList");
		iMax = getIntent().getExtras().getInt("max");
		LoadImages();

		btn_albumn_ok = (Button) findViewById(R.id.btn_albumn_ok);
		btn_albumn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("dataList", dataList);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Runs only after btn_albumn_ok is found, because ShowCount writes to it; for example, 2
		// chosen with a limit of 9 shows 完成(2/9).
		ShowCount();

		GridView gv_albumn = (GridView) findViewById(R.id.gv_albumn);
		mAdapter = new AlbumnAdapter();
		gv_albumn.setAdapter(mAdapter);
		gv_albumn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String szPath = allImages.get(position);
				// A tap on a chosen image always unticks it, even at the limit; only adding is
				// blocked once dataList holds iMax paths.
				if (dataList.contains(szPath)) {
					dataList.remove(szPath);
				} else if (dataList.size() < iMax) {
					dataList.add(szPath);
				} else {
					MyToast.ShowToastShort(AlbumnActivity.this, "最多只能选择" + iMax + "张图片", R.drawable.ic_chat_info);
					// Nothing changed, so the grid and the counter are left as they are.
					return;
				}
				mAdapter.notifyDataSetChanged();
				ShowCount();
			}
		});
	}

	private void ShowCount() {
		btn_albumn_ok.setText("完成(" + dataList.size() + "/" + iMax + ")");
	}

	/** The device's images, newest first, from MediaStore. */
	private void LoadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				allImages.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	private class AlbumnAdapter extends BaseAdapter {

		public int getCount() {
			return allImages.size();
		}

		public Object getItem(int position) {
			return allImages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.grid_item_albumn, parent, false);
			}
			// Cells are reused, so the image and the tick are set on every call, not only when the
			// cell is inflated.
			String szPath = allImages.get(position);
			imageLoader.displayImage("file://" + szPath,
					(ImageView) convertView.findViewById(R.id.iv_albumn_image), common.options_list_thumbnail);
			((CheckBox) convertView.findViewById(R.id.cb_albumn)).setChecked(dataList.contains(szPath));
			return convertView;
		}
	}
}
