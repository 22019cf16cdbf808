/*
 * Stores bookmarks in a SQLite table. Each method locks on the shared DBHelper, reopens the
 * writable database if an earlier call closed it, and then runs one query, insert, update or
 * delete. Rows are mapped to BookMark objects through the column-name constants on BookMark. The
 * two insert methods run inside a transaction and close the database afterwards, so the isOpen
 * check at the start of every method is what keeps later calls working.
 */
package com.video.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.video.dao.BookMarkDao;
import com.video.db.DBHelper;
import com.video.model.BookMark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookMarkDaoImpl implements BookMarkDao {
	private DBHelper dbHelper = null;
	/**
	 * The connection is shared by every method and can be closed and replaced by any of them, so
	 * it is only touched while holding the dbHelper lock.
	 */
	private SQLiteDatabase db = null;
	private ContentValues values = null;
	/**
	 * The order here fixes the cursor indexes that queryBookMark reads: 0 is the id, 1 the name, 2
	 * the URL and 3 the logo.
	 */
	private String[] columns = new String[] {
			BookMark.ID, 
			BookMark.SEARCH_NAME, 
			BookMark.SEARCH_URL,
			BookMark.SEARCH_LOGO
			};
	
	private Map<String,BookMark> bookMarkMap = null;
	
	/**
	 * The database is opened once here, and later methods reopen it only when an insert has closed
	 * it.
	 */
	public BookMarkDaoImpl(Context context) {
		dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Returns every row of the bookmark table as a new list, or an empty list when the table has
	 * no rows.
	 */
	@Override
	public List<BookMark> listBookMarks(BookMark bookMark) {
		synchronized (dbHelper) {
			if (!db.isOpen())
				db = dbHelper.getWritableDatabase();
				Cursor cursor = null;
				cursor = db.query(BookMark.TB_NAME, null, null, null, null, null, null);
				List<BookMark> bookMarks=new ArrayList<BookMark>();
				try {
					if (null == cursor || cursor.getCount() <= 0) {
						return bookMarks;
					}
					
					cursor.moveToFirst();
					// The loop runs once per row and steps the cursor forward after each one. For
					// example, 3 rows give 3 BookMarks in table order.
					for(int i=0;i<cursor.getCount();i++){
						BookMark currentBookMark=new BookMark();
						currentBookMark.setId(cursor.getInt(cursor.getColumnIndex(BookMark.ID)));
						currentBookMark.setSearchName(cursor.getString(cursor.getColumnIndex(BookMark.SEARCH_NAME)));
						currentBookMark.setSearchUrl(cursor.getString(cursor.getColumnIndex(BookMark.SEARCH_URL)));
						currentBookMark.setSearchLogo(cursor.getString(cursor.getColumnIndex(BookMark.SEARCH_LOGO)));
						bookMarks.add(currentBookMark);
						cursor.moveToNext();
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally {
					cursor.close();
				}
			return bookMarks;	
		}
	}

	/**
	 * Looks up a single row by the id of the given bookmark. It returns null when no row has that
	 * id, otherwise a new BookMark filled from the row.
	 */
	@Override
	public BookMark queryBookMark(BookMark bookMark) {
		synchronized (dbHelper) {
			if (!db.isOpen())
				db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query(BookMark.TB_NAME, columns, BookMark.ID + "=?",
					new String[] { String.valueOf(bookMark.getId()) }, null, null, null);
			try {
				if (!cursor.moveToFirst()) {
					return null;
				}
				// The values are read by position, following the columns array order, not by
				// column name.
				BookMark found = new BookMark(cursor.getString(1), cursor.getString(2), cursor.getString(3));
				found.setId(cursor.getInt(0));
				return found;
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * The result is the new row id from insert, -1 if insert reports a failure, or 0 if an
	 * exception is thrown before insert returns.
	 */
	@Override
	public long addBookMark(BookMark bookMark) {
		synchronized (dbHelper) {
			long result = 0;
			if (!db.isOpen())
				db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
					values = new ContentValues(3);
					values.put(BookMark.SEARCH_NAME, bookMark.getSearchName());
					values.put(BookMark.SEARCH_URL, bookMark.getSearchUrl());
					values.put(BookMark.SEARCH_LOGO, bookMark.getSearchLogo());
					result = db.insert(BookMark.TB_NAME, null, values);
					// The insert is committed only when this line is reached, and endTransaction
					// rolls it back otherwise.
					db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				// The database is closed after every insert, so the next call reopens it through
				// its isOpen check.
				db.close();
			}
			return result;
		}
	}
	
	@Override
	public long addBookMarks(List<BookMark> bookMarks) {
		synchronized (dbHelper) {
			// Holds the id of the last row inserted; an empty list returns 0, a rolled-back batch -1.
			long result = 0;
			if (!db.isOpen())
				db = dbHelper.getWritableDatabase();
			// All inserts share one transaction, so an exception on any bookmark rolls back the
			// whole batch.
			db.beginTransaction();
			try {
				for(BookMark bookMark:bookMarks){
					values = new ContentValues(3);
					values.put(BookMark.SEARCH_NAME, bookMark.getSearchName());
					values.put(BookMark.SEARCH_URL, bookMark.getSearchUrl());
					values.put(BookMark.SEARCH_LOGO, bookMark.getSearchLogo());
					result = db.insert(BookMark.TB_NAME, null, values);
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				result = -1;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			} finally {
				db.endTransaction();
				db.close();
			}
			return result;
		}
	}

	/**
	 * Overwrites name, URL and logo of the row whose id matches, and returns true only if at least
	 * one row changed.
	 */
	@Override
	public boolean updateBookMark(BookMark bookMark) {
		synchronized (dbHelper) {
			if (!db.isOpen())
				db = dbHelper.getWritableDatabase();
			values = new ContentValues(3);
			values.put(BookMark.SEARCH_NAME, bookMark.getSearchName());
			values.put(BookMark.SEARCH_URL, bookMark.getSearchUrl());
			values.put(BookMark.SEARCH_LOGO, bookMark.getSearchLogo());
			return db.update(BookMark.TB_NAME, values, BookMark.ID + "=?",
					new String[] { String.valueOf(bookMark.getId()) }) > 0;
		}
	}

	/**
	 * Returns true only if a row with this bookmark's id existed and was removed.
	 */
	@Override
	public boolean deleteBookMark(BookMark bookMark) {
		synchronized (dbHelper) {
			if (!db.isOpen())
				db = dbHelper.getWritableDatabase();
			return db.delete(BookMark.TB_NAME, BookMark.ID + "=?",
					new String[] { String.valueOf(bookMark.getId()) }) > 0;
		}
	}

}
