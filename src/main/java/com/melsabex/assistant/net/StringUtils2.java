package com.melsabex.assistant.net;

public class StringUtils2 {
	
	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}
	
	/**
	 * null, empty and whitespace-only strings (per Character.isWhitespace) are blank.
	 */
	public static boolean isBlank(String value) {
		if (!isEmpty(value)) {
			int len = value.length();
			for (int i = 0; i < len; i++) {
				if (!Character.isWhitespace(value.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}
	
	public static boolean isEmpty(String value) {
		return (null == value || value.length() == 0);
	}
}
