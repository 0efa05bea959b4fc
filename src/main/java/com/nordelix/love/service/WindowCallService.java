/*
 * Shows a fixed-size overlay while an outgoing call is placed, with the number from
 * Utils.showOnPopStr and a button that hangs up through PhoneReceiver. showView and removeView add
 * and remove it, driven by onStart and by two broadcast actions registered in onCreate. While
 * shown, a one-second timer counts the wait: from the fifteenth second it ends a call still
 * ringing, and at thirty-five seconds it gives up with a toast. Utils flags isCalling, isCutoff
 * and bGetAltering are shared between the timer, the button and removeView.
 */
package com.nordelix.love.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.receiver.PhoneReceiver;
import com.nordelix.love.util.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WindowCallService extends Service {

	public WindowManager wm;

	public WindowManager.LayoutParams wmParams;

	public View popupView;

	public TextView phoneTv;

	public float mTouchStartX;

	public float mTouchStartY;

	public float x;

	public float y;

	public float screenWidth;

	public float screenHeight;
	
	private DissmissThread dissmissThread;
	
	private TextView popPhone;
	
	private TextView popWait;
	/**
	 * Broadcast actions that mReceiver maps to removeView and showView.
	 */
	public static String DIMISS_CALL_VIEW = "com.poicom.love.dismisscallview";
	public static String SHOW_CALL_VIEW = "com.poicom.love.showcallview";

	//拨号最大时间
	private final int MAX_COUNT = 35;
	//重撥最大时间，大于这个时间后挂断电话
	private final int ALERT_MAX_COUNT = 15;
	
	
	/**
	 * Seconds elapsed since showView added the overlay; reset to 0 on each add.
	 */
	private int mCount;
	
	private Context mContext;
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(DIMISS_CALL_VIEW))
			{
				removeView();
			}
			else
			if(action.equals(SHOW_CALL_VIEW))
			{
				showView();
			}
		}
	};

	public WindowCallService() {
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		mContext = this;
		// createWindow must run before the receiver is registered, since both broadcast handlers
		// use the views and window fields it sets.
		createWindow();
		IntentFilter mFilter = new IntentFilter(DIMISS_CALL_VIEW);
		mFilter.addAction(SHOW_CALL_VIEW);
		registerReceiver(mReceiver,mFilter);
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
		showView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		stopForeground(true);
		removeView();
		// Removes the overlay first so its timer is cancelled before the receiver goes away.
		unregisterReceiver(mReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startForeground(0, null);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public void createWindow() 
	{
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		showCallView(inflater);//悬浮窗父界面
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.format = PixelFormat.RGBA_8888;
		
		// Fixed pixel size at the top-left corner, not scaled to screenWidth or screenHeight.
		wmParams.width = 480;
		wmParams.height = 818;
		wmParams.x = 0;
		wmParams.y = 0;
	}
    
	private void showCallView(LayoutInflater inflater) {
		popupView = inflater.inflate(R.layout.call, null);
		popPhone = (TextView)popupView.findViewById(R.id.call_phone);
		popWait = (TextView)popupView.findViewById(R.id.call_wait);
		popPhone.setText(Utils.showOnPopStr);
		popWait.setText("正在拨号,请稍候...");
		RelativeLayout cutoff = (RelativeLayout)popupView.findViewById(R.id.call_cutoff);
		cutoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the first tap acts; isCutoff stays true until the timer task resets it.
				if(!Utils.isCutoff){
					Utils.isCutoff = true;
					popWait.setText("正在挂断,请稍候...");
					Utils.stopMedia();
					PhoneReceiver.endPhone(mContext, 
							(TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
				}
			}
		});
	}

	public void updateViewPosition(View v) {
		// Pins the overlay to 0,0 whatever view is passed.
		wmParams.x = 0;
		wmParams.y = 0;
		wm.updateViewLayout(popupView, wmParams);
	}
	
	/*
	 * 显示悬浮窗在最前方
	 */
	public boolean isAdded = false;
	public boolean ifNeedAdded = false;
	public float viewX = 0;
	public float viewY = 0;
	public void showView() 
	{
		// Keeps a second show from adding the view twice or starting another timer.
		if (!isAdded) 
		{
			popPhone.setText(Utils.showOnPopStr);
			popWait.setText("正在拨号,请稍候...");
			wm.addView(popupView, wmParams);
			updateViewPosition(popupView);
			isAdded = true;
			mCount = 0;
			mTimer = new Timer(true);
			mTimerTask = new TimerTask() {
				@Override
				public void run(){
					// Trace: ticks come at 0 s, 1 s, and so on with mCount 0 to 34; from mCount 15
					// a call still ringing is ended each tick, and a call already cut off is
					// cleared and the overlay removed. The tick with mCount 35, about 35 s after
					// showing, resets the flags, shows the failure toast and removes the overlay.
					if(mCount<MAX_COUNT) 
					{
						if(mCount>=ALERT_MAX_COUNT) 
						{
							if(Utils.isCalling && !Utils.isCutoff)//重拨
							{
								PhoneReceiver.endPhone(mContext, 
										(TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
							}
							else
							if(Utils.isCalling && Utils.isCutoff)//挂断
							{
								Utils.isCalling = false;
								Utils.isCutoff = false;
								mHandler.sendEmptyMessage(2);
							}
						}
						mCount++;
					} else {
						Utils.isCalling = false;
						Utils.isCutoff = false;
						// The TimerTask runs on the timer thread, so the toast and the removal are
						// posted through mHandler to the main thread.
						mHandler.sendEmptyMessage(1);
						mHandler.sendEmptyMessage(2);
					}
				}
			};
			// Timer(true) runs on a daemon thread; the first tick fires at once, then every 1000
			// ms.
			mTimer.schedule(mTimerTask, 0, 1000);
		}
		// Set on every call, even when the overlay was already shown.
		Utils.bGetAltering = true;
	}
	
	private TimerTask		mTimerTask;
	private Timer			mTimer;
	/**
	 * 隐藏悬浮窗
	 */
	public void removeView() 
	{
		if (isAdded) 
		{
			wm.removeView(popupView);
			isAdded = false;
			// Cancelling stops further ticks; the next showView makes a new Timer.
			mTimer.cancel();
			mTimer.purge();
			mTimerTask = null;
		}
		// Cleared even when no overlay was shown.
		Utils.bGetAltering = false;
	}

	public void makeCall(String name){
		PhoneReceiver.phoneNumber = name;
	}

	/*
	 * 判断悬浮窗服务是否在运行
	 */
	public static boolean isWorked(Context context) 
	{
		ActivityManager am = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = am
				.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName()
					.equals(WindowCallService.class.getName())) {
				return true;
			}
		}
		return false;
	}

	class DissmissThread extends Thread {

		@Override
		public void run() {
			int i = 0;
			// Sleeps 17 one-second steps, then removes the overlay; an interrupt only prints the
			// trace and the count goes on.
			while (i < 17) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
			}
			removeView();
		}

	}

	/**
	 * Created on the main thread with the service, so messages sent from the timer thread are
	 * handled there: 1 shows the failure toast, 2 removes the overlay.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				Utils.showToast(mContext, "呼叫失败，请重拨!");
				break;
			case 2:
				removeView();
				break;
			}
			super.handleMessage(msg);
		};
	};
}
