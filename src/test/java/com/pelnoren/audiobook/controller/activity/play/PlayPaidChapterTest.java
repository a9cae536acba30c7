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

/** A paid chapter not bought, in the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class PlayPaidChapterTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		fresh();
	}

	@Test
	public void aPaidChapterNotBoughtShowsItsPriceAndVipLeadsToVip() throws Exception {
		tap(detail("4").getWindow().getDecorView(), "Episode 4: The Dining Car");
		Activity play = openNext();
		View screen = play.getWindow().getDecorView();
		waitFor(() -> play.findViewById(R.id.pay_hint_layout).isShown());
		assertTrue(shows(screen, "Episode 4: The Dining Car") && shows(screen, "Price: 20 coins"));
		assertFalse(PlayManager.ins().getPlayStats() == PlayManager.PlayState.PLAYING);
		play.findViewById(R.id.vip_hint).performClick();
		assertEquals(VipActivity.class.getName(), next().getComponent().getClassName());
	}
}
