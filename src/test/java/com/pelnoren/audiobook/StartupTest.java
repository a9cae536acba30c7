/*
 * Launches the app from its launcher intent under stored logins set with session: logged out,
 * logged in without a reading preference, logged in with preference 2, and a token the backend
 * rejects. It checks where the splash sends each one and what Home does next. failNext makes the
 * notice endpoint answer 410 and then 412, and each answer is expected to open a dialog that
 * cannot be cancelled.
 */
package com.pelnoren.audiobook;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.model.LoginDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.controller.activity.LoginActivity;
import com.pelnoren.audiobook.controller.activity.logo.NewUserPreference;
import com.pelnoren.audiobook.controller.fragment.homepage.HomeFragment;
import com.pelnoren.audiobook.controller.fragment.homepage.LibFragment;
import com.pelnoren.audiobook.controller.fragment.homepage.user.UserFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app from its launcher: splash, routing, first-run preference, Home, and the blocking answers. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		AppFlow.reset();
	}

	@Test
	public void loggedOutTheSplashOpensLogin() throws Exception {
		session(null, 0);
		// A null token stores an empty token and user id, and the splash then routes to Login.
		assertTrue(open(splash()) instanceof LoginActivity);
	}

	@Test
	public void firstRunPreferenceIsStoredByTheBackendThenHomeOpens() throws Exception {
		// Preference 0 routes a logged-in user to the first-run preference screen instead of Home.
		session(TOKEN, 0);
		Activity preference = open(splash());
		assertTrue(preference instanceof NewUserPreference);
		preference.findViewById(R.id.cl_new_user_girl).performClick();
		preference.findViewById(R.id.new_user_select).performClick();
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		// Picking the girl card stores preference 3 both on the backend and in the local config
		// before Home is started.
		assertEquals(3, TestServer.get().user(USER).getInt("preferenceNovel"));
		assertEquals(3, BaseConfig.user().getPreferenceNovel());
	}

	@Test
	public void loggedInHomeOpensItsTabsAndBackTwiceExits() throws Exception {
		session(TOKEN, 2);
		// bound waits until Home's float window is in place, so the tab taps below don't run
		// before it.
		FragmentActivity home = (FragmentActivity) bound(open(splash()));
		// The fragment in rootView is whichever tab is current, so each tap is checked by its
		// fragment type.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rootView) instanceof HomeFragment);
		home.findViewById(R.id.lib_tab).performClick();
		idle(0);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rootView) instanceof LibFragment);
		home.findViewById(R.id.user_tab).performClick();
		idle(0);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rootView) instanceof UserFragment);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press leaves Home open and the second finishes it; the same event object
		// is dispatched twice.
		home.dispatchKeyEvent(back);
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void answers410And412OpenTheirBlockingDialogs() throws Exception {
		session(TOKEN, 2);
		// The 410 answer carries an update url. The dialog's button then starts an intent whose
		// data is that url.
		TestServer.get().failNext("/api/user/notice", 410, "{\"url\":\"https://example.org/app\"}");
		HomeActivity home = (HomeActivity) open(splash());
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update_gonow) != null);
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		// The answer's url has no store id: its button opens the url itself.
		ShadowDialog.getLatestDialog().findViewById(R.id.update_gonow).performClick();
		Intent update = shadowOf(home).getNextStartedActivity();
		assertEquals("https://example.org/app", update.getDataString());

		// A 412 with an empty body, on the next notice refresh, opens the regional restriction
		// dialog.
		TestServer.get().failNext("/api/user/notice", 412, "");
		home.getNoticeLastRefreshTime();
		String region = home.getString(R.string.regional_restrictions);
		await(() -> dialog(region) != null);
		assertFalse(shadowOf(dialog(region)).isCancelable());
	}

	@Test
	public void aRejectedTokenBringsLoginWithItsBlockingDialog() throws Exception {
		// The backend rejects this token. The splash opens a screen whose request fails, and that
		// screen starts Login, which then shows the invalid-login dialog.
		session("rejected-token", 2);
		open(splash());
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Activity activity = open(login);
		assertNotNull(dialog(activity.getString(R.string.login_invalid)));
	}
}
