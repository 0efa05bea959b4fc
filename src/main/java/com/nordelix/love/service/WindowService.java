/*
 * Shows a small draggable overlay reading "呼叫" plus a phone number, controlled by the doWhat extra
 * of each start intent. A number must first arrive with doWhat "1", which sets the text and marks
 * the view as needed; only then does "2" add it near the top-right corner, and "0" removes it.
 * isAdded and ifNeedAdded keep the view from being added twice or shown before a number is set.
 */
package com.nordelix.love.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nordelix.love.R;

import java.util.List;

@SuppressWarnings("deprecation")
public class WindowService extends Service {
	String currNum = "";

	public WindowManager wm;

	public WindowManager.LayoutParams wmParams;

	public View view;

	public TextView phoneTv;

	public float mTouchStartX;

	public float mTouchStartY;

	public float x;

	public float y;

	public float screenWidth;

	public float screenHeight;

	public WindowService() {

	}
 
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		createWindow();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removeView();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (null != intent) {
			String doWhat = intent.getStringExtra("doWhat");
			// Each non-null intent must carry doWhat, or equals throws; unknown values do nothing.
			if (doWhat.equals("1")) {
				String phoneNum = intent.getStringExtra("phoneNum");
				currNum = phoneNum;
				updateView(phoneNum);
			} else if (doWhat.equals("0")) {
				removeView();
			} else if(doWhat.equals("2")) {
				showView();
			}
		}
	}

	public void createWindow() {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		view = inflater.inflate(R.layout.window_callstate, null);
		phoneTv = (TextView) view.findViewById(R.id.tv_window_callstate_num);

		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		// The later assignment wins, so the window is a TYPE_SYSTEM_ALERT.
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input keeps going to the windows underneath.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Centres the view under the finger, lifted 25 px more. Example: raw (300, 400) on
				// a 150x30 view gives x 225 and y 400-15-25 = 360. Returning false leaves the
				// event to the view.
				wmParams.x = (int) event.getRawX() - v.getMeasuredWidth() / 2;
				wmParams.y = (int) event.getRawY() - v.getMeasuredHeight() / 2
						- 25;
				wm.updateViewLayout(v, wmParams);
				return false;
			}
		});
	}

	public void updateViewPosition(View v) {
		// 150 px in from the right edge and 50 px down; on a 720 px wide screen x is 570.
		wmParams.x = (int) screenWidth - 150;
		wmParams.y = 50;
		wm.updateViewLayout(view, wmParams);
	}

	/*
	 * 显示悬浮窗在最前方
	 */
	public boolean isAdded = false;
	public boolean ifNeedAdded = false;
	public float viewX = 0;
	public float viewY = 0;
	public float viewWidth = 150;
	public float viewHeight = 30;

	public void updateView(String phoneNum) {
		updateTextData(phoneNum);
		// Only marks the view as needed; it is not added until showView runs.
		ifNeedAdded = true;
	}

	public void showView() {
		if (!isAdded && ifNeedAdded == true) {
			wm.addView(view, wmParams);
			updateViewPosition(view);
			isAdded = true;
		}
	}

	/**
	 * 隐藏悬浮窗
	 */
	public void removeView() {
		if (isAdded) {
			wm.removeView(view);
			isAdded = false;
		}
	}

	/*
	 * 更新悬浮窗上显示的电话号
	 */
	public void updateTextData(String phoneNum) {
		phoneTv.setText("呼叫 " + phoneNum);
	}

	/*
	 * 判断悬浮窗服务是否在运行
	 */
	public static boolean isWorked(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = am
				.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName()
					.equals(WindowService.class.getName())) {
				return true;
			}
		}
		return false;
	}
}
