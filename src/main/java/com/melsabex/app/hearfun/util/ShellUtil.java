package com.melsabex.app.hearfun.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ShellUtil {

	public static class ShellResult {
		public int exitCode = -1;
		// Standard output, trimmed; "" when the command failed.
		public String output = "";
	}

	/**
	 * Runs cmd in sh, or in su when root is true.
	 */
	public static ShellResult exec(String cmd, boolean root) {
		ShellResult result = new ShellResult();
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(root ? "su" : "sh");
			OutputStream stdin = process.getOutputStream();
			stdin.write((cmd + "\nexit\n").getBytes("UTF-8"));
			stdin.flush();
			stdin.close();
			InputStream stdout = process.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = stdout.read(buf)) != -1) {
				buffer.write(buf, 0, n);
			}
			result.exitCode = process.waitFor();
			result.output = buffer.toString("UTF-8").trim();
		} catch (Exception e) {
			if (Logger.DEBUG) e.printStackTrace();
		} finally {
			if (process != null) process.destroy();
		}
		return result;
	}
}
