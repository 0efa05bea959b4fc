/*
 * Static helpers for phone-number strings, "yyyy-MM-dd" date strings and blank checks, plus a
 * reversible encoder and decoder pair. getEncoderString interleaves the Base64 form of a key with
 * the Base64 form of the text. getDecoderString takes the text's bytes back out and Base64-decodes
 * them. Utils.encodeString and Utils.decodeString wrap this pair.
 */
package com.nordelix.love.util;

import android.util.Base64;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	
	/**
	 * head of number is 86?
	 */
	public static boolean contain86(String snumber){
		return snumber.startsWith("");
	}
	/**
	 * delete the 86 head of number if present
	 */
	public static String del86Head(String snumber){
		if(contain86(snumber)){
			// When contain86 is true, the first three characters are dropped whatever they are. A
			// string shorter than three characters then throws StringIndexOutOfBoundsException.
			snumber = snumber.substring(3);
		}
		return snumber;
	}
	
	/**
	 * add the 365 head to number
	 */
	public static String add365ToHead(String snumber){
		return ""+snumber;
	}
	
	  public static boolean checkSpecialCallNum(String callNum) {
	    	// The length check runs first and && short-circuits. Any all-digit string that reaches
	    	// Integer.valueOf therefore has at most six digits and fits in an int. For example,
	    	// "560" falls in 551–569 and returns true, while "570" returns false.
	    	if(callNum.length()< 7&&(callNum.equals("")||callNum.equals("")||
	    			callNum.equals("")||callNum.equals("")||callNum.equals("")
	    			||(callNum.matches("[0-9]+")&&Integer.valueOf(callNum)>=551&&Integer.valueOf(callNum)<=569)||
	    			callNum.matches("")||(callNum.matches("[0-9]+")&&Integer.valueOf(callNum)>=880&&Integer.valueOf(callNum)<=889))){
	    		return true;
	    	}
	    	return false;
	    }
	    
		/**
		 * Returns true only on an exact, case-sensitive match with an entry. A null or empty array
		 * gives false, and a null phoneNumber matches no entry.
		 */
		public static boolean checkSpecialCallNum(String phoneNumber, String[] mSpecialPhones) {
			if (mSpecialPhones == null || mSpecialPhones.length == 0){
				return false;
			}
			for (String specialNum : mSpecialPhones) {
				if (specialNum.equals(phoneNumber)){
					return true;
				}
			}
			return false;
		}

	/**
	 * Treats null, "", the literal text "null", and strings made only of spaces, tabs, CR and LF
	 * as empty. For example, " \t\n" is empty, but " a" is not.
	 */
	public static boolean isEmpty(String s) {

		if (s == null || s.equals("") || s.equals("null")) {
			return true;
		}

		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ' ' || s.charAt(i) == '	'
					|| s.charAt(i) == '\r' || s.charAt(i) == '\n') {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Both strings are parsed with the same day-only format, so each lands on midnight. A start
	 * date equal to endDate compares equal and returns true. If either string fails to parse, the
	 * result stays false.
	 */
	public static boolean dateCompareToNow(String mDateNow, String endDate) {
		boolean b = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		Date mDateTodayEnd = null, mDateFrom = null;
		
		try {
			mDateTodayEnd = df.parse(endDate);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);

			mDateFrom = df.parse(mDateNow);
			if (mDateFrom.getTime() <= mDateTodayEnd.getTime())
				b = true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Counts the calendar days from mDateNow through endDate inclusive, using a fixed 86400000 ms
	 * step. The do-while makes the result at least 1. If endDate is two days after mDateNow,
	 * current passes start+1d (count 1) and start+2d (count 2), then start+3d exceeds the end and
	 * the count is 3. If a string fails to parse, that calendar keeps the current time truncated
	 * to midnight.
	 */
	public static int subDateToNow(String mDateNow, String endDate) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		int mDateDays = 0;
		Calendar calstart = Calendar.getInstance();
		Calendar calend = Calendar.getInstance();
		
		try {
			calend.setTime(df.parse(endDate));
			calstart.setTime(df.parse(mDateNow));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// start
		calstart.set(Calendar.HOUR_OF_DAY, 0);
		calstart.set(Calendar.MINUTE, 0);
		calstart.set(Calendar.SECOND, 0);
		calstart.set(Calendar.MILLISECOND, 0);

		// end
		calend.set(Calendar.HOUR_OF_DAY, 0);
		calend.set(Calendar.MINUTE, 0);
		calend.set(Calendar.SECOND, 0);
		calend.set(Calendar.MILLISECOND, 0);
		
		long current = calstart.getTimeInMillis() ;
		long calen = calend.getTimeInMillis();
		SimpleDateFormat formatter = new SimpleDateFormat(""); 
		do{
			mDateDays++;
			current = current + 86400000L;
		}while(current <= calen);
		return mDateDays;
	}

	/**
	 * Formats the current local time with seconds precision.
	 */
	public static String getNowDate() {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		Calendar c = Calendar.getInstance();
		Date d = c.getTime();

		return df.format(d);

	}

	public static boolean isPhoneNumberValid(String phoneNumber) {

		boolean isValid = false;

		String expression = "";

		String expression2 = "";

		CharSequence inputStr = phoneNumber;

		Pattern pattern = Pattern.compile(expression);

		Matcher matcher = pattern.matcher(inputStr);

		Pattern pattern2 = Pattern.compile(expression2);

		Matcher matcher2 = pattern2.matcher(inputStr);

		// The input is valid when the whole string matches either expression.
		if (matcher.matches() || matcher2.matches()) {

			isValid = true;

		}

		return isValid;
	}

	/**
	 * Only the length is checked, so any 11-character string, digits or not, returns true. A null
	 * input throws NullPointerException.
	 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles.length() == 11)
			return true;
		else
			return false;
	}

	public static String getEncoderString(String json) {
		byte[] key = "".getBytes();
		// Base64.DEFAULT wraps its output with newline bytes (10), including a trailing one, and
		// the loop below drops those bytes.
		byte[] code1 = Base64.encode(key, Base64.DEFAULT);
		byte[] code2 = Base64.encode(json.getBytes(), Base64.DEFAULT);
		int passLen = code1.length;
		int jsonLen = code2.length;
		byte[] jsonEncryptCode = new byte[passLen + jsonLen];

		int finalIdx = 0;
		int stop;
		if (passLen > jsonLen) {
			stop = passLen;
		} else {
			stop = jsonLen;
		}
		// interleave encoded json and key bytes, skipping line breaks
		for (int i = 0; i != stop; i++) {
			if (i < jsonLen) {
				if (code2[i] == 10) {
					continue;
				}
				jsonEncryptCode[finalIdx] = code2[i];
				finalIdx++;
			}
			if (i < passLen && code1[i] != 10) {
				jsonEncryptCode[finalIdx] = code1[i];
				finalIdx++;
			}
		}
		byte[] rs = new byte[finalIdx];
		System.arraycopy(jsonEncryptCode, 0, rs, 0, finalIdx);
		String js = new String(rs);
		return js.replaceAll("", "");
	}

	/**
	 * Inverts getEncoderString by assuming text bytes sit at even positions within the first 2 ×
	 * key-length bytes and fill every position after that. Empty input throws
	 * ArrayIndexOutOfBoundsException at the trailing-newline check.
	 */
	public static String getDecoderString(String posObj) {
		posObj = posObj.replaceAll("", "");
		byte[] key = "".getBytes();
		byte[] code1 = Base64.encode(key, Base64.DEFAULT);
		int passLen = code1.length;
		if (passLen > 0 && code1[passLen - 1] == 10) {
			passLen--;
		}
		byte[] code2 = posObj.getBytes();
		int jsonLen = code2.length;
		if (code2[jsonLen - 1] == 10) {
			jsonLen--;
		}
		if (jsonLen > passLen) {
			int finalIdx = 0;
			byte[] finalCode = new byte[jsonLen - passLen];
			for (int i = 0; i != jsonLen; i++) {
				// With key "ab" (passLen 2 after the newline is trimmed) and input "eaybJ9",
				// indices 0, 2, 4 and 5 are kept, giving "eyJ9" to decode. If the input is no
				// longer than the key, it is returned unchanged.
				if (i % 2 == 0 || i >= passLen * 2) {
					finalCode[finalIdx] = code2[i];
					finalIdx++;
				}
			}
			byte[] b = Base64.decode(finalCode, Base64.DEFAULT);
			int temLen = b.length;
			if (b[temLen - 1] == 10)
				temLen--;
			String js = new String(b);

			return js;
		}
		return posObj;
	}

}
