/*
 * Holds paging sizes and storage directories as static constants and reads the device id from
 * TelephonyManager. Both directories are resolved from the external storage root when LocalInfo is
 * first loaded.
 */
package com.video.utils;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;

public class AppInfo {

	public static class LocalInfo {
		public static final int THEME_PAGE_SIZE = 10;
		public static final int CONTENT_PAGE_SIZE = 10;
		public static final File IMAGE_CACHE_DIR = Environment.getExternalStorageDirectory();



		public static final File DOWNLOAD_FILE_DIR = new File(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/videoplayer");
	}

	public class ServerInfo {

	}

	public static String getDeviceID(Context context) {
		String deviceId = null;

		// A null context returns null without touching the telephony service.
		if (context == null)
			return deviceId;

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		
		// 这里把imei码返回
		return deviceId;
	}

}
