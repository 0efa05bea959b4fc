/*
 * Lists contacts and filters them by a lowercase substring match against a per-contact search key.
 * The key joins the name, the number, the full pinyin and the pinyin initials. Callers run
 * clearData, then addContacts for each row, and may then call updateSerach off the UI thread to
 * build keys ahead of time; any key still missing is built inside the filter. The adapter keeps
 * two lists: all holds every contact, and shown is what the list displays. Tapping a row opens
 * ContactsEnterActivity with the contact as a serializable extra.
 */
package com.nordelix.love.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.bean.ContactsInfo;
import com.nordelix.love.ui.ContactsEnterActivity;
import com.nordelix.love.util.PingYinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表，可按姓名、号码、拼音或拼音首字母搜索；点一行打开联系人详情。
 */
public class ContactsAdapter extends BaseAdapter implements Filterable {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ContactsInfo> all = new ArrayList<ContactsInfo>();
	/**
	 * This starts as the same list object as all, so added contacts show up without filtering.
	 * After a filter it becomes a separate snapshot, and later additions do not reach it until the
	 * next filter or clearData.
	 */
	private List<ContactsInfo> shown = all;
	/** 每个联系人的搜索串：姓名,号码,拼音,首字母（小写） */
	private Map<ContactsInfo, String> searchKeys = Collections
			.synchronizedMap(new HashMap<ContactsInfo, String>());

	public ContactsAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void clearData() {
		all.clear();
		searchKeys.clear();
		// Points shown back at all, because a filtered list from before would still hold the
		// removed contacts.
		shown = all;
	}

	public void addContacts(ContactsInfo item) {
		all.add(item);
	}

	/**
	 * 生成搜索串（较慢，在后台线程调用）
	 */
	public void updateSerach() {
		// Loops over a copy of all, so the loop never walks the live list while contacts are being
		// added to it.
		for (ContactsInfo item : new ArrayList<ContactsInfo>(all)) {
			searchKey(item);
		}
	}

	private String searchKey(ContactsInfo item) {
		String key = searchKeys.get(item);
		// Keys are cached per contact in the synchronized map. ContactsInfo defines no equals or
		// hashCode, so the cache is keyed by object identity, and a re-added copy of a contact
		// gets its own key.
		if (key == null) {
			String name = item.getName() == null ? "" : item.getName();
			// A null mobile becomes the text "null" inside the key. Lowercasing the whole key,
			// together with the lowercased query, makes matching ignore case.
			key = (name + "," + item.getMobile() + "," + PingYinUtil.getPingYin(name) + ","
					+ PingYinUtil.getPinYinHeadChar(name)).toLowerCase();
			searchKeys.put(item, key);
		}
		return key;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null constraint becomes the empty string, which every key contains, so all
				// contacts are shown.
				String text = constraint == null ? "" : constraint.toString().trim().toLowerCase();
				List<ContactsInfo> result = new ArrayList<ContactsInfo>();
				for (ContactsInfo item : new ArrayList<ContactsInfo>(all)) {
					if (searchKey(item).contains(text)) {
						result.add(item);
					}
				}
				FilterResults results = new FilterResults();
				results.values = result;
				results.count = result.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// This runs on the UI thread, so swapping shown and notifying here keeps getCount
				// and getView reading the same list.
				shown = (List<ContactsInfo>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contacts_item, null);
		}
		final ContactsInfo item = shown.get(position);
		((TextView) convertView.findViewById(R.id.contacts_item_text)).setText(item.getName());
		// The listener is set again on every bind, so a recycled row opens the contact it now
		// shows rather than the one it first held.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ContactsEnterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("contacts", item);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
