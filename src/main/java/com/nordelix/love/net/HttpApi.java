/*
 * Runs HTTP requests on freshly started threads and reports the response text or the exception to
 * a DataUpdater. POST sends a JSON body passed through Utils.encodeString and runs the reply
 * through Utils.decodeString; GET returns only the first line of the body. jsonParse turns a reply
 * into a BaseBean subclass with Gson. Both callbacks run on the worker thread, so callers must
 * move any UI work to the main thread themselves.
 */
package com.nordelix.love.net;

import android.content.Context;
import android.util.Log;

import com.nordelix.love.bean.BaseBean;
import com.nordelix.love.util.Utils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class HttpApi {
    /**
     * Size of the char buffer used to read the POST response in chunks.
     */
    public final static int MAX_BUFFER_SIZE = 2048;

    public interface DataUpdater {
        public void onResult(String jsonString);

        public void onException(Exception e);
    }

	/**
	 * 通过HTTP POST方式获取请求
	 *
	 * @param url
	 * @param param
	 *            包含参数的json对象
	 * @return 总是 true，请求在后台线程中执行
	 * @throws Exception
	 */
	public static boolean httpPostRequest(final Context context, final String url,
			final JSONObject param, final DataUpdater dataUpdater)
			throws Exception {
		// Each call starts its own thread and the method returns true at once whatever happens, so
		// failures reach the caller only through onException.
		Thread thread = new Thread() {
			public void run() {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
                    // 实例化post方法
                    HttpPost httpPost = new HttpPost(url);

                    // 设置json参数
                    StringEntity se = new StringEntity(Utils.encodeString(param.toString()),
                            "UTF-8");
                    httpPost.setEntity(se);

                    // execute向服务器发送请求，获取服务器相应的请求结果
                    HttpResponse httpResp = httpClient.execute(httpPost);
                    HttpEntity entity = httpResp.getEntity();
                    InputStreamReader iReader = new InputStreamReader(
                            entity.getContent(), "UTF-8");
                    StringBuffer sBuffer = new StringBuffer();
                    int nLen = 0;
                    char[] b = new char[MAX_BUFFER_SIZE];

                    nLen = iReader.read(b);
                    // Reading stops when read returns -1 at end of stream; a return of 0 would
                    // also end the loop.
                    while (nLen > 0) {
                        sBuffer.append(b, 0, nLen);
                        nLen = iReader.read(b);
                    }
                    String jsonString = sBuffer.toString();
                    // Decoding is applied to the whole collected text before it is logged and
                    // handed to the callback.
                    jsonString = Utils.decodeString(jsonString);
                    iReader.close();

                    Log.v("HttpApi post", jsonString);
                    dataUpdater.onResult(jsonString);
                } catch (Exception e) {
                    dataUpdater.onException(e);
                } finally {
                    // The connection manager is shut down in finally on both success and failure,
                    // so each request uses a client of its own.
                    httpClient.getConnectionManager().shutdown();
                }
			}
		};
		thread.start();
		return true;
	}

    public static boolean httpGetRequest(final Context context, final String url, final DataUpdater dataUpdater) {
        Thread thread = new Thread() {
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL call_url = new URL(url);
                    con = (HttpURLConnection) call_url
                            .openConnection();
                    con.setDoInput(true);
                    con.connect();
                    InputStream is = con.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    // Only the first line is read, so a body spread over several lines reaches the
                    // callback cut short at its first line break.
                    String jsonString = br.readLine();

                    Log.v("HttpApi get",jsonString);
                    dataUpdater.onResult(jsonString);
                    is.close();
                } catch (Exception e) {
                    dataUpdater.onException(e);
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        };
        thread.start();
        return true;
    }

    /**
     * Returns null when the string is empty or when Gson throws while parsing, so callers must
     * check the result before use.
     */
    public static<T extends BaseBean>  T jsonParse(String jsonString, Class<T> clazz){
        T bean = null;
        if(jsonString.equals("")){

        }else{
            Gson gson = new Gson();
            try {
                bean = gson.fromJson(jsonString, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bean;
    }
}
