/*
 * Keeps one shared ContactUtil and a static bContacts flag, and wraps contact delete, update and
 * add calls in static helpers that callers use without binding to the service. The add and update
 * helpers clear bContacts before touching the contact store and set it again only after a write
 * goes through, so a duplicate add leaves it false. PinyinComparator orders ContactsInfo records
 * by a romanized, lowercased form of their names.
 */
package com.nordelix.love.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.nordelix.love.bean.ContactsInfo;
import com.nordelix.love.util.ContactUtil;
import com.nordelix.love.util.Utils;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class ContactService extends Service {

	/**
	 * Shared by every static helper below; one instance serves all callers.
	 */
	public static ContactUtil util = new ContactUtil();

	public static boolean bContacts = false;

	public Context mContext;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }
	@Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        bContacts = false;
        // bContacts is cleared on each start and set again by a short background thread.
        new Thread()
        {
        	@Override
			public void run() {
        		bContacts = true;
        	};
        }.start();
    }
	@Override
	public void onDestroy(){
		 super.onDestroy();
	}
	@Override  
    public boolean onUnbind(Intent intent) {  
		
        return super.onUnbind(intent);  
    }
	
	/**
	 * 删除联系人
	 * @param c
	 * @param item
	 */
	public static void delContact(Context c,ContactsInfo item){
		util.deleteContact(c, item.getId());
	}
	
	/**
	 * 修改联系人
	 * @param c
	 * @param item
	 */
	public static void updateContact(Context c,ContactsInfo item){
		bContacts = false;
		util.updateContact(c, item);
		bContacts = true;
	}
	
	/**
	 * 增加联系人
	 * @param c
	 * @param item
	 */
	public static void addContact(final Context c,ContactsInfo item){
		bContacts = false;
		// A duplicate is matched on both mobile number and name. The context must be an Activity,
		// since the toast is posted through runOnUiThread; on a duplicate bContacts stays false.
		if(util.isInContact(c, item.getMobile(), item.getName()))
		{
			((Activity) c).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(c, "该用户已存在");
				}
			});
		}
		else
		{
			util.addContact(c, item);
			bContacts = true;
		}
	}
	
	/**
	 * 增加联系人(无提示)
	 * @param c
	 * @param item
	 */
	public static void addContactNoMsg(Context c,ContactsInfo item){
		bContacts = false;
		// Same duplicate rule as addContact, but a match is dropped silently and bContacts stays
		// false.
		if(util.isInContact(c, item.getMobile(), item.getName()))
		{
			
		}
		else
		{
			util.addContact(c, item);
			bContacts = true;
		}
	}

	/**
	 * 中文转拼音
	 */
	public static class PinyinComparator implements Comparator<ContactsInfo> {
	     @Override
		public int compare(ContactsInfo o1, ContactsInfo o2) {
	    	 String name1 = o1.getName();
	    	 String name2 = o2.getName();
	    	 String str1 = getPingYin(name1);
	         String str2 = getPingYin(name2);
	         // Plain String ordering of the romanized names, so Chinese and Latin names interleave
	         // by their letters.
	         int flag = str1.compareTo(str2);
	         return flag;
	      }
	     
	     //返回单个字符的拼音字符串：英文+数字+其他
	     public  String getPingYin(String inputString){
	    	  HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	          format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
	          format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	          format.setVCharType(HanyuPinyinVCharType.WITH_V);

	          // A null name throws from trim here, before the try block.
	          char[] input = inputString.trim().toCharArray();
	          String output = "";
	         
	          try {
	    	         for (int i = 0; i < input.length; i++) {
	    		        // Only characters in U+4E00 to U+9FA5 go through pinyin4j, taking the
	    		        // first reading. Example: "Li明" gives "l", then "li", then "liming".
	    		        if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
	    			         String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
	    			         output += temp[0];
	    		        }
	    		        else
	    		        	if(input[i]>='A'&&input[i]<='Z')
	    		        	{
	    		        		output+=Character.toString(input[i]);
	    		        		// Lowercases the whole string built so far, not just the new
	    		        		// letter.
	    		        		output = output.toLowerCase();
	    		        	}
	    		        	else output += java.lang.Character.toString(input[i]);
	    	         }
	    	         return output;
	    	      } catch (Exception e) {
	    	    	  Log.e("Exception", e.toString());
	    	      }
	    	      // On an exception the partial string built so far is returned.
	    	      return output;
	    }
	}

}
