package com.pelnoren.audiobook.controller.activity.play;

import static com.pelnoren.audiobook.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.controller.activity.BookDetailActivity;
import com.pelnoren.audiobook.controller.activity.VipActivity;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.widget.PlayView;

import java.util.concurrent.locks.LockSupport;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The audiobook player: from a book's detail, its controls, the chapter drawer, the sleep timer and the mini player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class PlayTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		fresh();
	}

	/** A fresh app and player for each test (each test class runs in its own JVM: the backend's history stays). */
	static void fresh() throws Exception {
		reset();
		// The manager is a singleton kept from the first Application; each test has a new Application.
		java.lang.reflect.Field instance = PlayManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, new PlayManager(RuntimeEnvironment.getApplication()));
	}

	/** Draws the screen frame by frame for a while, as the device does: the drawer slides open while drawn. */
	static void frames(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			root.draw(canvas);
			idle(20);
		}
	}

	static String lastPlayed() {
		return TestServer.get().last("/api/novel/play").params.get("chapterIdx");
	}

	/** Home, then the audiobook's detail as Home opens it; returns the detail. */
	static Activity detail(String id) throws Exception {
		home();
		Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra(BookDetailActivity.BOOK_Id, id));
		waitFor(() -> shows(detail.getWindow().getDecorView(), "chapters"));
		tap(detail.getWindow().getDecorView(), "Catalog");
		frames(detail);
		return detail;
	}

	/** The chapter tapped in the audiobook's catalogue; returns PlayActivity, playing. */
	static Activity play(String id, String chapter) throws Exception {
		tap(detail(id).getWindow().getDecorView(), chapter);
		Activity play = openNext();
		waitFor(() -> PlayManager.ins().getPlayStats() == PlayManager.PlayState.PLAYING);
		return play;
	}

	@Test
	public void aCatalogueTapPlaysTheChapterAndTheButtonsMoveThePlace() throws Exception {
		Activity play = play("4", "Episode 1: Platform Nine");
		View screen = play.getWindow().getDecorView();
		waitFor(() -> shows(screen, "Night Train Stories") && shows(screen, "Episode 1: Platform Nine") && shows(screen, "00:40"));
		assertEquals("1", lastPlayed());
		SeekBar bar = play.findViewById(R.id.seek_bar);
		assertEquals(40000, bar.getMax());
		waitFor(() -> new DbDao(play).getNovelLastReadChapterInfo(4).getLastReadChapterProgress() > 0 && bar.getProgress() > 0);

		play.findViewById(R.id.play_layout).performClick();
		assertEquals(PlayManager.PlayState.PAUSE, PlayManager.ins().getPlayStats());
		int at = bar.getProgress();
		idle(1000);
		assertEquals(at, bar.getProgress());
		play.findViewById(R.id.speed_15s_tv).performClick();
		assertEquals(at + 15000, bar.getProgress());
		waitFor(() -> bar.getProgress() > at + 15500);
		play.findViewById(R.id.play_layout).performClick();
		int later = bar.getProgress();
		idle(600);
		play.findViewById(R.id.back_15s_tv).performClick();
		assertEquals(later - 15000, bar.getProgress());
		assertEquals(later - 15000, PlayManager.ins().getProgress());
	}

	@Test
	public void theReaderStoppingThePlayerKeepsThePlaceListenedTo() throws Exception {
		Activity play = play("4", "Episode 1: Platform Nine");
		DbDao db = new DbDao(play);
		waitFor(() -> db.getNovelLastReadChapterInfo(4).getLastReadChapterProgress() > 0);
		// What opening the reader does while a chapter plays; the saved place is written at most every 5 s.
		PlayManager.ins().stop();
		for (int i = 0; i < 300; i++) {
			idle(20);
			LockSupport.parkNanos(20_000_000L);
		}
		assertTrue(db.getNovelLastReadChapterInfo(4).getLastReadChapterProgress() > 0);
	}

	static PlayView find(View view) {
		if (view instanceof PlayView) {
			return (PlayView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				PlayView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
