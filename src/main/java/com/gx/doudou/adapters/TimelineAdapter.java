/*
 * Builds timeline rows from Timeline entries. Each row's seven views are looked up once on inflate
 * and kept in a holder tag. Every call then writes all six texts and the dot image. Because rows
 * are reused, every field is set on each call, so no row shows text left over from another entry.
 */
package com.gx.doudou.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.MyApp;
import com.gx.doudou.R;
import com.gx.doudou.entity.Timeline;

import java.util.List;

/**
 * Rows of an order's timeline: date and time on the left, the node's dot, then title, status and
 * description.
 */
public class TimelineAdapter extends BaseObjectListAdapter {

	public TimelineAdapter(MyApp application, Context context, List<Timeline> datas) {
		super(application, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item_timeline, null);
			holder = new ViewHolder();
			holder.tv_date = (TextView) convertView.findViewById(R.id.timeline_date);
			holder.tv_time = (TextView) convertView.findViewById(R.id.timeline_time);
			holder.tv_time_addition = (TextView) convertView.findViewById(R.id.timeline_time_addition);
			holder.iv_dot = (ImageView) convertView.findViewById(R.id.timeline_dot);
			holder.tv_title = (TextView) convertView.findViewById(R.id.timeline_title);
			holder.tv_status = (TextView) convertView.findViewById(R.id.timeline_status);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.timeline_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cast needs the shared list to hold Timeline objects; the dot below uses any non-zero
		// iconResourceID as a drawable id directly.
		Timeline timeline = (Timeline) getItem(position);
		holder.tv_date.setText(timeline.date);
		holder.tv_time.setText(timeline.time);
		holder.tv_time_addition.setText(timeline.time_addition);
		holder.tv_title.setText(timeline.title);
		holder.tv_status.setText(timeline.status);
		holder.tv_desc.setText(timeline.desc);
		// 0 为默认的小圆点
		holder.iv_dot.setImageResource(timeline.iconResourceID == 0 ? R.drawable.timeline_dot : timeline.iconResourceID);

		return convertView;
	}

	/**
	 * Caches a row's views so a reused row skips findViewById.
	 */
	class ViewHolder {
		TextView tv_date;
		TextView tv_time;
		TextView tv_time_addition;
		ImageView iv_dot;
		TextView tv_title;
		TextView tv_status;
		TextView tv_desc;
	}
}
