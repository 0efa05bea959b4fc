/*
 * Holds process-wide mutable state in static fields, including server URLs, the shared DBHelper,
 * the phone number, device identifiers, account and call flags, so any caller can read or
 * overwrite them. It also offers a custom-layout toast, wrappers that strip leading characters
 * before the first '{' from decoded text, and one shared MediaPlayer for the ring sound. playMedia
 * always calls stopMedia first, so at most one player is held at a time.
 */
package com.nordelix.love.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelix.love.R;
import com.nordelix.love.db.DBHelper;

public class Utils { 
	
	/**
	 * Unlike POST_URL_NEW, POST_URL and CALL_URL are not final, so any code can reassign them at
	 * runtime.
	 */
	public static String POST_URL="http://203.0.113.10:83/automaticdata102/";
	public static String CALL_URL="http://203.0.113.10:8080/";
	public static final String POST_URL_NEW="http://203.0.113.10:83/automaticdata102/";

	/**
	 * 版本号
	 */
	public static final float versionCode = 1.06f;

	/****
	 * 公用的数据库
	 */
	public static DBHelper dbHelper;

	/**
	 * 获取当前手机号码
	 */
	public static String phoneNumber = "";

	/**
	 * 获取手机IMEI
	 */
	public static String deviceIMEI = "";

	/**
	 * 获取手机IMSI
	 */
	public static String deviceIMSI = "";

	/**
	 * 用户手机通过服务器后获取的use
	 */
	public static String userAccount = "";
	public static int userStatus = 0;
	public static long userFlow = 0;
	public static boolean isCalling = false;// 当前是否在联通
	public static boolean isCutoff = false;// 当前是否被针对：是true,否false
	public static boolean isAudio = false;// 当前是否摇一摇：是true,否false
	public static int audioVolume = 100;// 摇一摇有声无声的音量记录。
	public static int curDay = 0;
	public static long curTime = 0;

	public static int userType = 1;// 用户主被叫型号(默认双呼,第一次登录后 1:双呼,2:主叫,3:被叫)
	
	public static boolean bCheckLogin=false;
	
	public static boolean isStop = false;
	public static String showOnPopStr = ""; // 录音回放时载入文本的全局变量

	public static boolean bGetAltering = false;

	/**
	 * Toast 封装
	 * 
	 * @param context
	 * @param text
	 */
	public static void showToast(Context context, String text) {
		// Inflates R.layout.toast without a parent, puts the text into R.id.message, and shows it
		// centred with a 10 px vertical offset for the long duration.
		LayoutInflater inflater = LayoutInflater.from(context);
		View toastRoot = inflater.inflate(R.layout.toast, null);
		TextView message = (TextView) toastRoot.findViewById(R.id.message);

		message.setText(text);
		Toast toastStart = new Toast(context);
		toastStart.setGravity(Gravity.CENTER, 0, 10); 
		toastStart.setDuration(Toast.LENGTH_LONG);
		toastStart.setView(toastRoot);
		toastStart.show();
	}

	/******************************************
	 *************** 加密解密算法 *****************
	 ******************************************/

	public static String encodeString(String source) {
		return StringUtil.getEncoderString(source);
	}

	public static String decodeString(String source) {
		source = StringUtil.getDecoderString(source);
		// Drops characters one at a time until the string starts with '{'. If the decoded text has
		// no '{', the string eventually empties and charAt(0) throws
		// StringIndexOutOfBoundsException.
		while (source.charAt(0) != '{'){
			source = source.substring(1);
		}
		return source;
	}

	public static String decodeStringNoEncrypt(String source) {
		// The stripping matches decodeString but skips StringUtil decoding, and input without a
		// '{' throws the same way.
		while (source.charAt(0) != '{'){
			source = source.substring(1);
		}
		return source;
	}

	/******************************************
	 *******    关于Media 播放
	 ******************************************/

	private static MediaPlayer mMediaPlayer = null;

	public static void playMedia(Context context) {
		stopMedia(); // releases the player of an earlier ring
		// 读取音乐文件
		mMediaPlayer = MediaPlayer.create(context, R.raw.ring);
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}

	}

	/**
	 * Stops only a player that is still playing, but always releases it and nulls the field. A
	 * second call, or a call with no player, does nothing.
	 */
	public static void stopMedia() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

}
