/*
 * Lists installed apps to offer in the app list, giving each its package name, label and icon.
 * filterApp keeps user-installed or updated apps plus two named system apps.
 * filterAppByPackageName then drops any package named in the filter_app_list resource.
 */
package com.nordelix.love.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.nordelix.love.R;
import com.nordelix.love.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppInfoProvider {
	private PackageManager packageManager;
	private Context mContext;
	
	public AppInfoProvider(Context context) {
		mContext = context;
		packageManager = context.getPackageManager();
	}
	
	public List<AppInfo> getAllApps() {
		List<AppInfo> list = new ArrayList<AppInfo>();
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo packageInfo : packageInfos) {
			AppInfo myAppInfo = new AppInfo();
			String packageName = packageInfo.packageName;
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			Drawable icon = appInfo.loadIcon(packageManager);
			String appName = appInfo.loadLabel(packageManager).toString();
			myAppInfo.setPackageName(packageName);
			myAppInfo.setAppName(appName);
			myAppInfo.setIcon(icon);
			// Only non-system apps that pass both filters enter the list. Objects marked
			// setSystemApp(true) are not added.
			if (filterApp(appInfo)) {
				myAppInfo.setSystemApp(false);
				if (filterAppByPackageName(myAppInfo.getPackageName())) {
					list.add(myAppInfo);
				}
			} else {
				myAppInfo.setSystemApp(true);
			}
		}
		return list;
	}
	
	public boolean filterApp(ApplicationInfo info) {
		// True for an updated system app, a non-system app, or one of the two listed packages. A
		// plain system app that was never updated gives false.
		if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
				|| (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
				|| info.packageName.equals("com.android.deskclock")
				|| info.packageName.equals("com.android.calculator2")) {
			return true;
		}
		return false;
	}
	
	public boolean filterAppByPackageName(String pName) {
		boolean bol = true;
		// Uses an exact, case-sensitive match against each entry; true means the package is kept.
		String[] filter = mContext.getResources().getStringArray(R.array.filter_app_list);
		for (String item : filter) {
			if (item.equals(pName)) {
				bol = false;
				break;
			}
		}
		return bol;
	}
}
