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

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/**
	 * Same as isNotBlank: some non-whitespace character.
	 */
	public static boolean hasText(String value) {
		return isNotBlank(value);
	}

	/**
	 * Same as isNotEmpty.
	 */
	public static boolean isValid(String value) {
		return isNotEmpty(value);
	}

	/**
	 * The text after the last separator; "" when there is none or value is null.
	 */
	public static String substringAfterLast(String value, char separator) {
		int index = value == null ? -1 : value.lastIndexOf(separator);
		return index < 0 ? "" : value.substring(index + 1);
	}
}
