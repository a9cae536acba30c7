package com.pelnoren.audiobook.controller;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.controller.LibraryTest.collect;
import static com.pelnoren.audiobook.controller.LibraryTest.row;
import static com.pelnoren.audiobook.model.LoginDataTest.await;
import static org.junit.Assert.assertEquals;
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
import com.pelnoren.audiobook.controller.activity.play.PlayActivity;
import com.pelnoren.audiobook.controller.fragment.BookDetailChapterFragment;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.audiobook.widget.WebIntent;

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
		new WebIntent.Builder(from).setData("{\"target\":\"app\",\"url\":\"novelInfo\",\"data\":{\"type\":" + type + ",\"nId\":" + novelID + "}}").build().show();
		return openNext();
	}

	/** Waits for the condition with the clock moving on (the pager scrolls smoothly). */
	static void settle(java.util.function.BooleanSupplier done) {
		await(() -> {
			idle(100);
			return done.getAsBoolean();
		});
	}

	@Test
	public void theShelfOpensAnAudiobooksDetailWhoseCatalogueSortsAndPlays() throws Exception {
		Activity home = home();
		collect(home, 4);
		home.findViewById(R.id.lib_tab).performClick();
		row(home.getWindow().getDecorView(), "Night Train Stories").performClick();
		FragmentActivity detail = (FragmentActivity) openNext();
		assertTrue(detail instanceof BookDetailActivity);
		View root = detail.getWindow().getDecorView();
		try { settle(() -> shows(root, "Episode 1: Platform Nine")); } catch (AssertionError e) { dump(root, ""); System.err.println("DBG " + TestServer.get().requests()); throw e; }
		assertTrue(shows(root, detail.getString(R.string.book_detail_catalog_add_collected)));
		assertTrue(shows(root, "Night Train Stories"));
		assertTrue(shows(root, "Short tales told between stations on a sleeper train."));
		settle(() -> shows(root, "Audio Drama"));

		View catalogue = null;
		for (androidx.fragment.app.Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof BookDetailChapterFragment) catalogue = f.getView();
		}
		RecyclerView list = ((PullToRefreshRecyclerView) catalogue.findViewById(R.id.recyclerView)).getRefreshableView();
		catalogue.findViewById(R.id.catalog_order_icon).performClick();
		settle(() -> list.getChildCount() > 0 && shows(list.getChildAt(0), "Episode 6: Morning at the Coast"));

		row(root, "Episode 2: The Woman with Two Tickets").performClick();
		Intent play = next();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(2, ((ChapterInfo) play.getParcelableExtra("chapterInfo")).getChapterIdx());

		detail.findViewById(R.id.intro_subtitle).performClick();
		settle(() -> shows(root, "A conductor collects one story from each passenger on the night train to the coast."));
	}

	@Test
	public void anUnknownBookSaysItIsOffTheShelfAndCloses() throws Exception {
		Activity detail = linkTo(home(), 1, 99);
		await(detail::isFinishing);
		assertEquals(detail.getString(R.string.novel_off_shelf), ShadowToast.getTextOfLatestToast());
	}

	static void dump(View v, String pre) {
		if (v instanceof android.widget.TextView) System.err.println("DBG " + pre + v.getClass().getSimpleName() + " '" + ((android.widget.TextView) v).getText() + "' shown=" + v.isShown());
		else System.err.println("DBG " + pre + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), pre + " ");
	}
}
