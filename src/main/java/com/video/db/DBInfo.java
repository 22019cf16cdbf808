/*
 * Holds the SQL text and database settings for the app's tables: a bookmark table with an
 * autoincrement id and three text columns, and a download log keyed by path.
 */
package com.video.db;

import com.video.model.BookMark;

public class DBInfo {

	public static class Table {
		public final static String BOOKMARK_NAME = "bookmark";
		/**
		 * The table name and the columns must stay equal to BookMark's constants, because the DAO
		 * queries with those names.
		 */
		public final static String BOOKMARK_CREATE = "CREATE TABLE IF NOT EXISTS "+BOOKMARK_NAME+" ( "
				+ "_id INTEGER PRIMARY KEY autoincrement, "
				+ BookMark.SEARCH_NAME + " TEXT, " 
				+ BookMark.SEARCH_URL + " TEXT, "
				+ BookMark.SEARCH_LOGO + " TEXT)";
		public final static String BOOKMARK_DROP = "DROP TABLE " + BOOKMARK_NAME;
		public final static String FILEDOWNLOG_NAME = "filedownlog";
		/**
		 * downpath is the primary key, so each path can have at most one logged length.
		 */
		public final static String FILEDOWNLOG_CREATE = "CREATE TABLE IF NOT EXISTS " + FILEDOWNLOG_NAME
				+ " (downpath TEXT PRIMARY KEY, downlength INTEGER)";
	}

	public static class DB {
		public final static String DB_NAME = "VideoPlayTest.db";
		public final static int VERSION = 1;
	}
}
