package com.melsabex.app.hearfun.util;

public class PathSplitter {

	/**
	 * "/a/b/" gives {"/a/", "b"}; the root, null or a path without a parent gives null.
	 */
	public static String[] split(String dirPath) {
		if (dirPath == null) {
			return null;
		}
		String path = dirPath.endsWith("/") ? dirPath.substring(0, dirPath.length() - 1) : dirPath;
		int index = path.lastIndexOf('/');
		if (index < 0 || path.length() == 0) {
			return null;
		}
		return new String[] { path.substring(0, index + 1), path.substring(index + 1) };
	}
}
