/*
 * Fills grid cells of goods types, each with an image and a type name. Cells are reused through a
 * ViewHolder kept in the view's tag.
 */
package com.gx.doudou.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.MyApp;
import com.gx.doudou.R;
import com.gx.doudou.base.common;
import com.gx.doudou.entity.Entity;
import com.gx.doudou.entity.SM_Goods_Type;
import com.gx.doudou.util.URLs;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SM_Goods_Type_Adapter extends BaseObjectListAdapter {
	
	public SM_Goods_Type_Adapter(MyApp application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {				
		final ViewHolder holder;
		 
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.grid_item_goods_types, null);
        	
            holder = new ViewHolder();
            holder.ItemImage = (ImageView) convertView.findViewById(R.id.TypeImage);
            holder.ItemText = (TextView)convertView.findViewById(R.id.TypeText); 
            
            convertView.setTag(holder);
        }else {     
        	
        	holder = (ViewHolder) convertView.getTag();
        }

        SM_Goods_Type smGoodsType = (SM_Goods_Type) getItem(position); 
        
        ImageLoader imageLoader = ImageLoader.getInstance(); 
        
        // A non-empty avatar loads from the admin upload base URL with the shared normal display
        // options. An empty avatar shows the launcher icon, which also replaces an earlier image
        // on a recycled cell. The avatar must not be null.
        if (smGoodsType.avatar.length() > 0) { 
            imageLoader.displayImage(URLs.BaseURL_Admin_Upload + smGoodsType.avatar, holder.ItemImage, common.options_normal);
        } else { 
            holder.ItemImage.setImageResource(R.drawable.ic_launcher);
        } 
             
        holder.ItemText.setText(smGoodsType.TypeName);     
        
        return convertView; 
	}
	
	/**
	 * Caches the cell's image and text views so they are looked up once per cell.
	 */
	class ViewHolder { 
		ImageView ItemImage;
		TextView ItemText;
	}
	

}
