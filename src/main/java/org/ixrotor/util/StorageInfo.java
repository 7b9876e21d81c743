/*
 * Builds the path list once, on the first getInstance call. The primary external directory comes
 * first, then the root of each volume found through getExternalFilesDirs, without duplicates.
 * externalAvailable is a public field refreshed by every getInstance call, so it is only current
 * right after that call.
 */
package org.ixrotor.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * External storage state and the storage volume paths (index 0 is the primary one). Paths have no
 * trailing "/".
 */
public class StorageInfo {
	private static StorageInfo instance;

	public boolean externalAvailable;
	private final List<String> storagePaths = new ArrayList<String>();

	private StorageInfo(Context context) {
		storagePaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		// Secondary volumes are only listed from API 19.
		File[] dirs = Build.VERSION.SDK_INT >= 19 ? context.getExternalFilesDirs(null) : null;
		if (dirs != null) {
			for (File dir : dirs) {
				// getExternalFilesDirs gives null for a volume that is not available now.
				if (dir == null) {
					continue;
				}
				// A volume's app folder is <root>/Android/data/<package>/files.
				String path = dir.getAbsolutePath();
				int index = path.indexOf("/Android/data/");
				// Example: /storage/ABCD-1234/Android/data/pkg/files gives /storage/ABCD-1234. A
				// path without the segment, or starting with it, is kept whole, so an empty root
				// is never stored.
				String root = index > 0 ? path.substring(0, index) : path;
				// The primary volume usually yields the same root as index 0, and contains drops
				// that repeat.
				if (!storagePaths.contains(root)) {
					storagePaths.add(root);
				}
			}
		}
	}

	/**
	 * The volumes are listed once; the mount state is read again on every call.
	 */
	public static synchronized StorageInfo getInstance(Context context) {
		if (instance == null) {
			instance = new StorageInfo(context);
		}
		instance.externalAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		return instance;
	}

	/**
	 * Returns null for an index with no volume.
	 */
	public String getStoragePath(int index) {
		return index >= 0 && index < storagePaths.size() ? storagePaths.get(index) : null;
	}

	public String getDefaultStoragePath() {
		return getStoragePath(0);
	}

	@Override
	public String toString() {
		return "StorageInfo{externalAvailable=" + externalAvailable + ", storagePaths=" + storagePaths + "}";
	}
}
