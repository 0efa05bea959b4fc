/*
 * Reads every message from the SMS content provider on a background thread and groups them by
 * address into the static infos list, one SmsInfo per phone number. onStart empties the list and
 * clears loadOK first, and loadOK turns true only once loading finishes, so readers should wait
 * for it before using infos.
 */
package com.nordelix.love.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.nordelix.love.bean.SMSEntity;
import com.nordelix.love.bean.SmsInfo;
import com.nordelix.love.util.ContactUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmsServer extends Service {

	private Uri uri =  Uri.parse("content://sms/");
	public static List<SmsInfo> infos = new ArrayList<SmsInfo>();
	public static boolean loadOK = false; 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
    public void onCreate() {
        super.onCreate();
    }
	@Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
		infos.clear();
		loadOK = false;
		new Thread(){
			@Override
			public void run() {
				loadSmsInfo(uri);
				loadOK = true;
			}
		}.start();
        super.onStart(intent, startId);
    }
	@Override
	public void onDestroy(){
		 super.onDestroy();
	}
	
	public void loadSmsInfo(Uri uri) 
	{
		String[] projection={"thread_id","address","person","body","date","type","read"};
		ContentResolver cv = getContentResolver();	
		// Sorted newest first, so each conversation receives its messages in that order.
		Cursor cusor = cv.query(uri, projection, null, null, "date desc");
		if (cusor == null) {
			return; // no provider to answer: nothing to load
		}
		int nameColumn = cusor.getColumnIndex("person");//联系人姓名列表序号
		int phoneNumberColumn = cusor.getColumnIndex("address");//手机号
		int smsbodyColumn = cusor.getColumnIndex("body");
		int dateColumn = cusor.getColumnIndex("date");
		int typeColumn = cusor.getColumnIndex("type");
		int readColumn = cusor.getColumnIndex("read");
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (cusor != null) 
		{ 
			while (cusor.moveToNext())
			{ 
				Date d = new Date(Long.parseLong(cusor.getString(dateColumn)));
				String phone = cusor.getString(phoneNumberColumn);
				
				// Linear search for an entry with the same address; when found, i is left pointing
				// at it.
				int i = 0;
				boolean exist = false;
				
				for(;i != infos.size(); i++)
				{
					if(infos.get(i).getPhoneNumber().equals(phone))
					{
						exist = true;
						break;
					}
				}
				SMSEntity item = new SMSEntity();
				// Column 0 is thread_id, the first entry of the projection.
				item.setId(cusor.getLong(0));
				item.setDate(sfd.format(d));
				item.setText(cusor.getString(smsbodyColumn));
				// Type "1" marks a received message; anything else counts as sent.
				item.setCome(cusor.getString(typeColumn).equals("1")?true:false);
				if(exist)//同一号码有多条短信,只算未读
				{
					infos.get(i).addSms(item);
					// A conversation is flagged 1 once any received message in it is unread (read
					// "0"); sent messages never set it.
					if(cusor.getString(readColumn).equals("0") && cusor.getString(typeColumn).equals("1") ) {
						infos.get(i).setRead(1);
					}
				}
				else
				{
					SmsInfo smsinfo = new SmsInfo();
					smsinfo.setName(cusor.getString(nameColumn));
					smsinfo.setPhoneNumber(phone);
					// Overwrites the provider's person value with the name ContactUtil finds for
					// the number.
					smsinfo.setName(new ContactUtil().getName(this, phone));
					smsinfo.addSms(item);
					if(cusor.getString(readColumn).equals("0") && cusor.getString(typeColumn).equals("1") ) {
						smsinfo.setRead(1);
					}
					infos.add(smsinfo);
				}
			}
		}
		cusor.close();
	}
}
