/*
 * Entry screen: sets up shared app state, then offers a grid of six feature screens. onCreate
 * creates the shared DBHelper once and registers an SMS observer, which onDestroy removes. It may
 * also start DataFlowService. Unless Utils.userStatus is 3, it either logs in on a background
 * thread or sends the user to registration. NAMES and SCREENS are parallel arrays, so a tapped
 * position picks both the label and the screen.
 */
package com.nordelix.love.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.nordelix.love.R;
import com.nordelix.love.app.SMSObserver;
import com.nordelix.love.config.AppConfig;
import com.nordelix.love.db.DBHelper;
import com.nordelix.love.desay.DataFlowService;
import com.nordelix.love.thread.LoginThread;
import com.nordelix.love.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主界面：启动应用的公共部分，并以九宫格进入各功能
 */
public class MainActivity extends BaseActivity {

	/** 九宫格的名称和对应界面 */
	private static final String[] NAMES = { "拨号", "通话记录", "通讯录", "应用", "订购", "续费" };
	/**
	 * Must match NAMES in length and order, because the grid position indexes it directly.
	 */
	private static final Class<?>[] SCREENS = { DialActivity.class, RecordActivity.class,
			ContactsActivity.class, ApplistActivity.class, OrderActivity.class, BuyActivity.class };

	private SMSObserver smsObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		if (Utils.dbHelper == null) {
			// Created only when absent, so later visits reuse the same helper. The application
			// context keeps the helper from holding on to this screen.
			Utils.dbHelper = new DBHelper(getApplicationContext());
		}
		smsObserver = new SMSObserver(this, new Handler());
		// Passing true for descendants also reports changes under any sub-URI of the SMS provider.
		getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
		if (AppConfig.GET_FLOW == AppConfig.DESAY_FLOW) {
			startService(new Intent(this, DataFlowService.class));
		}

		if (Utils.userStatus != 3) {
			if (AppConfig.IS_MARKET_VERSION) {
				new LoginThread(this, getImei(), getImsi()).start();
			} else {
				startActivity(new Intent(this, RegistActivity.class));
			}
		}

		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (String name : NAMES) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("name", name);
			items.add(item);
		}
		GridView grid = (GridView) findViewById(R.id.main_grid1);
		grid.setAdapter(new SimpleAdapter(this, items, R.layout.gird_item,
				new String[] { "name" }, new int[] { R.id.gird_icon }));
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, SCREENS[position]);
				if (SCREENS[position] == BuyActivity.class) {
					// Only the BuyActivity entry gets an orderType extra, which is fixed at 2.
					intent.putExtra("orderType", 2);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}
}
