/*
 * Logs the device in by posting its IMEI and IMSI as JSON to the server's login.php, then acts on
 * the "result" string in the reply. Depending on that result it writes the user's profile, quota
 * counters and status into the default SharedPreferences and into static Utils fields, shows a
 * toast, or opens InformationActivity or OrderActivity. All network work runs on this thread,
 * while every toast and activity start is posted to the UI thread of the Activity passed in.
 * initInfo and getInfo share the SharedPreferences keys: initInfo writes the profile and getInfo
 * reads it back into an Info bundle for InformationActivity.
 */
package com.nordelix.love.thread;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.nordelix.love.bean.Info;
import com.nordelix.love.net.HttpApi;
import com.nordelix.love.ui.InformationActivity;
import com.nordelix.love.ui.OrderActivity;
import com.nordelix.love.util.Utils;

import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-shot worker: call start() once, since run opens and shuts down its own HttpClient.
 */
public class LoginThread extends Thread{
	/**
	 * Used for SharedPreferences access, for posting toasts and for starting the next activity, so
	 * it is held for the thread's whole life.
	 */
	private Activity activity;
	String imsiString, imeiString;

	public LoginThread(Activity activity, String imei, String imsi){
		this.activity = activity;
		imsiString = imsi;
		imeiString = imei;
	}
	@Override
	public void run() {
		DefaultHttpClient client = new DefaultHttpClient(); 
		try {
			//首先向服务器传递IMEI和IMSI
			JSONObject json = new JSONObject();
			// The server names the IMEI "devnumber" and the IMSI "phonenumber"; the constructor
			// stores them in that order.
			json.put("devnumber", imeiString);
			json.put("phonenumber", imsiString);

			HttpPost post = new HttpPost(Utils.POST_URL + "login.php"); 
			// The JSON text goes through Utils.encodeString before sending, and the reply goes
			// through Utils.decodeString before parsing, so both sides must use the same pair.
			StringEntity se = new StringEntity(Utils.encodeString(json.toString()),"UTF-8");  
			post.setEntity(se); 
			HttpResponse response = client.execute(post); 
			HttpEntity entity = response.getEntity(); 
			InputStreamReader  isr = new InputStreamReader(entity.getContent(), "UTF-8");
			StringBuffer sb = new StringBuffer();
			char[] data = new char[HttpApi.MAX_BUFFER_SIZE];
			// Reads in chunks of HttpApi.MAX_BUFFER_SIZE chars until read returns -1 at end of
			// stream; an empty body leaves sb empty, and the JSONObject constructor then throws
			// into the catch below.
			int len = isr.read(data);
			while (len > 0) {
				sb.append(data,0,len);
				len = isr.read(data);
			} 
			String content = Utils.decodeString(sb.toString());
			isr.close();
			JSONObject jsonContent = new JSONObject(content);
			String result = jsonContent.getString("result");
			// Any other result value falls through every branch: no toast, no state change.
			if(result.equals("success")){
				//表示平台数据库已有数据
				Info info = new Info();
				info.setNameString(jsonContent.getString("cusname"));
				info.setSexString(jsonContent.getString("sex"));
				info.setAreaString(jsonContent.getString("area"));
				info.setAddrString(jsonContent.getString("address"));
				info.setNoString(jsonContent.getString("idnumber"));

				info.setName1String(jsonContent.getString("contacter"));
				info.setReal1String(jsonContent.getString("relation"));
				info.setPhone1String(jsonContent.getString("relationphone"));

				info.setName2String(jsonContent.getString("contacter2"));
				info.setReal2String(jsonContent.getString("relation2"));
				info.setPhone2String(jsonContent.getString("relationphone2"));

				info.setName3String(jsonContent.getString("contacter3"));
				info.setReal3String(jsonContent.getString("relation3"));
				info.setPhone3String(jsonContent.getString("relationphone3"));

				info.setLikeString(jsonContent.getString("interest"));
				info.setSickString(jsonContent.getString("sickrecord"));
				info.setRemarkString(jsonContent.getString("usernote"));

				// Static Utils fields are set before the getString calls further down; if a later
				// key is missing, the exception skips commit, so memory and preferences can
				// disagree.
				Utils.phoneNumber = jsonContent.getString("phone");
				Utils.userAccount = jsonContent.getString("cid");
				Utils.userType = 1;

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = sp.edit();

				// Unlike initInfo, the stored IMEI and IMSI come from the server's reply, not from
				// the values this thread sent.
				Utils.deviceIMEI = jsonContent.getString("devnumber");
				Utils.deviceIMSI = jsonContent.getString("phonenumber");
				editor.putString("phoneNumber", Utils.phoneNumber);
				editor.putString("userAccount", Utils.userAccount);
				editor.putString("deviceIMEI", Utils.deviceIMEI);
				editor.putString("deviceIMSI", Utils.deviceIMSI);
				// Status 3 is persisted here and mirrored into Utils.userStatus only after commit
				// succeeds.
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
				
				setConfig(editor, "endDate", jsonContent.getString("enddate"));
				setConfig(editor, "sysDate", jsonContent.getString("systemdate"));
				setConfig(editor, "useType", jsonContent.getString("usetype"));

				int sms = 0;
				long net = 0, allnet = 0; 

				// An empty string means zero, while a non-numeric value throws
				// NumberFormatException, caught in run's catch, which then shows the network-error
				// toast and skips commit.
				if(!jsonContent.getString("sms").equals(""))
					sms = Integer.parseInt(jsonContent.getString("sms"));
				if(!jsonContent.getString("net").equals(""))
					net = Long.parseLong(jsonContent.getString("net"));
				if(!jsonContent.getString("allnet").equals(""))
					allnet = Long.parseLong(jsonContent.getString("allnet"));

				Calendar c = Calendar.getInstance(); 
				// Calendar.MONTH is zero-based, so January in a four-digit year becomes that year
				// followed by "-01"; this tags which month the SMS count belongs to.
				String now = String.format("%04d-%02d",c.get(Calendar.YEAR), (c.get(Calendar.MONTH)+1));
				editor.putString("SMS_Month", now);
				editor.putInt("SMS_Number", sms);
				editor.putLong("flowTotal", net);
				editor.putLong("flowMax", allnet);
				// commit writes synchronously, so every key above is stored before
				// Utils.userStatus changes.
				editor.commit();

				Utils.userStatus = 3;
				Utils.curTime = System.currentTimeMillis();

			}else if(result.equals("formaterror")){
				showToast("对不起，上传的参数有误！");
			}else if(result.equals("noactivity")){
				//未激活
				showToast("设备未激活！");
				// Only the status in memory changes here; the stored "userStatus" keeps its old
				// value.
				Utils.userStatus = 0;
			}else if(result.equals("error")){
				showToast("系统错误！！");
			}else if(result.equals("noinfo")){
				//有电话号码，用户资料数据库中为空
				Utils.userStatus = 1;
				Utils.phoneNumber = jsonContent.getString("phone");
				Utils.userAccount = jsonContent.getString("cid");
				// Integer.valueOf throws NumberFormatException on a non-numeric usetype, which
				// ends the branch before anything is committed.
				Utils.userType = Integer.valueOf(jsonContent.getString("usetype"));

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("phoneNumber", Utils.phoneNumber);
				setConfig(editor, "cid", Utils.userAccount);
				// Persists "1" as the use type whatever the server sent, while Utils.userType
				// holds the parsed server value.
				setConfig(editor, "useType", "1");
				editor.putInt("userStatus", 1);
				// Committed before the Runnable below is posted, so getInfo on the UI thread reads
				// these values. The profile keys are not written here, so it returns earlier
				// stored values or empty strings.
				editor.commit();
				//跳转到Info界面，填写用户信息
				showToast("请填写用户资料并提交审核！");
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(activity, InformationActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", getInfo());
						intent.putExtras(bundle);
						intent.putExtra("editFlag", 1);
						activity.startActivity(intent);
					}
				});
			}else if(result.equals("inaudit")){
				//用户资料已录入，但还未通过审核
				Utils.userStatus = 2;
				// Sets status 2 in memory only; nothing is written to preferences.
				showToast("用户正在审核中，请等待！");

			}else if(result.equals("instop")){
				//用户被停用，不能使用
				showToast("用户已被停用，暂不能使用！");
			}else if(result.equals("notpass")){
				//用户资料审核未通过，不能使用
				showToast("审核未通过!" + jsonContent.getString("remark"));
				// Must precede initInfo, because initInfo persists Utils.userStatus as
				// "userStatus".
				Utils.userStatus = 4;
				//赋值，跳转到Info界面，重写审核，并补录资料
				initInfo(jsonContent);
				// initInfo has already committed, so getInfo reads the fresh profile sent with the
				// "notpass" reply.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(activity, InformationActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", getInfo());
						intent.putExtras(bundle);
						intent.putExtra("editFlag", 1);
						activity.startActivity(intent);
					}
				});
			}else if(result.equals("nouse")){
				//无有效使用期限，重新购买服务
				showToast("对不起，您还没购买服务！");
				Utils.userStatus = 0;
			}else if(result.equals("carderror")){
				showToast("您更换了手机卡，请重置");
				// A card change and a device change both reset status to 0 and open OrderActivity
				// with updateFlag 1.
				Utils.userStatus = 0;
				//跳转到Order界面
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(activity, OrderActivity.class);
						intent.putExtra("updateFlag", 1);
						activity.startActivity(intent);
					}
				});
			}else if(result.equals("imeierror")){
				showToast("您更换了新设备，请重置");
				Utils.userStatus = 0;
				//跳转到Order界面
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(activity, OrderActivity.class);
						intent.putExtra("updateFlag", 1);
						activity.startActivity(intent);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Network failures, missing JSON keys and bad numbers all end here with the same
			// toast.
			showToast("网络错误！");
		} finally {
			// Runs on every path, so the connection manager is shut down even when reading or
			// parsing fails.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Unlike the success branch, this method catches JSONException itself: a missing key stops the
	 * filling at that point, yet commit still runs with the entries put so far and zero counters
	 * for any not yet parsed.
	 */
	private void initInfo(JSONObject jsonContent) {
		Info info = new Info();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sp.edit();

		int sms = 0;
		long net = 0, allnet = 0; 
		try {
			info.setNameString(jsonContent.getString("cusname"));
			info.setSexString(jsonContent.getString("sex"));
			info.setAreaString(jsonContent.getString("area"));
			info.setAddrString(jsonContent.getString("address"));
			info.setNoString(jsonContent.getString("idnumber"));

			info.setName1String(jsonContent.getString("contacter"));
			info.setReal1String(jsonContent.getString("relation"));
			info.setPhone1String(jsonContent.getString("relationphone"));

			info.setName2String(jsonContent.getString("contacter2"));
			info.setReal2String(jsonContent.getString("relation2"));
			info.setPhone2String(jsonContent.getString("relationphone2"));

			info.setName3String(jsonContent.getString("contacter3"));
			info.setReal3String(jsonContent.getString("relation3"));
			info.setPhone3String(jsonContent.getString("relationphone3"));

			info.setLikeString(jsonContent.getString("interest"));
			info.setSickString(jsonContent.getString("sickrecord"));
			info.setRemarkString(jsonContent.getString("usernote"));

			Utils.phoneNumber = jsonContent.getString("phone");
			Utils.userAccount = jsonContent.getString("cid");
			// A NumberFormatException here is not caught locally; it reaches run's catch, skips
			// commit and cancels the navigation to InformationActivity.
			Utils.userType = Integer.valueOf(jsonContent.getString("usetype"));

			// Stores the IMEI and IMSI this thread sent, not values from the reply.
			Utils.deviceIMEI = imeiString;
			Utils.deviceIMSI = imsiString;
			editor.putString("phoneNumber", Utils.phoneNumber);
			editor.putString("userAccount", Utils.userAccount);
			editor.putString("deviceIMEI", Utils.deviceIMEI);
			editor.putString("deviceIMSI", Utils.deviceIMSI);
			editor.putInt("userStatus", Utils.userStatus);

			// This path stores the account under both "userAccount" and "cid".
			setConfig(editor, "cid", Utils.userAccount);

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
			
			setConfig(editor, "endDate", jsonContent.getString("enddate"));
			setConfig(editor, "sysDate", jsonContent.getString("systemdate"));
			setConfig(editor, "useType", jsonContent.getString("usetype"));
			
			// Same rule as in run: empty means zero, while non-numeric text throws
			// NumberFormatException out to run's catch.
			if(!jsonContent.getString("sms").equals(""))
				sms = Integer.parseInt(jsonContent.getString("sms"));
			if(!jsonContent.getString("net").equals(""))
				net = Long.parseLong(jsonContent.getString("net"));
			if(!jsonContent.getString("allnet").equals(""))
				allnet = Long.parseLong(jsonContent.getString("allnet"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Month stamp built as in run, for example zero-based MONTH 11 gives "-12".
		Calendar c = Calendar.getInstance(); 
		String now = String.format("%04d-%02d",c.get(Calendar.YEAR), (c.get(Calendar.MONTH)+1));
		editor.putString("SMS_Month", now);
		editor.putInt("SMS_Number", sms);
		editor.putLong("flowTotal", net);
		editor.putLong("flowMax", allnet);
		editor.commit();
	}

	/**
	 * Rebuilds an Info from the preference keys written by run and initInfo; any key never written
	 * comes back as an empty string.
	 */
	private Info getInfo() {
		Info info = new Info();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

		info.setNameString(sp.getString("userName", ""));
		info.setSexString(sp.getString("userSex", ""));
		info.setAreaString(sp.getString("userArea", ""));

		info.setAddrString(sp.getString("userAddr", ""));
		info.setNoString(sp.getString("userNO", ""));

		info.setName1String(sp.getString("contactName1", ""));
		info.setReal1String(sp.getString("contactReal1", ""));
		info.setPhone1String(sp.getString("contactPhone1", ""));

		info.setName2String(sp.getString("contactName2", ""));
		info.setReal2String(sp.getString("contactReal2", ""));
		info.setPhone2String(sp.getString("contactPhone2", ""));

		info.setName3String(sp.getString("contactName3", ""));
		info.setReal3String(sp.getString("contactReal3", ""));
		info.setPhone3String(sp.getString("contactPhone3", ""));

		info.setLikeString(sp.getString("userLike", ""));
		info.setSickString(sp.getString("userSick", ""));
		info.setRemarkString(sp.getString("userRemark", ""));

		return info;
	}

	/**
	 * Only forwards to putString; nothing is stored until the caller commits the editor.
	 */
	private void setConfig(SharedPreferences.Editor editor, String name, String value) {
		editor.putString(name, value);
	}
	/**
	 * run executes off the UI thread, so Utils.showToast is posted through runOnUiThread rather
	 * than called directly.
	 */
	private void showToast(final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.showToast(activity, text);
			}
		});
	}
}
