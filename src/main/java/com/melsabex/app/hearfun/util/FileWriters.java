package com.melsabex.app.hearfun.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileWriters {

	/**
	 * Writes content as UTF-8, creating the parent folders. Returns false on failure.
	 */
	public static boolean write(String path, String content, boolean append) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) parent.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, append);
			out.write((content == null ? "" : content).getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			if (Logger.DEBUG) e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
