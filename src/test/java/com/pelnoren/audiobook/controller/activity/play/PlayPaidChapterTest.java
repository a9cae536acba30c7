/*
 * Plays chapter 3 of audiobook 4 on into chapter 4, which the test user has not bought, then
 * checks the pay prompt, its VIP link and buying the chapter with coins. The whole flow runs in
 * one test method, as noted above it, using PlayTest's helpers and PacedAudioTrack.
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
import android.widget.TextView;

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

/** A paid chapter not bought, in the player: its price, VIP, and buying it with coins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class PlayPaidChapterTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		fresh();
	}

	/** One test: the app sets itself up once per JVM (its activity stack too), and a 402 answer needs that stack. */
	@Test
	public void listeningOnIntoAPaidChapterShowsItsPriceVipLeadsToVipAndBuyingItPlaysIt() throws Exception {
		Activity play = play("4", "Episode 3: Tunnel Light");
		View screen = play.getWindow().getDecorView();
		// Chapter 3 plays on into chapter 4, and the pay prompt appears when it does.
		waitFor(() -> play.findViewById(R.id.pay_hint_layout).isShown());
		// The prompt shows chapter 4's title and a price of 20 coins, and playback is no longer
		// running.
		assertTrue(shows(screen, "Episode 4: The Dining Car") && shows(screen, "Price: 20 coins"));
		assertFalse(PlayManager.ins().getPlayStats() == PlayManager.PlayState.PLAYING);
		play.findViewById(R.id.vip_hint).performClick();
		// The VIP link's screen is only checked, not opened, so the player stays in front for the
		// purchase.
		assertEquals(VipActivity.class.getName(), next().getComponent().getClassName());

		play.findViewById(R.id.buy_hint).performClick();
		// The buy button sits in a popup window opened by the buy hint.
		TextView buy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.buy_btn);
		// The button reads Buy only once the popup has loaded its data.
		waitFor(() -> buy.getText().toString().equals("Buy"));
		buy.performClick();
		// A purchase shows as the audio file of chapter 4 being fetched and the prompt going away.
		waitFor(() -> TestServer.get().requests().contains("GET /files/audio/4-4.wav") && !play.findViewById(R.id.pay_hint_layout).isShown());
		// The backend now lists chapter 4 as the one bought chapter of book 4.
		assertEquals("[4]", TestServer.get().user(USER).getJSONObject("bought").getJSONArray("4").toString());
	}
}
