/*
 * Sends a parameterless GET to getcount.php under Utils.POST_URL and passes the raw reply to the
 * given updater.
 */
package com.nordelix.love.net;

import android.content.Context;

import com.nordelix.love.util.Utils;

public class CallApi {
	public static void call(Context context,HttpApi.DataUpdater dataUpdater) throws Exception{
        String url = Utils.POST_URL + "getcount.php";

        HttpApi.httpGetRequest(context, url, dataUpdater);
	}
}
