/*
 * Supplies a ViewPager with one page per entry of the images array. Each page shows an image
 * loaded through the shared ImageLoader, with a spinner visible until the load ends. The lstURL,
 * lstID and lstName lists run parallel to images by position and decide where a tapped page leads.
 * instantiateItem adds each page to the pager and destroyItem removes it, and the page layout
 * itself is the key object matched in isViewFromObject.
 */
package com.gx.doudou.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gx.doudou.Item_Biz;
import com.gx.doudou.MyWebview;
import com.gx.doudou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class ImageSlidingAdapter extends PagerAdapter {

	/**
	 * Image URIs, one per page. Its length sets the page count, so the three lists need at least
	 * as many entries, or get fails in instantiateItem.
	 */
	private String[] images;
	private String[] image_targets;
	private LayoutInflater inflater;
	Context mContext;
	List<String> lstURL;
	List<String> lstID;
	List<String> lstName;
	
	public ImageSlidingAdapter(String[] images, String[] imageTargets, Context context, List<String> lst_URL, List<String> lst_ID, List<String> lst_Name) {
		this.images = images;
		image_targets = imageTargets;
		
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		inflater = ((Activity) context).getLayoutInflater();
		mContext = context;
		
		lstURL = lst_URL;
		lstID = lst_ID;
		lstName = lst_Name;
	}
	
	/**
	 * Removes the layout that instantiateItem returned, which the pager passes back as object.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}
	
	@Override
    public int getCount() {
        return images.length;
    }

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = inflater.inflate(R.layout.item_pager_image_main, view, false);
		
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.main_image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.main_loading);
		
		// Read into finals at creation so the click handler captures this page's own target.
		final String szURL = lstURL.get(position);
		final String szID = lstID.get(position);
		final String szName = lstName.get(position);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// RGB_565 uses two bytes per pixel instead of four, halving bitmap memory. The same
		// loading drawable shows while loading, for an empty URI and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.biz_item_loading)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.biz_item_loading)
				.showImageOnFail(R.drawable.biz_item_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisc(true)
				.build();

		imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE); 
				
				// The click listener is set only after a successful load, so a page whose image
				// failed or is still loading does nothing when tapped.
				view.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) { 
		            	// A non-empty URL wins over the ID and opens the web view. With only an ID
		            	// the item page opens, and with both empty a tap does nothing.
		            	if(szURL.length() > 0) {
			            	Intent intentURL = new Intent(mContext, MyWebview.class);
				            intentURL.putExtra("bcontent", false);
				            intentURL.putExtra("url", szURL);
				            mContext.startActivity(intentURL);
		            	}else if(szID.length() > 0) {
		            		Intent intent = new Intent(mContext, Item_Biz.class);
			    			intent.putExtra("id", szID);
			    			intent.putExtra("name", szName);
			    			mContext.startActivity(intent);
		            	}
		            
		            }
		        });		
				
			}
		});
		
		((ViewPager) view).addView(imageLayout, 0);
		
		return imageLayout;
	}
	
	/**
	 * Sizes a view to the full display width and a height of width divided by 2.2. A
	 * 1080-pixel-wide display gives 490.9, truncated to 490 pixels.
	 */
	private void setViewSize(Context context, View view) {
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		int iWidth = display.getWidth();
		double dHeight = iWidth / 2.2;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dHeight);
        view.setLayoutParams(lp);
	}
	

	/**
	 * A page matches only the exact layout object returned from instantiateItem.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager keeps no adapter state across recreation.
		return null;
	}
	
	@Override
	public void startUpdate(View container) {
	}

}
