/*
 * Shows six business categories as a grid of icon-and-title cells and opens the category screen
 * for the tapped one. The grid builds its cells through an adapter over the two parallel arrays. A
 * click listener turns the cell index into a category number and passes it, with the title, to
 * CategoryAll.
 */
package com.gx.doudou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.controls.MyGridLayout;

/**
 * 商家分类列表
 */
public class BizList extends BaseActivity {

	
	MyGridLayout grid;
	/**
	 * Icons pair with titles by index, and the grid's count comes from titles, so this array needs
	 * at least as many entries as titles.
	 */
	int[] srcs = { R.drawable.main_btn_9box_2, R.drawable.main_btn_9box_3,
			R.drawable.main_btn_9box_4,	R.drawable.main_btn_9box_6, R.drawable.main_btn_9box_7,	R.drawable.main_btn_9box_8 };

	String[] titles = { "餐饮美食", "休闲娱乐", "衣服鞋帽", "家具家电", "营养健康", "生活服务"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biz_list);
		DisplayTopBanner=false;
		DisplaySearchBar = false;
		super.showTitleBtnLeft = true;
		super.setTitleText("商家在线");

		initViews();

	}

	private void initViews() {

		grid = (MyGridLayout) findViewById(R.id.list);
		grid.setGridAdapter(new MyGridLayout.GridAdatper() {
			public View getView(int index) {
				View view = getLayoutInflater().inflate(
						R.layout.actions_item, null);
				ImageView iv = (ImageView) view.findViewById(R.id.iv);
				TextView tv = (TextView) view.findViewById(R.id.tv);
				iv.setImageResource(srcs[index]);
				tv.setText(titles[index]);
				return view;
			}

			public int getCount() {
				return titles.length;
			}
		});

		grid.setOnItemClickListener(new MyGridLayout.OnItemClickListener() {
			public void onItemClick(View v, int index) {
				// 分类编号跳过 4
				int id=index+1;
				// Indexes 0 to 2 map to 1 to 3; from index 3 on, one more is added, so index 3
				// gives 5 and index 5 gives 7.
				if(index>=3)
				{
					id=id+1;
				}
				Intent intent = new Intent(BizList.this,CategoryAll.class);
				intent.putExtra("id", String.valueOf(id));
				intent.putExtra("name", titles[index]);
				startActivity(intent);
			}
		});
	}
}
