package com.pelnoren.audiobook;

import static com.pelnoren.audiobook.model.LoginDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audiobook.app.http.UserToken;
import com.pelnoren.audiobook.app.utils.ActivityStack;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.controller.activity.LoginActivity;
import com.pelnoren.audiobook.controller.activity.logo.NewUserPreference;
import com.pelnoren.audiobook.controller.fragment.homepage.HomeFragment;
import com.pelnoren.audiobook.controller.fragment.homepage.LibFragment;
import com.pelnoren.audiobook.controller.fragment.homepage.user.UserFragment;
import com.pelnoren.host.AppStart;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app from its launcher: splash, routing, first-run preference, Home, and the blocking answers. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	/** The user of the backend's data, with its seeded token. */
	private static final String USER = "10001", TOKEN = "5eed10001c0ffee0000000000000a001";

	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		ActivityStack.exitApp(); // screens left by earlier tests in this JVM
		AppStart.installProviders();
	}

	/** The stored login as LoginActivity leaves it; a null token is logged out. */
	private static void session(String token, int preference) {
		UserToken.update(token == null ? "" : token);
		BaseConfig.user().setUserId(token == null ? "" : USER);
		BaseConfig.user().setPreferenceNovel(preference);
		BaseConfig.user().setHomeTabLocation(2);
	}

	/** Starts the launcher with the launcher intent; returns the screen it opens, no earlier than 2 s. */
	private static Intent splash() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		long start = SystemClock.uptimeMillis();
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		idle(start + 1999 - SystemClock.uptimeMillis());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		idle(100);
		return next();
	}

	/** Runs the main looper with its clock moved on by the time. */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static Intent next() {
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Activity open(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** The shown dialog with a view showing the text, or null. */
	private static Dialog dialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			ArrayList<View> found = new ArrayList<>();
			d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (d.isShowing() && !found.isEmpty()) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void loggedOutTheSplashOpensLogin() throws Exception {
		session(null, 0);
		assertTrue(open(splash()) instanceof LoginActivity);
	}

	@Test
	public void firstRunPreferenceIsStoredByTheBackendThenHomeOpens() throws Exception {
		session(TOKEN, 0);
		Activity preference = open(splash());
		assertTrue(preference instanceof NewUserPreference);
		preference.findViewById(R.id.cl_new_user_girl).performClick();
		preference.findViewById(R.id.new_user_select).performClick();
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(3, TestServer.get().user(USER).getInt("preferenceNovel"));
		assertEquals(3, BaseConfig.user().getPreferenceNovel());
	}

	@Test
	public void loggedInHomeOpensItsTabsAndBackTwiceExits() throws Exception {
		session(TOKEN, 2);
		FragmentActivity home = (FragmentActivity) open(splash());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rootView) instanceof HomeFragment);
		home.findViewById(R.id.lib_tab).performClick();
		idle(0);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rootView) instanceof LibFragment);
		home.findViewById(R.id.user_tab).performClick();
		idle(0);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rootView) instanceof UserFragment);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void answers410And412OpenTheirBlockingDialogs() throws Exception {
		session(TOKEN, 2);
		TestServer.get().failNext("/api/user/notice", 410, "{\"url\":\"https://example.org/app\"}");
		HomeActivity home = (HomeActivity) open(splash());
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update_gonow) != null);
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());

		TestServer.get().failNext("/api/user/notice", 412, "");
		home.getNoticeLastRefreshTime();
		String region = home.getString(R.string.regional_restrictions);
		await(() -> dialog(region) != null);
		assertFalse(shadowOf(dialog(region)).isCancelable());
	}

	@Test
	public void aRejectedTokenBringsLoginWithItsBlockingDialog() throws Exception {
		session("rejected-token", 2);
		open(splash());
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Activity activity = open(login);
		assertNotNull(dialog(activity.getString(R.string.login_invalid)));
	}
}
