/*
 * Base class for the app's screens. On create it caches the application object as AppContext and
 * reads the IMEI and IMSI from it. The getters re-read both values on every call and return ""
 * instead of null.
 */
package com.nordelix.love.ui;

import android.app.Activity;
import android.os.Bundle;

import com.nordelix.love.app.AppContext;
import com.nordelix.love.util.Utils;

public class BaseActivity extends Activity {
	protected AppContext appContext;
	private String imei = "";
	private String imsi = "";

	public String getImei() {
		 imei = appContext.getImei();
		return imei == null ? "" : imei;
	}

	public String getImsi() {
		 imsi = appContext.getImsi();
		return imsi == null ? "" : imsi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		try {			
			imei = appContext.getImei();
			imsi = appContext.getImsi();
		} catch (Exception e) {

		}
		// If the lookup throws before the assignment, imsi keeps its "" start value, so the toast
		// appears only when the lookup returned null.
		if (imsi == null) {
			Utils.showToast(this, "电话卡没插好!");
		}
	}

}
