/*
 * Backs a list of call records, each drawn with a direction icon and either its date or, in
 * selection mode, a check mark. The select flag switches the mode: setSelect(boolean) enters or
 * leaves it and clears every item's mark, and setSelect(int) toggles one item. delData then
 * removes the marked items from both the database and the list, or every record when the mode is
 * off. No method here calls notifyDataSetChanged, so the list view shows changes only after it is
 * refreshed.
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
import com.nordelix.love.bean.RecordInfo;
import com.nordelix.love.util.Utils;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Starts empty. setData swaps in the caller's list itself, so clear and delData change that
	 * same list object.
	 */
	private ArrayList<RecordInfo> data;
	private boolean select = false;

	public RecordAdapter(Context context) {
		this.context = context;
		this.data = new ArrayList<RecordInfo>();
		mInflater = LayoutInflater.from(context);
	}
	
	public void setData(ArrayList<RecordInfo> data) {
		this.data = data;
	}
	
	public void clear() {
		data.clear();
	}
	
	/**
	 * Each marked row is deleted from the database before it leaves the list. With A(marked), B,
	 * C(marked), A goes and the scan restarts on B, skips it, then removes C, leaving B.
	 */
	public void delData() {
		if (select) {
			int i = 0;
			while (i < data.size()) {
				if (data.get(i).isSelect()) {
					Utils.dbHelper.delRecord(data.get(i).getId());
					data.remove(i);
					// restart the scan from the first item
					i = 0;
					continue;
				}
				i++;
			}
		} else {
			// Outside selection mode no item counts as marked, so all records are cleared through
			// clearRecord and the list is emptied.
			Utils.dbHelper.clearRecord();
			data.clear();
		}
	}
	
	public void setSelect(boolean select) {
		this.select = select;
		for (int i = 0; i != data.size(); i++) {
			data.get(i).setSelect(false);
		}
	}
	
	public void setSelect(int pos) {
		boolean select = (data.get(pos).isSelect() ? false : true);
		data.get(pos).setSelect(select);
	}
	
	public boolean isSelect() {
		return select;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;  
        if (convertView == null) {
        	viewHolder = new ViewHolder();
        	convertView = mInflater.inflate(R.layout.record_item, null);
        	viewHolder.select = (ImageView)convertView.findViewById(R.id.record_item_select);
        	viewHolder.type = (ImageView)convertView.findViewById(R.id.record_item_type);
        	viewHolder.phone = (TextView)convertView.findViewById(R.id.record_item_phone);
        	viewHolder.date = (TextView)convertView.findViewById(R.id.record_item_date);
            convertView.setTag(viewHolder);
        } else{
        	// A recycled row keeps the previous item's text, icons and visibilities, so every
        	// branch below sets each view it shows.
        	viewHolder = (ViewHolder) convertView.getTag();  
        }
        	RecordInfo info = data.get(position);
        	// A null or empty name falls back to the phone number.
        	if (info.getName() != null && !info.getName().equals("")) {
        		viewHolder.phone.setText(info.getName());
        	} else {
        		viewHolder.phone.setText(info.getPhone());
        	}
        	// Type 1 is incoming and 0 is outgoing; any other value gets the no-answer icon.
        	if (info.getType() == 1) {
        		viewHolder.type.setImageResource(R.drawable.record_in);
        	} else if (info.getType() == 0) {
        		viewHolder.type.setImageResource(R.drawable.record_out);
        	} else {
        		viewHolder.type.setImageResource(R.drawable.record_no_answer);
        	}
        	if (select) {
        		viewHolder.select.setVisibility(View.VISIBLE);
        		if (info.isSelect()) {
        			viewHolder.select.setImageResource(R.drawable.record_select);
        		} else {
        			viewHolder.select.setImageResource(R.drawable.record_unselect);
        		}
        		viewHolder.date.setVisibility(View.GONE);
        	} else {
        		viewHolder.select.setVisibility(View.GONE);
        		viewHolder.date.setVisibility(View.VISIBLE);
        		viewHolder.date.setText(info.getDate());
        	}
		return convertView;
	}
	
	class ViewHolder {
		ImageView select;
		ImageView type;
		TextView date;
		TextView phone;
	}
}
