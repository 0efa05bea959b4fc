/*
 * Static HTTP helpers built on HttpURLConnection: raw input and output streams for a URL, a
 * preconfigured connection, and routines that fetch a bitmap, upload a file and download a file.
 * getConnectionFromURl is the shared factory; getNetBitmap, uploadFile, downloadFile and
 * downloadAddressZipFile each open their connection through it and disconnect it in finally
 * blocks. getNetBitmap and uploadFile make up to three attempts one second apart.
 * downloadAddressZipFile polls up to five times, five seconds apart, before reading. No state is
 * kept between calls.
 */
package com.nordelix.love.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http连接工具类
 */
public class HttpUtil
{
	final static private String TAG = "HttpUtil";

	/**
	 * 从url获得输入流
	 * @param url
	 * @return
	 */
	public final static InputStream getInputStreamFromURl(String url)
	{
		// Stays null if anything fails, so callers must check for null; on success the caller owns
		// the stream and must close it.
		InputStream inputStream = null;
		try
		{
			URL mUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
			// 连接调用connect()隐含执行，不需要再次调用connect()
			inputStream = conn.getInputStream();
		}
		catch (Exception e)
		{
			// Every failure ends here and is only logged: a malformed URL, an I/O error, or an
			// error status, for which getInputStream throws.
			Log.e("HttpUtil getInputStreamFromURl", "\u93c3\u72b3\u7876\u93b5\u64b3\u7d11\u6769\u70b4\u5e34,", e);
		}

		return inputStream;
	}

	/**
	 * 从url获得输出流
	 * @param url
	 * @return
	 */
	public final static OutputStream getOutputStreamFromURl(String url)
	{
		// Null is returned when opening the connection fails.
		OutputStream outputStream = null;
		try
		{
			URL mUrl = new URL(url);
			final HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			// 发送POST请求必须设置如下两行,获取HttpURLConnection对象对应的输出流
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// getOutputStream needs doOutput set beforehand, and enabling output turns the default
			// GET into a POST. The body is buffered, so closing the stream asks for the response,
			// which sends it.
			outputStream = new FilterOutputStream(conn.getOutputStream())
			{
				@Override
				public void close() throws IOException
				{
					super.close();
					// The status code is read only to make the request go out and is not checked,
					// so close returns normally for any status; a network failure surfaces as an
					// IOException from close.
					conn.getResponseCode();
				}
			};
		}
		catch (Exception e)
		{
			Log.e("HttpUtil getOutputStreamFromURl", e.getMessage());
		}

		return outputStream;
	}

	/**
	 * Returns a configured but not yet connected connection; the caller connects it by reading or
	 * writing and must disconnect it. With isOutput false the request stays a GET.
	 */
	public final static HttpURLConnection getConnectionFromURl(String url,
			boolean isOutput) throws IOException
	{
		URL mUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
		// Only the connect phase has a 10 s limit; reads keep the default timeout.
		conn.setConnectTimeout(10000);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		if (isOutput)
		{
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			conn.setRequestProperty("Charset", "UTF-8");
			// 发送POST请求必须设置如下两行,获取HttpURLConnection对象对应的输出流
			conn.setDoOutput(true);
			// 设置请求方法
			conn.setRequestMethod("POST");
		}
		return conn;
	}

	/**
	 * Fetches and decodes an image, with each attempt going through getConnectionFromURl; the
	 * third failure rethrows its exception.
	 */
	public static Bitmap getNetBitmap(String uri) throws Exception
	{
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		// Counts failed attempts: three failures at 1 s intervals mean about 2 s of sleeping
		// before giving up.
		int time = 0;
		try
		{
			do
			{
				try
				{
					conn = getConnectionFromURl(uri, false);
					InputStream inStream = conn.getInputStream();
					// A response that can't be decoded as an image yields a null bitmap, which is
					// returned without a retry.
					bitmap = BitmapFactory.decodeStream(inStream);

					return bitmap;
				}
				catch (Exception e)
				{
					time++;
					if (3 <= time)
					{
						e.printStackTrace();
						throw e;
					}
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e1)
					{
					}
				}
				finally
				{
					if (null != conn)
					{
						conn.disconnect();
						// Clearing conn keeps the outer finally from disconnecting the same
						// connection a second time.
						conn = null;
					}
				}
			}
			while (3 > time);
		}
		catch (Throwable e)
		{
			throw e;
		}
		finally
		{
			if (null != conn)
			{
				conn.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * 上传文件
	 * 
	 * @param url
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	public final static String uploadFile(String url, String filePath)
			throws Exception
	{
		return uploadFile(url, filePath, null);
	}

	/**
	 * 上传文件
	 * 
	 * @param url
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	public final static String uploadFile(String url, String filePath,
			String dealFlag) throws Exception
	{
		String resultStr = null;
		HttpURLConnection conn = null;

		InputStream inStream = null;
		OutputStream outStream = null;

		File file = new File(filePath);
		// The file is opened before the retry loop, so a missing file throws FileNotFoundException
		// at once, with no retry.
		inStream = new FileInputStream(file);

		int time = 0;
		try
		{
			byte[] buffer = new byte[1024];
			do
			{
				try
				{
					// 重试时重新打开文件流
					if (null == inStream)
					{
						inStream = new FileInputStream(file);
					}
					conn = getConnectionFromURl(url, true);
					// The declared length must equal the bytes copied below; each attempt sends
					// the whole file from its start.
					conn.setRequestProperty("Content-Length",
							String.valueOf(file.length()));

					outStream = conn.getOutputStream();
					int len = -1;
					while (-1 != (len = inStream.read(buffer)))
					{
						outStream.write(buffer, 0, len);
					}
					// Reading the response message sends the request and returns the status reason
					// phrase, such as "OK", not the response body.
					resultStr = conn.getResponseMessage();
					Log.d("uploadFile", "\u93c2\u56e6\u6b22\u6d93\u5a41\u7d36\u93b4\u612c\u59db ");
					return resultStr;
				}
				catch (Exception e)
				{
					// Same rule as getNetBitmap: the third failure is logged and rethrown, and
					// earlier ones wait 1 s.
					time++;
					if (3 <= time)
					{
						Log.e("uploadFile", "\u93c2\u56e6\u6b22\u6d93\u5a41\u7d36\u6fb6\u8fab\u89e6");
						e.printStackTrace();
						throw e;
					}
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e1)
					{
					}
				}
				finally
				{
					try
					{
						inStream.close();
						// Nulling inStream makes the next attempt reopen the file, so it restarts
						// at byte 0.
						inStream = null;
					}
					catch (Exception ex)
					{
					}
					try
					{
						outStream.close();
						outStream = null;
					}
					catch (Exception ex)
					{
					}
					if (null != conn)
					{
						conn.disconnect();
						conn = null;
					}
				}
			}
			while (3 > time);
		}
		catch (Throwable e)
		{
			throw e;
		}
		finally
		{
			// Backstop for a stream or connection that the inner cleanup left open, such as after
			// a close call threw.
			if (null != inStream)
			{
				try
				{
					inStream.close();
				}
				catch (Exception ex)
				{
				}
			}

			if (null != outStream)
			{
				try
				{
					outStream.close();
				}
				catch (Exception ex)
				{
				}
			}

			if (null != conn)
			{
				conn.disconnect();
			}
		}
		return resultStr;
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 * @param filePath
	 * @throws Exception
	 */
	public static void downloadFile(String url, String filePath)
			throws Exception
	{
		HttpURLConnection conn = null;
		InputStream is = null;
		// Parent directories are created and the target is opened, truncating any old content,
		// before the request is made.
		File file = new File(filePath);
		if (!file.getParentFile().exists())
		{
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(file);

		try
		{
			conn = getConnectionFromURl(url, false);
			// Only 404 gets its own exception; other error statuses surface as an IOException from
			// getInputStream.
			if (404 == conn.getResponseCode())
			{
				throw new Exception("404");
			}
			is = conn.getInputStream();

			byte[] buffer = new byte[5 * 1024];// 缓存5K
			int readLength = -1;
			while (0 < (readLength = is.read(buffer)))
			{
				fos.write(buffer, 0, readLength);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{// 资源释放
			if (null != conn)
			{
				conn.disconnect();
			}

			if (null != is)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (null != fos)
			{
				try
				{
					// Flushed and closed even when the download threw, so the file keeps whatever
					// bytes had arrived.
					fos.flush();
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 地址簿压缩包下载
	 * 
	 * @param url
	 * @param filePath
	 * @throws Exception
	 */
	public static void downloadAddressZipFile(String url, String filePath)
			throws Exception
	{
		HttpURLConnection conn = null;
		InputStream is = null;
		File file = new File(filePath);
		if (!file.getParentFile().exists())
		{
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(file);

		try
		{
			// i counts 404s and unknown-length responses together, five at most, with a 5 s wait
			// after each. Two 404s followed by three responses without Content-Length bring i to
			// 5, so the loop ends and the last response's body is read. Four 404s and then a fifth
			// throw instead.
			int i = 0;
			do
			{
				if (null != conn)
				{
					conn.disconnect(); // the earlier attempt's
				}
				// Each attempt opens a fresh connection, because an HttpURLConnection carries a
				// single request.
				conn = getConnectionFromURl(url, false);
				if (404 == conn.getResponseCode())
				{
					if (5 <= ++i) //尝试5次还是读不到
					{
						throw new Exception("404");
					}
					Thread.sleep(5000);
				}
				else if (-1 != conn.getContentLength())
				{
					// Any non-404 status that reports a known length ends the polling at once.
					break;
				}
				else
				{
					Log.e("HttpUtil", "\u93c8\u5d85\u59df\u7ed4\u75feip\u93c2\u56e6\u6b22zipSize = -1\u951f\ufffd?5\u7ec9\u6391\u6097\u6769\u6d9c\ue511\u951f\ufffd?"
							+ i + "\u5a06\uffe0\u5678\u93c2\u62cc\u7e5b\u951f\ufffd?");
					i++;
					// Interrupts here are not caught, so they abort the download with
					// InterruptedException.
					Thread.sleep(5000);
				}
			} while (5 > i);
			is = conn.getInputStream();

			byte[] buffer = new byte[5 * 1024];// 缓存5K
			int readLength = -1;
			while (0 < (readLength = is.read(buffer)))
			{
				fos.write(buffer, 0, readLength);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{// 资源释放
			if (null != conn)
			{
				conn.disconnect();
			}

			if (null != is)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (null != fos)
			{
				try
				{
					fos.flush();
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
