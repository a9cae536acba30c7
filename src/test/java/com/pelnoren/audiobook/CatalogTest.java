/*
 * Drives the catalog screens the way a user reaches them. Each test logs in through AppFlow.home,
 * taps from Home's store to a screen, and checks what that screen shows against the backend's
 * seeded books and the parameters TestServer logged for each request. setUp clears what earlier
 * tests left and sets the home page tab location before Home is opened. The search tests type into
 * the search box with a key press and read the stored history back through DbDao.
 */
package com.pelnoren.audiobook;

import static com.pelnoren.audiobook.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelnoren.audiobook.controller.activity.BookCategoryActivity;
import com.pelnoren.audiobook.controller.activity.BookClassifyDetailActivity;
import com.pelnoren.audiobook.controller.activity.BookDetailActivity;
import com.pelnoren.audiobook.controller.activity.BookRankingListActivity;
import com.pelnoren.audiobook.controller.activity.BookSearchActivity;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.NovelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Categories, the classify list and its filters, rankings, search and its history. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		AppFlow.reset();
		// Runs after reset and before any test calls home(), so the Home each test opens reads it.
		// This is the home page tab location; session in AppFlow sets a different setting, the
		// home tab location, to 2.
		com.pelnoren.audiobook.app.utils.config.BaseConfig.user().setHomePageTabLocation(1);
	}

	/**
	 * Waits for Home's first-page answer, taps the text under Home's rootView, and returns the
	 * decor view of the activity the tap starts, opened and resumed.
	 */
	private static View open(Activity from, String text) throws Exception {
		// Home's rows are bound twice (stored copy, then the answer): tap once the answer is in.
		waitFor(() -> TestServer.get().last("/api/login/firstpage") != null);
		// The log only shows that the request reached the backend. The answer still has to be
		// delivered and bound on the main looper, and a second of looper time lets that posted
		// work run.
		idle(1000);
		tap(from.findViewById(R.id.rootView), text);
		return openNext().getWindow().getDecorView();
	}

	/**
	 * Types the keyword and then presses Enter as a down-then-up pair of key events, as a hardware
	 * keyboard would, without needing a soft keyboard.
	 */
	private static void search(View screen, String key) {
		EditText box = screen.findViewById(R.id.edtSearch);
		box.setText(key);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void aCategoryListsItsBooks() throws Exception {
		// Taps the Categories entry on Home's store and gets the categories screen.
		View categories = open(home(), "Categories");
		tap(categories, "Fantasy");
		Activity list = openNext();
		assertTrue(list instanceof BookClassifyDetailActivity);
		View view = list.getWindow().getDecorView();
		waitFor(() -> shows(view, "The Lantern Road"));
		// In the seeded data, Fantasy holds The Lantern Road and not Salt and Iron, so this one
		// book shows the category filter worked.
		assertFalse(shows(view, "Salt and Iron"));
	}

	@Test
	public void finishedListsFinishedBooksAndAFilterNarrowsThem() throws Exception {
		View list = open(home(), "Completed");
		waitFor(() -> shows(list, "Salt and Iron"));
		assertFalse(shows(list, "The Lantern Road"));
		// The Completed entry asks the search endpoint for finished books only, as finish=1.
		assertEquals("1", TestServer.get().last("/api/novel/search").params.get("finish"));
		// The not-finished filter sends a new search, and the list swaps to the other book.
		list.findViewById(R.id.finish_state_no).performClick();
		waitFor(() -> shows(list, "The Lantern Road") && !shows(list, "Salt and Iron"));
	}

	@Test
	public void rankingsChangeWithTypePeriodAndClassify() throws Exception {
		View rank = open(home(), "Rankings");
		waitFor(() -> shows(rank, "The Lantern Road") && shows(rank, "Salt and Iron"));
		rank.findViewById(R.id.hot_rank).performClick();
		// The hot ranking tab changes the ranking request's recommend parameter to 0.
		waitFor(() -> "0".equals(TestServer.get().last("/api/novel/rank").params.get("recommend")));
		tap(rank, "Adventure");
		// The Adventure classify narrows the ranking to Salt and Iron.
		waitFor(() -> shows(rank, "Salt and Iron") && !shows(rank, "The Lantern Road"));
		rank.findViewById(R.id.rank_type_tv).performClick();
		// The rank type button opens a dialog; choosing Monthly there sends period=month.
		tap(dialog("Monthly").getWindow().getDecorView(), "Monthly");
		waitFor(() -> "month".equals(TestServer.get().last("/api/novel/rank").params.get("period")));
		waitFor(() -> !shows(rank, "Salt and Iron"));
	}

	@Test
	public void searchFindsBooksShowsTheEmptyStateAndKeepsItsHistory() throws Exception {
		Activity home = home();
		home.findViewById(R.id.home_search).performClick();
		Activity screen = openNext();
		assertTrue(screen instanceof BookSearchActivity);
		View view = screen.getWindow().getDecorView();
		// Counts the backend's requests so far, so the blank search below can be shown to send
		// none.
		int searches = TestServer.get().requests().size();
		search(view, "  ");
		idle(100);
		// A keyword of spaces only reaches no endpoint: after 100 ms of looper time the count is
		// unchanged.
		assertEquals(searches, TestServer.get().requests().size());

		search(view, "zzz");
		waitFor(() -> view.findViewById(R.id.tvNoResult).isShown());
		search(view, "LANTERN");
		tap(view, "The Lantern Road");
		// next only takes the intent off the queue and does not open it, so the search screen
		// stays in front for the steps below.
		assertEquals(BookDetailActivity.class.getName(), next().getComponent().getClassName());

		// Clearing the box brings back the history, and tapping "zzz" in it runs that search
		// again.
		view.findViewById(R.id.ivClear).performClick();
		tap(view, "zzz");
		waitFor(() -> view.findViewById(R.id.tvNoResult).isShown());
		// A late answer for the earlier keyword, with the same filters, leaves the shown search as it is.
		Map<String, String> now = TestServer.get().last("/api/novel/search").params;
		// The late answer is made by calling searchBook with LANTERN and the category, classifyID,
		// finish and size that the last logged search sent, then handing its result to the screen
		// as the screen's own listener would.
		AtomicBoolean late = new AtomicBoolean();
		new BookData().searchBook(screen, "LANTERN", 0, false, Integer.parseInt(now.get("category")), Integer.parseInt(now.get("classifyID")),
				Integer.parseInt(now.get("finish")), Integer.parseInt(now.get("size")), new BookData.IBookSearchListener() {
					@Override public void onBookListSuccess(String key, int offset, int category, int classifyID, int finish, int size, List<NovelInfo> books) {
						((BookSearchActivity) screen).onBookListSuccess(key, offset, category, classifyID, finish, size, books);
						late.set(true);
					}
					@Override public void onFailed(int errorCode, String errorMessage) { }
				});
		// Blocks until that answer has reached the screen, so the checks below see its effect.
		waitFor(late::get);
		assertTrue(view.findViewById(R.id.tvNoResult).isShown());
		assertFalse(shows(view, "The Lantern Road"));
		// The history holds two keywords. The blank search, the first "zzz", LANTERN and the
		// repeated "zzz" leave two entries, so the test expects blank keywords and repeats not to
		// add rows.
		assertEquals(2, new DbDao(screen).getUserSearchRecord().size());
		view.findViewById(R.id.tv_deleteAll).performClick();
		assertEquals(0, new DbDao(screen).getUserSearchRecord().size());
	}

	@Test
	public void homeMovesTheOldSearchHistoryIn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Builds a record.db of the older layout, a records table with one keyword, before Home
		// opens.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("record.db"), null);
		old.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		old.execSQL("INSERT INTO records (name) VALUES ('orchard')");
		old.close();
		home();
		// Home deletes the old file once it has moved the keyword, and the word then shows in
		// DbDao's history.
		waitFor(() -> !app.getDatabasePath("record.db").exists());
		assertEquals("orchard", new DbDao(app).getUserSearchRecord().get(0).getKey());
	}

	@Test
	public void aTouchOnARecentSearchOverTheResultsSearchesThatWord() throws Exception {
		home().findViewById(R.id.home_search).performClick();
		View view = openNext().getWindow().getDecorView();
		// The first search finds nothing and the second shows results, so the history opened by
		// clearing the box lies over a results list.
		search(view, "dragon");
		waitFor(() -> view.findViewById(R.id.tvNoResult).isShown());
		search(view, "salt");
		waitFor(() -> shows(view, "Salt and Iron"));
		view.findViewById(R.id.ivClear).performClick();
		idle(100);
		ArrayList<View> found = new ArrayList<>();
		view.findViewsWithText(found, "dragon", View.FIND_VIEWS_WITH_TEXT);
		int[] at = new int[2];
		found.get(0).getLocationInWindow(at);
		// Finds the centre of the history word in window coordinates. For example, a view at x 40
		// with width 200 gives x 140.
		float x = at[0] + found.get(0).getWidth() / 2f, y = at[1] + found.get(0).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A real touch at that point, not performClick, goes to whichever view is on top there, so
		// a result row below would get the touch if the history did not take it.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(600);
		// No activity was started, so no result row under the word took the tap.
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		waitFor(() -> "dragon".equals(TestServer.get().last("/api/novel/search").params.get("key")));
		assertEquals("dragon", ((EditText) view.findViewById(R.id.edtSearch)).getText().toString());
	}
}
