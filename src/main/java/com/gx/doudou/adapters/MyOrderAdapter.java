/*
 * Renders each order in a list row. The order's status code picks a status text and icon, and the
 * row shows the order number, status, contact name and address. A cancellation reason appears only
 * for cancelled orders with a non-empty memo, and a rate button only for finished orders not yet
 * rated. The detail link opens a WebDialog with the order-detail page for the order's id, and the
 * rate link starts the rating activity with that id.
 */
package com.gx.doudou.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.MyApp;
import com.gx.doudou.R;
import com.gx.doudou.SonghuoMyOrderRateActivity;
import com.gx.doudou.base.WebDialog;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.entity.Entity;
import com.gx.doudou.entity.MyOrder;
import com.gx.doudou.util.URLs;

import java.util.List;

public class MyOrderAdapter extends BaseObjectListAdapter {
	private FlippingLoadingDialog dialog = null;
	
	public MyOrderAdapter(MyApp application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		 
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.listview_item_my_order, null);
        	
            holder = new ViewHolder();   
            holder.content_icon = (ImageView) convertView.findViewById(R.id.content_icon);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.additional = (TextView) convertView.findViewById(R.id.additional);
            holder.memo = (TextView) convertView.findViewById(R.id.memo);
            holder.btn_detail = (TextView) convertView.findViewById(R.id.btn_detail);
            holder.btn_rate = (TextView) convertView.findViewById(R.id.btn_rate);
            
            convertView.setTag(holder);
        }else {     
        	
        	holder = (ViewHolder) convertView.getTag();
        }
       
        MyOrder myOrder = (MyOrder) getItem(position); 
        
        // These defaults hold for any status code not matched below: an empty status text and the
        // inactive chat background icon.
        String szStatus = "";
        int resID = R.drawable.bg_chat_dis_active;
        // The button is hidden first so a recycled row that showed it for a finished order does
        // not keep it; only status "9" turns it back on.
        holder.btn_rate.setVisibility(View.GONE);
        // Codes are compared as strings, and status must not be null because equals is called on
        // it.
        if(myOrder.status.equals("0")) {
        	szStatus = "已提交，商家尚未接收订单";
        	
        }else if(myOrder.status.equals("1")) {
        	szStatus = "商家已接收订单，正在备货中";
        	resID = R.drawable.prepared;
        	
        }else if(myOrder.status.equals("2")) {
        	szStatus = "商品已出门，正在送货中";
        	resID = R.drawable.prepared;
        	
        }else if(myOrder.status.equals("3")) {
        	szStatus = "商品到达";
        	resID = R.drawable.prepared;
        	
        }else if(myOrder.status.equals("9")) {
        	szStatus = "完成付款，订单结束";
        	resID = R.drawable.bulletin_read;
        	
        	// An empty rate string means the order has no rating yet, so the button shows. The
        	// rate field must not be null.
        	boolean bShowRateButton = myOrder.rate.length() == 0 ? true : false; 
        	if(bShowRateButton)
        		holder.btn_rate.setVisibility(View.VISIBLE);
        	else
        		holder.btn_rate.setVisibility(View.GONE);
        	
        }else if(myOrder.status.equals("-1")) {
        	szStatus = "订单已取消";
        	resID = R.drawable.ic_order_cancel;
        	
        }
        
        String szContent =  "订单号：" + myOrder.id + "\n" + 
        			        "状态：" + szStatus; 
        			        		
        String szAdditional = "联系人：" + myOrder.name + "\n" + 
                              "地址：" + myOrder.address;
          
        // Both conditions must hold, so a memo on an order that is not cancelled stays hidden. The
        // else branch hides the view again on recycled rows.
        if(myOrder.memo != null && myOrder.memo.length() > 0 && myOrder.status.equals("-1")) {
        	String szMemo = myOrder.memo;
        	holder.memo.setText("订单取消原因为：" + szMemo);
        	holder.memo.setTextColor(Color.rgb(255, 0, 0));
        	holder.memo.setVisibility(View.VISIBLE);
        }else {
        	holder.memo.setVisibility(View.GONE);
        }
       
        holder.content_icon.setImageResource(resID);
        
        holder.content.setText(szContent);
        holder.additional.setText(szAdditional);
        
        final String szOrderID = myOrder.id; 
        holder.btn_detail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String szDetailURL = URLs.BaseURL_Pub + URLs.MyOrderDetail;				
				// For order 123 the query becomes "?&type=0&orderid=123", appended to the public
				// base URL and the detail path.
				szDetailURL += "?&type=0" + "&orderid=" + szOrderID;
								
				final WebDialog webdialog = new WebDialog(mContext);
				// The positive button closes the dialog through the final webdialog reference
				// captured here.
				webdialog.init("订单详情", "确定", new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {				
	                   webdialog.dismiss();
	                }
				});
				
				webdialog.loadUrl(szDetailURL);
				webdialog.show();				
			}
		});  
       
        // Both listeners are replaced on every bind, so a recycled row always carries the id of
        // the order it now shows.
        holder.btn_rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SonghuoMyOrderRateActivity.class);
				intent.putExtra("id", szOrderID);		
		        
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		ImageView content_icon;
		TextView content;
		TextView additional;
		TextView memo;
		TextView btn_detail;
		TextView btn_rate;
	}

}
