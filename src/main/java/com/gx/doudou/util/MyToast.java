/*
 * Shows a centered toast whose view is inflated from the common_toast layout, holding a text line
 * and an optional icon; the short and long variants differ only in the duration they pass to the
 * shared private builder.
 */
package com.gx.doudou.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gx.doudou.R;

public class MyToast {
	public static void   ShowToastShort(Context context, String szContent, int ResourceID){
		ShowToast(context, szContent, ResourceID, Toast.LENGTH_SHORT);
	}
	

	public static void   ShowToastLong(Context context, String szContent, int ResourceID){
		ShowToast(context, szContent, ResourceID, Toast.LENGTH_LONG);
	}
	
	private static void ShowToast(Context context, String szContent, int ResourceID, int ToastTime){
		
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
		ImageView iv=(ImageView) toastRoot.findViewById(R.id.toast_image);
		TextView tv = (TextView) toastRoot.findViewById(R.id.toast_text);
		
		tv.setText(szContent);
		// A ResourceID of 0 means no icon: the image view is set to GONE so it takes no space
		// beside the text.
		if(ResourceID == 0){
			iv.setVisibility(View.GONE);
		}else{
			iv.setImageResource(ResourceID);
		}
		
		Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(ToastTime);
        toast.setView(toastRoot);
        toast.show();
	}
}
