package com.pelnoren.audiobook.controller.activity.play;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.controller.activity.play.PlayTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.controller.activity.VipActivity;
import com.pelnoren.audiobook.widget.PlayView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The sleep timer: after a number of chapters, and off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class SleepTimerTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		fresh();
	}

	@Test
	public void theSleepTimerStopsAfterTheChosenChapters() throws Exception {
		// The timer is set as the player opens, within the first episode's 5 s: the taps on the way let the clock move on
		// 600 ms each, and a one-second episode could end before the timer was set, so that it counted from the second.
		tap(detail("5").getWindow().getDecorView(), "Episode 1: Arrival");
		Activity play = openNext();
		play.findViewById(R.id.timing_icon).performClick();
		View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(panel, "After 2 chapters");
		waitFor(() -> "2".equals(lastPlayed()));
		waitFor(() -> PlayManager.ins().getPlayStats() == PlayManager.PlayState.NO_STATS);
		idle(3000);
		assertEquals("2", lastPlayed());
		assertEquals(PlayManager.PlayState.NO_STATS, PlayManager.ins().getPlayStats());
	}

	@Test
	public void offEndsTheTimerAndPlaybackGoesOn() throws Exception {
		Activity play = play("5", "Episode 1: Arrival");
		play.findViewById(R.id.timing_icon).performClick();
		View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(panel, "After 2 chapters");
		play.findViewById(R.id.timing_icon).performClick();
		tap(panel, "Off");
		waitFor(() -> Integer.parseInt(lastPlayed()) >= 3);
	}
}
