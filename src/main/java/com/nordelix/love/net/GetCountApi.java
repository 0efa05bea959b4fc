/*
 * Posts the current Utils.userAccount as cid to getcount.php and returns at once; the reply
 * arrives later through the updater on a background thread.
 */
package com.nordelix.love.net;

import android.content.Context;

import com.nordelix.love.util.Utils;

import org.json.JSONObject;

public class GetCountApi {
	public static void getCount(Context context,HttpApi.DataUpdater dataUpdater) throws Exception{
		JSONObject object = new JSONObject();
		object.put("cid", Utils.userAccount);

        String url = Utils.POST_URL + "getcount.php";

        HttpApi.httpPostRequest(context, url, object, dataUpdater);
	}
}
