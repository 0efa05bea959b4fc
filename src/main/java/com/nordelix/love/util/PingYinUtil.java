/*
 * Converts Chinese text to Hanyu Pinyin through pinyin4j, as a full lowercase spelling, an
 * uppercase first initial, an uppercase full spelling or per-character initials. Han characters
 * map to their first listed reading, without tones. Latin letters pass through.
 */
package com.nordelix.love.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/*
 * 基于pinyin4j的汉字转拼音工具
 */
public class PingYinUtil
{
	/**
	 * 取得拼音字符串
	 * 
	 * @param inputString 汉字
	 * @return 拼音字符串
	 */
	public static String getPingYin(String inputString)
	{
		String output = "";
		if ((inputString == null) || ("".equals(inputString)))
		{
			return output;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		// Only leading and trailing whitespace is trimmed; inner characters are all kept.
		char[] input = inputString.trim().toCharArray();
		try
		{
			for (int i = 0; i < input.length; i++)
			{
				if (java.lang.Character.toString(input[i]).matches(
						"[\\u4E00-\\u9FA5]+"))
				{
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							input[i], format);
					// Characters with several readings use the first one, and WITH_V writes ü as
					// v, so "绿" gives "lv".
					output += temp[0];
				}
				else
				{
					// Non-Han characters are appended unchanged, case included.
					output += java.lang.Character.toString(input[i]);
				}
			}
		}
		catch (BadHanyuPinyinOutputFormatCombination e)
		{
			e.printStackTrace();
		}
		return output;
	}

	// 获取汉字首字母
	public static String converterToFirstSpell(String chines)
	{
		String pinyinName = "";
		char[] temp = chines.toCharArray();
		// An empty string leaves nameChar at 0, which falls through to "#".
		char nameChar = 0;
		if (0 != temp.length)
			nameChar = temp[0];

		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		// The same range as getPingYin's, which pinyin4j has readings for; later ones give "#".
		if (nameChar >= 0x4E00 && nameChar <= 0x9FA5)
		{
			try
			{
				// Takes the first letter of the first reading, so "李" gives "L".
				pinyinName += PinyinHelper
						.toHanyuPinyinStringArray(nameChar, defaultFormat)[0]
						.charAt(0);
			}
			catch (BadHanyuPinyinOutputFormatCombination e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			if ((nameChar >= 'A' && nameChar <= 'Z')
					|| (nameChar >= 'a' && nameChar <= 'z'))
			{
				pinyinName = java.lang.Character.toString(nameChar);
			}
			else
			{
				pinyinName = "#";
			}
		}

		// Uppercases a Latin letter that passed through, so "bob" gives "B".
		pinyinName = pinyinName.toUpperCase();

		return pinyinName;
	}

	/*
	 * 汉字转换为大写汉语拼音，英文字符不变
	 * 
	 * @param chines 汉字
	 * 
	 * @return 拼音
	 */
	public static String converterToSpell(String chines)
	{
		StringBuffer pinyinName = new StringBuffer();

		for (int i = 0; i < chines.length(); i++)
		{

			char[] temp = chines.toCharArray();
			char nameChar = 0;
			if (0 != temp.length)
				nameChar = temp[i];

			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
			defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

			// The upper bound is wider than the one getPingYin and converterToFirstSpell use.
			if (nameChar >= 0x4E00 && nameChar <= 0x9FBB)
			{
				try
				{
					pinyinName = pinyinName.append(PinyinHelper
							.toHanyuPinyinStringArray(nameChar, defaultFormat)[0]);
				}
				catch (BadHanyuPinyinOutputFormatCombination e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				if ((nameChar >= 'A' && nameChar <= 'Z')
						|| (nameChar >= 'a' && nameChar <= 'z'))
				{
					pinyinName.append(java.lang.Character.toString(nameChar));
				}
				else
				{
					pinyinName.append("#");
					// Appends "#" and stops at the first character that is neither Han nor Latin,
					// so "王a1b" gives "WANGA#" after uppercasing.
					break;
				}
			}
		}

		return pinyinName.toString().toUpperCase();
	}

	/**
	 * 取得拼音首字母
	 * 
	 * @param str
	 * @return
	 */
	public static String getPinYinHeadChar(String str)
	{
		String convert = "";
		if (str == null || "".equals(str))
		{
			return "";
		}
		int length = str.length();
		for (int j = 0; j < length; j++)
		{
			char word = str.charAt(j);
			try
			{
				// Each character goes through getPingYin and its first letter is kept: "张三" gives
				// "zs" in lowercase, while Latin letters stay as typed.
				String pinYinArr = PingYinUtil.getPingYin(String.valueOf(word));
				if (pinYinArr != null)
				{
					convert += pinYinArr.charAt(0);
				}
				else
				{
					convert += word;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return convert;
	}
}
