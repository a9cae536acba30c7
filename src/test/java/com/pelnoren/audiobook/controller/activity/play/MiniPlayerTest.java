/*
 * Checks the route from a book's detail into playback and back through the mini player: the
 * detail's play button starts the player, Home then shows a PlayView, and tapping it opens
 * PlayActivity for the chapter already playing. PacedAudioTrack lets audio play at clock speed, so
 * the chapter is still playing when Home opens, and fresh() gives each test a new app and player.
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

/** The detail's play button, and the mini player on the screens BasePlayActivity makes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class MiniPlayerTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		fresh();
	}

	@Test
	public void theDetailsPlayButtonPlaysAndTheMiniPlayerShowsTheBookAndOpensThePlayer() throws Exception {
		detail("4").findViewById(R.id.play_status_tv).performClick();
		open(next());
		// Opens the screen the play button started and waits until the manager reports PLAYING.
		waitFor(() -> PlayManager.ins().getPlayStats() == PlayManager.PlayState.PLAYING);
		Activity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// The mini player is found by type anywhere in Home's views.
		PlayView mini = find(home.getWindow().getDecorView());
		waitFor(mini::isShown);
		mini.performClick();
		Intent player = next();
		assertEquals(PlayActivity.class.getName(), player.getComponent().getClassName());
		// The intent tells the player that its chapter is already playing.
		assertTrue(player.getBooleanExtra("targetChapterIsPlaying", false));
		View screen = open(player).getWindow().getDecorView();
		assertTrue(shows(screen, "Episode 1: Platform Nine"));
	}
}
