/*
 * Shows saved points from Model_Location in a list, one row per point with its name, time and
 * coordinates. getView inflates lostandlocation_listview_item only for a row that has no view to
 * recycle, binds its three text views into a ViewHolder through xUtils injection and keeps the
 * holder as the row's tag, so recycled rows skip both inflation and lookup. The list is held by
 * reference, so changes to it show once the adapter is told to refresh.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tornerio.boluke.lost.R;
import com.tornerio.dbutils.model.Model_Location;

import java.util.List;

/**
 * Rows of saved points: name, time and coordinates.
 */
public class MyAdapter_LostAndLocation extends BaseAdapter {

	private List<Model_Location> list;
	private LayoutInflater inflater;

	public MyAdapter_LostAndLocation(Context context, List<Model_Location> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as no rows rather than failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// No parent is passed, so the inflater does not apply the layout params of the item
			// layout's root.
			convertView = inflater.inflate(R.layout.lostandlocation_listview_item, null);
			viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Model_Location location = list.get(position);
		viewHolder.tv_name.setText(location.getName());
		viewHolder.tv_time.setText(location.getTime());
		// Latitude first, then longitude, each printed as Java prints a double: 31.5 and 120.25
		// show as "31.5, 120.25".
		viewHolder.tv_address.setText(location.getLatitude() + ", " + location.getLongitude());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.tv1)
		TextView tv_name;
		@ViewInject(R.id.tv2)
		TextView tv_time;
		@ViewInject(R.id.tvp)
		TextView tv_address;
	}
}
