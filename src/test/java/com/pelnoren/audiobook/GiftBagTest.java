/*
 * Logs in as user 9001, passes the splash, and waits for the flash gift dialog the backend's
 * answer brings. It then checks that the app reported the bag as shown with id 1, and that the
 * dialog's buy button opens the web pay page whose url parameters name gift_bag_1.
 */
package com.pelnoren.audiobook;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.model.LoginDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelnoren.audiobook.pay.PayTest.urlParam;
import static com.pelnoren.audiobook.pay.PayTest.web;

import android.app.Activity;

import com.pelnoren.audiobook.app.http.UserToken;
import com.pelnoren.audiobook.app.pay.WebPayWebActivity;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The flash gift bag that the backend's data gives user 9001. */
@RunWith(RobolectricTestRunner.class)
public class GiftBagTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		AppFlow.reset();
	}

	@Test
	public void aGiftBagInTheAnswerOpensTheFlashGiftDialogAndItsBuyOpensThePayPage() throws Exception {
		// Sets the id and token directly instead of calling session, which would store user 10001.
		BaseConfig.user().setUserId("9001");
		UserToken.update("5eed09001c0ffee0000000000000b001");
		BaseConfig.user().setPreferenceNovel(2);
		open(splash());
		waitFor(() -> dialog("800 coins") != null);
		// The show report can reach the backend after the dialog is up, so the test waits for it
		// before reading its id.
		await(() -> TestServer.get().last("/api/user/giftBag/show") != null);
		assertEquals("1", TestServer.get().last("/api/user/giftBag/show").params.get("id"));
		dialog("Buy now").findViewById(R.id.panel_buy_btn).performClick();
		Activity page = openNext();
		assertTrue(page instanceof WebPayWebActivity);
		assertTrue(urlParam(shadowOf(web(page)).getLastLoadedUrl(), "parameters").contains("gift_bag_1"));
	}
}
