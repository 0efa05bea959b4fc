/*
 * Polls network counters every 3000 ms and keeps per-day and lifetime traffic tallies in two text
 * files. Each run of mTasks reads the subscriber ids of two telephony services. refresh then
 * parses the veth0, veth1 and wlan0 lines of /proc/self/net/dev into the three counter arrays and
 * subtracts the previous snapshot stored in new.txt. The differences are added to the current day
 * row and to the leading total row of total.txt. The snapshot is rewritten after the tallies, so
 * each run counts only traffic since the last one; onStart begins the loop and onDestroy removes
 * the pending task.
 */
package com.nordelix.love.desay;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;

import org.apache.http.util.EncodingUtils;

public class DataFlowService extends Service {

	public final String DEV_FILE = "/proc/self/net/dev";
	/** The last data queried record filepath. */
	public static final String DATA_RECORD = "/data/data/com.nordelix.love/total.txt";
	public static final String TEXT_ENCODING = "UTF-8";

	/**
	 * Tokens after the colon of the veth0 line, in /proc/net/dev order: 0 and 1 are received bytes
	 * and packets, 8 and 9 sent bytes and packets; values remain from the last read if the
	 * interface line is absent.
	 */
	String gprsdata[] = { "000000000000000", "0", "0", "0", "0", "0", "0", "0",
			"0", "0", "0", "0", "0", "0", "0", "0", "0" };
	String gprsdata_1[] = { "000000000000000", "0", "0", "0", "0", "0", "0",
			"0", "0", "0", "0", "0", "0", "0", "0", "0", "0" };
	String wifidata[] = { "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
			"0", "0", "0", "0", "0", "0" };
	/** The data line current. */
	String data = "000000000000000,0,0,0,0,000000000000000,0,0,0,0,0,0,0,0";
	/**
	 * Stands in for an empty snapshot file; its fields line up with data: id, four veth0 counters,
	 * id, four veth1 counters, four wlan0 counters.
	 */
	String default_data = "000000000000000,0,0,0,0,000000000000000,0,0,0,0,0,0,0,0";
	/**
	 * Seed for an empty total.txt, holding only the total row; rows are separated by the literal
	 * text "/n", which every reader here splits on.
	 */
	String default_line = "total,000000000000000,0,0,0,0,000000000000000,0,0,0,0,0,0,0,0/n";

	final String GPRSLINE = "veth0";
	final String GPRSLINE_1 = "veth1";
	final String WIFILINE = "wlan0";
	/** The last counters read from the device file. */
	public final String curDATA = "/data/data/com.nordelix.love/new.txt";

	private static final boolean isDebug = false;
	/**
	 * Milliseconds between runs of mTasks.
	 */
	private static final int dataQueryTimer = 3000;
	private int intCounter = 0;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private String mdate;
	private String imsi_0;
	private String imsi_1;
	
	@Override
	public void onStart(Intent intent, int startId) {
		// 服务启动时，启动延迟调用线程，
		objHandler.postDelayed(mTasks, 0); // 延迟0毫秒，即立刻执行.
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Removing the pending task ends the loop, since mTasks otherwise reposts itself on every
		// run.
		objHandler.removeCallbacks(mTasks);
		super.onDestroy();
	}

	private Handler objHandler = new Handler();

	/** Convenience to display toast message. */
	public void DisplayToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 获取流量数据: 数据发送和接收.
	 */
	public void readdev() {
		FileReader fstream = null;
		try {
			fstream = new FileReader(DEV_FILE);
		} catch (FileNotFoundException ew) {
			this.DisplayToast("Could not read " + DEV_FILE);
		}
		BufferedReader in = new BufferedReader(fstream, 500);
		String line;
		try {

			while ((line = in.readLine()) != null) {

				// segs[1] is the text after the interface's colon; runs of spaces produce empty
				// tokens, which the loops skip so mTPos counts only real fields.
				String[] segs = line.trim().split(":");
				if (line.trim().startsWith(GPRSLINE)) {
					String temp[] = segs[1].trim().split(" ");
					int mTPos = 0;
					for (int ii = 0; ii < temp.length; ii++) {
						if (temp[ii].length() > 0) {
							gprsdata[mTPos++] = temp[ii];
						}
					}
				}
				else if (line.trim().startsWith(GPRSLINE_1)) {
					String temp[] = segs[1].trim().split(" ");
					int mTPos = 0;
					for (int ii = 0; ii < temp.length; ii++) {
						if (temp[ii].length() > 0) {
							gprsdata_1[mTPos++] = temp[ii];
						}
					}
				} else if (line.trim().startsWith(WIFILINE)) {
					String temp[] = segs[1].trim().split(" ");
					int mTPos = 0;
					for (int ii = 0; ii < temp.length; ii++) {
						if (temp[ii].length() > 0) {
							wifidata[mTPos++] = temp[ii];
						}
					}
				}
			}
			fstream.close();

		} catch (IOException e) {
			this.DisplayToast(e.toString());
		}
	}

	/**
	 * Read information from file.
	 * 
	 * @param FILE
	 *            file path.
	 * @return the information read from the specify file;
	 */
	public String getinfo(String FILE) {
		// A missing file is created empty and "" is returned, which refresh treats as no snapshot
		// or no history.
		String res = "";
		try {
			File file = new File(FILE);
			if (!file.exists()) {
				file.createNewFile();
			} else {
				FileInputStream fin = new FileInputStream(file);
				int length = (int) file.length();
				byte[] buffer = new byte[length];
				fin.read(buffer, 0, length);
				res = EncodingUtils.getString(buffer, TEXT_ENCODING);
				fin.close();
			}
		} catch (IOException e) {

			this.DisplayToast(e.toString());

		}
		return res;
	}

	/**
	 * Write information to file.
	 * 
	 * @param info
	 *            the content that will be written to file
	 * @param FILE
	 *            file path
	 */

	public void writefile(String info, String FILE) {
		try {
			File file = new File(FILE);
			// The stream overwrites the whole file rather than appending.
			file.createNewFile();
			FileOutputStream outStream = new FileOutputStream(file);
			byte[] bytes = info.getBytes();
			outStream.write(bytes);
			outStream.close();
		} catch (IOException e) {
			this.DisplayToast(e.toString());
		}
	}

	/** Read & Save date. */
	public void refresh() {
		this.readdev();

		// Field count of the previous data line (14) sizes delta_data; slots 0 and 5, the id
		// positions, stay 0.
		int DATA_LEN = data.split(",").length;

		data = imsi_0 + "," + (gprsdata[0]) + "," + (gprsdata[1]) + ","
				+ (gprsdata[8]) + "," + (gprsdata[9]) + "," + imsi_1 + ","
				+ (gprsdata_1[0]) + "," + (gprsdata_1[1]) + ","
				+ (gprsdata_1[8]) + "," + (gprsdata_1[9]) + ","
				+ (wifidata[0]) + "," + (wifidata[1]) + "," + (wifidata[8])
				+ "," + (wifidata[9]);

		// Must be read before writefile(data, curDATA) at the end, or the deltas would compare the
		// counters with themselves.
		String on = getinfo(curDATA);// 查看当前的上网数据

		long[] delta_data = new long[DATA_LEN];

		// No snapshot yet, so counters count in full: veth0 received bytes of 7000 gives a delta
		// of 7000.
		if (on.isEmpty()) {
			on = default_data;
			delta_data[1] = Long.parseLong((gprsdata[0]));
			delta_data[2] = Long.parseLong((gprsdata[1]));
			delta_data[3] = Long.parseLong((gprsdata[8]));
			delta_data[4] = Long.parseLong((gprsdata[9]));
			delta_data[6] = Long.parseLong((gprsdata_1[0]));
			delta_data[7] = Long.parseLong((gprsdata_1[1]));
			delta_data[8] = Long.parseLong((gprsdata_1[8]));
			delta_data[9] = Long.parseLong((gprsdata_1[9]));
			delta_data[10] = Long.parseLong(wifidata[0]);
			delta_data[11] = Long.parseLong(wifidata[1]);
			delta_data[12] = Long.parseLong(wifidata[8]);
			delta_data[13] = Long.parseLong(wifidata[9]);
		} else {
			String[] ondata = on.split(",");
			// Counter minus snapshot: snapshot 5000, now 7000 gives 2000; after a reset, now 300
			// gives -4700, which the loop below turns into 300.
			delta_data[1] = Long.parseLong((gprsdata[0]))
					- Long.parseLong(ondata[1]);
			delta_data[2] = Long.parseLong((gprsdata[1]))
					- Long.parseLong(ondata[2]);
			delta_data[3] = Long.parseLong((gprsdata[8]))
					- Long.parseLong(ondata[3]);
			delta_data[4] = Long.parseLong((gprsdata[9]))
					- Long.parseLong(ondata[4]);
			delta_data[6] = Long.parseLong((gprsdata_1[0]))
					- Long.parseLong(ondata[6]);
			delta_data[7] = Long.parseLong((gprsdata_1[1]))
					- Long.parseLong(ondata[7]);
			delta_data[8] = Long.parseLong((gprsdata_1[8]))
					- Long.parseLong(ondata[8]);
			delta_data[9] = Long.parseLong((gprsdata_1[9]))
					- Long.parseLong(ondata[9]);
			delta_data[10] = Long.parseLong(wifidata[0])
					- Long.parseLong(ondata[10]);
			delta_data[11] = Long.parseLong(wifidata[1])
					- Long.parseLong(ondata[11]);
			delta_data[12] = Long.parseLong(wifidata[8])
					- Long.parseLong(ondata[12]);
			delta_data[13] = Long.parseLong(wifidata[9])
					- Long.parseLong(ondata[13]);
			// A counter below its snapshot started again from 0 (a reboot), so all of it is new.
			for (int i = 1; i <= 13; i++) {
				if (delta_data[i] < 0) {
					delta_data[i] += Long.parseLong(ondata[i]);
				}
			}
		}

		// get date
		Calendar c = Calendar.getInstance();

		mYear = c.get(Calendar.YEAR); // 获取当前年份
		// Calendar.MONTH starts at 0; the date has no zero padding, matching the year-month-
		// prefix that DesayFlow.filterTextLine looks for.
		mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE); // 获取当前的分钟

		mdate = mYear + "-" + mMonth + "-" + mDay;

		String total = getinfo(DATA_RECORD);// 读取当前文件
		if (total.isEmpty()) {
			total = default_line;
		}

		// split drops the empty piece after the final "/n", so the last element is the newest row.
		String allline[] = total.split("/n");

		String lastline_all[] = allline[allline.length -1].split(",");
		// Row fields are shifted by one against data because field 0 holds the date or "total", so
		// the ids sit at 1 and 6.
		String befIMSI_0 = lastline_all[1];
		String befIMSI_1 = lastline_all[6];

		// 日期或SIM卡变化时追加新的一行
		if (!lastline_all[0].equals(mdate)|| !imsi_0.equals(befIMSI_0)||!imsi_1.equals(befIMSI_1)) {
			total += mdate + "," + "000000000000000,0,0,0,0," + "000000000000000,0,0,0,0,0,0,0,0" + "/n";
			writefile(total, DATA_RECORD);
			allline = total.split("/n");
			lastline_all = allline[allline.length - 1].split(",");
		}

		// 更新lastday data
		long nowdata_ = 0;
		String newbfdata = mdate;
		// Row field i+1 plus delta i, with the id slots taking the current ids: a row value of
		// 2000 plus a delta of 300 writes 2300.
		for (int i = 0; i <= 13; i++) {
			if (i == 0) {
				newbfdata += "," + imsi_0;
			}else if(i==5){
				newbfdata +="," + imsi_1;
			}
			else {
				// 更新nowdata_
				nowdata_ = Long.parseLong(lastline_all[i + 1]) + delta_data[i];
				newbfdata += "," + nowdata_;
			}
		}
		newbfdata += "/n";
		
		
		// 更新 大数据

		// get first line of total 注意比00多1 所以此处使用alllines+i来实现偏移

		String total_all[] = allline[0].split(",");

		// The first row accumulates every delta across all days and ids; its id fields are
		// replaced with the current ones.
		long total_nowdata = 0;
		String newtotaldata = "total";

		for (int i = 0; i <= 13; i++) {
			if (i == 0) {
				newtotaldata += "," + imsi_0;
			}
			else if(i==5){
				newtotaldata += "," + imsi_1;
			}
			else
			{
				// 更新total_nowdata
				total_nowdata = Long.parseLong(total_all[i + 1]) + delta_data[i];
				newtotaldata += "," + total_nowdata;
			}

		}newtotaldata += "/n";
		
		//除去lastday data
		String pass = "";
		// Keeps the rows between the total row and the last one unchanged; the last row is
		// replaced by newbfdata.
		for (int i = 1; i <= allline.length - 2; i++) {
			pass += allline[i] + "/n";
		}
		

		String newline = newtotaldata + pass + newbfdata;

		// The saved counters become the base for the next run's deltas.
		writefile(data, curDATA);
		 writefile(newline, DATA_RECORD);

	}

	private Runnable mTasks = new Runnable() {
		public void run() {
			TelephonyManager mTelephonyMgr_0= (TelephonyManager) 
			getSystemService("phone0");
			TelephonyManager mTelephonyMgr_1= (TelephonyManager) 
			getSystemService("phone1");
			
			// getSubscriberId can return null, for example when no card is present.
			imsi_0 = mTelephonyMgr_0.getSubscriberId();
			imsi_1 = mTelephonyMgr_1.getSubscriberId();

			// With neither id present refresh is skipped but the task still reposts itself, so
			// polling continues; a single missing id gets the placeholder used in the default
			// rows.
			if(imsi_0!=null||imsi_1 != null)
 			{
			
				if(imsi_0== null)
				{
					imsi_0 = "000000000000000";	
				}
				
				if(imsi_1== null)
				{
					imsi_1 = "000000000000000";	
				}
				
				refresh();
			}
			intCounter++;// 为计数器加一

			
			 // Reposting from inside run leaves a fixed 3000 ms gap after each run finishes.
			 objHandler.postDelayed(mTasks, dataQueryTimer);//
			 // 更新数据周期
		}
	};
}
