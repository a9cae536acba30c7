package com.pelnoren.audiobook.controller.activity.play;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.controller.activity.read.ReadTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.controller.activity.BookDetailActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Listening to an audiobook from its detail: PlayActivity and PlayManager on ExoPlayer. Robolectric's audio
 * track takes each short WAV at once, so a chapter plays to its end at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayPurchaseTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		reset();
		session(TOKEN, 2);
	}

	/** Home, the audiobook's detail, its catalogue's play button: the player on the first paid chapter, reached by playing the free ones. */
	static Activity player(int novelId, String paid) throws Exception {
		Activity home = open(splash());
		Activity detail = open(new Intent(home, BookDetailActivity.class).putExtra("book_id", String.valueOf(novelId)));
		catalogue(detail, "Episode 1");
		tap(R.id.play_status_tv);
		Activity play = openNext();
		assertTrue(play instanceof PlayActivity);
		await(() -> chapter(play).equals(paid) && play.findViewById(R.id.pay_hint_layout).isShown());
		return play;
	}

	static String chapter(Activity play) {
		return ((TextView) play.findViewById(R.id.chapter_name)).getText().toString();
	}

	static int plays(String wav) {
		return Collections.frequency(TestServer.get().requests(), "GET /files/audio/" + wav);
	}

	@Test
	public void thePlayButtonPlaysChapterAfterChapterAndTheControlsDrawerAndPurchaseMoveIt() throws Exception {
		Activity play = player(5, "Episode 4: The Supply Boat");
		assertTrue(plays("5-1.wav") > 0 && plays("5-2.wav") > 0 && plays("5-3.wav") > 0);

		int third = plays("5-3.wav");
		tap(R.id.previous_chapter_iv);
		await(() -> plays("5-3.wav") > third && chapter(play).startsWith("Episode 4"));

		int second = plays("5-2.wav");
		tap(R.id.chapter_list_icon);
		await(() -> shows(play.findViewById(R.id.cl_root_view), "Episode 2: The Logbook"));
		for (View v : texts(play.findViewById(R.id.cl_root_view), "Episode 2: The Logbook")) {
			((View) v.getParent()).performClick();
		}
		await(() -> plays("5-2.wav") > second && chapter(play).startsWith("Episode 4"));

		tap(R.id.buy_hint);
		await(() -> find(R.id.buy_btn) != null && shows(find(R.id.buy_btn).getRootView(), "20"));
		tap(R.id.buy_btn);
		await(() -> plays("5-4.wav") > 0);
		assertEquals("[4]", TestServer.get().user(USER).getJSONObject("bought").getJSONArray("5").toString());
		await(() -> chapter(play).startsWith("Episode 5"));
	}
}
