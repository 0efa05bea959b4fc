/*
 * Reads messages from the given content URI, newest first, and groups them by address into SmsInfo
 * objects, each holding its SMSEntity items. getSmsInfo returns the whole list at once. The
 * callback form runs the same loop but hands the growing list to onGet after each row and to
 * onFinish at the end. Both methods append to the infos field, which is the list they return or
 * pass on.
 */
package com.nordelix.love.app;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.nordelix.love.bean.SMSEntity;
import com.nordelix.love.bean.SmsInfo;
import com.nordelix.love.util.ContactUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmsContent {
	private Activity activity;
	private Uri uri;

	/**
	 * Both methods share this list and nothing here clears it, so a second call adds to the groups
	 * built by the first.
	 */
	List<SmsInfo> infos = new ArrayList<SmsInfo>();

	public SmsContent(Activity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}

	public List<SmsInfo> getSmsInfo() {
		String[] projection = new String[] { "thread_id", "address", "person", "body", "date", "type", "read" };
		// Descending date order makes each group's first item its newest message and orders the
		// groups by their newest message.
		Cursor cusor = activity.getContentResolver().query(uri, projection, null, null, "date desc");
		int nameColumn = cusor.getColumnIndex("person");
		int phoneNumberColumn = cusor.getColumnIndex("address");
		int smsbodyColumn = cusor.getColumnIndex("body");
		int dateColumn = cusor.getColumnIndex("date");
		int typeColumn = cusor.getColumnIndex("type");
		int readColumn = cusor.getColumnIndex("read");
		// 时间显示格式
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (cusor != null) {
			while (cusor.moveToNext()) {
				// The date column is parsed as epoch milliseconds and later formatted as
				// yyyy-MM-dd HH:mm:ss.
				Date d = new Date(Long.parseLong(cusor.getString(dateColumn)));
				String phone = cusor.getString(phoneNumberColumn);
				boolean exist = false;
				int i;
				// When exist ends true, i is the index of the matching group. A null address never
				// matches, so each such message starts its own group.
				for (i = 0; i != infos.size(); i++) {
					if (infos.get(i).getPhoneNumber() != null
							&& infos.get(i).getPhoneNumber().equals(phone)) {
						exist = true;
						break;
					}
				}
				SMSEntity item = new SMSEntity();
				// Column 0 of the projection is thread_id, so the item id is the thread id, not
				// the message row id.
				item.setId(cusor.getLong(0));
				item.setDate(dateFormat.format(d));
				item.setText(cusor.getString(smsbodyColumn));
				// Type "1" marks a received message.
				item.setCome(cusor.getString(typeColumn).equals("1") ? true
						: false);
				if (exist) {
					infos.get(i).addSms(item);
					// A group gets setRead(1) once any received message in it is unread ("0");
					// nothing here sets it back.
					if (cusor.getString(readColumn).equals("0")) {
						if (cusor.getString(typeColumn).equals("1")) {
							infos.get(i).setRead(1);
						}
					}
				} else {
					SmsInfo smsinfo = new SmsInfo();
					smsinfo.setName(cusor.getString(nameColumn));
					smsinfo.setPhoneNumber(phone);
					// The name ContactUtil finds for the address replaces the person column set
					// two lines above.
					smsinfo.setName(new ContactUtil().getName(activity, phone));
					smsinfo.addSms(item);
					if (cusor.getString(readColumn).equals("0")) {
						if (cusor.getString(typeColumn).equals("1")) {
							smsinfo.setRead(1);
						}
					}
					infos.add(smsinfo);
				}
			}
		}
		cusor.close();
		return infos;
	}

	public void getSmsInfo(OnGet1Sms sms) {
		String[] projection = new String[] { "thread_id", "address", "person", "body", "date", "type", "read" };
		Cursor cusor = activity.getContentResolver().query(uri, projection, null, null, "date desc");
		int nameColumn = cusor.getColumnIndex("person");
		int phoneNumberColumn = cusor.getColumnIndex("address");
		int smsbodyColumn = cusor.getColumnIndex("body");
		int dateColumn = cusor.getColumnIndex("date");
		int typeColumn = cusor.getColumnIndex("type");
		int readColumn = cusor.getColumnIndex("read");
		// 时间显示格式
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (cusor != null) {
			while (cusor.moveToNext()) {
				Date d = new Date(Long.parseLong(cusor.getString(dateColumn)));
				String phone = cusor.getString(phoneNumberColumn);
				boolean exist = false;
				int i;
				for (i = 0; i != infos.size(); i++) {
					if (infos.get(i).getPhoneNumber() != null
							&& infos.get(i).getPhoneNumber().equals(phone)) {
						exist = true;
						break;
					}
				}
				SMSEntity item = new SMSEntity();
				item.setId(cusor.getLong(0));
				item.setDate(dateFormat.format(d));
				item.setText(cusor.getString(smsbodyColumn));
				item.setCome(cusor.getString(typeColumn).equals("1") ? true
						: false);
				if (exist) {
					infos.get(i).addSms(item);
					if (cusor.getString(readColumn).equals("0")) {
						if (cusor.getString(typeColumn).equals("1")) {
							infos.get(i).setRead(1);
						}
					}
				} else {
					SmsInfo smsinfo = new SmsInfo();
					smsinfo.setName(cusor.getString(nameColumn));
					smsinfo.setPhoneNumber(phone);
					smsinfo.setName(new ContactUtil().getName(activity, phone));
					smsinfo.addSms(item);
					if (cusor.getString(readColumn).equals("0")) {
						if (cusor.getString(typeColumn).equals("1")) {
							smsinfo.setRead(1);
						}
					}
					infos.add(smsinfo);
				}
				// onGet fires once per row with the same list object, not a copy.
				sms.onGet(infos);
			}
			// onFinish runs once, after the last row.
			sms.onFinish(infos);
		}
		cusor.close();
	}

	public interface OnGet1Sms {
		public void onGet(List<SmsInfo> infos);
		public void onFinish(List<SmsInfo> infos);
	}
}
