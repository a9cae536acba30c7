/*
 * Exercises the local database layer on Robolectric's application context: shelf entries added one
 * by one or replaced from a backend list, and search records with their order, cap and clearing.
 * Every row is scoped to the user id in BaseConfig, which setUp sets to 1001 before building a new
 * DbDao, and the tests switch to 1002 to show that another user's rows stay out of sight.
 */
package com.pelnoren.audiobook.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.data.entity.SearchRecordInfo;
import com.pelnoren.audiobook.model.NovelInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbDaoTest {

	private DbDao dao;

	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() {
		BaseConfig.user().setUserId("1001");
		dao = new DbDao(RuntimeEnvironment.getApplication());
	}

	private static NovelInfo novel(int id, String name, int published) throws Exception {
		// lastUpChapterIdx 12 is what getLastReadUpdateChapterId returns for the shelf entry;
		// isPublished decides whether the entry is listed.
		return new NovelInfo(new JSONObject().put("novelID", id).put("name", name)
				.put("isPublished", published).put("lastUpChapterIdx", 12));
	}

	/** A record as BookSearchActivity.updateSearchRecord builds it for a new key. */
	private static SearchRecordInfo record(String key, long time) {
		// No id is set here; the one read back after insert is what updateSearchRecordTimeById
		// later takes.
		SearchRecordInfo info = new SearchRecordInfo();
		info.setUserId(BaseConfig.user().getUserId());
		info.setKey(key);
		info.setOperateTime(time);
		return info;
	}

	private List<String> history() {
		List<String> keys = new ArrayList<>();
		for (SearchRecordInfo info : dao.getUserSearchRecord()) {
			keys.add(info.getKey());
		}
		return keys;
	}

	@Test
	public void shelfEntryIsStoredReadBackAndRemoved() throws Exception {
		assertTrue(dao.addCollection(novel(7, "Book A", 1)));
		ArrayList<NovelInfo> shelf = dao.getCollectionList();
		assertEquals(1, shelf.size());
		assertEquals(7, shelf.get(0).getNovelID());
		assertEquals("Book A", shelf.get(0).getName());
		assertEquals(12, shelf.get(0).getLastReadUpdateChapterId());
		assertTrue(shelf.get(0).getReadTime() > 0);

		assertTrue(dao.delCollection(7));
		assertTrue(dao.getCollectionList().isEmpty());
		// Deleting again finds no row and reports false.
		assertFalse(dao.delCollection(7));
	}

	@Test
	public void aShelfFromTheBackendReadsBackWithItsIds() throws Exception {
		dao.replaceUserCollectionList(new ArrayList<>(Arrays.asList(novel(7, "Book A", 1), novel(9, "Book B", 1))));
		List<Integer> ids = new ArrayList<>();
		for (NovelInfo novel : dao.getCollectionList()) {
			ids.add(novel.getNovelID());
		}
		// Sorted so the check does not depend on the order the rows come back in.
		ids.sort(null);
		assertEquals(Arrays.asList(7, 9), ids);
	}

	@Test
	public void shelfListsOnlyThisUsersPublishedNovels() throws Exception {
		dao.addCollection(novel(7, "Book A", 1));
		dao.addCollection(novel(8, "Book B", 0));
		BaseConfig.user().setUserId("1002");
		// Under 1002 both the list and the delete see nothing, so novel 7 is still there when 1001
		// returns.
		assertTrue(dao.getCollectionList().isEmpty());
		assertFalse(dao.delCollection(7));
		BaseConfig.user().setUserId("1001");
		ArrayList<NovelInfo> shelf = dao.getCollectionList();
		// Only novel 7 is listed: novel 8 was stored with isPublished 0.
		assertEquals(1, shelf.size());
		assertEquals(7, shelf.get(0).getNovelID());
	}

	@Test
	public void searchRecordIsStoredFoundAndCleared() {
		// The apostrophe in the key checks that it survives storage and lookup as given.
		assertNull(dao.selectSearchRecordByKey("it's"));
		assertTrue(dao.insertSearchRecord(record("it's", TimeFormat.getServerTimeByLocal())));
		SearchRecordInfo found = dao.selectSearchRecordByKey("it's");
		assertEquals("1001", found.getUserId());
		List<SearchRecordInfo> records = dao.getUserSearchRecord();
		assertEquals(1, records.size());
		assertEquals(found.getId(), records.get(0).getId());
		assertEquals("it's", records.get(0).getKey());

		dao.clearUserSearchRecord();
		assertTrue(dao.getUserSearchRecord().isEmpty());
	}

	@Test
	public void historyIsNewestFirstCappedAt20AndScopedToUser() {
		long now = TimeFormat.getServerTimeByLocal();
		for (int i = 0; i < 21; i++) {
			// Times run from now - 100 for k0 to now - 80 for k20, so k20 is newest; with 21 rows
			// and a cap of 20, k0 drops off and k1 is last.
			dao.insertSearchRecord(record("k" + i, now - 100 + i));
		}
		List<String> keys = history();
		assertEquals(20, keys.size());
		assertEquals("k20", keys.get(0));
		assertEquals("k1", keys.get(19));

		// Searching an old key again moves it to the top.
		dao.updateSearchRecordTimeById(dao.selectSearchRecordByKey("k1").getId());
		assertEquals("k1", history().get(0));

		BaseConfig.user().setUserId("1002");
		assertTrue(history().isEmpty());
		assertNull(dao.selectSearchRecordByKey("k1"));
		// Clearing as 1002 removes only that user's records, leaving all 20 of 1001's.
		dao.clearUserSearchRecord();
		BaseConfig.user().setUserId("1001");
		assertEquals(20, history().size());
	}

	@Test
	public void movedInSearchListShowsItsLastKeyFirst() {
		// HomeActivity moves record.db (oldest first) into the SearchRecord table.
		dao.insertNovelSearchList(Arrays.asList("old", "newer", "newest"));
		// The keys went in oldest first and history() returns them reversed, the last key on top.
		assertEquals(Arrays.asList("newest", "newer", "old"), history());
	}
}
