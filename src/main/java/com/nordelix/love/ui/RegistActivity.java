/*
 * Runs the device activation screen, which also tries to log in automatically. When the screen is
 * created, LoginThread posts the device identifiers to the login endpoint. Pressing the register
 * button with a user number, a code and the agreement ticked starts RegistThread, which posts them
 * to the activation-check endpoint. Each worker thread decodes the JSON reply, saves the result in
 * Utils static fields and the default SharedPreferences, and either moves on to another screen or
 * shows a toast through runOnUiThread. Whenever the window loses focus, a Runnable reposts itself
 * for a while and closes the system recent-apps screen each time it finds it on top.
 */
package com.nordelix.love.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.bean.Info;
import com.nordelix.love.config.AppConfig;
import com.nordelix.love.net.HttpApi;
import com.nordelix.love.util.SettingsUtil;
import com.nordelix.love.util.Utils;

import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {

	private EditText editName;
	private EditText editPhone;
	private Button btnBuy;
	/**
	 * State of the agreement checkbox, flipped by tapping the check image; registration is refused
	 * while it is false.
	 */
	private boolean isCheck = false;
	/**
	 * Read in onCreate and again in onResume, and read by both worker threads when they build
	 * request bodies.
	 */
	private String imsiString;
	private String imeiString;
	/**
	 * Created on the first focus loss; it runs on the UI thread because it is built there.
	 */
	private Handler handle = null;
	/**
	 * 0 means no recents-polling chain is running; from 1 to 1000 it counts the posts made by the
	 * current chain.
	 */
	private int mNum = 0;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		setContentView(R.layout.regist);

		TextView text = (TextView) findViewById(R.id.regist_text);
		text.setText(Html.fromHtml("<font color='#000000'>欢迎使用365关爱您,请</font>"
				+ "<font color='#FF0000'>激活</font><font color='#000000'>您的设备</font>"));

		editName = (EditText) findViewById(R.id.regist_name);
		editPhone = (EditText) findViewById(R.id.regist_phone);

		imsiString = this.getImsi();
		imeiString = this.getImei();

		Button regist = (Button) findViewById(R.id.regist_btn);
		
		regist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String name = editName.getText().toString();
				String phone = editPhone.getText().toString();
				
				// Checks the user number, then the code, then the agreement, and starts a thread
				// only when all three pass. Nothing stops repeated taps from starting several
				// RegistThreads at once.
				if (name.equals(""))
					Utils.showToast(RegistActivity.this, "请输入用户编号");
				else if (phone.equals(""))
					Utils.showToast(RegistActivity.this, "请输入4位验证号码");
				else if (!isCheck)
					Utils.showToast(RegistActivity.this, "请阅读并同意业务服务协议");
				else {
					new RegistThread().start();
				}
			}
		});
		
		regist.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String name = editName.getText().toString();
				// Returning false leaves the long press unconsumed, so Android may also deliver
				// the normal click afterwards.
				SettingsUtil.handleSecretCode(mContext, name, AppConfig.ENABLE_DESAY_SECRET);
				return false;
			}
		});

		btnBuy = (Button) findViewById(R.id.buy_btn);
		btnBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistActivity.this, BuyActivity.class);
				startActivity(intent);
			}
		});

		TextView service = (TextView) findViewById(R.id.regist_service);
		service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegistActivity.this,	ServiceActivity.class);
				startActivity(intent);
			}
		});

		ImageView check = (ImageView) findViewById(R.id.regist_check);
		check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ImageView check = (ImageView) findViewById(R.id.regist_check);
				if (isCheck) {
					check.setImageResource(R.drawable.register_checkbox_unchecked);
					isCheck = false;
				} else {
					check.setImageResource(R.drawable.register_checkbox_checked);
					isCheck = true;
				}
			}
		});

		// The login attempt starts at once and runs while the user types, using the identifiers
		// read just above.
		new LoginThread().start();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The worker threads set status 2 (in audit) and 3 (logged in); coming back to this screen
		// in either state closes it instead of refreshing the identifiers.
		if (Utils.userStatus != 2 && Utils.userStatus != 3) {
			imsiString = this.getImsi();
			imeiString = this.getImei();
		} else
			finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (!hasFocus) {
			ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
			// getRunningTasks(1) returns only the frontmost task, so get(0) is the task the user
			// switched to.
			List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
			ComponentName cn = runningTaskInfos.get(0).topActivity;
			if (cn != null && cn.getClassName().equals("com.android.systemui.recent.RecentsActivity"))
				toggleRecents();
			if (handle == null)
				handle = new Handler();
			// The mNum guard keeps a single polling chain alive even if focus is lost several
			// times.
			if(mNum == 0){
				mNum = 1;
				handle.postDelayed(run, 5);
			}
		}
	}

	// Keeps closing the recent-apps screen for a while after focus is lost
	Runnable run = new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			ComponentName cn = ((ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;

			if (cn != null && cn.getClassName().equals("com.android.systemui.recent.RecentsActivity")) 
				toggleRecents();
			// Each pass reposts itself 5 ms later until mNum reaches 1000, so one chain lasts at
			// least about 1000 × 5 ms = 5 seconds. It then resets mNum to 0 so the next focus loss
			// can start a new chain.
			if(mNum < 1000){
				mNum ++;
				handle.postDelayed(run, 5);
			}
			else 
				mNum = 0;
			
		}
	};

	private void toggleRecents() {
		// Sends the toggle action to the system UI recents activity by explicit component, which
		// closes that screen when it is showing.
		Intent closeRecents = new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");
		closeRecents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		ComponentName recents = new ComponentName("com.android.systemui","com.android.systemui.recent.RecentsActivity");
		closeRecents.setComponent(recents);
		startActivity(closeRecents);
	}

	/**
	 * Both worker threads report through this method; it moves the toast onto the UI thread.
	 */
	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.showToast(RegistActivity.this, text);
			}
		});
	}

	/**
	 * Only stages the value; the caller must commit the editor.
	 */
	private void setConfig(Editor editor, String key, String value) {
		editor.putString(key, value);
	}


	/**
	 * Activation request: the typed user number and code plus the device identifier and model,
	 * sent as one encoded JSON body.
	 */
	class RegistThread extends Thread {
		public void run() {
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				JSONObject object = new JSONObject();
				object.put("cid", editName.getText().toString());
				object.put("phone", editPhone.getText().toString());
				object.put("devnumber", imeiString);
				object.put("typenumber", Build.MODEL);

				HttpPost post = new HttpPost(Utils.POST_URL + "activitycheck.php");
				// The JSON text is passed through Utils.encodeString before being sent as a UTF-8
				// entity, and the reply is run through Utils.decodeString before parsing.
				StringEntity se = new StringEntity(Utils.encodeString(object.toString()), "UTF-8");
				post.setEntity(se);

				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				InputStreamReader reader = new InputStreamReader(entity.getContent(), "UTF-8");
				StringBuffer buffer = new StringBuffer();
				char[] temp = new char[HttpApi.MAX_BUFFER_SIZE];
				// Appends chunks until read returns -1 at end of stream.
				int len = reader.read(temp);
				while (len > 0) {
					buffer.append(temp, 0, len);
					len = reader.read(temp);
				}

				String strReturn = Utils.decodeString(buffer.toString());
				reader.close();
				JSONObject json = new JSONObject(strReturn);
				String result = json.getString("result");

				// Each known result string maps to one outcome; an unlisted string matches no
				// branch and the thread ends silently.
				if (result.equals("success")) {
					// The static fields are set before anything is written to preferences.
					Utils.phoneNumber = editPhone.getText().toString();
					Utils.userAccount = editName.getText().toString();
					Utils.deviceIMEI = imeiString;
					Utils.deviceIMSI = imsiString;

					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RegistActivity.this);
					Editor editor = sp.edit();

					String atype = json.getString("atype");
					editor.putString("phoneNumber", Utils.phoneNumber);
					editor.putString("userAccount", Utils.userAccount);
					editor.putString("deviceIMEI", Utils.deviceIMEI);
					editor.putString("deviceIMSI", Utils.deviceIMSI);
					editor.putInt("userStatus", 1);
					// A non-numeric atype throws here. The statics are already changed but nothing
					// is committed, and the catch block shows the network-error toast.
					editor.putInt("activityType", Integer.parseInt(atype));
					editor.commit();

					Utils.userStatus = 1;

					Intent intent = new Intent(RegistActivity.this, InformationActivity.class);
					// On success the thread starts InformationActivity but does not finish this
					// screen.
					startActivity(intent);

				} else if (result.equals("formaterror"))
					showToast("对不起，上传的参数有误，不能激活！");
				else if (result.equals("nouser"))
					showToast("对不起，您输入的用户编号有误，不能激活！");
				else if (result.equals("phoneerror"))
					showToast("对不起，您输入的验证码有误，不能激活！");
				else if (result.equals("samedevnumber"))
					showToast("已存在相同IMEI码的设备，请联系设备厂商！");
				else if (result.equals("error"))
					showToast("系统错误！");
				else if (result.equals("inaudit")) {
					// The in-audit status is kept only in memory here. onResume reads it and
					// closes this screen if it is ever resumed.
					Utils.userStatus = 2;
					showToast("用户正在审核中，请等待！");
					finish();
				} else if (result.equals("instop"))
					showToast("用户已被停用，暂不能使用！");
				else if (result.equals("inuse"))
					showToast("用户已在使用中，不能重复激活！");
				else if (result.equals("typeerror"))
					showToast("对不起，您的设备型号有误，不能激活！");
				else if (result.equals("unsale"))
					showToast("设备未售销到终端用户，不能激活！");
				else if (result.equals("imeierror"))
					showToast("对不起，您的IMEI码有误，请联系服务人员!");

			} catch (Exception e) {
				// Every exception lands here, including a missing JSON key or a bad number, not
				// only network failures.
				e.printStackTrace();
				showToast("网络错误！");
			} finally {
				// Runs on every path so each thread's client releases its connections.
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Login by device alone: sends the stored identifiers with no user input, and on success
	 * copies the whole user profile into preferences.
	 */
	class LoginThread extends Thread {
		public void run() {
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				JSONObject object = new JSONObject();
				object.put("devnumber", imeiString);
				// The value from getImsi is sent under the key "phonenumber".
				object.put("phonenumber", imsiString);

				HttpPost post = new HttpPost(Utils.POST_URL + "login.php");
				StringEntity se = new StringEntity(Utils.encodeString(object.toString()), "UTF-8");
				post.setEntity(se);

				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				InputStreamReader reader = new InputStreamReader(entity.getContent(), "UTF-8");
				StringBuffer buffer = new StringBuffer();
				char[] temp = new char[HttpApi.MAX_BUFFER_SIZE];
				int len = reader.read(temp);
				while (len > 0) {
					buffer.append(temp, 0, len);
					len = reader.read(temp);
				}

				String strReturn = Utils.decodeString(buffer.toString());
				reader.close();
				JSONObject json = new JSONObject(strReturn);
				String result = json.getString("result");

				if (result.equals("success")) {
					// Every field uses getString, so if any key is missing the whole login fails
					// into the catch block and nothing is saved.
					Info info = new Info();
					info.setNameString(json.getString("cusname"));
					info.setSexString(json.getString("sex"));
					info.setAreaString(json.getString("area"));
					info.setAddrString(json.getString("address"));
					info.setNoString(json.getString("idnumber"));

					info.setName1String(json.getString("contacter"));
					info.setReal1String(json.getString("relation"));
					info.setPhone1String(json.getString("relationphone"));

					info.setName2String(json.getString("contacter2"));
					info.setReal2String(json.getString("relation2"));
					info.setPhone2String(json.getString("relationphone2"));

					info.setName3String(json.getString("contacter3"));
					info.setReal3String(json.getString("relation3"));
					info.setPhone3String(json.getString("relationphone3"));

					info.setLikeString(json.getString("interest"));
					info.setSickString(json.getString("sickrecord"));
					info.setRemarkString(json.getString("usernote"));

					// Unlike activation, the phone number and user number come from the server
					// reply, not from the text fields.
					Utils.phoneNumber = json.getString("phone");
					Utils.userAccount = json.getString("cid");
					Utils.deviceIMEI = imeiString;
					Utils.deviceIMSI = imsiString;

					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RegistActivity.this);

					Editor editor = sp.edit();
					editor.putString("phoneNumber", Utils.phoneNumber);
					editor.putString("userAccount", Utils.userAccount);
					editor.putString("deviceIMEI", Utils.deviceIMEI);
					editor.putString("deviceIMSI", Utils.deviceIMSI);
					// Status 3 is saved here and set in Utils after the commit; onResume treats it
					// as "leave this screen".
					editor.putInt("userStatus", 3);

					setConfig(editor, "userName", info.getNameString());
					setConfig(editor, "userSex", info.getSexString());
					setConfig(editor, "userArea", info.getAreaString());
					setConfig(editor, "userAddr", info.getAddrString());
					setConfig(editor, "userNO", info.getNoString());

					setConfig(editor, "contactName1", info.getName1String());
					setConfig(editor, "contactReal1", info.getReal1String());
					setConfig(editor, "contactPhone1", info.getPhone1String());

					setConfig(editor, "contactName2", info.getName2String());
					setConfig(editor, "contactReal2", info.getReal2String());
					setConfig(editor, "contactPhone2", info.getPhone2String());

					setConfig(editor, "contactName3", info.getName3String());
					setConfig(editor, "contactReal3", info.getReal3String());
					setConfig(editor, "contactPhone3", info.getPhone3String());

					setConfig(editor, "userLike", info.getLikeString());
					setConfig(editor, "userSick", info.getSickString());
					setConfig(editor, "userRemark", info.getRemarkString());

					setConfig(editor, "endDate", json.getString("enddate"));
					setConfig(editor, "sysDate", json.getString("systemdate"));

					// An empty string means 0; any other non-numeric value throws and ends in the
					// network-error toast.
					int smsStart = 0;
					if (!json.getString("sms").equals(""))
						smsStart = Integer.parseInt(json.getString("sms"));

					long flowStart = 0;
					if (!json.getString("net").equals(""))
						flowStart = Long.parseLong(json.getString("net"));

					long flowMax = 0;
					if (!json.getString("allnet").equals(""))
						flowMax = Long.parseLong(json.getString("allnet"));

					Calendar c = Calendar.getInstance();
					// Builds the current month as year-month with a zero-padded month.
					// Calendar.MONTH starts at 0, hence the +1: index 2 becomes "03".
					String monthString = String.format("%04d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);

					editor.putString("SMS_Month", monthString);
					editor.putInt("SMS_Number", smsStart);
					editor.putLong("flowTotal", flowStart);
					editor.putLong("flowMax", flowMax);
					
					// All staged keys are written together in one commit before the in-memory
					// status changes and the screen closes.
					editor.commit();

					Utils.userStatus = 3;
					finish();
					
				} else if (result.equals("formaterror"))
					showToast("对不起，上传的参数有误，不能激活！");
				else if (result.equals("noactivity"))
					showToast("设备未激活！");
				else if (result.equals("carderror"))
					showToast("对不起，您使用的手机卡与设备不匹配！");
				else if (result.equals("error"))
					showToast("系统错误！！");
				else if (result.equals("inaudit")) {
					showToast("用户正在审核中，请等待！");
					// This path, unlike the matching branch in RegistThread, saves status 2 so
					// that it survives a restart.
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RegistActivity.this);
					Editor editor = sp.edit();
					editor.putInt("userStatus", 2);
					editor.commit();

					Utils.userStatus = 2;
					finish();
					
				} else if (result.equals("instop"))
					showToast("用户已被停用，暂不能使用！");

			} catch (Exception e) {
				e.printStackTrace();
				showToast("网络错误！");
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	}

}
