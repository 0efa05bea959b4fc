/*
 * Builds the save path for a download and turns byte counts into display text.
 */
package com.nordelix.love.util;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtil
{
	/**
	 * 下载文件的保存路径：应用的文件目录下，以URL最后一段为文件名
	 */
	public static String getPath(Context context, String url)
	{
		File dir = context.getExternalFilesDir(null);
		if (dir == null)
		{
			dir = context.getFilesDir();
		}
		return new File(dir, url.substring(url.lastIndexOf('/') + 1)).getPath();
	}

	/**
	 * 文件大小转为 B/KB/MB/GB 文字
	 */
	public static String FormetFileSize(int size)
	{
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024)
		{
			return size + "B";
		}
		else if (size < 1024 * 1024)
		{
			// Each threshold is a power of 1024. Example: 1536 gives 1.50KB.
			return df.format(size / 1024.0) + "KB";
		}
		else if (size < 1024 * 1024 * 1024)
		{
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
