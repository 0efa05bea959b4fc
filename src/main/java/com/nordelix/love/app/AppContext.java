/*
 * Application startup fixes the UI locale, tunes the AppConfig flags to the device model, and
 * loads the saved call numbers into AppConfig. onCreate runs these in order: the skin-to-language
 * table is filled before setSkin reads it, then the model flags are set, then the numbers are read
 * from preferences. getImei and getImsi query the telephony service on each call, or return the
 * test values when AppConfig.TEST_MODE is set.
 */
package com.nordelix.love.app;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nordelix.love.bean.ContactsInfo;
import com.nordelix.love.config.AppConfig;
import com.nordelix.love.config.SkinEnum;
import com.nordelix.love.service.ContactService;
import com.nordelix.love.util.PreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppContext extends Application {
	private String imei;
	
	private String imsi;
	
	public static List<ContactsInfo> contacts;
	
	public static boolean bContacts;
	
	public String getImei() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Each call overwrites the field, so a value stored by setImei lasts only until the next
		// getImei.
		imei = AppConfig.TEST_MODE ? AppConfig.TEST_IMEI : mTelephonyMgr.getDeviceId();
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
	
	public String getImsi() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		imsi = AppConfig.TEST_MODE ? AppConfig.TEST_IMSI : mTelephonyMgr.getSubscriberId();
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	
	public static final float PROTOCOL_VERSION = 1.06f;
	
	private static HashMap<SkinEnum, String> skinLanguageMapping = new HashMap<SkinEnum, String>(); 

    @Override
    public void onCreate(){
        super.onCreate();
        initSkinLanguageMapping();//给皮肤id和对应的语言建立mapping
        initModel();
        initCallInfo(); //初始化呼叫号码信息
    }
    
    private void preLoadContacts () {
    		startService(new Intent(getApplicationContext(), ContactService.class));
    }
    
    //给皮肤id和对应的语言建立mapping
    private void initSkinLanguageMapping(){
    	// setSkin looks the language up in this map, so the map must be filled before the first
    	// setSkin call.
    	skinLanguageMapping = new HashMap<SkinEnum, String>(); 
    	skinLanguageMapping.put(SkinEnum.PHONE, "zh");
    	skinLanguageMapping.put(SkinEnum.PAD, "pb");
    	
    	//初始化皮肤
        // A skin id that matches neither known skin falls back to PHONE.
        if(AppConfig.APP_SKIN == SkinEnum.PHONE.getSkinId()){
        	setSkin(SkinEnum.PHONE);
        }else if(AppConfig.APP_SKIN == SkinEnum.PAD.getSkinId()){
        	setSkin(SkinEnum.PAD);
        }else{
        	setSkin(SkinEnum.PHONE);//默认皮肤
        }
    }
    
    private void initModel() {
    	Log.v("OldDestop Model:", android.os.Build.MODEL);
    	// One exact model string turns on the device-specific flow, secret and auto-call flags.
    	// Every other model gets the normal flow, the market version and network calling.
    	// HOW_TO_CALL is set only in the else branch.
    	if (android.os.Build.MODEL.equals("DESAY TS1618")) {
    		AppConfig.GET_FLOW = AppConfig.DESAY_FLOW;
    		AppConfig.ENABLE_DESAY_SECRET = true;
    		AppConfig.IS_MARKET_VERSION = false;
    		AppConfig.AUTO_CALL = true;
    	} else {
    		AppConfig.GET_FLOW = AppConfig.NORMAL_FLOW;
    		AppConfig.ENABLE_DESAY_SECRET = false;
    		AppConfig.IS_MARKET_VERSION = true;
    		AppConfig.AUTO_CALL = false;
    		AppConfig.HOW_TO_CALL = AppConfig.NETWORK_CALL;
    	}
    }
    
    private void initCallInfo() {
    	// Copies the four stored numbers into static AppConfig fields once, at startup.
    	AppConfig.CALL_LOVE_NUM = PreferenceUtil.getLoveNum(getApplicationContext());
    	AppConfig.CALL_RECIEVER_NUM = PreferenceUtil.getRecieverNum(getApplicationContext());
    	AppConfig.CALL_SERVER_NUM = PreferenceUtil.getServerNum(getApplicationContext());
    	AppConfig.CALL_SOS_NUM = PreferenceUtil.getSosNum(getApplicationContext());
    }
    
    //修改皮肤（系统语言）
    public void setSkin(SkinEnum skin){
    	String language = skinLanguageMapping.get(skin);
	    Resources resources = getResources(); // 获得res资源对象  
	    Configuration config = resources.getConfiguration(); // 获得设置对象  
	    // The country is always CN, so PAD yields Locale("pb", "CN"). updateConfiguration applies
	    // it to this app's resources.
	    config.locale = new Locale(language, "CN");
	    resources.updateConfiguration(config, null);  
    }
}
