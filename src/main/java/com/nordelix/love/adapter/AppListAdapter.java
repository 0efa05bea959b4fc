/*
 * Backs a grid of installed apps. Callers add AppInfo batches with appendToList, and getView fills
 * each cell with that app's icon and name. Appending does not notify the grid, so the owner must
 * call notifyDataSetChanged afterwards for the new cells to appear.
 */
package com.nordelix.love.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表：每格一个图标和名称
 */
public class AppListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The list only grows, since nothing here removes or replaces entries. Appending the same
	 * batch twice shows each app twice.
	 */
	private List<AppInfo> list = new ArrayList<AppInfo>();

	public AppListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void appendToList(List<AppInfo> apps) {
		list.addAll(apps);
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			// A layout is inflated only when no recycled view is offered. A reused cell keeps its
			// views and just gets a new icon and name below.
			convertView = mInflater.inflate(R.layout.app_list_grid_item, null);
		}
		AppInfo app = list.get(position);
		((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.getIcon());
		((TextView) convertView.findViewById(R.id.app_name)).setText(app.getAppName());
		return convertView;
	}
}
