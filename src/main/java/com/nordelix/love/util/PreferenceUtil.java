/*
 * Typed reads and writes of single settings in the app's default SharedPreferences, one key per
 * method. Setters use commit(), which writes before returning; its success flag is ignored. When a
 * key is absent, getters fall back to a default: 0 or 1 for the ints, AppConfig constants for the
 * four phone numbers, and an empty string or "1" for the other strings. Several keys read here
 * have no setter in this class.
 */
package com.nordelix.love.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nordelix.love.config.AppConfig;

/**
 * 存储工具
 * 
 */
public class PreferenceUtil
{
	public static int getCardType(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getInt("cardType", 0);
	}

	public static int getActivityType(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to 1, not 0, when nothing has been stored.
		return sp.getInt("activityType", 1);
	}
	
	/**
	 * 获取流量上限
	 * @param context
	 * @return
	 */
	public static long getFlowMax(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Gives 0 when no limit has ever been saved.
		return sp.getLong("flowMax", 0L);
	}

	/**
	 * 获得已使用流量
	 * @param context
	 * @return
	 */
	public static long getFlowUsed(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Reads the key "flowTotal"; no setter in this class writes it.
		return sp.getLong("flowTotal", 0L);
	}
	
	/**
	 * 设置流量上限
	 * @param context
	 * @param flowMax
	 */
	public static void setFlowMax(Context context,long flowMax)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("flowMax", flowMax);
		// commit() writes synchronously, so a call on the main thread blocks until the write
		// finishes.
		editor.commit();
	}
	
	/**
	 * 设置服务器拨打号码
	 * @param context
	 * @param num
	 */
	public static void setServerNum(Context context, String num)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ServerNum", num);
		editor.commit();
	}
	
	/**
	 * 设置接听号码
	 * @param context
	 * @param num
	 */
	public static void setRecieverNum(Context context, String num)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("RecieverNum", num);
		editor.commit();
	}
	
	/**
	 * 设置关爱号码
	 * @param context
	 * @param num
	 */
	public static void setLoveNum(Context context, String num)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("LoveNum", num);
		editor.commit();
	}
	
	/**
	 * 设置SOS号码
	 * @param context
	 * @param num
	 */
	public static void setSosNum(Context context, String num)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("SosNum", num);
		editor.commit();
	}
	
	public static String getServerNum(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Until setServerNum stores a value, AppConfig.CALL_SERVER_NUM is returned.
		return sp.getString("ServerNum", AppConfig.CALL_SERVER_NUM);
	}
	
	public static String getRecieverNum(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Same fallback with AppConfig.CALL_RECIEVER_NUM; the key spelling "RecieverNum" must
		// match the one in setRecieverNum.
		return sp.getString("RecieverNum", AppConfig.CALL_RECIEVER_NUM);
	}
	
	public static String getLoveNum(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getString("LoveNum", AppConfig.CALL_LOVE_NUM);
	}
	
	public static String getSosNum(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getString("SosNum", AppConfig.CALL_SOS_NUM);
	}
	
	public static String getUserName(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Empty string when no user name is stored; this class has no setter for it.
		return sp.getString("userName", "");
	}
	
	/**
	 * 用户到期时间
	 * @param context
	 * @param value
	 */
	public static void setEndDate(Context context, String value)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("endDate", value);
		// Stored as a string in whatever format the caller passes; nothing here parses it.
		editor.commit();
	}
	
	/**
	 * 用户到期时间
	 * @param context
	 * @return
	 */
	public static String getEndDate(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getString("endDate", "");
	}
	
	/**
	 * 获得服务器时间 
	 * @param context
	 * @return
	 */
	public static String getSysDate(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The key "sysDate" is only read in this class, never written.
		return sp.getString("sysDate", "");
	}
	
	/**
	 * 获得用户账号
	 * @param context
	 * @return
	 */
	public static String getUserAccount(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getString("userAccount", "");
	}
	
	public static String getPhoneNum(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getString("phoneNumber", "");
	}
	
	public static void setPhoneNum(Context context, String value)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("phoneNumber", value);
		editor.commit();
	}
	
	public static void setUseType(Context context, String value)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("useType", value);
		editor.commit();
	}
	
	public static String getUseType(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The default is the string "1", not an int.
		return sp.getString("useType", "1");
	}

	/**
	 * 获得用户编号
	 * @param context
	 * @return
	 */
	public static String getUseNo(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The key is "userNO" with an uppercase NO, and the default is "1".
		return sp.getString("userNO", "1");
	}

	/**
	 * 是否在365通讯录中
	 * @param context
	 * @return
	 */
	public static boolean getAddIn365ToContact(Context context)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Stays false until setAddIn365ToContact stores true.
		return sp.getBoolean("365inContact", false);
	}

	public static void setAddIn365ToContact(Context context, boolean flag)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("365inContact", flag);
		editor.commit();
	}

}
