package com.pelnoren.audiobook.controller.activity.play;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.controller.activity.play.PlayPurchaseTest.*;
import static com.pelnoren.audiobook.controller.activity.read.ReadTest.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.TestServer;

import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sleep timer and the mini player. Its own JVM: PlayManager is one per process, made by the first
 * test's application.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTimerTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		reset();
		session(TOKEN, 2);
	}

	@Test
	public void theSleepTimerStopsAtTheChapterEndOffLetsItGoOnAndTheMiniPlayerOpensThePlayer() throws Exception {
		Activity play = player(4, "Episode 4: The Dining Car");
		tap(R.id.timing_icon);
		tap(R.id.timing_current_chapter);
		int paidAsks = Collections.frequency(TestServer.get().requests(), "PUT /api/novel/play");
		tap(R.id.previous_chapter_iv);
		await(() -> plays("4-3.wav") > 1 && PlayManager.ins().getPlayStats() != PlayManager.PlayState.PLAYING);
		for (int i = 0; i < 20; i++) {
			frame();
		}
		assertEquals(paidAsks + 1, Collections.frequency(TestServer.get().requests(), "PUT /api/novel/play"));
		assertEquals("Episode 3: Tunnel Light", chapter(play));

		tap(R.id.timing_icon);
		tap(R.id.timing_close);
		tap(R.id.previous_chapter_iv);
		await(() -> chapter(play).startsWith("Episode 4") && plays("4-3.wav") > 2);

		play.findViewById(R.id.ivBack).performClick();
		await(() -> find(R.id.progress_view) != null);
		((View) find(R.id.progress_view).getParent().getParent()).performClick();
		Intent again = next();
		assertEquals(PlayActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(4, again.getIntExtra("novelId", 0));
	}
}
