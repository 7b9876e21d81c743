/*
 * Reads a whole text stream into one string.
 */
package org.ixrotor.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {
	/**
	 * file prefix
	 * eg file:///mnt/sdcard/photo.png
	 */
	public static String FILE_PREFIX = "file://";

	/**
	 * asset prefix
	 * eg assets://folder_name/photo.jpg(menas resource is under assets folder)
	 */
	public static String ASSETS_PREFIX = "assets://";

	public static String readStream(InputStream in, String charset){
		BufferedReader reader = null;
		StringBuilder content = new StringBuilder();
		String line = null;
		try {
			if (null != in){
				if (TextUtils.isEmpty(charset)){
					// A null or empty charset falls back to the platform default, and an
					// unsupported name throws an IOException that is logged, which leaves the
					// result empty.
					reader = new BufferedReader(new InputStreamReader(in));
				}
				else{
					reader = new BufferedReader(new InputStreamReader(in, charset));
				}

				line = reader.readLine();
				while (null != line){
					// Lines are joined with no separator, so lines a and b read as ab; a null
					// stream gives the empty string.
					content.append(line);
					line = reader.readLine();
				}
			}
		} catch (IOException e) {
			LogUtils.printException(e);
		}
		finally {
			try {
				if (null != reader){
					// Closing the reader also closes in, so the caller's stream is finished after
					// this call.
					reader.close();
				}
			} catch (IOException e) {
				LogUtils.printException(e);
			}
		}

		return content.toString();
	}

}
