/*
 * Pages through a set of image URLs full screen, with a position label such as 3/7. onCreate reads
 * the URL array, sets the title and the adapter, then jumps to the requested start page. ShowIndex
 * is called by hand after setCurrentItem, so the label is set even when the start page is 0 and no
 * page change happens. The adapter builds one ImageView per page and removes it when the pager
 * drops that page.
 */
package com.gx.doudou;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.base.common;
import com.gx.doudou.view.indicator.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen image viewer. Extras: "images" (String[] of URLs), "image_index" (the first page),
 * "title", and "chat" for a single picture from the chat.
 */
public class ImagePagerActivity extends Activity {

	String[] imageUrls;
	TextView tv_image_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);

		// Must not be null, because getCount and ShowIndex both read its length.
		imageUrls = getIntent().getStringArrayExtra("images");
		((TextView) findViewById(R.id.tv_image_title)).setText(getIntent().getStringExtra("title"));
		tv_image_index = (TextView) findViewById(R.id.tv_image_index);
		// A chat picture comes alone, so it shows no page count.
		if (getIntent().getBooleanExtra("chat", false)) {
			tv_image_index.setVisibility(View.GONE);
		}

		HackyViewPager pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				ShowIndex(position);
			}
		});
		// Falls back to the first page when the extra is absent.
		int iIndex = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(iIndex);
		ShowIndex(iIndex);
	}

	private void ShowIndex(int position) {
		// Labels count from 1: position 0 of 5 URLs shows 1/5.
		tv_image_index.setText((position + 1) + "/" + imageUrls.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(ImagePagerActivity.this);
			ImageLoader.getInstance().displayImage(imageUrls[position], iv, common.options_item_detail);
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
