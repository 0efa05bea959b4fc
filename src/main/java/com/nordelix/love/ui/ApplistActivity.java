/*
 * Shows the device's apps in a grid and launches the one the user taps. onCreate builds the
 * provider, wires the views in initView, then calls loadApp, which fetches the app list on a
 * worker thread and fills the adapter. Back on the UI thread it refreshes the grid and swaps the
 * progress bar for it. The adapter and views must exist before loadApp runs, because the worker
 * thread uses them.
 */
package com.nordelix.love.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.nordelix.love.R;
import com.nordelix.love.adapter.AppListAdapter;
import com.nordelix.love.app.AppInfoProvider;
import com.nordelix.love.bean.AppInfo;
import com.nordelix.love.util.IntentUtil;

public class ApplistActivity extends BaseActivity {
	public GridView appGridView;
	public ProgressBar loadingBar;
	public AppListAdapter appListAdapter;
	public AppInfoProvider appProvider;
	public Button back;
	public Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous click listener can pass a Context, since inside the listener this
		// refers to the listener itself.
		mContext = this;
		appProvider = new AppInfoProvider(this);
		setContentView(R.layout.app_list);
		initView();
		loadApp();
	}

	public void initView() {
		back = (Button) findViewById(R.id.public_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadingBar = (ProgressBar) findViewById(R.id.progressbar);
		loadingBar.setVisibility(View.VISIBLE);
		appGridView = (GridView) findViewById(R.id.app_grid);
		// The grid stays hidden and the bar visible until loadApp's UI-thread step flips them.
		appGridView.setVisibility(View.GONE);
		appListAdapter = new AppListAdapter(this);
		appGridView.setAdapter(appListAdapter);
		appGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter at the tapped position, and its package name is
				// turned into a launch intent.
				AppInfo app = (AppInfo) parent.getAdapter().getItem(position);
				Intent localIntent = IntentUtil.openAppFromPackageName(
						mContext, app.getPackageName());
				startActivity(localIntent);

			}
		});

	}

	public void loadApp() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				appListAdapter.appendToList(appProvider.getAllApps());
				// View changes must run on the UI thread, so only the data fetch stays on the
				// worker thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						appListAdapter.notifyDataSetChanged();
						loadingBar.setVisibility(View.GONE);
						appGridView.setVisibility(View.VISIBLE);
					}
				});
			}
		}.start();
	}
}
