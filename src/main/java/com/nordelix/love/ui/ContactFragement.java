/*
 * Lists the phone's contacts with a search box and an entry for adding a new contact. The contacts
 * are read by QueryContactsLoader through the LoaderManager and copied into ContactsAdapter. A
 * ContentObserver on the contacts provider marks the list as stale, and onResume then runs
 * initData again so the loader re-queries.
 */
package com.nordelix.love.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nordelix.love.R;
import com.nordelix.love.adapter.ContactsAdapter;
import com.nordelix.love.bean.ContactsInfo;
import com.nordelix.love.contact.QueryContactsLoader;
import com.nordelix.love.util.ContactUtil;

import java.util.List;

public class ContactFragement extends Fragment {
	private Button	back;
	private RelativeLayout add;
	private EditText etSearch;
	private ListView list;
	private ProgressBar loadingBar;
	private ContactsAdapter adapter;
	/**
	 * Read from the host activity's intent; when true, the add-contact entry is hidden.
	 */
	private boolean isGet = false;
	private ContactUtil util = null;
	private Handler handle = null;
	private int mNum = 0;
	public boolean isChange;

	/**
	 * Only raises a flag, and the reload waits for onResume. Several changes made while the
	 * fragment is in the background therefore cause just one reload on return.
	 */
	public ContentObserver mObserver = new ContentObserver(new Handler()) {
		
		@Override
		public void onChange(boolean selfChange) {
			isChange = true;
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.contacts, null);
		initView(v);
		initData();
		// Registered here with descendants included and removed in onDestroyView, so the observer
		// lives exactly as long as the view.
		getActivity().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mObserver);
		return v;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().getContentResolver().unregisterContentObserver(mObserver);
	}
	@Override
	public void onStart() {
		super.onStart();
		
		
	}
	@Override
	public void onResume() {
		super.onResume();
		if (isChange) {
			initData();
			isChange = false;
		}
	}
	public void initView(View v) {
		isGet = getActivity().getIntent().getBooleanExtra("isGet", false);
		back = (Button) v.findViewById(R.id.contacts_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		add = (RelativeLayout) v.findViewById(R.id.contacts_new);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),ContactsNewActivity.class);
				startActivity(intent);
			}
		});
		loadingBar = (ProgressBar) v.findViewById(R.id.progressbar);
		etSearch = (EditText) v.findViewById(R.id.search_input);
		etSearch.addTextChangedListener(new TextWatcher() {
			String searchStr = null;
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				searchStr = s.toString().trim();
				// The filter receives the raw editable text.
				adapter.getFilter().filter(s);
			}
		});
		if (isGet) {
			add.setVisibility(View.GONE);
		}
		list = (ListView) v.findViewById(R.id.contacts_list);
		adapter = new ContactsAdapter(getActivity());
		list.setAdapter(adapter);
	}

	public void initData() {
		// initLoader reuses an existing loader with this ID, so onCreateLoader runs only the first
		// time, and with it the progress bar and the disabled search. forceLoad then starts a
		// fresh query on every call, including reloads from onResume.
		getLoaderManager().initLoader(QueryContactsLoader.ID, null, 
				new LoaderManager.LoaderCallbacks<List<ContactsInfo>>() {

			@Override
			public Loader<List<ContactsInfo>> onCreateLoader(int id, Bundle args) {
				loadingBar.setVisibility(View.VISIBLE);
				etSearch.setEnabled(false);
				return new QueryContactsLoader(getActivity());
			}

			@Override
			public void onLoadFinished(
					android.support.v4.content.Loader<List<ContactsInfo>> loader,
					List<ContactsInfo> result) {
				// A null result leaves the current list, the progress bar and the disabled search
				// as they are.
				if (result != null) {
					// Old entries are cleared first, so a reload replaces the list instead of
					// appending duplicates.
					adapter.clearData();;
					for(ContactsInfo item:result){
						adapter.addContacts(item);
					}
					// updateSerach runs on its own thread while the list refreshes at once, so
					// search data may become ready after the contacts appear.
					new Thread() {
						@Override
						public void run() {
							adapter.updateSerach();
						}
					}.start();
					adapter.notifyDataSetChanged();
					loadingBar.setVisibility(View.GONE);
					etSearch.setEnabled(true);
				}
			}

			@Override
			public void onLoaderReset(
					android.support.v4.content.Loader<List<ContactsInfo>> loader) {

			}
		}).forceLoad();
	}
}
