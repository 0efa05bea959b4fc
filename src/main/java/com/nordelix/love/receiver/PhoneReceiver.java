/*
 * onReceive handles two kinds of broadcast: the POICOM_ALERTING action, and call-state changes
 * that carry EXTRA_STATE. State is shared through public static fields that other classes set and
 * read. In particular, callNum must already hold the number when alerting arrives, because it is
 * forwarded as the DTMF extra.
 */
package com.nordelix.love.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.nordelix.love.config.AppConfig;
import com.nordelix.love.service.WindowCallService;
import com.nordelix.love.util.Utils;

/**
 * 跟踪通话状态：摘机即通话中，回到空闲时广播 END_CALL，拨号界面据此关闭呼叫弹窗。
 * 呼叫服务器振铃（POICOM_ALERTING）时，把被叫号码以 POICOM_DTMF 交给电话，并关闭呼叫悬浮窗。
 */
public class PhoneReceiver extends BroadcastReceiver {

	public static final String END_CALL = "com.nordelix.love.END_CALL";

	/** 当前呼叫的号码 */
	public static String callNum = "";
	/** 呼叫弹窗上显示的姓名或号码 */
	public static String phoneNumber = "";
	/** 是否正在通话 */
	public static boolean bTalking = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The alerting branch returns early, so its intent is never read as a call-state change.
		// The DTMF and dismiss broadcasts go out only while Utils.bGetAltering is true.
		if (AppConfig.POICOM_ALERTING.equals(intent.getAction())) {
			if (Utils.bGetAltering) {
				Intent dtmf = new Intent(AppConfig.POICOM_DTMF);
				dtmf.putExtra("number", callNum);
				context.sendBroadcast(dtmf);
				context.sendBroadcast(new Intent(WindowCallService.DIMISS_CALL_VIEW));
			}
			return;
		}
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			bTalking = true;
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			bTalking = false;
			Utils.isCalling = false;
			context.sendBroadcast(new Intent(END_CALL));
		}
	}

	/**
	 * 挂断当前通话
	 */
	public static void endPhone(Context context, TelephonyManager telephonyManager) {
		TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		telecom.endCall();
	}
}
