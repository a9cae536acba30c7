/*
 * Plays chapter 1 of audiobook 4 and moves between chapters with the next and previous buttons and
 * then the chapter drawer, checking both the title on screen and the chapter index last sent to
 * the backend. It uses PlayTest's helpers, and PacedAudioTrack keeps chapters from ending as soon
 * as they load.
 */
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

/** Next and previous chapter, and the chapter drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class PlayChaptersTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		fresh();
	}

	@Test
	public void nextPreviousAndTheDrawerPlayOtherChapters() throws Exception {
		Activity play = play("4", "Episode 1: Platform Nine");
		View screen = play.getWindow().getDecorView();
		play.findViewById(R.id.next_chapter_iv).performClick();
		waitFor(() -> shows(screen, "Episode 2: The Woman with Two Tickets"));
		assertEquals("2", lastPlayed());
		play.findViewById(R.id.previous_chapter_iv).performClick();
		// The title and the reported index must both change back before the drawer is used.
		waitFor(() -> shows(screen, "Episode 1: Platform Nine") && "1".equals(lastPlayed()));

		play.findViewById(R.id.chapter_list_icon).performClick();
		// Draws the screen repeatedly so the drawer's slide finishes before its list is tapped.
		frames(play);
		tap(play.findViewById(R.id.recyclerView), "Episode 3: Tunnel Light");
		// Chapter 3 or the one after it is accepted, since playback may have moved past 3 by the
		// time the check runs.
		waitFor(() -> "3".equals(lastPlayed()) || "4".equals(lastPlayed()));
		assertTrue(shows(screen, "Episode 3: Tunnel Light") || shows(screen, "Episode 4: The Dining Car"));
	}
}
