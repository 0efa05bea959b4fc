/*
 * Reports whether an active network exists and is available, and returns false when there is none.
 */
package com.nordelix.love.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 连接工具
 * 
 */
public class NetworkUtil
{
	/**
	 * 判断网络是否打开
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isOpenNetwork(Context context)
	{
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network.
		if (connManager.getActiveNetworkInfo() != null)
		{
			return connManager.getActiveNetworkInfo().isAvailable();

		}

		return false;
	}
}
