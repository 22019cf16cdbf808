/*
 * Stores one download offset per url in the FILEDOWNLOG table through DBHelper. DownloadService
 * reads it before a request, saves it while bytes arrive, and deletes it when a download completes
 * or is stopped.
 */
package com.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps how many bytes of each url's download are on disk, so a download can resume.
 */
public class FileService {
	private DBHelper dbHelper;

	public FileService(Context context) {
		dbHelper = new DBHelper(context);
	}

	public synchronized long getData(String path) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DBInfo.Table.FILEDOWNLOG_NAME, new String[] { "downlength" },
				"downpath=?", new String[] { path }, null, null, null);
		// A url with no row reads as offset 0, so its download starts from the beginning.
		long length = cursor.moveToFirst() ? cursor.getLong(0) : 0;
		cursor.close();
		return length;
	}

	public synchronized void save(String path, long length) {
		ContentValues values = new ContentValues(2);
		values.put("downpath", path);
		values.put("downlength", length);
		// replace inserts the row, or swaps out a row that clashes with it under the table's
		// constraints.
		dbHelper.getWritableDatabase().replace(DBInfo.Table.FILEDOWNLOG_NAME, null, values);
	}

	public synchronized void delete(String path) {
		dbHelper.getWritableDatabase().delete(DBInfo.Table.FILEDOWNLOG_NAME, "downpath=?",
				new String[] { path });
	}
}
