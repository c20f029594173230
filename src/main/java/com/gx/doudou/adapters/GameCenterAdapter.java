/*
 * Fills each row of a game list from a GameCenter item taken from the base adapter's data, reusing
 * inflated rows through a ViewHolder kept in the row's tag. The icon loads asynchronously through
 * the shared ImageLoader, from the admin upload base URL followed by the item's avatar path. The
 * operate button shows only for games whose now_status is "-1". Its click asks for confirmation in
 * a dialog, then opens the game's download link in a browser.
 */
package com.gx.doudou.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.MyApp;
import com.gx.doudou.R;
import com.gx.doudou.entity.Entity;
import com.gx.doudou.entity.GameCenter;
import com.gx.doudou.util.URLs;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GameCenterAdapter extends BaseObjectListAdapter {

	public GameCenterAdapter(MyApp application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
         
        // Rows are inflated only when the list has no view to recycle. A recycled view already
        // carries its holder in its tag, so the findViewById lookups run once per row view.
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.listview_item_game, null);
        	
            holder = new ViewHolder();   
            holder.content_icon = (ImageView) convertView.findViewById(R.id.content_icon);
            holder.tv_display = (TextView) convertView.findViewById(R.id.tv_display);
            holder.tv_pDate = (TextView) convertView.findViewById(R.id.tv_pDate);
            holder.tv_MEMO = (TextView) convertView.findViewById(R.id.tv_MEMO);       
            holder.btnOperate = (Button) convertView.findViewById(R.id.btnOperate);
            
            convertView.setTag(holder);
        }else {     
        	
        	holder = (ViewHolder) convertView.getTag();
        }
       
        GameCenter game = (GameCenter) getItem(position); 
        
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(URLs.BaseURL_Admin_Upload + game.Avatar, holder.content_icon);
                 
        holder.tv_display.setText(game.Display);
        holder.tv_pDate.setText(game.pDate);
        holder.tv_MEMO.setText(game.MEMO);
        
        // The null check runs before equals, so an item with no status takes the else branch and
        // its button is hidden.
        if (game.now_status != null && game.now_status.equals("-1")) {
            holder.btnOperate.setVisibility(View.VISIBLE);
        	
            // The path and name are copied into final locals so the listener, which runs later,
            // captures this row's values. The listener is replaced on every bind, so a recycled
            // button targets the game now shown.
            final String sPath = game.path;                      
            final String sName = game.Display;
            
            holder.btnOperate.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			// The full link is the game base URL followed by the item's path, built only
        			// when the button is tapped.
        			final String szPath = URLs.BaseURL_GamePath + sPath;
        			// The dialog is built on mContext, so that context must be able to show a
        			// dialog window. The negative button has no listener and only dismisses the
        			// dialog.
        			Dialog dialog = new AlertDialog.Builder(mContext).setIcon(R.drawable.ic_launcher)
        					.setTitle("下载游戏").setMessage("立即下载游戏：" + sName +"吗？")
        					.setNegativeButton("不下载", null)
        					.setPositiveButton("下载", new DialogInterface.OnClickListener() {  
        			            public void onClick(DialogInterface dialog, int which) {			               
        			                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(szPath));
        			                // Pins the intent to the stock browser package; if that
        			                // activity is absent, any app that opens the link takes it.
        			                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        			                try {
        			                    mContext.startActivity(intent);
        			                } catch (ActivityNotFoundException e) {
        			                    intent.setComponent(null);
        			                    mContext.startActivity(intent);
        			                }
        			            }  
        			        }).create();
        			        dialog.show();
        			
        		}
        	});   
        } else {
            // A recycled row may still show another game's download button.
            holder.btnOperate.setVisibility(View.GONE);
        }
 
		return convertView;
	}

	/**
	 * Holds the row's child views so a recycled row can be rebound without searching its hierarchy
	 * again.
	 */
	class ViewHolder {
		ImageView content_icon;
		TextView tv_display;
		TextView tv_pDate;
		TextView tv_MEMO;
		Button btnOperate;
	}

}
