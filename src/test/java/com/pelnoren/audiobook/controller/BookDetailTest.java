/*
 * Walks the book detail screens through the real UI against the test backend. It opens them from
 * the shelf or by a WebIntent app link, clicks views and waits for text to appear in the decor
 * view. The static helpers are shared with LibraryTest: linkTo opens a detail by link, and settle
 * waits while moving the clock on. atBackend reads the user's favorites at the backend, and
 * shelved also requires the local DbDao collection to agree. Each test starts from
 * AppFlow.reset(); within a test, each click's result must settle before the next view is looked
 * up.
 */
package com.pelnoren.audiobook.controller;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.controller.LibraryTest.collect;
import static com.pelnoren.audiobook.controller.LibraryTest.row;
import static com.pelnoren.audiobook.model.LoginDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.AppFlow;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.controller.activity.BookDetailActivity;
import com.pelnoren.audiobook.controller.activity.BookDetailV2Activity;
import com.pelnoren.audiobook.controller.activity.play.PlayActivity;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.dialog.base.BaseDialogFragment;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.BookManager;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.MD5Utils;
import com.pelnoren.audiobook.controller.dialog.DownLoadBookDialog;
import com.pelnoren.audiobook.controller.fragment.BookDetailChapterFragment;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.audiobook.widget.WebIntent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Book detail: intro, tags, catalogue, shelf add and remove, whole-book download, unknown books. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		AppFlow.reset();
	}

	/** The detail a banner or app link for the book opens (WebIntent "novelInfo"). */
	static Activity linkTo(Activity from, int type, int novelID) throws Exception {
		// The JSON names the in-app target "novelInfo" with the book's type and id; show() starts
		// the detail from the given activity, and openNext returns the activity it started.
		new WebIntent.Builder(from).setData("{\"target\":\"app\",\"url\":\"novelInfo\",\"data\":{\"type\":" + type + ",\"nId\":" + novelID + "}}").build().show();
		return openNext();
	}

	/** Waits for the condition with the clock moving on (the pager scrolls smoothly). */
	static void settle(java.util.function.BooleanSupplier done) {
		await(() -> {
			// idle(100) runs before each check, so work the screens post with delays can complete
			// between checks.
			idle(100);
			return done.getAsBoolean();
		});
	}

	/** True when the book is on the user's shelf at the backend. */
	static boolean atBackend(int novelID) throws Exception {
		JSONArray favorites = TestServer.get().user(USER).getJSONArray("favorites");
		boolean there = false;
		for (int i = 0; i < favorites.length(); i++) {
			// Every entry is scanned; an empty favorites array gives false.
			there |= favorites.getInt(i) == novelID;
		}
		return there;
	}

	/**
	 * True when the book is on the shelf at the backend and in DbDao alike (else false for both).
	 * DbDao as the screens open it, on the application context (the first of this JVM).
	 */
	static boolean shelved(int novelID) throws Exception {
		boolean here = false;
		for (NovelInfo book : new DbDao(BaseApplication.getContext()).getCollectionList()) {
			here |= book.getNovelID() == novelID;
		}
		// A mismatch between the backend shelf and the local one fails the test, so true means
		// both hold the book.
		assertEquals(atBackend(novelID), here);
		return here;
	}

	@Test
	public void theShelfOpensAnAudiobooksDetailWhoseCatalogueSortsAndPlays() throws Exception {
		Activity home = home();
		// Book 4 goes on the backend shelf first, so the Library tab lists it and its detail shows
		// it as collected.
		collect(home, 4);
		home.findViewById(R.id.lib_tab).performClick();
		row(home.getWindow().getDecorView(), "Night Train Stories").performClick();
		FragmentActivity detail = (FragmentActivity) openNext();
		assertTrue(detail instanceof BookDetailActivity);
		View root = detail.getWindow().getDecorView();
		settle(() -> shows(root, "Episode 1: Platform Nine"));
		assertTrue(shows(root, detail.getString(R.string.book_detail_catalog_add_collected)));
		assertTrue(shows(root, "Night Train Stories"));
		assertTrue(shows(root, "Short tales told between stations on a sleeper train."));
		settle(() -> shows(root, "Audio Drama"));

		View catalogue = null;
		// The catalogue view is taken from the BookDetailChapterFragment among the activity's
		// fragments; without one, catalogue stays null and the lookup below throws.
		for (androidx.fragment.app.Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof BookDetailChapterFragment) catalogue = f.getView();
		}
		RecyclerView list = ((PullToRefreshRecyclerView) catalogue.findViewById(R.id.recyclerView)).getRefreshableView();
		// The order icon reverses the catalogue, so the first child becomes Episode 6.
		catalogue.findViewById(R.id.catalog_order_icon).performClick();
		settle(() -> list.getChildCount() > 0 && shows(list.getChildAt(0), "Episode 6: Morning at the Coast"));

		row(root, "Episode 2: The Woman with Two Tickets").performClick();
		Intent play = next();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		// The tapped row carries chapter index 2 in the chapterInfo extra.
		assertEquals(2, ((ChapterInfo) play.getParcelableExtra("chapterInfo")).getChapterIdx());

		// After this click, the longer description of the book appears.
		detail.findViewById(R.id.intro_subtitle).performClick();
		settle(() -> shows(root, "A conductor collects one story from each passenger on the night train to the coast."));
	}

	@Test
	public void collectPutsTheBookOnTheShelfAndTakesItOffAgain() throws Exception {
		Activity detail = linkTo(home(), 1, 3);
		View root = detail.getWindow().getDecorView();
		// Both labels come from resources, so the checks follow the app's language.
		String add = detail.getString(R.string.book_detail_catalog_add_collect), added = detail.getString(R.string.book_detail_catalog_add_collected);
		settle(() -> shows(root, add));
		detail.findViewById(R.id.add_library).performClick();
		settle(() -> shows(root, added));
		assertTrue(shelved(3));
		idle(500);
		detail.findViewById(R.id.add_library).performClick();
		settle(() -> shows(root, add));
		assertFalse(shelved(3));
	}

	@Test
	public void downloadShelvesTheBookAndCachesEveryChapterForTheReader() throws Exception {
		FragmentActivity detail = (FragmentActivity) linkTo(home(), 1, 2);
		View root = detail.getWindow().getDecorView();
		settle(() -> shows(root, "Chapter 1: The Wreck at Low Tide"));
		// This opens the download dialog; the dialog's own tv_download, looked up in its view
		// rather than the activity's, starts the whole-book download.
		detail.findViewById(R.id.tv_download).performClick();
		await(() -> detail.getSupportFragmentManager().findFragmentByTag(BaseDialogFragment.fragmentTag) instanceof DownLoadBookDialog);
		detail.getSupportFragmentManager().findFragmentByTag(BaseDialogFragment.fragmentTag).getView().findViewById(R.id.tv_download).performClick();
		settle(() -> shows(root, detail.getString(R.string.novel_downloaded)));
		assertTrue(shelved(2));
		// Chapters 1 to 3 are cached under the 16-character MD5 of the id "2", while chapter 4
		// stays uncached.
		for (int chapter = 1; chapter <= 3; chapter++) {
			assertTrue(BookManager.isChapterCached(MD5Utils.strToMd5By16("2"), String.valueOf(chapter)));
		}
		assertFalse("a paid chapter not bought", BookManager.isChapterCached(MD5Utils.strToMd5By16("2"), "4"));
		// Chapter text is fetched with the session's token in the authorize-token header.
		assertEquals(TOKEN, TestServer.get().last("/files/text/2-3.txt").headers.get("authorize-token"));
	}

	@Test
	public void theRelatedNovelOpensTheV2DetailWhoseCatalogueReversesAndWhichTakesTheRecommendIdAsTextToo() throws Exception {
		Activity detail = linkTo(home(), 1, 1);
		View root = detail.getWindow().getDecorView();
		detail.findViewById(R.id.intro_subtitle).performClick();
		settle(() -> shows(root, "Salt and Iron"));
		// Book 1's related novel is book 2, and it opens in BookDetailV2Activity rather than
		// BookDetailActivity.
		detail.findViewById(R.id.related_novel_layout).performClick();
		Activity v2 = openNext();
		assertTrue(v2 instanceof BookDetailV2Activity);
		View v2root = v2.getWindow().getDecorView();
		settle(() -> shows(v2root, "A low tide uncovers a warm iron wreck and a letter dated next spring."));
		v2.findViewById(R.id.rlCatalogue).performClick();
		View catalogue = openNext().getWindow().getDecorView();
		settle(() -> shows(catalogue, "Chapter 5: Where the Key Fits"));
		// Tapping the flashback text reverses the catalogue, putting chapter 5 first.
		tap(catalogue, v2.getString(R.string.novel_flashback));
		RecyclerView list = ((PullToRefreshRecyclerView) catalogue.findViewById(R.id.recyclerView)).getRefreshableView();
		settle(() -> list.getChildCount() > 0 && shows(list.getChildAt(0), "Chapter 5: Where the Key Fits"));

		// Id, type and the published flag are all this book carries into setHomeStatistics.
		NovelInfo book = new NovelInfo(new JSONObject().put("novelID", 3).put("type", 1).put("isPublished", 1));
		// The recommend id goes in as the text "7"; the novel:detail event logged at the backend
		// holds it as the number 7.
		BookDetailV2Activity.setHomeStatistics(v2, book, "2", "7", "home");
		openNext();
		await(() -> TestServer.get().log("event").toString().contains("novel:detail"));
		// The event text holds JSON inside a string, hence the escaped quotes around id.
		assertTrue(TestServer.get().log("event").toString(), TestServer.get().log("event").toString().contains("\\\"id\\\":7"));
	}

	@Test
	public void aBookReadBeforeOpensItsV2DetailWithItsTags() throws Exception {
		Activity home = home();
		Activity salt = linkTo(home, 1, 2);
		settle(() -> shows(salt.getWindow().getDecorView(), "Chapter 1: The Wreck at Low Tide"));
		// Opening the reader stores book 2 in DbDao; waiting until getNovelInfo(2) is non-null
		// means the V2 detail opened below sees a book read before.
		salt.findViewById(R.id.read).performClick();
		openNext();
		DbDao db = new DbDao(BaseApplication.getContext());
		await(() -> db.getNovelInfo(2) != null);

		Activity detail = linkTo(home, 1, 1);
		detail.findViewById(R.id.intro_subtitle).performClick();
		settle(() -> shows(detail.getWindow().getDecorView(), "Salt and Iron"));
		detail.findViewById(R.id.related_novel_layout).performClick();
		View v2 = openNext().getWindow().getDecorView();
		settle(() -> shows(v2, "Chapter 1: The Wreck at Low Tide"));
		// The V2 detail of a book read before shows its tags.
		assertTrue(shows(v2, "Adventure") && shows(v2, "Sea"));
	}

	@Test
	public void anUnknownBookSaysItIsOffTheShelfAndCloses() throws Exception {
		Activity detail = linkTo(home(), 1, 99);
		// Book 99 is unknown to the backend, so its detail finishes itself after an off-shelf
		// toast.
		await(detail::isFinishing);
		assertEquals(detail.getString(R.string.novel_off_shelf), ShadowToast.getTextOfLatestToast());
	}
}
