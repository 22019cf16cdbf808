/*
 * Empties the internal and external cache folders, clears everything SharedPreferenceManager
 * saved, then confirms with a toast.
 */
package com.video.tool;

import android.content.Context;
import android.widget.Toast;

import com.video.utils.SharedPreferenceManager;

import java.io.File;

/**
 * Clears the app's cached files and its saved history and settings.
 */
public class DataCleanManager {

	public static void clearCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
		SharedPreferenceManager.removeAll(context);
		Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT).show();
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory())
			return;
		// Children go first because File.delete fails on a non-empty folder; the cache folder
		// itself is kept.
		for (File file : dir.listFiles()) {
			deleteContents(file);
			file.delete();
		}
	}
}
