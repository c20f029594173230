/*
 * Fills address rows from MyAddress entries. The row's two text views are looked up once on
 * inflate and cached in a holder kept as the row's tag, so a reused row skips the lookups.
 */
package com.gx.doudou.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gx.doudou.MyApp;
import com.gx.doudou.R;
import com.gx.doudou.entity.MyAddress;

import java.util.List;

/**
 * Delivery address rows. The row's chk_address check box is ticked by the list's item click, so
 * it takes neither focus nor clicks itself.
 */
public class MyMoreInfoAddressAdapter extends BaseObjectListAdapter {

	public MyMoreInfoAddressAdapter(MyApp application, Context context, List<MyAddress> datas) {
		super(application, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_address, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.address_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.address_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyAddress address = (MyAddress) getItem(position);
		// Joins name, cell and phone with two spaces: name A, cell B and phone C show as "A  B
		// C", and a null field shows as the text null.
		holder.tv_name.setText(address.name + "  " + address.cell + "  " + address.phone);
		holder.tv_address.setText(address.address);

		return convertView;
	}

	/**
	 * Holds a row's views; it is set as the row's tag on inflate and read back on reuse.
	 */
	class ViewHolder {
		TextView tv_name;
		TextView tv_address;
	}
}
