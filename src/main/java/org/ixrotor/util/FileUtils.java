/*
 * File helpers for names, asset copying, recursive deletion, free space, recursive size and
 * existence checks. The string-path methods return false, -1 or 0 for a null or empty path before
 * touching the file system, and deletePath goes through deleteFile, which hands directories to
 * deleteFileTree.
 */
package org.ixrotor.util;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * @ClassName: org.ixrotor.util.FileUtils
 * @Description: file related utils.
 */
public class FileUtils {
	private static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * remove illegal chars from file name.
	 * illegal chars are :* / : * ? " < > |
	 */
	public static String removeIllegalChars(String fileName){
		if (!TextUtils.isEmpty(fileName)){
			// Removes every slash, colon, asterisk, question mark, double quote, angle bracket and
			// vertical bar, then trims surrounding whitespace.
			return Pattern.compile("[///:*?\"<>|]").matcher(fileName).replaceAll("").trim();
		}
		return fileName;
	}

	public static void copyAssetToFile(Context context, String name, String path) {
		try {
			File file = new File(path);
			// An existing destination is left as it is, so the asset is copied only when the file
			// is absent; any failure is only logged.
			if (file.exists()) {
				return;
			}

			// Both streams close on every path; the output stream creates the file.
			try (InputStream inputStream = context.getAssets().open(name);
					FileOutputStream fs = new FileOutputStream(file)) {
				byte[] buff = new byte[8192];
				int bytes_read = 0;
				while ((bytes_read = inputStream.read(buff)) != -1) {
					fs.write(buff, 0, bytes_read);
				}
			}
		} 
		catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	/**
	 * 删除单个文件或文件夹（包括文件夹下所有内容）
	 * 
	 * @param f 要删除的文件或文件夹
	 */
	public static boolean deleteFile(File f) {
		boolean flag = false;
		if (f != null && f.exists()) {
			if (f.isFile()) {
				flag = f.delete();// /判断是否为文件，如果是文件直接删除
			} else if (f.isDirectory()) {// 如果不是文件是文件夹则递归删除这个文件夹下的所有文件（包括所有子文件夹）
				flag = deleteFileTree(f, true);
			}
		}
		return flag;
	}

	public static boolean deleteFileTree(File path, boolean deleteSelf) {
		boolean flag = false;
		// listFiles gives null when path is not a readable directory, and that counts as success
		// without deleting path itself.
		File[] files = path.listFiles();
		if (files == null) {
			flag = true;
		} else {
			int deleted = 0;
			int total = files.length;
			for (File f : files) {
				if (f.isFile()) {
					flag = f.delete();
				} else if (f.isDirectory()) {
					// deleteSelf is passed down, so with false every subdirectory is emptied but
					// kept, and it still counts as removed.
					flag = deleteFileTree(f, deleteSelf);
				}
				if (flag) {
					deleted++;
				}
			}
			// path is removed only when every child was; an empty directory has total 0 and so is
			// deleted.
			if (deleted == total) {
				flag = true;
			} else {
				flag = false;
			}
			if (flag) {
				if (deleteSelf) {
					flag = path.delete();
				}
			}
		}
		return flag;
	}

	/**
	 * 获得剩余空间大小，返回值单位是字节
	 * 
	 * @return
	 */
	public static long getAvailableSpace(String path) {
		long free = -1;
		if (!TextUtils.isEmpty(path)){
			try {
				StatFs stat = new StatFs(path);
				// The long getters are used on API 18 and later and the int getters before that; a
				// failing StatFs leaves the result at -1.
				long blockSize = SdkVersion.isApi18OrLater() ? stat.getBlockSizeLong() : stat.getBlockSize();
				long availableBlocks = SdkVersion.isApi18OrLater() ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks();
				free = availableBlocks * blockSize;
			} catch (Exception e) {
				LogUtils.printException(e);
			}
		}
		return free;
	}
	
	/**
	 * 获得路径的所占空间大小，返回值单位是字节
	 * 
	 * @return
	 */
	public static long getPathSize(String path) {
		long size = 0l;
		if (!TextUtils.isEmpty(path)){
			File file = new File(path);
			if (file.exists()) {
				if (file.isFile()){
					size = file.length();
				}
				else if (file.isDirectory()){
					// An unreadable directory lists as null and adds nothing, so the total is the
					// sum of file lengths only.
					File[] files = file.listFiles();
					if (files != null) {
						for (File f : files) {
							size += getPathSize(f.getPath());
						}
					}
				}
			}
		}
		return size;
	}

	public static boolean deletePath(String path) {
		boolean deleted = false;
		if (!TextUtils.isEmpty(path)){
			File file = new File(path);
			deleted = deleteFile(file);
		}
		return deleted;
	}

	public static boolean pathExists(String path){
		boolean exists = false;
		if (!TextUtils.isEmpty(path)){
			File file = new File(path);
			exists = file.exists();
		}
		return exists;
	}
}
