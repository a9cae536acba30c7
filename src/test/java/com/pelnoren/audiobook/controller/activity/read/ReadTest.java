/*
 * Drives the reader end to end under Robolectric against the shared test server. Each test resets
 * the app, opens a session and reaches a chapter through Home and the book detail, then taps
 * zones, panels and the drawer and checks the screen, the local database or the backend's record.
 * The static helpers are also imported by other reader tests: await and frame advance the main
 * looper in 20 ms steps while drawing every window, find and tap act on the topmost shown view,
 * and reader, catalogue and drawer chain these into navigation. Calls still pending are drained
 * after each test.
 */
package com.pelnoren.audiobook.controller.activity.read;

import static com.pelnoren.audiobook.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.BookDetailActivity;
import com.pelnoren.audiobook.controller.activity.BookDetailV2Activity;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.model.NovelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Reading a novel from its detail: the reader, page turns, settings, buying chapters, feedback, recommendations. */
@RunWith(RobolectricTestRunner.class)
public class ReadTest {
	/** The second seeded user: 10 coins, auto-buy on. */
	static final String POOR = "5eed10002c0ffee0000000000000a002";

	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		reset();
		// With the flag true the first-open guide stays hidden; the one test that wants the guide
		// sets it false, and dismissing the guide turns it back to true.
		BaseConfig.app().setShowGuide(true);
	}

	/** Lets the calls still under way answer: the app refuses a call while an identical one is pending, across tests too. */
	@After
	public void tearDown() {
		// Fifty rounds of 20 ms of looper time and 5 ms of real time give one second of app clock
		// and about a quarter second of wall time for answers to come back.
		for (int i = 0; i < 50; i++) {
			idle(20);
			LockSupport.parkNanos(5_000_000L);
		}
	}

	/** Home, then the book's detail as Home opens it, then its "read" button; waits for the chapter's title. */
	public static Activity reader(int novelId, String title) throws Exception {
		Activity home = open(splash());
		// The id goes in as a string under "book_id", the form Home uses, so the detail loads as
		// it does in the app.
		Activity detail = open(new Intent(home, BookDetailActivity.class).putExtra("book_id", String.valueOf(novelId)));
		catalogue(detail, "Chapter 1");
		detail.findViewById(R.id.read).performClick();
		Activity read = openNext();
		// A prefix match, so callers may pass just "Chapter " when the exact title does not
		// matter.
		await(() -> title(read).startsWith(title));
		return read;
	}

	/** The detail's catalogue tab, once the detail is bound: intro, then catalogue, as the pager may stay on the intro. */
	public static void catalogue(Activity detail, String first) {
		// A non-empty chapter count is taken as the sign that the detail is bound, and only then
		// are the tabs tapped.
		await(() -> ((TextView) detail.findViewById(R.id.catalog_count_tv)).length() > 0);
		tap(R.id.intro_subtitle);
		tap(R.id.catalog_subtitle);
		await(() -> shows(detail.getWindow().getDecorView(), first));
	}

	/**
	 * Runs the main looper, its clock moving on, until the condition holds: frames of 20 ms (each also
	 * 20 ms of real time, for the backend), at least 1500 of them and at least a minute. The screen draws
	 * each frame, as a device's does: a drawer or a pager slides as it is drawn.
	 */
	public static void await(BooleanSupplier done) {
		long end = System.nanoTime() + 60_000_000_000L;
		// The condition is checked before each frame, so one that already holds returns with no
		// frame drawn; the assertion fails only once both 1500 frames (30 s of looper time) and 60
		// s of wall time have passed.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 1500 || System.nanoTime() < end);
			frame();
			LockSupport.parkNanos(20_000_000L);
		}
	}

	public static void frame() {
		idle(20);
		// A 320 by 480 off-screen bitmap; each window root draws into it in turn, which is what
		// moves views that animate as they are drawn.
		Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			root.draw(screen);
		}
	}

	/** The shown view with the id in the topmost window (popups included) that has one. */
	public static View find(int id) {
		ArrayList<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		// Scans from the last added window back to the first, so a popup or dialog over the
		// activity wins, and views that are not shown are skipped.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	/** Taps the view, then lets 600 ms of frames pass. */
	public static void tap(int id) {
		await(() -> find(id) != null);
		// The view is looked up again after the wait, as the supplier keeps no result; the 30
		// frames of 20 ms make up the 600 ms.
		find(id).performClick();
		for (int i = 0; i < 30; i++) {
			frame();
		}
	}

	public static String title(Activity read) {
		return ((TextView) read.findViewById(R.id.top_title_tv)).getText().toString();
	}

	@Test
	public void theDetailsReadButtonOpensTheFirstChapterTextAndTheGuideOnce() throws Exception {
		// False here so this test sees the guide dialog; the later check shows that tapping the
		// guide's root sets the flag back.
		BaseConfig.app().setShowGuide(false);
		session(TOKEN, 2);
		Activity read = reader(3, "Chapter 1: The Borrowed House");
		assertTrue(read instanceof ReadActivity);
		assertTrue(shows(read.findViewById(R.id.recycler_view), "Pellow Lane"));
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Next page"));
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_root_view).performClick();
		assertTrue(BaseConfig.app().isShowGuide());
		assertEquals(1, history(3).getInt("chapterIdx"));
	}

	@Test
	public void tapZonesTheDrawerAndThePanelMoveBetweenChaptersAndTheRecordFollows() throws Exception {
		session(TOKEN, 2);
		BaseConfig.user().setPageMode(0);
		Activity read = reader(2, "Chapter 1: The Wreck at Low Tide");
		// Counts the chapter-end requests already made, so the later wait needs a new one after
		// chapter 1 is left.
		int ends = Collections.frequency(TestServer.get().requests(), "DELETE /api/novel/play");
		// Up to 8 page turns, since chapter 1 may span more than one page; the loop stops as soon
		// as the title changes.
		for (int i = 0; i < 8 && title(read).startsWith("Chapter 1"); i++) {
			tap(R.id.right_space_view);
		}
		assertEquals("Chapter 2: Letters in the Hold", title(read));
		await(() -> Collections.frequency(TestServer.get().requests(), "DELETE /api/novel/play") > ends);
		tap(R.id.left_space_view);
		assertTrue(title(read).startsWith("Chapter 1"));

		drawer(read, "Chapter 3: The Harbour Master");
		await(() -> title(read).startsWith("Chapter 3"));
		DbDao db = new DbDao(BaseApplication.getContext());
		// The local last-read record is checked for null first, as it may not exist yet, before
		// its chapter id is compared and the backend's copy is read.
		await(() -> db.getNovelLastReadChapterInfo(2) != null && db.getNovelLastReadChapterInfo(2).getLastReadChapterId() == 3);
		assertEquals(3, history(2).getInt("chapterIdx"));

		tap(R.id.middle_space_view);
		// From chapter 3, the panel's previous button lands on chapter 2.
		tap(R.id.tv_pre);
		await(() -> title(read).startsWith("Chapter 2"));
	}

	/** The seeded user's place in the book, at the backend. */
	public static JSONObject history(int novelId) throws Exception {
		JSONArray history = TestServer.get().user(USER).getJSONArray("history");
		// Returns null when the user has no entry for the novel; the callers call getInt on the
		// result straight away.
		for (int i = 0; i < history.length(); i++) {
			if (history.getJSONObject(i).getInt("novelID") == novelId) {
				return history.getJSONObject(i);
			}
		}
		return null;
	}

	public static ArrayList<View> texts(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches text that contains the string, ignoring case, so part of a
		// title finds its view too.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	@Test
	public void settingsChangeFontNightThemeBrightnessPageModeAndLanguageAndAreKept() throws Exception {
		session(TOKEN, 2);
		Activity read = reader(3, "Chapter ");
		TextView content = read.findViewById(R.id.content_tv);
		float size = content.getTextSize();
		tap(R.id.middle_space_view);
		tap(R.id.read_theme);
		// read_theme switches to night mode, and behind confirms that the colour shown behind the
		// text became the dark one.
		assertTrue(BaseConfig.user().getReadPageConfig().isDark());
		assertEquals(read.getColor(R.color.color_222222), behind(read.findViewById(R.id.recycler_view)));
		tap(R.id.setting_tv);
		assertTrue(shows(find(R.id.left_right_model), "Swipe") && shows(find(R.id.top_bottom_model), "Scroll"));
		tap(R.id.font_size_bigger_btn);
		// One tap of the bigger button leaves the stored size at 19, and the content view's text
		// size must grow with it.
		assertEquals(19, BaseConfig.user().getReadPageConfig().getTextSize());
		assertTrue(content.getTextSize() > size);
		tap(R.id.brighten_right_btn);
		assertTrue(BaseConfig.user().getReadPageConfig().getLightLevel() >= 0);
		tap(R.id.left_right_model);
		assertEquals(0, BaseConfig.user().getReadPageConfig().getPageModel());
		int before = BaseConfig.app().getLanguageType();
		tap(R.id.language_tv);
		assertNotEquals(before, BaseConfig.app().getLanguageType());
		// Waits until the backend holds a language before switching back, so the second change is
		// not sent while the first is pending.
		await(() -> !TestServer.get().user(USER).optString("language").isEmpty());
		tap(R.id.language_tv);
		assertEquals(before, BaseConfig.app().getLanguageType());
	}

	@Test
	public void aPaidChapterIsBoughtFromItsPanelWithCoinsAndAutoBuyTakesTheNext() throws Exception {
		session(TOKEN, 2);
		BaseConfig.user().setPageMode(0);
		Activity read = reader(1, "Chapter 1: The Last Lamp");
		drawer(read, "Chapter 4: Over the Cold Ford");
		await(() -> find(R.id.buy_panel_layout) != null);
		tap(R.id.buy_chapter_tv);
		await(() -> shows(find(R.id.buy_btn).getRootView(), "30"));
		// The auto-buy switch is turned on before buying; the backend's autoBuy of 1 later
		// confirms it.
		tap(R.id.auto_bug_switch_iv);
		tap(R.id.buy_btn);
		// Each chapter takes the 30 coins the panel shows: the balance reaches 470 after this buy
		// and 440 once paging into chapter 5 buys it automatically.
		await(() -> TestServer.get().user(USER).optLong("coin") == 470);
		await(() -> find(R.id.buy_panel_layout) == null && shows(read.findViewById(R.id.recycler_view), "Over the Cold Ford"));
		assertEquals(1, TestServer.get().user(USER).getInt("autoBuy"));
		for (int i = 0; i < 8 && !title(read).startsWith("Chapter 5"); i++) {
			tap(R.id.right_space_view);
		}
		await(() -> TestServer.get().user(USER).optLong("coin") == 440);
		// The backend keys bought chapters by novel id as a string, here novel 1 with chapters 4
		// and 5.
		assertEquals("[4,5]", TestServer.get().user(USER).getJSONObject("bought").getJSONArray("1").toString());
	}

	@Test
	public void aChapterReportReachesTheBackendEvenWithoutWords() throws Exception {
		session(TOKEN, 2);
		reader(2, "Chapter ");
		tap(R.id.middle_space_view);
		tap(R.id.tv_feedback);
		Activity feedback = openNext();
		assertTrue(feedback instanceof ReadChapterFeedbackActivity);
		await(() -> shows(feedback.getWindow().getDecorView(), "Other problem"));
		// Committed without typing anything, which is why the report's supplement is the empty
		// string.
		feedback.findViewById(R.id.chapter_feedback_commit).performClick();
		await(() -> !TestServer.get().log("chapterFeedback").isEmpty());
		JSONObject report = TestServer.get().log("chapterFeedback").get(0);
		assertEquals("4", report.getString("itemId"));
		assertEquals("", report.getString("supplement"));
		// The chapter index sent must equal the one the feedback screen was opened with, read back
		// with 0 as default.
		assertEquals(String.valueOf(feedback.getIntent().getIntExtra("chapterIdx", 0)), report.getString("chapterIdx"));
		await(feedback::isFinishing);
	}

	@Test
	public void theRecommendationPageOpensABooksDetailAndItsButtonShelvesIt() throws Exception {
		session(POOR, 2);
		BaseConfig.user().setPageMode(0);
		Activity read = reader(1, "Chapter 1: The Last Lamp");
		// Pages forward up to 8 times, stopping as soon as the recommendation list is shown.
		for (int i = 0; i < 8 && find(R.id.read_recommend_rv) == null; i++) {
			tap(R.id.right_space_view);
		}
		ViewGroup list = (ViewGroup) find(R.id.read_recommend_rv);
		View row = list.getChildAt(0);
		assertTrue(shows(row, "Salt and Iron"));
		// The row itself opens the V2 detail with the book as a NovelInfo extra; its read_rv
		// button instead shelves the book.
		row.performClick();
		Intent detail = next();
		assertEquals(BookDetailV2Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, ((NovelInfo) detail.getParcelableExtra("detail_info")).getNovelID());
		row.findViewById(R.id.read_rv).performClick();
		// The session is POOR's, whose record the backend keeps under 9002; favorites becomes [2]
		// once the button's call is answered.
		await(() -> TestServer.get().user("9002").optJSONArray("favorites").toString().equals("[2]"));
		await(() -> shows(find(R.id.read_recommend_rv), read.getString(R.string.lib_recommended_add_lib_collected)));
	}

	@Test
	public void aChapterFillsItsPagesFromTheFirstOpen() throws Exception {
		session(POOR, 2);
		BaseConfig.user().setPageMode(0);
		Activity read = reader(3, "Chapter 1: The Borrowed House");
		// "1/1" means the whole chapter fits on one page, counted from the first open.
		await(() -> ((TextView) read.findViewById(R.id.page_number_tv)).getText().toString().equals("1/1"));
		assertTrue(shows(read.findViewById(R.id.recycler_view), "standing at the kitchen window."));
	}

	/** The colour shown behind the view: the nearest background up its parents, the window's at last. */
	static int behind(View v) {
		// Walks up the parents until one has a plain colour background; the window's decor view is
		// the last that can supply it.
		while (!(v.getBackground() instanceof ColorDrawable)) {
			v = (View) v.getParent();
		}
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	/** Opens the chapter from the drawer, through the middle tap and "Catalog". */
	public static void drawer(Activity read, String chapter) {
		tap(R.id.middle_space_view);
		tap(R.id.catalog_tv);
		// Waits until the title shows in the drawer, then clicks the parent of every view whose
		// text contains it, the row that holds the text.
		await(() -> shows(read.findViewById(R.id.cl_root_view), chapter));
		for (View v : texts(read.findViewById(R.id.cl_root_view), chapter)) {
			((View) v.getParent()).performClick();
		}
	}
}
