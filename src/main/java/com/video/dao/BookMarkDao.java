/*
 * Declares the bookmark store's operations: list, look up, insert one or many, update and delete,
 * with updates, deletes and lookups keyed on the bookmark id.
 */
package com.video.dao;

import com.video.model.BookMark;

import java.util.List;

public interface BookMarkDao {

	public List<BookMark> listBookMarks(BookMark bookMark);
	public BookMark queryBookMark(BookMark bookMark);
	public long addBookMark(BookMark bookMark);
	public long addBookMarks(List<BookMark> bookMarks);
	public boolean updateBookMark(BookMark bookMark);
	public boolean deleteBookMark(BookMark bookMark);
}
