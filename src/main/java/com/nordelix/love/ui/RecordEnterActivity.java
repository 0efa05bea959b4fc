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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.bean.ContactsInfo;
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
import java.util.List;

import org.json.JSONObject;

public class RecordEnterActivity extends BaseActivity {
	
	private Context mContext;
	
	private String phoneNumber ="";
	
	private Button normalCallBtn;
	
	private PopupWindow popWindow;	
	private TextView popWait;
	
	private Handler handle =null;
	private int mNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.record_enter);
		phoneNumber = getIntent().getStringExtra("phone");
		TextView text = (TextView) findViewById(R.id.record_enter_phone);
		text.setText(phoneNumber);
		Button back = (Button) findViewById(R.id.record_enter_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button con = (Button) findViewById(R.id.record_enter_con);
		con.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordEnterActivity.this,ContactsNewActivity.class);
				Bundle bundle = new Bundle();
				ContactsInfo contacts = new ContactsInfo();
				contacts.setId("");
				contacts.setName("");
				contacts.setMobile(phoneNumber);
				bundle.putSerializable("contacts", contacts);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		Button sms = (Button) findViewById(R.id.record_enter_sms);
		sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordEnterActivity.this,SMSReplyActivity.class);
				Bundle bundle = new Bundle();
				ContactsInfo contacts = new ContactsInfo();
				contacts.setName(phoneNumber);
				contacts.setMobile(phoneNumber);
				bundle.putSerializable("contacts", contacts);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		normalCallBtn = (Button) findViewById(R.id.record_enter_normal_call);
		normalCallBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String date = StringUtil.getNowDate();
				if(!StringUtil.checkSpecialCallNum(phoneNumber)){
					Utils.dbHelper.addRecord(new RecordInfo(0,phoneNumber,"",date,0,false));
				}
				startActivity(IntentUtil.getCallIntent(phoneNumber));
			}
		});
		Button call = (Button) findViewById(R.id.record_enter_call);
		call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(Utils.isStop){
					Utils.showToast(RecordEnterActivity.this, "用户已被停用，暂不能使用！");
				}else{
					if(Utils.userStatus!=3){
						new LoginThread(RecordEnterActivity.this, getImei(), getImsi()).start();	
					}else{
						if(!getImsi().equals(Utils.deviceIMSI)){
							Utils.showToast(RecordEnterActivity.this, "当前卡未注册!");
						}else{
							if(!StringUtil.dateCompareToNow(PreferenceUtil.getSysDate(mContext),PreferenceUtil.getEndDate(mContext))){
								Utils.showToast(mContext, "用户已过期，请续费!");
							}else{
								
								int days = StringUtil.subDateToNow(PreferenceUtil.getSysDate(mContext),PreferenceUtil.getEndDate(mContext));
								if(days<=AppConfig.OVER_NOTICE_DAYS){
									Utils.showToast(mContext, "用户使用期限还剩"+String.valueOf(days)+"天，请续费!");
								}
								
								String date = StringUtil.getNowDate();		
								if(StringUtil.checkSpecialCallNum(phoneNumber)){
									Utils.isCalling = true;
									startActivity(IntentUtil.getCallIntent(phoneNumber));
								}else{
									Utils.dbHelper.addRecord(new RecordInfo(0,phoneNumber,"",date,0,false));
									if(AppConfig.AUTO_CALL){
										if(NetworkUtil.isOpenNetwork(mContext)){
											AppConfig.HOW_TO_CALL=AppConfig.NETWORK_CALL;
										}else{
											AppConfig.HOW_TO_CALL=AppConfig.POICOM_CALL;
										}
									}
									if(AppConfig.HOW_TO_CALL!=AppConfig.POICOM_CALL){
										popWait.setText("电话正在接通中，请等待...");
										popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
									}
									Utils.isCalling = true;
									Utils.isCutoff = false;
									new CallThread().start();
								}
							}
						}
					}
				}
			}
		});
		initCall();	
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(PhoneReceiver.END_CALL);
		registerReceiver(endCallReceiver, filter);
	}
	private BroadcastReceiver endCallReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if((intent.getAction()).equals(PhoneReceiver.END_CALL)){
				if(popWindow!=null&&popWindow.isShowing()){
					popWindow.dismiss();
					if(Utils.audioVolume!=0){
						AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						mAudioManager.setStreamVolume(AudioManager.STREAM_RING , Utils.audioVolume , 0);	
					}
				}
			}
		}
	};
	// Keeps closing the system recent-apps screen for a while after focus is lost
	Runnable run = new Runnable(){
		public void run() {  
			ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
	        List< ActivityManager.RunningTaskInfo > task = am.getRunningTasks(1);  
	        ComponentName cn = task.get(0).topActivity;
	        if((cn!=null)&&(cn.getClassName().equals("com.android.systemui.recent.RecentsActivity"))){  	
	        	toggleRecents();
	        }
	        
			if(mNum <1000){
				mNum++;
				handle.postDelayed(run, 5);
			}else{
				mNum = 0;
			}
		}  
	};
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((popWindow!=null)&&popWindow.isShowing()||event.getKeyCode()==KeyEvent.KEYCODE_HOME){
			return true;
		}
		return super.onKeyDown(keyCode, event);	
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
	    if(!hasFocus){
	    	
	    	ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
		    List< ActivityManager.RunningTaskInfo >task = am.getRunningTasks(1);  
		    ComponentName cn = task.get(0).topActivity;
		    if((cn!=null)&&(cn.getClassName().equals("com.android.systemui.recent.RecentsActivity"))){  	
		    	toggleRecents();
		    }
		    
	    	if(handle ==null){
	    		handle = new Handler();
	    	}        
	        if(mNum ==0){
	        	mNum =1;
	        	handle.postDelayed(run, 5);
	        }	        
	    }
	}
	private void toggleRecents() {
        Intent closeRecents = new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");
        closeRecents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        ComponentName recents = new ComponentName("com.android.systemui", "com.android.systemui.recent.RecentsActivity");
        closeRecents.setComponent(recents);
        startActivity(closeRecents);
    }
	
	public void onResume() {
		super.onResume();
		if(AppConfig.HOW_TO_CALL!=AppConfig.POICOM_CALL){
			Utils.isCutoff = false;
		}
		
	}
	
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(endCallReceiver);
		if(handle!=null){
			handle.removeCallbacks(run);
		}
	}
	
	
	private void initCall(){
		View popupView = getLayoutInflater().inflate(R.layout.call, null);  
		popWindow = new PopupWindow(popupView, android.view.ViewGroup.LayoutParams. FILL_PARENT,android.view.ViewGroup.LayoutParams. FILL_PARENT, false);
		TextView phone = (TextView) popupView.findViewById(R.id.call_phone);
		String name = new ContactUtil().getName(this, phoneNumber);
		if(name !=null&&!name.equals("")){
			phone.setText(name );
			PhoneReceiver.phoneNumber =name;
		}else{
			phone.setText(phoneNumber);
			PhoneReceiver.phoneNumber = phoneNumber;
		}
		phone.setText(phoneNumber);
		popWait = (TextView) popupView.findViewById(R.id.call_wait);
		RelativeLayout cutoff = (RelativeLayout) popupView.findViewById(R.id.call_cutoff);
		cutoff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.isCutoff == false){
					Utils.isCutoff = true;
					popWait.setText("正在挂断,请稍候...");
					if(PhoneReceiver.bTalking){
						TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
						PhoneReceiver.endPhone(mContext, tm);	
					}else{
						new CutThread().start();
					}
				}
			}
		});
	}
	class CallThread extends Thread { 	 
		@Override
		public void run() {
				
			if(AppConfig.HOW_TO_CALL==AppConfig.NORMAL_CALL){
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						if(popWindow!=null&&popWindow.isShowing()){
							popWindow.dismiss();
						}	
					}
				});	
				
			
				Intent server = new Intent(RecordEnterActivity.this,WindowService.class);
				server.putExtra("doWhat", "1");
				server.putExtra("phoneNum", phoneNumber);
				startService(server);
				
				Intent show = new Intent(RecordEnterActivity.this,WindowService.class);
				show.putExtra("doWhat", "2");
				startService(show);

				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"558880,"+phoneNumber+Uri.encode("#")));
				startActivity(intent);
			}else if(AppConfig.HOW_TO_CALL==AppConfig.NETWORK_CALL){
				HttpURLConnection conn = null;
				try{	
					String callee = ContactUtil.isInContact(mContext, phoneNumber)?StringUtil.add365ToHead(phoneNumber):phoneNumber;
					String url = Utils.CALL_URL + "ydtcall.php?cid=XXXXX&devnumber=XXXX&phone1="+URLEncoder.encode(String.valueOf(Utils.phoneNumber), "UTF-8")+"&phone2="+URLEncoder.encode(String.valueOf(callee), "UTF-8");
			        URL callUrl = new URL(url);
			        conn = (HttpURLConnection) callUrl.openConnection();
			        conn.setDoInput(true);
			        conn.connect();
			        InputStream is = conn.getInputStream();
			        InputStreamReader isr = new InputStreamReader(is, "utf-8");
					BufferedReader br = new BufferedReader(isr);
					String content = br.readLine();
					JSONObject jsonContent = new JSONObject(content);
					String result = jsonContent.getString("result");
					is.close();
					if(result.equals("success")){
						
					}else if(result.equals("forbidden")){
						Utils.isCalling = false;
						runOnUiThread(new Runnable() {					
							@Override
							public void run() {
								if(popWindow!=null&&popWindow.isShowing()){
									popWindow.dismiss();
								}	
								Utils.showToast(RecordEnterActivity.this, "该用户已经禁用");
							}
						});	
					}else if(result.equals("error")){
						Utils.isCalling = false;
						runOnUiThread(new Runnable() {					
							@Override
							public void run() {
								if(popWindow!=null&&popWindow.isShowing()){
									popWindow.dismiss();
								}
								Utils.showToast(RecordEnterActivity.this, "呼叫失败");
							}
						});	
					}else{
						Utils.isCalling = false;
						runOnUiThread(new Runnable() {					
							@Override
							public void run() {
								if(popWindow!=null&&popWindow.isShowing()){
									popWindow.dismiss();
								}
								Utils.showToast(RecordEnterActivity.this, "呼叫失败");
							}
						});	
					}
				}catch(Exception e){
					e.printStackTrace();
					Utils.isCalling = false;
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							if(popWindow!=null&&popWindow.isShowing()){
								popWindow.dismiss();
							}
							Utils.showToast(RecordEnterActivity.this, "网络错误");
						}
					});	
				}finally{
					if(conn!=null){
						conn.disconnect();
					}
				}
			}else if(AppConfig.HOW_TO_CALL==AppConfig.POICOM_CALL){
				String name = new ContactUtil().getName(RecordEnterActivity.this, phoneNumber);
				if(name ==null||name.equals("")){
					name = phoneNumber ;
				}
				PhoneUtil.poicomCall(mContext, phoneNumber, name);
			}
		}
	}
	class CutThread extends Thread { 	 
		@Override
		public void run() {
			int num = 0 ;
			while(Utils.isCutoff){
				if(num >= 10){
					break;
				}
				num++;
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Utils.isCalling = false;
			Utils.isCutoff = false;
			runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					if(popWindow!=null&&popWindow.isShowing()){
						popWindow.dismiss();
					}
					// 2 s later, without holding the main thread
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(RecordEnterActivity.this,WindowService.class);
							intent.putExtra("doWhat", "0");	
							startService(intent);
							AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			            	mAudioManager.setStreamVolume(AudioManager.STREAM_RING , Utils.audioVolume , 0);
						}
					}, 2000);
				}
			});	
		}
	}
	
	class VoiceThread extends Thread{
		private int size ;
		private int voice ;
		
		public VoiceThread(int size,int voice){
			this.size = size;
			this.voice = voice;
		}
		
		@Override
		public void run(){
			try{
				sleep(5000);
				int i = 0;
				while(i<size){
					i++;
					sleep(1000);					
				}
				AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL , voice , 0);	
				
			}catch(Exception e){
				
			}
		}
	}
}
