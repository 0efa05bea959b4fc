/*
 * Checks whether a service class is running by scanning ActivityManager's list of running services
 * for its class name.
 */
package com.nordelix.love.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;

import java.util.List;

/**
 * service工具
 */
public class ServiceUtil
{

	/**
	 * 判断服务是否运行
	 * 
	 * @param context
	 * @param serviceClass
	 * @return
	 */
	public static boolean isWorked(Context context,
			Class<? extends Service> serviceClass)
	{

		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 entries are examined, so a match beyond them returns false.
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++)
		{
			// Matches on the fully qualified class name alone, not on the process or package.
			if (runningService.get(i).service.getClassName()
					.equals(serviceClass.getName()))
			{
				return true;
			}
		}
		return false;
	}
}
