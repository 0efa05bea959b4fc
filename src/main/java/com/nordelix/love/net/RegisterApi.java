/*
 * Builds JSON bodies for registration, device change, check-number request and order status, and
 * sends each by HttpApi.httpPostRequest to its own script under Utils.POST_URL. Every method
 * returns as soon as the request thread starts; results and failures reach the caller only through
 * the DataUpdater.
 */
package com.nordelix.love.net;

import android.content.Context;

import com.nordelix.love.util.Utils;

import org.json.JSONObject;

public class RegisterApi {

	/**
	 * 注册
	 */
	public static void register(Context context,String phone,
			String checknum,String useType,String imei,
			HttpApi.DataUpdater dataUpdater
	) throws Exception{
		JSONObject object = new JSONObject();
		// The JSON keys differ from the parameter names: checknum goes out as randnum and imei as
		// devnumber.
		object.put("mobile", phone);
		object.put("randnum", checknum);
		object.put("usetype", useType);
		object.put("devnumber", imei);

        String url = Utils.POST_URL + "reg.php";
		HttpApi.httpPostRequest(context, url, object, dataUpdater);
	}
	
	/**
	 * 更换设备
	 */
	public static void updateDevice(Context context,String phone,
			String checknum,String imsi,String imei,
			HttpApi.DataUpdater dataUpdater
	) throws Exception{
		JSONObject object = new JSONObject();
		object.put("mobile", phone);
		object.put("randnum", checknum);
		// The imsi argument is sent under the key phonenumber.
		object.put("phonenumber", imsi);
		object.put("devnumber", imei);
		String url = Utils.POST_URL + "upddevice.php";
		HttpApi.httpPostRequest(context, url, object, dataUpdater);
	}
	
	/**
	 * 获取验证码
	 */
	public static void getCheckNum(Context context,String phone,
			HttpApi.DataUpdater dataUpdater
	) throws Exception{
		JSONObject object = new JSONObject();
		object.put("mobile", phone);
		String url = Utils.POST_URL + "getrand.php";
		HttpApi.httpPostRequest(context, url, object, dataUpdater);
	}
	
	/**
	 * 订单状态
	 */
	public static void order(Context context,String ordernumber,String ordertype,
			String devnumber,String mobile,String paytype,String cardnum,
			HttpApi.DataUpdater dataUpdater
	) throws Exception{
		// org.json's put removes the key when given a null value, so any null argument leaves that
		// field out of the body.
		JSONObject object = new JSONObject();
		object.put("ordernumber", ordernumber);
		object.put("ordertype", ordertype);
		object.put("devnumber", devnumber);
		object.put("mobile", mobile);
		object.put("paytype", paytype);
		object.put("cardnum", cardnum);
		String url = Utils.POST_URL + "order.php";
		HttpApi.httpPostRequest(context, url, object, dataUpdater);
	}

}
