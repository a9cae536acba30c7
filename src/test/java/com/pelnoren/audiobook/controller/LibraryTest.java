/*
 * Exercises the Library tab of the home screen and the resume at start-up. Books go onto the
 * backend shelf through collect(), and reads go into DbDao through readHere(). row() finds a list
 * row by its text, waiting while the clock moves on, then climbs to the RecyclerView's child, so
 * the row's own views can be found or clicked. The checks cover both sides: what the screens show
 * or start (Intents read with next()) and what the backend recorded (user record, request list,
 * event log).
 */
package com.pelnoren.audiobook.controller;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.model.LoginDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.AppFlow;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.utils.SDCardConfig;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.MD5Utils;
import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.controller.activity.BookCategoryActivity;
import com.pelnoren.audiobook.controller.activity.BookDetailActivity;
import com.pelnoren.audiobook.controller.activity.LibRecommendedActivity;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.controller.activity.play.PlayManager;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.data.entity.SimpleNovelRecordEntity;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.FloatWindowInfo;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/** The Library tab: shelf, history, removal, the day's recommendations, and the resume on start. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		AppFlow.reset();
	}

	/** Puts the book on the user's shelf at the backend, as the detail's collect does. */
	static void collect(Activity activity, int novelID) {
		AtomicBoolean done = new AtomicBoolean();
		// The failure callback does nothing, so a failed collect leaves done false and the await
		// never sees it set.
		new BookData().bookCollect(activity, novelID, 0, true, new BookData.IRequestCollectListener() {
			@Override public void onSuccess() { done.set(true); }
			@Override public void onFailed(int errno, String errMsg) { }
		});
		await(done::get);
	}

	/** The list row that shows the text (waiting with the clock moving on: the screens post with delays). */
	static View row(View root, String text) {
		BookDetailTest.settle(() -> shows(root, text));
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The first match is taken, then the climb stops at the view whose parent is the
		// RecyclerView, which is the row itself; text outside any RecyclerView climbs until the
		// parent is no longer a View and the cast throws.
		View v = found.get(0);
		while (!(v.getParent() instanceof RecyclerView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	@Test
	public void theShelfShowsTheBooksMarksUpdatesAndOpensTheReader() throws Exception {
		Activity home = home();
		collect(home, 1);
		collect(home, 4);
		home.findViewById(R.id.lib_tab).performClick();
		View root = home.getWindow().getDecorView();
		// Book 4 shows its update icon, and the tab's remind view is visible.
		assertEquals(View.VISIBLE, row(root, "Night Train Stories").findViewById(R.id.update_icon).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.remind_view).getVisibility());
		row(root, "The Lantern Road").performClick();
		Intent read = next();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(1, read.getIntExtra("novel_id", 0));
		// Book 1, not read before, opens the reader at chapter 1.
		assertEquals(1, read.getIntExtra("chapter_id", 0));
		idle(500);
		// Once the reader has been opened, the book's update mark is gone.
		assertEquals(View.GONE, row(root, "The Lantern Road").findViewById(R.id.update_icon).getVisibility());
		RecyclerView list = ((PullToRefreshRecyclerView) home.findViewById(R.id.pullToRefreshRecyclerView)).getRefreshableView();
		// The add-book row is the last item, so the list is scrolled to it and it gets laid out
		// and can be found by text.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		row(root, home.getString(R.string.add_move_book)).performClick();
		assertEquals(BookCategoryActivity.class.getName(), next().getComponent().getClassName());
	}

	/** A read of the book kept on this device (as the reader leaves it); synced or still to upload. */
	static void readHere(DbDao db, int novelID, int type, int chapterIdx, String chapterName, long time, boolean synced) throws Exception {
		// Builds the record from JSON plus the last chapter, its name and the read time, then
		// saves it along with a one-chapter list holding that chapter.
		NovelInfo book = new NovelInfo(new JSONObject().put("novelID", novelID).put("type", type).put("name", "book " + novelID).put("lastUpChapterIdx", 5));
		book.setLastChapterIdx(chapterIdx);
		book.setLastChapterNameString(MultiLanguageString.buildMultiLanguageByString(chapterName));
		book.setReadTime(time);
		db.updateNovelRecordInfo(book, false);
		db.updateChapterList(novelID, new ArrayList<>(Collections.singletonList(new ChapterInfo(new JSONObject().put("chapterIdx", chapterIdx).put("name", chapterName)))));
		// For a read still to upload, insertNovelRecordInfo with 0 puts the record among those
		// getNotSyncRecordList returns, the list the start-up upload empties.
		if (!synced) {
			SimpleNovelRecordEntity record = db.getNovelLastReadChapterInfo(novelID);
			db.insertNovelRecordInfo(record, 0);
		}
	}

	@Test
	public void theStartUploadsOfflineReadsReopensTheReaderAndSeedsThePlayer() throws Exception {
		session(TOKEN, 2);
		DbDao db = new DbDao(RuntimeEnvironment.getApplication());
		// Book 4 is an audiobook (type 0) already synced; books 1 and 2 are text reads still to
		// upload, and book 1 is the latest by read time (200 against 150 and 100).
		readHere(db, 4, 0, 2, "Episode 2", 100, true);
		readHere(db, 1, 1, 3, "Chapter 3", 200, false);
		readHere(db, 2, 1, 2, "Chapter 2", 150, false);
		// Marks the reader as the screen last stayed in, so the splash resumes it.
		BaseApplication.getContext().getSharedPreferences("pelnoren_user", 0).edit().putString("current_stay_activity", "ReadActivity").commit();
		open(splash());
		Intent read = next();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(1, read.getIntExtra("novel_id", 0));
		// The reader resumes at the latest read, book 1 chapter 3, while the player is loaded with
		// book 4, the one audiobook read in this test.
		assertEquals(3, read.getIntExtra("chapter_id", 0));
		assertEquals(4, PlayManager.ins().getCurrentNovelInfo().getNovelID());
		// Both offline reads reach the backend's user record, and after that the local not-synced
		// list empties.
		await(() -> TestServer.get().user(USER).toString().contains("{\"novelID\":1,\"chapterIdx\":3"));
		assertTrue(TestServer.get().user(USER).toString().contains("{\"novelID\":2,\"chapterIdx\":2"));
		await(() -> db.getNotSyncRecordList().isEmpty());
	}

	@Test
	public void historyMergesTheBackendsAndThisDevicesReads() throws Exception {
		Activity home = home();
		AtomicBoolean synced = new AtomicBoolean();
		// Books 2 and 3 are sent to the backend's history first, so the merged list has entries
		// that came only from the backend.
		new BookData().syncRecordList(home, "[{\"novelId\":2,\"chapters\":[{\"chapterIdx\":3,\"playTime\":100}]},"
				+ "{\"novelId\":3,\"chapters\":[{\"chapterIdx\":1,\"playTime\":200}]}]", new BookData.ISyncRecordListener() {
			@Override public void syncRecordSuccess() { synced.set(true); }
			@Override public void syncRecordFailed(int errno, String errMsg) { }
		});
		await(synced::get);
		// A local read of book 2 at chapter 4; the history row of book 2 shows this chapter, and
		// book 3 shows the backend's chapter 1.
		readHere(new DbDao(BaseApplication.getContext()), 2, 1, 4, "Chapter 4 read here", 300, true);
		home.findViewById(R.id.lib_tab).performClick();
		await(() -> home.findViewById(R.id.lib_history) != null);
		home.findViewById(R.id.lib_history).performClick();
		View root = home.getWindow().getDecorView();
		row(root, home.getString(R.string.user_lib_history_read, "Chapter 4 read here"));
		row(root, home.getString(R.string.user_lib_history_read, "Chapter 1: The Borrowed House"));
		// The history was fetched from the backend with a GET, as its request log shows.
		assertTrue(TestServer.get().requests().contains("GET /api/user/novel/history"));
		home.findViewById(R.id.lib_bookcase).performClick();
		assertEquals("the day's card stays hidden in the English build", View.GONE, home.findViewById(R.id.clToDayRecommended).getVisibility());
	}

	@Test
	public void aLongPressAndConfirmTakesTheBookOffTheShelfAndDeletesItsCache() throws Exception {
		Activity home = home();
		collect(home, 2);
		// A cached chapter file in book 2's preload folder; removing the book must delete the
		// whole folder.
		File cache = new File(SDCardConfig.BOOK_PRELOAD_CACHE_PATH + MD5Utils.strToMd5By16("2"), "1.txt");
		cache.getParentFile().mkdirs();
		assertTrue(cache.createNewFile());
		home.findViewById(R.id.lib_tab).performClick();
		View root = home.getWindow().getDecorView();
		row(root, "Salt and Iron").performLongClick();
		ArrayList<View> ok = new ArrayList<>();
		// The removal dialog is found by its message, and of its views carrying the confirm text
		// the last is clicked.
		dialog(home.getString(R.string.book_detail_collect_remove)).getWindow().getDecorView().findViewsWithText(ok, home.getString(R.string.confirm), View.FIND_VIEWS_WITH_TEXT);
		ok.get(ok.size() - 1).performClick();
		// Each poll moves the clock on half a second until the row is gone.
		await(() -> {
			idle(500);
			return !shows(root, "Salt and Iron");
		});
		assertFalse(BookDetailTest.shelved(2));
		assertFalse(cache.getParentFile().exists());
	}

	@Test
	public void theDaysRecommendationsGoOnTheShelfOpenInTheReaderAndTheDetail() throws Exception {
		Activity home = home();
		AtomicReference<Intent> card = new AtomicReference<>();
		// Requests the library directly and builds an Intent for LibRecommendedActivity from the
		// answer: the recommend id, the title and the recommended books.
		new BookData().requestUserBookLib(home, 10000, 0, new BookData.IRequestBookLibListener() {
			@Override
			public void onSuccess(List<NovelInfo> list, int recommendId, String title, List<NovelInfo> novels, FloatWindowInfo floatWindow) {
				card.set(new Intent(home, LibRecommendedActivity.class).putExtra("recommendId", recommendId).putExtra("recommendTitle", title)
						.putParcelableArrayListExtra("libInfo", new ArrayList<>(novels)));
			}
			@Override public void onFailed(int errno, String errMsg) { }
		});
		await(() -> card.get() != null);
		NovelInfo pick = card.get().<NovelInfo>getParcelableArrayListExtra("libInfo").get(0);
		Activity page = open(card.get());
		// Adding the first pick is confirmed by the favorites event in the backend log, then by
		// the book among the user's favorites.
		row(page.getWindow().getDecorView(), pick.getName()).findViewById(R.id.book_lib_add).performClick();
		await(() -> TestServer.get().log("event").toString().contains("novel:favorites"));
		assertTrue(BookDetailTest.atBackend(pick.getNovelID()));
		idle(500);
		// The row is looked up again after the pause and now shows the collected label.
		View item = row(page.getWindow().getDecorView(), pick.getName());
		assertTrue(shows(item, page.getString(R.string.lib_recommended_add_lib_collected)));
		item.findViewById(R.id.book_open_read).performClick();
		Intent read = next();
		assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(pick.getNovelID(), read.getIntExtra("novel_id", 0));
		// The pick opens in the reader at chapter 1.
		assertEquals(1, read.getIntExtra("chapter_id", 0));
		item.findViewById(R.id.root_view).performClick();
		// Tapping the row's body opens BookDetailActivity.
		assertEquals(BookDetailActivity.class.getName(), next().getComponent().getClassName());
	}
}
