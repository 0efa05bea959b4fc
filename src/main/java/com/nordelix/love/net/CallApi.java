package com.nordelix.love.net;

import android.content.Context;

public class CallApi {
	public static void call(Context context,HttpApi.DataUpdater dataUpdater) throws Exception{
        String url = "http://203.0.113.10:83/automaticdata102/getcount.php";

        HttpApi.httpGetRequest(context, url, dataUpdater);
	}
}
