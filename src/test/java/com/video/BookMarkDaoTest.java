/*
 * Checks BookMarkDaoImpl against the app's database through a full cycle. It adds one bookmark and
 * then two more, lists them in insertion order from a second dao instance, looks one up, renames
 * it by id, deletes it, and confirms that a second delete or update of the missing row reports
 * false.
 */
package com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.video.dao.BookMarkDao;
import com.video.dao.impl.BookMarkDaoImpl;
import com.video.model.BookMark;

import org.junit.Test;

import java.util.List;

public class BookMarkDaoTest extends AppTest {

	private static BookMark mark(String name) {
		return new BookMark(name, "http://" + name + ".example", name + "_logo");
	}

	@Test
	public void storesListsQueriesUpdatesAndDeletesBookmarks() {
		BookMarkDao dao = new BookMarkDaoImpl(app);
		assertTrue(dao.listBookMarks(null).isEmpty());
		long first = dao.addBookMark(mark("sina"));
		// addBookMarks returns the id of the last row it adds. Ids run on from the first, so two
		// more rows give first + 2.
		assertEquals(first + 2, dao.addBookMarks(List.of(mark("letv"), mark("tencent"))));
		List<BookMark> marks = new BookMarkDaoImpl(app).listBookMarks(null);
		assertEquals(3, marks.size());
		// Index 1 is letv, because the list keeps insertion order.
		BookMark letv = marks.get(1);
		assertEquals(first + 1, letv.getId());
		assertEquals("http://letv.example", letv.getSearchUrl());
		assertEquals("letv_logo", dao.queryBookMark(letv).getSearchLogo());

		BookMark renamed = mark("mjjyy");
		renamed.setId(letv.getId());
		assertTrue(dao.updateBookMark(renamed));
		assertEquals("mjjyy", dao.queryBookMark(letv).getSearchName());
		// The rename leaves the other rows and their order unchanged.
		assertEquals("tencent", dao.listBookMarks(null).get(2).getSearchName());
		assertTrue(dao.deleteBookMark(letv));
		assertNull(dao.queryBookMark(letv));
		assertFalse(dao.deleteBookMark(letv) || dao.updateBookMark(renamed));
		assertEquals(2, dao.listBookMarks(null).size());
	}
}
