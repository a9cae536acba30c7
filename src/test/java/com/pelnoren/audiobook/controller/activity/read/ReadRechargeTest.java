package com.pelnoren.audiobook.controller.activity.read;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.controller.activity.read.ReadTest.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A paid chapter with too few coins: the buy panel sends the reader to recharge. Its own JVM, as the
 * panel starts recharge from BaseApplication's context, which is the first test's application (JUnit's
 * default order runs it first here). Also buying as the seeded user, whose auto-buy stays off here.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadRechargeTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		reset();
		BaseConfig.app().setShowGuide(true);
	}

	@Test
	public void withTooFewCoinsTheBuyPanelOpensRecharge() throws Exception {
		session(POOR, 2);
		BaseConfig.user().setPageMode(0);
		Activity read = reader(3, "Chapter 1: The Borrowed House");
		drawer(read, "Chapter 4: Blossom Week");
		tap(R.id.buy_chapter_tv);
		await(() -> shows(find(R.id.buy_btn).getRootView(), "Not enough coins"));
		tap(R.id.buy_btn);
		assertEquals(GoldenRechargeActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(10, TestServer.get().user("9002").getInt("coin"));
	}

	/** Scrolling; chapter 5 is last, and the bought chapter 4 loads above it: [3, 4, its ad page, 5]. */
	@Test
	public void aChapterTappedInTheDrawerAfterABuyOpens() throws Exception {
		session(TOKEN, 2);
		BaseConfig.user().setPageMode(1);
		Activity read = reader(1, "Chapter 1: The Last Lamp");
		buy(read, "Chapter 4: Over the Cold Ford", "The river at the ford was black");
		drawer(read, "Chapter 5: The Keeper of Asha");
		await(() -> adapterSize(read) == 4 && shows(read.findViewById(R.id.recycler_view), "Chapter 5: The Keeper of Asha"));
	}

	@Test
	public void lastChaptersReadNowOpensAnUnreadBookAtChapterOne() throws Exception {
		session(TOKEN, 2);
		BaseConfig.user().setPageMode(0);
		Activity read = reader(2, "Chapter 1: The Wreck at Low Tide");
		buy(read, "Chapter 5: Where the Key Fits", "The ship sailed with no sail");
		for (int i = 0; i < 8 && find(R.id.read_recommend_rv) == null; i++) {
			tap(R.id.right_space_view);
		}
		View row = texts(find(R.id.read_recommend_rv), "Letters to the Orchard").get(0);
		while (row.findViewById(R.id.read_rv) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.read_rv).performClick();
		Activity next = openNext();
		await(() -> title(next).startsWith("Chapter 1: The Borrowed House"));
	}

	private static int adapterSize(Activity read) {
		return ((RecyclerView) read.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
	}

	/** Buys the chapter, opened from the drawer, in its buy panel; waits for its text. */
	private static void buy(Activity read, String chapter, String text) {
		drawer(read, chapter);
		tap(R.id.buy_chapter_tv);
		await(() -> shows(find(R.id.buy_btn).getRootView(), "30"));
		tap(R.id.buy_btn);
		await(() -> find(R.id.buy_panel_layout) == null && shows(read.findViewById(R.id.recycler_view), text));
	}
}
