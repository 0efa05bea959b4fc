/*
 * Adapts HttpApi's string callback to a typed bean by handing each response and clazz to
 * HttpApi.jsonParse.
 */
package com.nordelix.love.net;

import com.nordelix.love.bean.BaseBean;

public class BaseApi<T extends BaseBean> implements HttpApi.DataUpdater{
    Class<T> clazz;

    public interface Updater<T extends BaseBean>{
        public void onResult(T result);
    }

	@Override
	public void onException(Exception e) {
	}

	@Override
	public void onResult(String jsonString) {
		HttpApi.jsonParse(jsonString, clazz);
	}
}
