package com.nordelix.love.desay;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class DesayFlow {
	
 /**
  * Sums bytes received and bytes sent for this subscriber over the rows dated in that year and
  * month. Negative values count as 0.
  */
 public static long getFlow(int year,int month,String imsi)
 {
	 long totalFlow = 0;
	 String total = getinfo("/data/data/com.nordelix.love/total.txt");//读取当前文件
		if (total.isEmpty()) {
			return totalFlow;
		}
		List<String> filterTextLine = filterTextLine(year,month,total);
		
		totalFlow = 0;
		
		for (String str : filterTextLine) {
			String str1[] = str.split(",");
			for(int i=0;i<str1.length;i++)
			{
				if(str1[i].equals(imsi)){
					// Offsets follow the id column: i+1 is bytes received and i+3 is bytes sent.
					// Both SIM slots of a row are checked.
					totalFlow += (Long.parseLong(str1[i+1])>=0?Long.parseLong(str1[i+1]):0)
							+ (Long.parseLong(str1[i+3])>=0?Long.parseLong(str1[i+3]):0);
				}
			}

		}
		return totalFlow;
 }


/**
 * Filter the text lines dated in the given year and month.
 * 
 * @param year
 *            given year
 * @param month
 *            given month
 * @param text
 *            text listed
 * @return the filtered text listed
 */
public static List<String> filterTextLine(int year,int month, String text) {
	String allline[] = text.split("/n");
	String date = String.valueOf(year)+"-"+String.valueOf(month);
	List<String> filterList = new ArrayList<String>();
	for (String str : allline) {
		if (str.startsWith(date + "-")) {
			filterList.add(str);
		}
	}
	return filterList;
}

/**
	 * Read information from file.
	 * 
	 * @param FILE
	 *            file path.
	 * @return the information read from the specify file;
	 */
	public static String getinfo(String FILE) {
		String res = "";
		try {
			File file = new File(FILE);
			// A missing file returns "", so getFlow gives 0.
			if (file.exists()) {
				FileInputStream fin = new FileInputStream(file);
				int length = (int) file.length();
				byte[] buffer = new byte[length];
				// The whole file is read in one call, with its length cast to int.
				fin.read(buffer, 0, length);
				res = EncodingUtils.getString(buffer, DataFlowService.TEXT_ENCODING);
				fin.close();
			}
		} catch (IOException e) {
			Log.d("DesayFlow", e.getMessage());
		}
		return res;
	}

}
