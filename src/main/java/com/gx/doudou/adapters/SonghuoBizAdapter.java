/*
 * Lists delivery businesses, binding each row from a SonghuoBiz item: avatar, title, delivery area
 * and opening hours. A closing marker appears only when the business has opening hours and its
 * isClosing is "1". Tapping the rating view opens the reply screen for that business, with
 * isSonghuo set to true.
 */
package com.gx.doudou.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.Item_Biz_Reply;
import com.gx.doudou.MyApp;
import com.gx.doudou.R;
import com.gx.doudou.entity.Entity;
import com.gx.doudou.entity.SonghuoBiz;
import com.gx.doudou.util.URLs;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SonghuoBizAdapter extends BaseObjectListAdapter {
	/**
	 * Holds the same context passed to the base adapter and is used to start the reply activity.
	 */
	Context _context;
	
	public SonghuoBizAdapter(MyApp application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	
		_context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
         
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.listview_item_songhuo_biz, null);
        	
            holder = new ViewHolder();   
            holder.content_icon = (ImageView) convertView.findViewById(R.id.content_icon);
            holder.content_icon_closing = (ImageView) convertView.findViewById(R.id.content_icon_closing);
            holder.tv_display = (TextView) convertView.findViewById(R.id.content);
            holder.tv_Time = (TextView) convertView.findViewById(R.id.time);
            holder.tv_DeliverArea = (TextView) convertView.findViewById(R.id.DeliverArea);
            holder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
                      
            convertView.setTag(holder);
        }else {     
        	
        	holder = (ViewHolder) convertView.getTag();
        }
       
        SonghuoBiz bizInfo = (SonghuoBiz) getItem(position); 
        
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(URLs.BaseURL_Admin_Upload + bizInfo.avatar, holder.content_icon);
               
        holder.tv_display.setText(bizInfo.title);
        holder.tv_DeliverArea.setText("送货范围：" + bizInfo.DeliverArea);
                   
        final String szSonghuoID = bizInfo.id;
        final String szSonghuoName = bizInfo.title;
        
        // Hidden on every bind so a recycled row does not keep a marker; only the branch with
        // opening hours can show it again.
        holder.content_icon_closing.setVisibility(View.GONE);
        // A null, empty or literal "null" start time is shown as 24-hour opening, and then the
        // closing marker stays hidden.
        if(bizInfo.startTime == null || bizInfo.startTime.equals("null") || bizInfo.startTime.length() == 0){
        	holder.tv_Time.setText("营业时间：24小时"); 
        }else {  
        	holder.tv_Time.setText("营业时间：" + bizInfo.startTime + "至" + bizInfo.endTime); 
        	  
        	// isClosing must not be null here; any value other than "1" leaves the marker hidden.
        	boolean bClosing = bizInfo.isClosing.equals("1") ? true : false;
          	if(bClosing)
        	    holder.content_icon_closing.setVisibility(View.VISIBLE);        		
        }        		
        
        // The id and title are captured on each bind, so the listener on a recycled row targets
        // the business now shown.
        holder.tv_rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				Intent intent = new Intent(_context, Item_Biz_Reply.class);
				intent.putExtra("id", szSonghuoID);
				intent.putExtra("name", szSonghuoName);
				intent.putExtra("isSonghuo", true);
		        
				_context.startActivity(intent);
			}
		});  
		
		return convertView;
	}

	class ViewHolder {
		ImageView content_icon;
		ImageView content_icon_closing;
		TextView tv_display;
		TextView tv_Time;
		TextView tv_DeliverArea;
		TextView tv_rate;
	}

}
