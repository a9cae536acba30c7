/*
 * Tests Home's book store: channel rows, the banner, More, the curated list and the footer
 * categories, and the float window. setUp sets the home page tab location before each test opens
 * Home. Taps that start a book detail are checked through the started intent without opening it,
 * and novel reads the book's name from that intent.
 */
package com.pelnoren.audiobook;

import static com.pelnoren.audiobook.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.BookDetailActivity;
import com.pelnoren.audiobook.controller.activity.BookListDetailsActivity;
import com.pelnoren.audiobook.controller.activity.BookMoreRecommendActivity;
import com.pelnoren.audiobook.controller.fragment.homepage.HomePageFragmentViewHolder;
import com.pelnoren.audiobook.model.NovelInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home book store: channel rows, banners, float window, more rows, curated lists, the gift bag. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		AppFlow.reset();
		BaseConfig.user().setHomePageTabLocation(1);
	}

	/**
	 * Reads the name from the NovelInfo parcelable under detail_info; it throws if the intent
	 * lacks that extra.
	 */
	static String novel(Intent detail) {
		return ((NovelInfo) detail.getParcelableExtra("detail_info")).getName();
	}

	@Test
	public void homeShowsTheChannelRowsAndABookOpensItsDetail() throws Exception {
		View root = home().findViewById(R.id.rootView);
		tap(root, "Salt and Iron");
		// The rows' titles and their books show together on the store.
		assertTrue(shows(root, "Popular with boys") && shows(root, "Night Train Stories"));
		Intent detail = next();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Salt and Iron", novel(detail));
	}

	@Test
	public void aBannerTapOpensItsTargetAndCountsTheClick() throws Exception {
		// The banners come after Home's rows: both pages' first banner requests fail, then the boy page asks again.
		long asked = TestServer.get().requests().stream().filter("GET /api/banner"::equals).count();
		// Queues two failures, one for each page's first banner request.
		TestServer.get().failNext("/api/banner", 500, "");
		TestServer.get().failNext("/api/banner", 500, "");
		Activity home = home();
		// Requests are logged as strings such as "GET /api/banner", so the count rising by 2 shows
		// both pages tried once and failed.
		waitFor(() -> TestServer.get().requests().stream().filter("GET /api/banner"::equals).count() == asked + 2);
		RecyclerView pages = home.findViewById(R.id.recycler_view);
		((HomePageFragmentViewHolder) pages.findViewHolderForAdapterPosition(0)).getBannerData(1);
		// The direct getBannerData(1) call on the first page asks again. Its answer shows the
		// banner image.
		waitFor(() -> home.findViewById(R.id.roomMoreDialog_ll_imageView) != null && home.findViewById(R.id.roomMoreDialog_ll_imageView).isShown());
		home.findViewById(R.id.roomMoreDialog_ll_imageView).performClick();
		Intent detail = next();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("book_id"));
		waitFor(() -> !TestServer.get().log("bannerClick").isEmpty());
		// The tap opens book 1 and reports the click to the backend with banner id 1.
		assertEquals("1", TestServer.get().log("bannerClick").get(0).optString("id"));
	}

	@Test
	public void moreOpensTheRowsBooksPageByPage() throws Exception {
		View root = home().findViewById(R.id.rootView);
		tap(root, "More");
		Intent more = next();
		assertEquals(BookMoreRecommendActivity.class.getName(), more.getComponent().getClassName());
		View list = open(more).getWindow().getDecorView();
		waitFor(() -> shows(list, "Night Train Stories"));
		assertTrue(shows(list, "The Lantern Road") && shows(list, "Salt and Iron"));
		// The More page loads its books 20 at a time.
		assertEquals("20", TestServer.get().last("/api/novel/recommend").params.get("count"));
	}

	@Test
	public void theRowsEndWithCategoriesThatStayWhenBoundAgainAndACuratedListOpensItsBook() throws Exception {
		View root = home().findViewById(R.id.rootView);
		waitFor(() -> shows(root, "Popular with boys"));
		RecyclerView rows = root.findViewById(R.id.recyclerView);
		// Scrolls to the last row, the footer holding the categories.
		rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
		waitFor(() -> shows(root, "Fantasy"));
		// Home binds its rows again on each resume; the footer's category views are bound anew.
		rows.getAdapter().notifyDataSetChanged();
		// idle(20) lets the list bind its rows again after notifyDataSetChanged, and the
		// categories must still show.
		idle(20);
		assertTrue(shows(root, "Fantasy") && shows(root, "Adventure"));
		// Tapping a curated list's description opens that list.
		tap(root, "Stories to read by one lamp on a long night.");
		Activity list = openNext();
		assertTrue(list instanceof BookListDetailsActivity);
		View view = list.getWindow().getDecorView();
		tap(view, "The Lantern Road");
		assertTrue(shows(view, "Lantern-light reading"));
		assertEquals("The Lantern Road", novel(next()));
	}

	@Test
	public void theFloatWindowOpensItsTargetAndClosingItIsRemembered() throws Exception {
		Activity home = home();
		waitFor(() -> shows(home.findViewById(R.id.rootView), "Popular with boys"));
		home.findViewById(R.id.home_tab_woman).performClick();
		// Switching to the girls' page brings the float window's image.
		waitFor(() -> home.findViewById(R.id.img) != null && home.findViewById(R.id.img).isShown());
		((View) home.findViewById(R.id.img).getParent()).performClick();
		Intent list = next();
		assertEquals(BookListDetailsActivity.class.getName(), list.getComponent().getClassName());
		// The float window targets the curated list with recommend id 902.
		assertEquals(902, list.getIntExtra(BookListDetailsActivity.RECOMMEND_ID, 0));

		View root = home.findViewById(R.id.root_view);
		((android.view.ViewGroup) root).getChildAt(0).performClick();
		// The first child of root_view closes the window. It is removed and the closed state is
		// stored in the user config.
		waitFor(() -> home.findViewById(R.id.img) == null);
		assertTrue(BaseConfig.user().isFloatWindowCloseStateHome());
	}
}
