/*
 * Lenient number parsing that returns a caller-given default instead of throwing.
 */
package org.ixrotor.util;

import android.text.TextUtils;

public class ParseUtils {
	/**
	 * object to int
	 */
	public static int toInt(Object object, int defaultValue){
		int ret = defaultValue;
		if (null != object){
			if (object instanceof String){
				// Strings go through parseNumber with an Integer default, other Numbers are
				// truncated (3.9 gives 3), and any other type returns defaultValue.
				ret = parseNumber(object.toString(), Integer.valueOf(defaultValue)).intValue();
			}
			else if (object instanceof Number){
				ret = ((Number)object).intValue();
			}
		}
		return ret;
	}

	/**
	 * String to int
	 */
	static public int parseInt(String s_number, int defaultValue) {
		int result = defaultValue;
		if(!TextUtils.isEmpty(s_number)){
			try {
				result = Integer.parseInt(s_number);
			} catch(Exception e){}
		}
		return result;
	}

	public static Number parseNumber(String s_number, Number defaultValue) {
		Number result = defaultValue;
		if (null != s_number) {
			try {
				// The default's class picks the parser, so a default of any other Number type,
				// such as Short, comes back unchanged; malformed text prints a trace and also
				// yields the default.
				if (defaultValue instanceof Integer) {
					result = Integer.valueOf(s_number);
				} else if (defaultValue instanceof Long) {
					result = Long.valueOf(s_number);
				} else if (defaultValue instanceof Float) {
					result = Float.valueOf(s_number);
				} else if (defaultValue instanceof Double) {
					result = Double.valueOf(s_number);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
