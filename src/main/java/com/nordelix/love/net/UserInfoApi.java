/*
 * Sends user-profile requests: getUserInfo posts the current Utils.userAccount as cid to
 * userinfo.php, and setUserInfo posts a caller-built object to userinfo_add.php.
 */
package com.nordelix.love.net;

import android.content.Context;

import com.nordelix.love.util.Utils;

import org.json.JSONObject;

public class UserInfoApi {
	public static void getUserInfo(Context context,HttpApi.DataUpdater dataUpdater) throws Exception{
		JSONObject object = new JSONObject();
        object.put("cid", Utils.userAccount);

        String url = Utils.POST_URL + "userinfo.php";

        HttpApi.httpPostRequest(context, url, object, dataUpdater);
	}

	/**
	 * 提交用户资料审核
	 */
	public static void setUserInfo(Context context,JSONObject object,HttpApi.DataUpdater dataUpdater) throws Exception{
        // The object is sent as given, so the caller must fill in every field the request needs.
        String url = Utils.POST_URL + "userinfo_add.php";

        HttpApi.httpPostRequest(context, url, object, dataUpdater);
	}
}
