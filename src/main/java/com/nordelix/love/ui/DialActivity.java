/*
 * Presents a keypad that builds a number of up to 20 characters, then places the call in one of
 * several ways chosen by shared flags in Utils and AppConfig. The call button checks account state
 * in a fixed order before logging the number and starting a CallThread. CallThread either dials
 * through the system with a prefix, asks a remote HTTP endpoint to connect the call, or hands off
 * to PhoneUtil. A full-screen popup covers the keypad while a call is pending and is closed by the
 * END_CALL broadcast, by the hang-up button through CutThread, or on failure, with the static
 * Utils.isCalling and Utils.isCutoff flags coordinating these paths. While the window lacks focus,
 * a Handler loop keeps closing the system recents screen.
 */
package com.nordelix.love.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.bean.RecordInfo;
import com.nordelix.love.config.AppConfig;
import com.nordelix.love.receiver.PhoneReceiver;
import com.nordelix.love.service.WindowService;
import com.nordelix.love.thread.LoginThread;
import com.nordelix.love.util.ContactUtil;
import com.nordelix.love.util.IntentUtil;
import com.nordelix.love.util.NetworkUtil;
import com.nordelix.love.util.PhoneUtil;
import com.nordelix.love.util.PreferenceUtil;
import com.nordelix.love.util.StringUtil;
import com.nordelix.love.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DialActivity extends BaseActivity {

	// ------------------------------------------
	// dial page
	// ------------------------------------------
	private TextView dialText;
	/**
	 * Delete icon; hidden whenever the display becomes empty and shown again by any dialItem key
	 * that leaves text in it.
	 */
	private ImageView del;
	/**
	 * The twelve dialItem keys map in order to "1" to "9", "*", "0", "#"; each appends only while
	 * the display holds fewer than 20 characters.
	 */
	private TextView dialItem1;
	private TextView dialItem2;
	private TextView dialItem3;
	private TextView dialItem4;
	private TextView dialItem5;
	private TextView dialItem6;
	private TextView dialItem7;
	private TextView dialItem8;
	private TextView dialItem9;
	private TextView dialItem10;
	private TextView dialItem11;
	private TextView dialItem12;

	/**
	 * Bound only when APP_SKIN equals PHONE_SKIN; under any other skin it stays null and has no
	 * listeners.
	 */
	private RelativeLayout normalCall;
	private TextView normalCallTv;
	
	/**
	 * Created once by initCall and reused for every call; popWait and popPhone are its labels.
	 */
	private PopupWindow popWindow;
	private TextView popPhone;
	private TextView popWait;
	
	// ------------------------------------------
	
	private Context mContext;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		// Stays empty when the starting intent has no extras, because the resulting exception is
		// swallowed, so the screen opens with a blank display and a hidden delete icon.
		String phoneNum = "";
		try {
			phoneNum = getIntent().getExtras().getString("phoneNum");
		} catch (Exception e) {
		}

		// -------------------------------------------- 
		// dial page
		// --------------------------------------------
		setContentView(R.layout.dial);

		Button back = (Button) this.findViewById(R.id.dial_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		dialText = (TextView)findViewById(R.id.dial_display);
		dialText.setText(phoneNum);
		
		del = (ImageView)findViewById(R.id.dial_delete);
		del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes only the last character, e.g. "1234" becomes "123"; on an empty display
				// nothing changes and the icon is just hidden again.
				String str = dialText.getText().toString();
				int length = str.length();
				if (length > 0){
					str = str.substring(0, length-1);
					dialText.setText(str);
				}
				if (dialText.getText().length() == 0){
					del.setVisibility(View.INVISIBLE);
				}
			}
		});
		del.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				dialText.setText("");
				del.setVisibility(View.INVISIBLE);
				// Returning false leaves the long press unconsumed, so the short-click handler may
				// also run on release; it then finds empty text and only hides the icon again.
				return false;
			}
		});
		if (phoneNum.equals("")){
			del.setVisibility(View.INVISIBLE);
		}else{
			del.setVisibility(View.VISIBLE);
		}
		
		GridView dialNum = (GridView) findViewById(R.id.dial_number);
		// Each map holds one key label; the position of a map in this list is the position the
		// click handler below switches on.
		ArrayList<HashMap<String, Object>> dialArray = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item1 = new HashMap<String, Object>();
		item1.put("itemText", "1");
		dialArray.add(item1);
		HashMap<String, Object> item2 = new HashMap<String, Object>();
		item2.put("itemText", "2");
		dialArray.add(item2);
		HashMap<String, Object> item3 = new HashMap<String, Object>();
		item3.put("itemText", "3");
		dialArray.add(item3);
		HashMap<String, Object> item4 = new HashMap<String, Object>();
		item4.put("itemText", "4");
		dialArray.add(item4);
		HashMap<String, Object> item5 = new HashMap<String, Object>();
		item5.put("itemText", "5");
		dialArray.add(item5);
		HashMap<String, Object> item6 = new HashMap<String, Object>();
		item6.put("itemText", "6");
		dialArray.add(item6);
		HashMap<String, Object> item7 = new HashMap<String, Object>();
		item7.put("itemText", "7");
		dialArray.add(item7);
		HashMap<String, Object> item8 = new HashMap<String, Object>();
		item8.put("itemText", "8");
		dialArray.add(item8);
		HashMap<String, Object> item9 = new HashMap<String, Object>();
		item9.put("itemText", "9");
		dialArray.add(item9);
		HashMap<String, Object> item10 = new HashMap<String, Object>();
		item10.put("itemText", "*");
		dialArray.add(item10);
		HashMap<String, Object> item11 = new HashMap<String, Object>();
		item11.put("itemText", "0");
		dialArray.add(item11);
		HashMap<String, Object> item12 = new HashMap<String, Object>();
		item12.put("itemText", "#");
		dialArray.add(item12);
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, dialArray,
				R.layout.dial_item, new String[] { "itemText" },
				new int[] { R.id.dial_item });
		dialNum.setAdapter(simpleAdapter);
		dialNum.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String nums = "";
				// This position-to-character table duplicates the label order of dialArray, so the
				// two must be changed together.
				switch (position) {
				case 0:
					nums = "1";
					break;
				case 1:
					nums = "2";
					break;
				case 2:
					nums = "3";
					break;
				case 3:
					nums = "4";
					break;
				case 4:
					nums = "5";
					break;
				case 5:
					nums = "6";
					break;
				case 6:
					nums = "7";
					break;
				case 7:
					nums = "8";
					break;
				case 8:
					nums = "9";
					break;
				case 9:
					nums = "*";
					break;
				case 10:
					nums = "0";
					break;
				case 11:
					nums = "#";
					break;
				}
				// Caps the display at 20 characters; further presses are ignored.
				if (dialText.getText().length() < 20){
					dialText.append(nums);
				}
			}
		});
		
		dialItem1 = (TextView)findViewById(R.id.dial_item_1);
		dialItem1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialText.getText().length() < 20){
					dialText.append("1");
				}
				// Re-shows the delete icon that the delete handlers hide when the text runs out.
				if (dialText.getText().length() > 0){
					del.setVisibility(View.VISIBLE);
				}
			}
		});
		dialItem2 = (TextView)findViewById(R.id.dial_item_2);
		dialItem2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialText.getText().length() < 20){
					dialText.append("2");
				}
				if (dialText.getText().length() > 0){
					del.setVisibility(View.VISIBLE);
				}
			}
		});
		dialItem3 = (TextView)findViewById(R.id.dial_item_3);
		dialItem3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialText.getText().length() < 20){
					dialText.append("3");
				}
				if (dialText.getText().length() > 0){
					del.setVisibility(View.VISIBLE);
				}
			}
		});
		dialItem4 = (TextView)findViewById(R.id.dial_item_4);
		dialItem4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialText.getText().length() < 20){
					dialText.append("4");
				}
				if (dialText.getText().length() > 0){
					del.setVisibility(View.VISIBLE);
				}
			}
		});
		dialItem5 = (TextView)findViewById(R.id.dial_item_5);
		dialItem5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialText.getText().length() < 20){
					dialText.append("5");
				}
				if (dialText.getText().length() > 0){
					del.setVisibility(View.VISIBLE);
				}
			}
		});
		dialItem6 = (TextView)findViewById(R.id.dial_item_6);
		dialItem6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialText.getText().length() < 20){
					dialText.append("6");
				}
				if (dialText.getText().length() > 0){
					del.setVisibility(View.VISIBLE);
				}
			}
		});
		dialItem7 = (TextView)findViewById(R.id.dial_item_7);
		dialItem7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialText.getText().length() < 20){
					dialText.append("7");
				}
				if (dialText.getText().length() > 0){
					del.setVisibility(View.VISIBLE);
				}
			}
		});
		dialItem8 = (TextView)findViewById(R.id.dial_item_8);
		dialItem8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialText.getText().length() < 20){
					dialText.append("8");
				}
				if (dialText.getText().length() > 0){
					del.setVisibility(View.VISIBLE);
				}
			}
		});
		dialItem9 = (TextView)findViewById(R.id.dial_item_9);
		dialItem9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialText.getText().length() < 20){
					dialText.append("9");
				}
				if (dialText.getText().length() > 0){
					del.setVisibility(View.VISIBLE);
				}
			}
		});
		dialItem10 = (TextView)findViewById(R.id.dial_item_10);
		dialItem10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialText.getText().length() < 20){
					dialText.append("*");
				}
				if (dialText.getText().length() > 0){
					del.setVisibility(View.VISIBLE);
				}
			}
		});
		dialItem11 = (TextView)findViewById(R.id.dial_item_11);
		dialItem11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialText.getText().length() < 20){
					dialText.append("0");
				}
				if (dialText.getText().length() > 0){
					del.setVisibility(View.VISIBLE);
				}
			}
		});
		dialItem12 = (TextView)findViewById(R.id.dial_item_12);
		dialItem12.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialText.getText().length() < 20){
					dialText.append("#");
				}
				if (dialText.getText().length() > 0){
					del.setVisibility(View.VISIBLE);
				}
			}
		});
		
		RelativeLayout call = (RelativeLayout)findViewById(R.id.dial_call);
		call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: stopped account, login state, registered SIM, expiry,
				// remaining-days warning, then empty number; each failing check shows a toast and
				// places no call.
				if (Utils.isStop) {
					Utils.showToast(DialActivity.this, "用户已被停用，暂不能使用！");
				} else if (Utils.userStatus != 3) {
					// Any userStatus other than 3 starts a LoginThread instead of calling, so the
					// user has to press call again afterwards.
					new LoginThread(DialActivity.this, getImei(), getImsi()).start();
				} else {
					// The SIM's current IMSI must equal the one stored in Utils.deviceIMSI.
					if(!getImsi().equals(Utils.deviceIMSI)){
						Utils.showToast(DialActivity.this, "当前卡未注册!");
						return;
					}
					if(!StringUtil.dateCompareToNow(PreferenceUtil.getSysDate(mContext), PreferenceUtil.getEndDate(mContext))){
						Utils.showToast(mContext, "用户已过期，请续费!");
						return;
					}
					
					// Only a warning: if leftDay is 2 and OVER_NOTICE_DAYS is at least 2, the
					// toast shows and the call still goes ahead.
					int leftDay = StringUtil.subDateToNow(PreferenceUtil.getSysDate(mContext), PreferenceUtil.getEndDate(mContext));
					if (leftDay <= AppConfig.OVER_NOTICE_DAYS){
						Utils.showToast(mContext, "用户使用期限还剩" + String.valueOf(leftDay) +"天，请续费!");
					}
					
					
					if (dialText.getText().toString().equals("")) {
						Utils.showToast(DialActivity.this, "请输入要拔打的号码");
					} else {
						String datetime = StringUtil.getNowDate();
						// Numbers accepted by checkSpecialCallNum go straight to the system call
						// intent, with no record, no popup and no CallThread.
						if (StringUtil.checkSpecialCallNum(dialText.getText().toString()))
						{
							Utils.isCalling = true;
							startActivity(IntentUtil.getCallIntent(dialText.getText().toString()));
						} else {
							// When Utils.dbHelper is null the record is skipped and the call still
							// proceeds.
							try{
								Utils.dbHelper.addRecord(
										new RecordInfo(0, dialText.getText().toString(),
												"", datetime, 0, false));
							}catch(NullPointerException e){}
							
							// With AUTO_CALL on, the static HOW_TO_CALL is rewritten on every
							// press from the current network state, and the choice persists for
							// other readers.
							if (AppConfig.AUTO_CALL){
								if (NetworkUtil.isOpenNetwork(mContext)){
									AppConfig.HOW_TO_CALL = AppConfig.NETWORK_CALL;
								}else{
									AppConfig.HOW_TO_CALL = AppConfig.POICOM_CALL;
								}
							}
							
							// The popup appears for every mode except POICOM_CALL; for
							// NORMAL_CALL, CallThread dismisses it again almost at once.
							if (AppConfig.HOW_TO_CALL != AppConfig.POICOM_CALL){
								popWait.setText("电话正在接通中，请等待...");
								popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
							}
							// Set before the thread starts; isCutoff false is what lets the
							// hang-up button accept its first press.
							Utils.isCalling = true;
							Utils.isCutoff = false;
							
							new CallThread().start();
						}
					}
				}
			}
		});
		
		// This second call button skips all account checks and always uses the system call intent.
		if (AppConfig.APP_SKIN == AppConfig.PHONE_SKIN){
			normalCall = (RelativeLayout)findViewById(R.id.dial_normal_call);
			normalCall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialText.getText().toString().equals("")) {
						Utils.showToast(DialActivity.this, "请输入要拔打的号码");
					} else {
						String datetime = StringUtil.getNowDate();
						if (!StringUtil.checkSpecialCallNum(dialText.getText().toString()))
						{
							try{
								Utils.dbHelper.addRecord(
										new RecordInfo(0, dialText.getText().toString(),
												"", datetime, 0, false));
							}catch(NullPointerException e){}
						}
						startActivity(IntentUtil.getCallIntent(dialText.getText().toString()));
					}
				}
			});
			normalCall.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Only this exact text opens the system dialer, with an empty number.
					if (dialText.getText().toString().equals("#*365*#")){
						startActivity(IntentUtil.getDialIntent(""));
					}
					return false;
				}
			});
		}
		
		// Must run before any call click, since the call handler writes to popWait and shows
		// popWindow without null checks.
		initCall();
		
		
		IntentFilter callEndIntentFilter = new IntentFilter();
		callEndIntentFilter.addAction(PhoneReceiver.END_CALL);
		// Registered for the activity's whole life and released in onDestroy; the two calls must
		// stay paired or unregisterReceiver throws.
		registerReceiver(endCallReceiver, callEndIntentFilter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the call popup is up, every key, including Back, is swallowed so the screen cannot
		// be left.
		if (popWindow != null && popWindow.isShowing()){
			return true;
		}
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
		    return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// On losing focus, closes recents if it is already on top and starts the polling loop
		// once; mNum being nonzero blocks a second loop.
		if(!hasFocus)
		{
			ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
			// getRunningTasks(1) returns the most recent task, whose top activity is what is
			// checked.
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			if (cn != null && cn.getClassName().equals("com.android.systemui.recent.RecentsActivity"))
			{
				toggleRecents();
			}
			
			if (handle == null)handle = new Handler();
			if (mNum == 0)
			{
				mNum = 1;
				handle.postDelayed(run, 5);
			}
		}
	}

	private Handler handle = null;

	/**
	 * 0 means no polling loop is running; otherwise it counts scheduled ticks up to 1000.
	 */
	private int mNum = 0;
	// keeps closing the recents screen for a while after focus is lost
	Runnable run = new Runnable() {
		public void run() {
			ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			if (cn != null && cn.getClassName().equals("com.android.systemui.recent.RecentsActivity"))
			{
				toggleRecents();
			}
				
			// Starting at 1, the loop reposts every 5 ms until mNum reaches 1000, so about 1000
			// ticks or at least 5 s, then resets to 0 so a later focus loss can restart it.
			if (mNum < 1000){
				mNum++;
				handle.postDelayed(run, 5);
			}else{
				mNum = 0;
			}
		}
	};
	
	/**
	 * Starts the system UI recents component explicitly with its toggle action, which closes it
	 * when it is showing.
	 */
	private void toggleRecents() {
		Intent closeRecents = new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");
	    closeRecents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	    ComponentName recents = new ComponentName("com.android.systemui", "com.android.systemui.recent.RecentsActivity");
	    closeRecents.setComponent(recents);
	    this.startActivity(closeRecents);
	}
	 
	/**
	 * Clears a stale hang-up flag on return so the hang-up button works on the next call; POICOM
	 * calls never show the popup.
	 */
	public void onResume() {
		super.onResume();
		if (AppConfig.HOW_TO_CALL != AppConfig.POICOM_CALL){
			Utils.isCutoff = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removing the callback stops a running recents polling loop from firing after the
		// activity is gone.
		unregisterReceiver(endCallReceiver);
		if (handle != null) {
			handle.removeCallbacks(run);
		}
	}

	/**
	 * Closes the call popup when PhoneReceiver broadcasts END_CALL and restores the ring volume,
	 * but only when Utils.audioVolume is nonzero.
	 */
	private BroadcastReceiver endCallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(PhoneReceiver.END_CALL))
			{
				if(popWindow != null && popWindow.isShowing())
				{
					popWindow.dismiss();
					
					if(Utils.audioVolume != 0){
						AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						mAudioManager.setStreamVolume(AudioManager.STREAM_RING, Utils.audioVolume, 0);
					}
				}
			}
		}
	};

	private void initCall() {
		View view = getLayoutInflater().inflate(R.layout.call, null);
		// The popup is not focusable, so key events keep going to the activity, where onKeyDown
		// swallows them while it shows.
		popWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, false);
		popPhone = (TextView)view.findViewById(R.id.call_phone);
		popWait = (TextView)view.findViewById(R.id.call_wait);
		RelativeLayout cutoff = (RelativeLayout)view.findViewById(R.id.call_cutoff);
		cutoff.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Utils.isCutoff makes repeated taps harmless; it is cleared again by CutThread,
				// by onResume or at the start of the next call.
				if(!Utils.isCutoff){
					Utils.isCutoff = true;
					popWait.setText("正在挂断,请稍候...");
					// An active conversation is ended through PhoneReceiver; otherwise CutThread
					// waits, then tears the popup down.
					if (PhoneReceiver.bTalking){
						PhoneReceiver.endPhone(mContext, (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
					}else{
						new CutThread().start();
					}
				}
			}
		});
		RelativeLayout bg = (RelativeLayout)view.findViewById(R.id.call_bg);
		// Returns false, so key events on the popup background are not consumed here.
		bg.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
	}

	/**
	 * First posts a UI update that shows the contact name, or the raw number when none is found,
	 * and stores the same text in PhoneReceiver.phoneNumber; it then branches on HOW_TO_CALL.
	 */
	class CallThread extends Thread{
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String callName = dialText.getText().toString();
					String name = new ContactUtil().getName(DialActivity.this, callName);
					
					if (name != null && !name.equals("")){
						popPhone.setText(name);
						PhoneReceiver.phoneNumber = name;
					}else{
						popPhone.setText(callName);
						PhoneReceiver.phoneNumber = callName;
					}
				}
			});
			
			// Dismisses the popup, starts WindowService twice (doWhat "1" with the display name,
			// then "2"), and dials the prefix, the number and an encoded "#", so the "#" is not
			// read as a URI fragment.
			if (AppConfig.HOW_TO_CALL == AppConfig.NORMAL_CALL) {
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (popWindow != null && popWindow.isShowing()){
							popWindow.dismiss();
						}
					}
				});
				
				String phoneNum = dialText.getText().toString();
				String name = new ContactUtil().getName(DialActivity.this, phoneNum);
				if (name == null || name.equals("")){
					name = phoneNum;
				}
				
				// 悬浮窗口
				Intent windowIntent = new Intent(DialActivity.this, WindowService.class);
				windowIntent.putExtra("doWhat", "1");
				windowIntent.putExtra("phoneNum", name);
				DialActivity.this.startService(windowIntent);
				
				Intent windowIntent2 = new Intent(DialActivity.this, WindowService.class);
				windowIntent2.putExtra("doWhat", "2");
				DialActivity.this.startService(windowIntent2);
				
				Intent startCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:558880," + phoneNum + Uri.encode("#")));
				startActivity(startCall);
				
			} else if (AppConfig.HOW_TO_CALL == AppConfig.NETWORK_CALL) {
				HttpURLConnection conn = null;
				try {
					// Numbers found in the contacts get a prefix from StringUtil.add365ToHead
					// before being sent.
					String phonenum = dialText.getText().toString();

					// 通讯录中的号码加上365前缀
					if (ContactUtil.isInContact(mContext,
							phonenum))
						phonenum = StringUtil.add365ToHead(phonenum);

					// phone1 is the stored Utils.phoneNumber and phone2 is the dialled number,
					// URL-encoded as UTF-8.
					String urlStr = Utils.CALL_URL + "ydtcall.php?cid=XXXXX&devnumber=XXXX&phone1="
							+ Utils.phoneNumber + "&phone2=" + URLEncoder.encode(phonenum, "utf-8");

					URL url = new URL(urlStr);
					conn = (HttpURLConnection) url
							.openConnection();

					conn.setDoInput(true);
					conn.connect();

					InputStream is = conn.getInputStream();

					InputStreamReader isReader = new InputStreamReader(is,
							"utf-8");
					BufferedReader reader = new BufferedReader(isReader);
					
					// Only the first line of the reply is read, and it must be a JSON object with
					// a "result" string.
					String result = reader.readLine();
					Log.v("zzzzz-call", result);
					
					JSONObject json = new JSONObject(result);
					String status = json.getString("result");
					

					is.close();
					
					// On "success" the popup stays up until END_CALL or hang-up; "forbidden",
					// "error" and any other value all clear isCalling, dismiss the popup and show
					// a toast.
					if (status.equals("success")) {

					} else if (status.equals("forbidden")) {
						Utils.isCalling = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (popWindow != null && popWindow.isShowing()){
									popWindow.dismiss();
								}
								Utils.showToast(DialActivity.this, "该用户已经禁用");
							}
						});
						
					} else if (status.equals("error")) {
						Utils.isCalling = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (popWindow != null && popWindow.isShowing()){
									popWindow.dismiss();
								}
								Utils.showToast(DialActivity.this, "呼叫失败");
							}
						});
						
					} else {
						Utils.isCalling = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (popWindow != null && popWindow.isShowing()){
									popWindow.dismiss();
								}
								Utils.showToast(DialActivity.this, "呼叫失败");
							}
						});
					}
				} catch (Exception e) {
					// Any exception, including an unreachable host or an unparsable reply, clears
					// isCalling, dismisses the popup and reports a network error.
					e.printStackTrace();
					Utils.isCalling = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (popWindow != null && popWindow.isShowing()){
								popWindow.dismiss();
							}
							Utils.showToast(DialActivity.this, "网络错误");
						}
					});
				} finally {
					// Runs on every path, so the connection is released whether the call
					// succeeded, failed or threw.
					if (conn != null) {
						conn.disconnect();
					}
				}
			} else if(AppConfig.HOW_TO_CALL == AppConfig.POICOM_CALL){
				String callName = dialText.getText().toString();
				String name = new ContactUtil().getName(DialActivity.this, callName);
				if (name == null || name.equals("")){
					name = callName;
				}
				PhoneUtil.poicomCall(mContext, callName, name);
			}
		}
	}
	
	class CutThread extends Thread{
		@Override
		public void run() {
			// Polls once a second while Utils.isCutoff stays true, at most 10 times; if the flag
			// is cleared elsewhere after 3 s, the wait ends after 3 rounds.
			for (int num = 0; Utils.isCutoff && num < 10; num++){
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Both flags are cleared before the UI work so that a new call can start and the
			// hang-up button is re-armed.
			Utils.isCalling = false;
			Utils.isCutoff = false;

			// The inner Handler is created on the UI thread and therefore posts to the main
			// looper; unlike endCallReceiver, it restores the ring volume even when
			// Utils.audioVolume is 0.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(popWindow != null && popWindow.isShowing()){
						popWindow.dismiss();
					}
					
					// 1 s later, without holding the main thread
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(WindowService.isWorked(mContext)){
								Intent windowIntent = new Intent(DialActivity.this, WindowService.class);
								windowIntent.putExtra("doWhat", "0");
								DialActivity.this.stopService(windowIntent);
							}
							
							AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
							mAudioManager.setStreamVolume(AudioManager.STREAM_RING, Utils.audioVolume, 0);
						}
					}, 1000);
				}
			});
		}
	}
	
	/**
	 * Waits 5 s plus one second per unit of size, then sets the voice-call stream volume; e.g.
	 * size 3 applies voice after about 8 s, and any exception is swallowed.
	 */
	class VoiceThread extends Thread {
		private int size;
		private int voice;

		public VoiceThread(int size, int voice) {
			super();
			this.size = size;
			this.voice = voice;
		}

		@Override
		public void run() {
			try {
				sleep(5000);
				for (int num = 0; num < size; num++) {
					sleep(1000);
				}
				AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, voice,
						0);
			} catch (Exception e) {
			}
		}
	};
}
