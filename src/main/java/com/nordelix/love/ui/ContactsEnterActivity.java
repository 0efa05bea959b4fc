/*
 * Shows one contact's name and number and lets the user text, edit, delete or call that contact,
 * either as a plain dial or as a managed call in one of three modes chosen by
 * AppConfig.HOW_TO_CALL. The contact arrives as the serializable "contacts" extra and is read
 * again in onNewIntent. The click handlers, CallThread, CutThread and endCallReceiver all share
 * static flags in Utils (isCalling, isCutoff, audioVolume) and the popWindow waiting popup, so a
 * call's lifetime is spread across them. initCall and initSelect build the popups every handler
 * relies on, so they must finish in onCreate before any click. When the window loses focus, a
 * short polling loop runs that closes the system recents screen whenever it comes to the top.
 */
package com.nordelix.love.ui;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.bean.ContactsInfo;
import com.nordelix.love.bean.RecordInfo;
import com.nordelix.love.config.AppConfig;
import com.nordelix.love.net.HttpApi;
import com.nordelix.love.receiver.PhoneReceiver;
import com.nordelix.love.service.ContactService;
import com.nordelix.love.service.WindowService;
import com.nordelix.love.thread.LoginThread;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ContactsEnterActivity extends BaseActivity {
	
	private ContactsInfo contacts = null;
	private PopupWindow popWindow;
	private PopupWindow popSelect;
	private TextView popWait;
	private TextView popTitle;
	private ProgressDialog pDialog;
	/**
	 * Created lazily the first time focus is lost, so it stays null until then; onDestroy checks
	 * for that.
	 */
	private Handler handle = null;
	/**
	 * Polling counter: 0 means no recents loop is running, and 1 to 1000 counts the runs of the
	 * current loop.
	 */
	private int mNum = 0;
	private Button normalCallBtn;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mContext = this;
        setContentView(R.layout.contacts_enter);
        // The caller must supply a ContactsInfo under "contacts"; the code dereferences it with no
        // null check.
        contacts = (ContactsInfo)getIntent().getSerializableExtra("contacts");
        // A contact with a null or empty id hides the whole bottom layout.
        if(contacts.getId() == null || contacts.getId().equals("")) {
			LinearLayout bottomLinearLayout = (LinearLayout)findViewById(R.id.contacts_enter_bottom);
			bottomLinearLayout.setVisibility(View.GONE);
        }
        
        Button back = (Button)findViewById(R.id.contacts_enter_back);
        back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ContactsEnterActivity.this.finish();
			}
		});
        
        Button sms = (Button)findViewById(R.id.contacts_enter_sms);
        sms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContactsEnterActivity.this, SMSReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("contacts", contacts);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
        
        normalCallBtn = (Button)findViewById(R.id.contacts_enter_normal_call);
        normalCallBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Plain dial: only a non-empty number is needed, with none of the account checks
				// the managed call button applies.
				if(contacts.getMobile() != null && !contacts.getMobile().equals("")) {
					String today = StringUtil.getNowDate();
					// 先记录拨号信息
					if (!StringUtil.checkSpecialCallNum(contacts.getMobile())) {
						Utils.dbHelper.addRecord(new RecordInfo(0, contacts.getMobile(), "", today, 0, false));
					}
					startActivity(IntentUtil.getCallIntent(contacts.getMobile()));
				} else {
					Utils.showToast(ContactsEnterActivity.this, "号码为空");
				}
			}
		});
        
        Button call = (Button)findViewById(R.id.contacts_enter_call);
        call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in a fixed order: stopped user, then not-logged-in (userStatus
				// other than 3), then SIM IMSI mismatch, then expiry. Only when all of them pass
				// is a call placed.
				if(contacts.getMobile() != null && !contacts.getMobile().equals("")) {
					if (Utils.isStop == true) {
						Utils.showToast(ContactsEnterActivity.this, "用户已被停用，暂不能使用！");
					} else if (Utils.userStatus != 3) {
						// 登录并获取用户信息
						new LoginThread(ContactsEnterActivity.this, getImei(), getImsi()).start();
					} else if (!getImsi().equals(Utils.deviceIMSI)) {
						Utils.showToast(ContactsEnterActivity.this, "当前卡未注册!");
					} else if (!StringUtil.dateCompareToNow(PreferenceUtil.getSysDate(mContext), PreferenceUtil.getEndDate(mContext))){
						Utils.showToast(mContext, "用户已过期，请续费!");
					} else {
				        // Expiry warning that does not block the call. For example, with 3 days
				        // left and a threshold of 5, the toast reads "还剩3天" and the call still
				        // goes ahead.
				        int days = StringUtil.subDateToNow(PreferenceUtil.getSysDate(mContext), PreferenceUtil.getEndDate(mContext));
				        if (days <= AppConfig.OVER_NOTICE_DAYS) {
							Utils.showToast(mContext, "用户使用期限还剩" + String.valueOf(days) + "天，请续费!");
				        }
						String today = StringUtil.getNowDate();
						// 先记录拨号信息
						if (StringUtil.checkSpecialCallNum(contacts.getMobile())) {
							Utils.isCalling = true;
							startActivity(IntentUtil.getCallIntent(contacts.getMobile()));
						} else {
							Utils.dbHelper.addRecord(new RecordInfo(0, contacts.getMobile(), "", today, 0, false));
					        // Overwrites the global mode for every screen: network when a network
					        // is open, otherwise poicom. onResume later reads this value.
					        if(AppConfig.AUTO_CALL) {
					        	if (NetworkUtil.isOpenNetwork(mContext)) {
					        		AppConfig.HOW_TO_CALL =  AppConfig.NETWORK_CALL;;
					        	} else {
					        		AppConfig.HOW_TO_CALL =  AppConfig.POICOM_CALL;
					        	}
					        }
					        // Poicom calls get no waiting popup, so for them the hang-up button
					        // and END_CALL dismissal never apply.
					        if(AppConfig.HOW_TO_CALL != AppConfig.POICOM_CALL) {
					        	popWait.setText("电话正在接通中，请等待...");
					        	popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					        }
					        // Both flags are reset before the thread starts, so a fresh call never
					        // inherits an earlier hang-up request.
					        Utils.isCalling = true;
					        Utils.isCutoff = false;
							new CallThread().start();
						}
					}
				} else {
					Utils.showToast(ContactsEnterActivity.this, "号码为空");
				}
			}
		});
        
        Button edit = (Button)findViewById(R.id.contacts_enter_edit);
        edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContactsEnterActivity.this, ContactsNewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("contacts", contacts);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
        
        Button del = (Button)findViewById(R.id.contacts_enter_delete);
        del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popTitle.setText("是否删除该联系人");
				popSelect.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});
        
        TextView name = (TextView)findViewById(R.id.contacts_enter_name);
        name.setText(contacts.getName());
        TextView phone = (TextView)findViewById(R.id.contacts_enter_phone);
        phone.setText(contacts.getMobile());
        
        initCall();
        initSelect();
        
        // Paired with unregisterReceiver in onDestroy; registering anywhere else would unbalance
        // that pair.
        IntentFilter filter = new IntentFilter();
        filter.addAction(PhoneReceiver.END_CALL);
        registerReceiver(endCallReceiver, filter);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// While the waiting popup shows, every key, including Back, is consumed, so the popup can
    	// only be closed by the call flow.
    	if(popWindow != null && popWindow.isShowing()) {  
    		return true;
    	}else if (event.getKeyCode()==KeyEvent.KEYCODE_HOME) {
		return true;
    	}else {
    		return super.onKeyDown(keyCode, event);
    	}
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
            // Looks at the top activity of the most recent task only.
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            if(cn != null && cn.getClassName().equals("com.android.systemui.recent.RecentsActivity")){
            	toggleRecents();
            }
    		if(handle == null) {
    			handle = new Handler();
    		}
            // The mNum guard stops repeated focus losses from stacking several loops on the same
            // Handler.
            if(mNum == 0) {
            	mNum = 1;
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
	
	/**
	 * Each run checks the top activity, then reposts itself 5 ms later until mNum reaches 1000.
	 * Starting from mNum 1, that gives 1000 runs (about 5 seconds or more), after which mNum
	 * returns to 0 so a later focus loss can start the loop again.
	 */
	Runnable run = new Runnable(){      
		@Override
		public void run() {
	      	ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
	        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            if(cn != null && cn.getClassName().equals("com.android.systemui.recent.RecentsActivity")){
             	toggleRecents();
            }
	 	    if(mNum < 1000) {
	        	mNum ++;
	        	handle.postDelayed(this, 5);
	        } else {
	        	mNum = 0;	
	        }    
		}      
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent must come first so that getIntent below returns the new intent rather than the
		// one from onCreate.
		setIntent(intent);
		if (intent != null) {
			//先获取newIntent中的数据
			contacts = (ContactsInfo)getIntent().getSerializableExtra("contacts");
	       	TextView name = (TextView)findViewById(R.id.contacts_enter_name);
	       	name.setText(contacts.getName());
			TextView phone = (TextView)findViewById(R.id.contacts_enter_phone);
			phone.setText(contacts.getMobile());
			((TextView)popWindow.getContentView().findViewById(R.id.call_phone)).setText(contacts.getName());
			PhoneReceiver.phoneNumber = contacts.getName();
		}
	}
	
	/**
	 * Waits while a hang-up is pending, checking once a second for at most 10 seconds. If isCutoff
	 * is never cleared, i reaches 10 and the loop breaks. It then clears both call flags and, on
	 * the UI thread, closes the popup and, one second later, stops WindowService and restores ring
	 * volume.
	 */
	class CutThread extends Thread {
		@Override
		public void run() {
			int i = 0;
			while (Utils.isCutoff) {
				if (i < 10) {
					i++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
			Utils.isCalling = false;
			Utils.isCutoff = false;
			ContactsEnterActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(popWindow != null && popWindow.isShowing()) {
						popWindow.dismiss();
					}
					// 延迟1秒
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// "0" is the stop value for the floating hang-up window that
							// CallThread started with "1".
							if(WindowService.isWorked(mContext)) {
								Intent service = new Intent(ContactsEnterActivity.this,WindowService.class);
								//通过service向windowservice传递数据
								service.putExtra("doWhat", "0");
								stopService(service );
							}
							//恢复声音
				     		AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				     		// Unlike endCallReceiver, this restores the ring volume even when
				     		// Utils.audioVolume is 0.
				     		mAudioManager.setStreamVolume(AudioManager.STREAM_RING, Utils.audioVolume, 0);
						}
					}, 1000);
				}
			});
		}
	}
	
	public void onResume() {
		super.onResume();
		// 非POI拨号模式时更新挂断状态
		if(AppConfig.HOW_TO_CALL != AppConfig.POICOM_CALL) {
			Utils.isCutoff = false;
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops a recents polling loop that is still running, so it cannot
        // fire after the activity is gone.
        unregisterReceiver(endCallReceiver);
        if (handle != null) {
        	handle.removeCallbacks(run);
        }
    }
	
	private void initCall() {
        View popupView = this.getLayoutInflater().inflate(R.layout.call, null);
        // Not focusable, unlike popSelect; key handling while it shows is done in onKeyDown
        // instead.
        popWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
        TextView call = (TextView)popupView.findViewById(R.id.call_phone);
        call.setText(contacts.getName());
        // The receiver's phoneNumber field is given the contact's name, and onNewIntent sets it
        // the same way.
        PhoneReceiver.phoneNumber = contacts.getName();
        
        popWait = (TextView)popupView.findViewById(R.id.call_wait);
        RelativeLayout cutoff = (RelativeLayout)popupView.findViewById(R.id.call_cutoff);
        cutoff.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the first tap acts; later taps are ignored until isCutoff is cleared by
				// CutThread or onResume.
				if(!Utils.isCutoff) {
					Utils.isCutoff = true;
					popWait.setText("正在挂断,请稍候...");
					// During an active call the line is ended through PhoneReceiver; otherwise
					// CutThread does the wait and cleanup.
					if (PhoneReceiver.bTalking) {
						TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
						PhoneReceiver.endPhone(mContext, telephonyManager);
					} else {
						new CutThread().start();
					}
				}
			}
		});
	}
	
    private BroadcastReceiver endCallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ring volume is restored only when the popup was showing and a nonzero saved volume
			// exists.
			if(intent.getAction().equals(PhoneReceiver.END_CALL)) {
				if(popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
				    if(Utils.audioVolume != 0) {
			     		AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			     		mAudioManager.setStreamVolume(AudioManager.STREAM_RING, Utils.audioVolume, 0);
				    }
				}
			}
		}
	};
	
	/**
	 * 按当前拨号方式拨号
	 */
	class CallThread extends Thread {
		@Override
		public void run() {
			// NORMAL_CALL starts WindowService twice, with "1" plus a label and then "2", and then
			// dials. The tel URI is the fixed prefix, a comma (which dialers treat as a pause),
			// the number and an encoded "#". For example, mobile 123 gives "tel:558880,123%23".
			if(AppConfig.HOW_TO_CALL == AppConfig.NORMAL_CALL) {
				// 启动挂断悬浮按钮
				Intent service = new Intent(ContactsEnterActivity.this, WindowService.class);
				service.putExtra("doWhat", "1");//value是需要传递的字符串，通过它来判断是启动悬浮按钮还是关闭悬浮按钮
				// The label falls back to the mobile number when the name is null or empty.
				service.putExtra("phoneNum", (contacts.getName() != null && !contacts.getName().equals("")) ? contacts.getName() : contacts.getMobile());
				startService(service);
				
				// 启动挂断悬浮按钮
				service = new Intent(ContactsEnterActivity.this, WindowService.class);
				service.putExtra("doWhat", "2");
				startService(service);
				Uri uri = Uri.parse("tel:"
						+ "558880"
						+ "," + contacts.getMobile() + Uri.encode("#"));
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
			} else if(AppConfig.HOW_TO_CALL == AppConfig.NETWORK_CALL) {
				HttpURLConnection conn = null;
				try {
					// String.valueOf turns a null number into the text "null" instead of throwing;
					// both numbers are then URL-encoded.
					String urlStr = Utils.CALL_URL + "ydtcall.php?cid=XXXXX&devnumber=XXXX&phone1="
							+ URLEncoder.encode(String.valueOf(Utils.phoneNumber), "UTF-8")
							+ "&phone2="
							+ URLEncoder.encode(String.valueOf(StringUtil.add365ToHead(contacts.getMobile())), "UTF-8");
					//加载并且定义返回的参数
					URL url = new URL(urlStr);
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect(); 
					InputStream is = conn.getInputStream(); 
					InputStreamReader isr = new InputStreamReader(is, "utf-8");
					BufferedReader br = new BufferedReader(isr);
					// Only the first line of the reply is parsed as JSON.
					String resultTmp = br.readLine();
					JSONObject jsonObject = new JSONObject(resultTmp);
					String result = jsonObject.getString("result");
					is.close();
		         	// "success" leaves the popup showing and isCalling set; the call then ends
		         	// through the popup's hang-up button or an END_CALL broadcast.
		         	if(result.equals("success")) {
		         		// 呼叫成功，保持等待界面
		         	} else if(result.equals("forbidden")) {
						Utils.isCalling = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(popWindow != null && popWindow.isShowing()) {
									popWindow.dismiss();
								}
								Utils.showToast(ContactsEnterActivity.this, "该用户已经禁用");
							}
						});
		         	}else if(result.equals("error")) {
						Utils.isCalling = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(popWindow != null && popWindow.isShowing()) {
									popWindow.dismiss();
								}
								Utils.showToast(ContactsEnterActivity.this, "呼叫失败");
							}
						});
		         	} else {
						Utils.isCalling = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(popWindow != null && popWindow.isShowing()) {
									popWindow.dismiss();
								}
								Utils.showToast(ContactsEnterActivity.this, "呼叫失败");
							}
						});		
		         	}
		     	} catch (Exception e) {
		     		e.printStackTrace();
					Utils.isCalling = false;
		         	runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(popWindow != null && popWindow.isShowing()) {
								popWindow.dismiss();
							}
							Utils.showToast(ContactsEnterActivity.this, "网络错误");
						}
					});
		        } finally {
		        	// Runs on every path, so the connection is released after both success and
		        	// failure.
		        	if (conn != null) {
		        		conn.disconnect();
		        	}
		        }
			} else if(AppConfig.HOW_TO_CALL == AppConfig.POICOM_CALL) {
				// This mode shows no popup, so nothing here needs dismissing.
				PhoneUtil.poicomCall(mContext, contacts.getMobile(), contacts.getName());
			}
		}
	}
	
	/**
	 * 添加联系人到自动数据库
	 */
	class ContactsThread extends Thread {
		/**
		 * The number sent as "relationphone"; it defaults to empty.
		 */
		private String phone = "";
		
		public ContactsThread(String phone) {
			this.phone = phone;
		}
		
		@Override
		public void run() {
			JSONObject json;
			try {
				json = new JSONObject();
				json.put("cid", Utils.userAccount);
				json.put("relationphone", phone);

		        DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(Utils.POST_URL + "linker_add.php");
				// The JSON body is passed through Utils.encodeString before sending, and the reply
				// goes through Utils.decodeString before parsing.
				StringEntity se = new StringEntity(Utils.encodeString(json.toString()), "UTF-8");
				httpPost.setEntity(se);
				
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				
				InputStreamReader read = new InputStreamReader(httpEntity.getContent(), "UTF-8");
				StringBuffer sb = new StringBuffer();
				char[] cbuffer = new char[HttpApi.MAX_BUFFER_SIZE];
				int len = read.read(cbuffer);
				// Reads in blocks until read returns -1 at end of stream. A read of 0 would also
				// stop the loop.
				while (len > 0) {
					sb.append(cbuffer, 0, len);
					len = read.read(cbuffer);
				}
				String result = Utils.decodeString(sb.toString());
				read.close();
				JSONObject jsonObject = new JSONObject(result);
				result = jsonObject.getString("result");
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Waits 5 seconds plus size more seconds, then sets the voice-call stream volume. For example,
	 * size 3 gives about 8 seconds. An interruption or any other exception skips the volume
	 * change.
	 */
	class VoiceThread extends Thread {
		private int size;
		private int voice;
		
		public VoiceThread(int size,int voice) {
			this.size = size;
			this.voice = voice;
		}
		
		@Override
		public void run() {
			try {
				int i = 0;
				sleep(5000);
				while (i < size) {
					i++;
					sleep(1000);
				}
				// 等待后恢复音量
		     	AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		     	mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, voice, 0);
			} catch (Exception e) {
				
			}
		}
	}
	
	private void initSelect() {
        View popupView = this.getLayoutInflater().inflate(R.layout.popwindow_select, null);
        // Focusable, with a transparent background drawable set; a PopupWindow needs that
        // background to close on an outside touch.
        popSelect = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popSelect.setBackgroundDrawable(dw);
        
        popTitle = (TextView)popupView.findViewById(R.id.popwindow_title);
        Button confirm = (Button)popupView.findViewById(R.id.popwindow_select);
        confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popSelect.isShowing()) {
					popSelect.dismiss();
				}
				// The dialog cannot be cancelled, so the user waits while the delete runs off the
				// UI thread. The activity then finishes and the dialog is dismissed back on the UI
				// thread.
				pDialog = ProgressDialog.show(ContactsEnterActivity.this, "", "请稍等...", true, false);
				new Thread() {
					@Override
					public void run() {
						ContactService.delContact(mContext, contacts);
				        runOnUiThread(new Runnable() {
				        	@Override
				        	public void run() {
								ContactsEnterActivity.this.finish();
								if(pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
				        	}
				        });
					}
				}.start();
			}
		});
        
        Button cancel = (Button)popupView.findViewById(R.id.popwindow_back);
        cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the prompt; the contact is left unchanged.
				if(popSelect.isShowing()) {
					popSelect.dismiss();
				}
			}
		});
	}
}
