package com.nordelix.love.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nordelix.love.config.AppConfig;
import com.nordelix.love.receiver.PhoneReceiver;
import com.nordelix.love.service.WindowCallService;

public class PhoneUtil
{
	/**
	 * Poi拨打电话
	 * 
	 * @param context
	 * @param number
	 * @param curName
	 */
	public static void poicomCall(Context context, String number, String curName)
	{
		// These statics are set before the service starts or is notified, so it shows this call's
		// number and name.
		PhoneReceiver.callNum = StringUtil.del86Head(number);
		PhoneReceiver.phoneNumber = curName;
		Utils.showOnPopStr = curName;

		if (!WindowCallService.isWorked(context))
		{
			context.startService(new Intent(context,
					WindowCallService.class));
		}
		else
		{
			context.sendBroadcast(new Intent(WindowCallService.SHOW_CALL_VIEW));
		}

		Utils.isCalling = true;
		Utils.isCutoff = false;
		// The dial always goes to AppConfig.CALL_SERVER_NUM; PhoneReceiver hands number on from
		// callNum when that call alerts.
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + AppConfig.CALL_SERVER_NUM));

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
