/*
 * Exercises the storage layer through the app's own objects. FavoriteBookManager adds, reloads and
 * removes a favourite. A PlayEntity is persisted twice, read back from its listen_history row and
 * then deleted. The raw queryForList calls look past the managers at the stored rows themselves.
 * An unknown statement name is expected to throw ServiceException.
 */
package com.melsabex.assistant.sqlmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.domain.service.ServiceHolder;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.manager.FavoriteBookManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * Favourites (storeup) and listen history (listen_history) rows written by the app's own callers
 * through ServiceHolder's DomainService and the mapper assets.
 */
@RunWith(RobolectricTestRunner.class)
public class DomainServiceTest {

	@Test
	public void favouritesAreStoredListedAndRemoved() throws Exception {
		FavoriteBookManager favourites = FavoriteBookManager.getInstance();
		Book book = new Book();
		book.setDetailUrl("http://127.0.0.1/book/7");
		book.setName("Seven");
		favourites.addBook(book);
		// reload reads back from storage, so getBooks shows what was written and not only the
		// in-memory add.
		favourites.reload();
		assertEquals("Seven", favourites.getBooks().get(0).getName());

		favourites.removeBook(book.getDetailUrl());
		favourites.reload();
		assertFalse(favourites.containsBook(book.getDetailUrl()));
		assertTrue(ServiceHolder.getService().queryForList("storeup.getAll").isEmpty());
	}

	@Test
	public void historyRowIsReplacedUnderOneIdThenDeleted() throws Exception {
		DomainService service = ServiceHolder.getService();
		PlayEntity entry = new PlayEntity();
		entry.setCurBookName("Seven");
		entry.setCurTime(1000);
		// One entry persisted twice. The second write is expected to replace the first under the
		// same id, leaving one row with curTime 2000.
		assertTrue(entry.persist());
		entry.setCurTime(2000);
		assertTrue(entry.persist());

		List<Map<String, Object>> rows = service.queryForList("listen_history.getAll");
		assertEquals(1, rows.size());
		// The PlayEntity.DATA column holds the entity as JSON, which is parsed back with the same
		// Gson holder.
		PlayEntity stored = GsonHolder.getInstance().fromJsonClass((String) rows.get(0).get(PlayEntity.DATA), PlayEntity.class);
		assertEquals(2000, stored.getCurTime());

		assertTrue(entry.unPersist());
		assertTrue(service.queryForList("listen_history.getAll").isEmpty());
		// The empty catch is how this check passes. Any other exception type fails the test.
		try {
			service.queryForList("listen_history.none");
			fail("an unknown statement must fail");
		} catch (ServiceException expected) {
		}
	}
}
