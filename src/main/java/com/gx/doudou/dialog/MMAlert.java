/*
 * Builds and shows a full-width dialog at the bottom of the screen, listing the items and then a
 * cancel row. Tapping any row dismisses the dialog, then passes the row position to the callback.
 * The dialog is returned so the caller can dismiss it too.
 */
package com.gx.doudou.dialog;

import java.util.Arrays;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.R;

/**
 * Bottom action sheet: a title, one row per item and a cancel row after them.
 */
public class MMAlert {

	public interface OnAlertSelectId {
		/**
		 * whichButton is the index of the chosen item; the cancel row reports items.length.
		 */
		void onClick(int whichButton);
	}

	public static Dialog showAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo) {
		final Dialog dlg = new Dialog(context, R.style.Theme_Light_Coin);
		View layout = LayoutInflater.from(context).inflate(R.layout.mm_alert_sheet, null);
		((TextView) layout.findViewById(R.id.mm_alert_title)).setText(title);

		// 最后一行为取消
		String[] rows = Arrays.copyOf(items, items.length + 1);
		// A null exit falls back to the default cancel label. With three items, the cancel row is
		// position 3.
		rows[items.length] = exit == null ? "取消" : exit;
		ListView list = (ListView) layout.findViewById(R.id.mm_alert_list);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.mm_alert_item, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dlg.dismiss();
				alertDo.onClick(position);
			}
		});

		dlg.setContentView(layout);
		dlg.getWindow().setGravity(Gravity.BOTTOM);
		dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Touching outside cancels the dialog without calling alertDo, so callers get no callback
		// in that case.
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		return dlg;
	}
}
