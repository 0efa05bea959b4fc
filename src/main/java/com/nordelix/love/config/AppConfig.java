/*
 * Holds global settings as public static, non-final fields: skin choice, test-mode device
 * identifiers, call mode and numbers, flow limits and feature flags. Any code can reassign these
 * settings at runtime.
 */
package com.nordelix.love.config;

public class AppConfig {
    
    /**
     * PHONE_SKIN and PAD_SKIN use the same ids, 0 and 1, as SkinEnum, but they are kept as
     * separate values.
     */
    public static int PHONE_SKIN = 0;
    public static int PAD_SKIN = 1;
    /**
     * APP_SKIN is copied from PHONE_SKIN when the class initializes, so reassigning PHONE_SKIN
     * later does not change it.
     */
    public static int APP_SKIN = PHONE_SKIN;
    
    public static boolean TEST_MODE = false;
    public static String TEST_IMEI = "862541020809067";
    public static String TEST_IMSI = "460016072220998";
    
    public static String NEWS_PAK_NAEM = "com.tencent.news";
    public static String NEWS_ACTIVITY_NAME = "com.sohu.newsclient.app.NewsTabActivity";
    
    public static boolean AUTO_SMS = false;

    public static int NORMAL_CALL = 1;
    public static int NETWORK_CALL = 2;
    public static int POICOM_CALL = 3;
    /**
     * HOW_TO_CALL starts as NETWORK_CALL, which is 2, and GET_FLOW below starts as NORMAL_FLOW,
     * which is 0. Both are copied at initialization.
     */
    public static int HOW_TO_CALL = NETWORK_CALL;

    public static boolean AUTO_CALL = false;

    public static int MAX_FLOW = 2048;
    public static boolean ENABLE_DESAY_SECRET = true;

    public static int NORMAL_FLOW = 0;
    public static int DESAY_FLOW = 1;
    public static int GET_FLOW = NORMAL_FLOW;
    
    public static String CALL_SERVER_NUM = "010000000000";
    public static String CALL_RECIEVER_NUM = "";
    public static String CALL_LOVE_NUM = "95100000";
    public static String CALL_SOS_NUM = "4000000000";
    
    public static String POICOM_DTMF = "com.poicom.love.DTMF";
    public static String POICOM_ALERTING = "com.poicom.love.ALERTING";
    
    public static boolean IS_MARKET_VERSION = false;

    public static int OVER_NOTICE_DAYS = 3;// 过期前多少天开始提醒注册

}
