/*
 * Prints debug text to standard output only while enabled, which is off by default.
 */
package com.thread.pool;

public class Log2 {
	
	public static boolean enabled = false;
	
	public static void log(String text) {
		if (enabled) System.out.println(text);
	}

}
