/*
 * Builds common intents: call or dial a number, install an APK, or launch an app by its package.
 */
package com.nordelix.love.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 常用Intent
 */
public class IntentUtil
{
	/**
	 * 直接拨打电话
	 */
	public static Intent getCallIntent(String number)
	{
		// ACTION_CALL places the call without asking the user, so the CALL_PHONE permission is
		// needed. getDialIntent only opens the dialer with the number filled in.
		return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
	}

	/**
	 * 打开系统拨号界面
	 */
	public static Intent getDialIntent(String number)
	{
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
	}

	/**
	 * 安装APK
	 */
	public static Intent getInstallAPKIntent(Uri uri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 按包名打开应用
	 */
	public static Intent openAppFromPackageName(Context context, String packageName)
	{
		// Returns null when the package is not installed or has no launchable activity.
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}
}
