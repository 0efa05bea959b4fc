package com.nordelix.love.net;

import android.content.Context;

import com.nordelix.love.util.Utils;

import org.json.JSONObject;

public class UserInfoApi {
	public static void getUserInfo(Context context,HttpApi.DataUpdater dataUpdater) throws Exception{
		JSONObject object = new JSONObject();
        object.put("cid", Utils.userAccount);

        String url = "http://203.0.113.10:83/automaticdata102/userinfo.php";

        HttpApi.httpPostRequest(context, url, object, dataUpdater);
	}
}
