package com.nordelix.love.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Counts sent messages per month in the default SharedPreferences, under "SMS_Month" (year-month)
 * and "SMS_Number".
 */
public class SMSObserver extends ContentObserver {

	private Context context;
	private long _id;

	public SMSObserver(Context context, Handler h) {
		super(h);
		this.context = context;
		_id = -1;
	}

	@Override
	public void onChange(boolean selfChange) {
		ContentResolver resolver = context.getContentResolver();
		Uri uriSMS = Uri.parse("content://sms/outbox"); // 发件箱
		Cursor cursor = resolver.query(uriSMS, new String[] { "_id", "date" }, null, null, "_id desc");
		long last = _id;
		while (cursor.moveToNext()) {
			long id = cursor.getLong(0);
			long date = cursor.getLong(1);
			String str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(date));
			// Keeps the first seven characters, the "yyyy-MM" part, as the month key.
			str = str.substring(0, 7);
			// Any other month than the stored one restarts the count at 1. Ids only grow, so a row
			// above the newest one counted before is new.
			if (id > last) {
				SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
				String month = mPref.getString("SMS_Month", "");
				int number = mPref.getInt("SMS_Number", 0) + 1;
				SharedPreferences.Editor ed = mPref.edit();
				if(str.equals(month)) {
					ed.putInt("SMS_Number", number);
				}
				else {
					ed.putString("SMS_Month", str);
					ed.putInt("SMS_Number", 1);
				}
				ed.commit();
			}
			// _id carries the newest row seen into the next onChange call.
			_id = Math.max(_id, id);
		}
		cursor.close();
	}
	
}
