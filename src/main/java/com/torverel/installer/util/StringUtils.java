/*
 * Converts objects and strings to text and numbers while tolerating null, and offers small text
 * checks. The int and long converters accept only plain digit strings and fall back to -1.
 */
package com.torverel.installer.util;

import android.text.Html;
import android.text.Spanned;

import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtils{
	
	public static String removeNull(Object object) {
		return removeNull(object, "");
	}

	public static int removeNullToInt(Object object){
		return removeNullToInt(object, -1);
	}

	/**
	 * isNumeric rejects signs, spaces and points, so "-5", " 7" and "1.5" all give defvalue. A
	 * digit string beyond the int range, such as "3000000000", makes parseInt throw
	 * NumberFormatException.
	 */
	private static int removeNullToInt(Object object, int defvalue) {
		if (object!=null){
			if (isNumeric(object.toString())){
				return Integer.parseInt(object.toString());
			}else{
				return defvalue;
			}
		}else{
			return defvalue;
		}
		
	}

	public static float removeNullToFloat(Object object, float defvalue) {
		// "", "." and any other text that is not a number give defvalue.
		if (object!=null && !object.equals("") && !object.equals(".")){
			try {
				// parseFloat accepts signs, exponents and surrounding whitespace, so "-1.5" and "
				// 2e3 " both parse.
				return Float.parseFloat(object.toString());
			} catch (NumberFormatException e) {
				return defvalue;
			}
		}else{
			return defvalue;
		}
		
	}
	private static long removeNullToLong(Object object, int defvalue) {
		if (object!=null){
			if (isNumeric(object.toString())){
				return Long.parseLong(object.toString());
			}else{
				return defvalue;
			}
		}else{
			return defvalue;
		}
		
	}

	public static long removeNullToLong(Object object) {
		return removeNullToLong(object, -1);
	}

	/**
	 * One or more digits, with no sign or point. The empty string does not match, so
	 * removeNullToInt("") returns the default.
	 */
	public static boolean isNumeric(String str){
		 Pattern pattern = Pattern.compile("[0-9]+");
		 return pattern.matcher(str).matches();
	}
	public static String removeNull(Object object, String defValue) {
		return (object == null ? defValue : object.toString().trim());
	}

	public static final boolean isNullOrEmpty(String value) {
		if (value == null || "".equals(value)) {
			return true;
		}
		return false;
	}

	public static final boolean isNullOrWhiteSpace(String value) {
		if (value == null || "".equals(value.trim())) {
			return true;
		}
		return false;
	}

	public static final String getEmptyOrSrc(String value) {
		if (isNullOrEmpty(value)) {
			return "";
		} else {
			return value;
		}
	}
	public static final Spanned fromHttpToString(String str){
        // Only "<" is escaped, so tags show as literal text while entities such as &amp; are still
        // decoded. str must not be null.
        return Html.fromHtml("<html>"+str.replace("<", "&lt;")+"</html>");
	}
	
	public static String removeAnyTypeStr(String value)
	{
		String result;
		if(value != null){
			result = value.trim();
			// The checks use the untrimmed value, so " null " trims to "null" and is kept.
			if(value == "anyType{}"||value.equals("anyType{}")||value.equals("null"))
			{
				result = "";
			}
		}else{
			result = "";
		}
		return result;
	}
	
    public static List removeDuplicate(List list) 
    {   
      // The set removes duplicates and does not keep order. The same list object is cleared,
      // refilled and returned.
      HashSet h = new HashSet(list); 
      list.clear();   
      list.addAll(h);
      return list;
    } 
    /**
	 * 检查邮箱全拼形式
	 */
	public static boolean checkEmailStyle(String email){
		String regex = "^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$";

		Pattern pattern = Pattern.compile(regex);

		return pattern.matcher(email).matches();
	}
}
