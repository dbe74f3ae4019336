/*
 * Null-tolerant conversions from any object to trimmed strings and numbers, plus emptiness checks
 * and HTML display helpers. The int and long converters parse only after isNumeric accepts an
 * unsigned digit string. The float converter instead catches NumberFormatException.
 */
package com.torverel.installer.bankhttp.model;

import android.text.Html;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * 为null时返回空字符串""，否则返回去除首尾空格后的字符串
	 */
	public static String removeNull(Object paramString) {
		return removeNull(paramString, "");
	}

	/**
	 * 过滤转入的字符串是否可以转换为数字，如果能就转为数字，不能就返回-1 符号为Int
	 */
	public static int removeNullToInt(Object paramString) {
		return removeNullToInt(paramString, -1);
	}

	/**
	 * "-5" and "1.0" fail isNumeric and give the default. An all-digit value past the int range,
	 * such as "3000000000", passes the check, and Integer.parseInt then throws
	 * NumberFormatException.
	 */
	private static int removeNullToInt(Object paramString, int defaultValue) {
		int result = 0;
		if ((paramString != null) && !paramString.toString().isEmpty() && isNumeric(paramString.toString())) {
			return Integer.parseInt(paramString.toString());
		} else {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * 将字符串转换为float类型
	 *
	 * @param paramString
	 * @param defaultValue
	 */
	public static float removeNullToFloat(Object paramString, float defaultValue) {
		float result = defaultValue;
		// The equals checks match only String arguments. "3.5" gives 3.5f, while "abc" is caught
		// and keeps the default.
		if (paramString != null && !paramString.equals("") && !paramString.equals(".")) {
			try {
				result = Float.parseFloat(paramString.toString());
			} catch (NumberFormatException e) {
				// not a number: the default stays
			}
		}
		return result;
	}

	/**
	 * 将字符串转换为long类型
	 *
	 * @param paramString
	 * @param defaultValue
	 */
	private static long removeNullToLong(Object paramString, int defaultValue) {
		long result = 0;
		if ((paramString != null) && !paramString.toString().isEmpty() && isNumeric(paramString.toString())) {
			result = Long.parseLong(paramString.toString());
		} else {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * 过滤转入的字符串是否可以转换为数字，如果能就转为数字，不能就转成-1 默认为-1 符号为Long
	 */
	public static long removeNullToLong(Object paramString) {
		return removeNullToLong(paramString, -1);
	}

	public static boolean isNumeric(String str) {
		// matches requires the whole string to be digits and also accepts the empty string, which
		// is why the converters test isEmpty first.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	public static String removeNull(Object paramString, String defaultStr) {
		String returnStr = defaultStr;
		if (paramString == null)
			returnStr = defaultStr;
		else
			returnStr = paramString.toString().trim();
		return returnStr;
	}


	/**
	 * @Title: isNullOrEmpty
	 * @Description: 判断字符串是否为空
	 * @param str
	 * @return true为空
	 */
	public static final boolean isNullOrEmpty(String str) {
		return (str == null || "".equals(str));
	}


	public static final boolean isNullOrWhiteSpace(String str) {
		// "  " gives false from isNullOrEmpty but true here.
		return ((str == null) || ("".equals(str.trim())));
	}

	public static final String getEmptyOrSrc(String str) {
		return isNullOrEmpty(str) ? "" : str;
	}

	/**
	 * Escapes every "<" in str before wrapping it, so markup in the text shows literally: "a<b"
	 * becomes "<html>a&lt;b</html>" and renders as a<b. A null str throws NullPointerException.
	 */
	public static final Spanned fromHttpToString(String str) {
		StringBuilder sb = new StringBuilder();
		sb.append("<")
		.append("html>")
		.append(str.replace("<", "&lt;"))
		.append("<").append("/html>");
		Spanned span = Html.fromHtml(sb.toString());
		
		return span;
	}
	/**
	 * 去除特殊的标记str。 此方法用来处理webservice返回为空值的情况
	 * @param str
	 * @return
	 */
	public static String removeAnyTypeStr(String str){
		String result;
		if( str != null ){
			result = str.trim();
			// These checks test the untrimmed str, so " null " comes back as "null" rather than
			// "".
			if(str =="anyType{}"|| str.equals("anyType{}")|| str.equals("null"))
				result = "";
		}else{
			result = "";
		}
		return result;
	}
}
