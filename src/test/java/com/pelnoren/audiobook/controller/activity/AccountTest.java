/*
 * Drives the account screens end to end under Robolectric against the shared test backend: a login
 * screen reached with no session, a sign-in result fed back by hand, a registration screen whose
 * result is handed back to the login screen, the user tab of Home, and the logout dialog. Each
 * test starts from AppFlow.reset(), while the backend keeps the users and requests of earlier
 * tests, so checks look at the latest request on a path or at a user record fetched by id. Each
 * screen is opened from the intent the step before it started, so the steps must run in order.
 */
package com.pelnoren.audiobook.controller.activity;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.model.LoginDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pelnoren.audiobook.AppFlow;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.http.UserToken;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.logo.NewUserPreference;
import com.pelnoren.audiobook.model.LoginData;
import com.pelnoren.backend.Backend;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Google sign-in, quick registration, login history, the Me tab with auto-buy, and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Gets the shared backend once for the class, so it is up before the first screen sends a
	 * request.
	 */
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		// Puts the app back to a starting state for each test; the backend's history is kept
		// across tests.
		AppFlow.reset();
	}

	private static Activity loginScreen() throws Exception {
		// With no token the splash leads to the login screen, which is what callers look up the
		// sign-in and registration views on.
		session(null, 0);
		return open(splash());
	}

	/** Taps the sign-in button and answers as the sign-in service would, with this account (none: no account chosen). */
	private static void signIn(Activity login, View button, String googleId, String email) {
		while (shadowOf(login).getNextStartedActivityForResult() != null) { } // the screens started before this tap
		button.performClick();
		// The tap must start exactly one activity for result; checking request code 42 and the
		// sign-in hub's class makes a wrong screen fail here rather than later.
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(42, request.requestCode);
		assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", request.intent.getComponent().getClassName());
		// Consumes what the tap started, so the next() after the result returns only the screen
		// the result opens.
		next();
		Intent result = new Intent();
		if (googleId != null) {
			// The account carries the given id and email and goes under the extra key the sign-in
			// library reads back.
			result.putExtra("googleSignInAccount", GoogleSignInAccount.zaa(googleId, null, email, null, null, null, null, 0L, googleId, new HashSet<>()));
		}
		// With no id the intent stays empty and the result is RESULT_CANCELED, which the login
		// screen treats as a failed sign-in.
		shadowOf(login).receiveResult(request.intent, googleId != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
	}

	@Test
	public void googleSignInLogsInAndItsHistoryRowSignsInAgain() throws Exception {
		Activity login = loginScreen();
		signIn(login, login.findViewById(R.id.sign_in_button), null, null);
		// A cancelled sign-in shows the failure toast and starts no screen.
		assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		idle(2000); // the user taps again later: the button ignores repeated taps
		signIn(login, login.findViewById(R.id.sign_in_button), "g-77001", "reader@example.org");
		assertEquals(NewUserPreference.class.getName(), next().getComponent().getClassName());
		Backend.Request put = TestServer.get().last("/api/login");
		// The backend receives the id with an "android_" prefix as code, so g-77001 is sent as
		// android_g-77001, along with the email.
		assertEquals("android_g-77001", put.params.get("code"));
		assertEquals("reader@example.org", put.params.get("email"));
		assertTrue(UserToken.isTokenValid());

		// A second login screen, opened directly, lists the earlier Google login as a history row,
		// and the plain login form is hidden while that row exists.
		Activity again = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		RecyclerView rows = again.findViewById(R.id.login_history_rv);
		// The history is filled in later, so the check idles 20 ms between tries until a row is
		// bound.
		await(() -> { idle(20); return rows.getChildCount() > 0; });
		assertTrue(shows(rows.getChildAt(0), again.getString(R.string.login_way_google)));
		assertFalse(again.findViewById(R.id.login_layout).isShown());
		// Tapping the row starts the same sign-in request as the button did, so signIn is reused
		// with the row as the button.
		signIn(again, rows.getChildAt(0), "g-77001", "reader@example.org");
		assertEquals(NewUserPreference.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void quickRegistrationShowsTheNewAccountAndLogsIn() throws Exception {
		// A phone always has an Android ID, the device code that registration sends; Robolectric's has none.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a11d0000000000b2");
		// Runs after the ID is written, so the configuration is built with it.
		DeviceConfig.init(null);
		Activity login = loginScreen();
		TextView button = login.findViewById(R.id.quick_registration);
		assertEquals("Quick registration", button.getText().toString());
		button.performClick();
		Intent request = next();
		Activity register = open(request);
		EditText id = register.findViewById(R.id.user_login_id);
		EditText password = register.findViewById(R.id.user_login_password);
		// The register screen fills in a generated id and password once the backend answers; the
		// password must match the one the backend stored for that id.
		await(() -> id.length() > 0);
		assertEquals(TestServer.get().user(id.getText().toString()).getString("password"), password.getText().toString());

		register.findViewById(R.id.user_login).performClick();
		await(register::isFinishing);
		Intent result = shadowOf(register).getResultIntent();
		// 1 marks the account as just created; -1 would mean the extra is missing.
		assertEquals(1, result.getIntExtra("isNewUser", -1));
		// Robolectric does not deliver the result on its own, so it is passed to the login screen
		// with the same request intent.
		shadowOf(login).receiveResult(request, shadowOf(register).getResultCode(), result);
		assertEquals(NewUserPreference.class.getName(), next().getComponent().getClassName());
		assertEquals(id.getText().toString(), BaseConfig.user().getUserId());
		assertTrue(UserToken.isTokenValid());
	}

	@Test
	public void meTabShowsTheAccountAndKeepsAutoBuy() throws Exception {
		Activity home = home();
		home.findViewById(R.id.user_tab).performClick();
		// Lets the tab switch run before its views are looked up.
		idle(0);
		TextView coins = home.findViewById(R.id.tvGoldenCount);
		ImageView autoBuy = home.findViewById(R.id.autoBuyArrow);
		// Waits until the profile has been requested and the coin count reads 500.
		await(() -> TestServer.get().last("/api/user/me") != null && "500".equals(coins.getText().toString()));
		assertTrue(shows(home.findViewById(R.id.tvUser), "ID: " + USER));
		assertTrue(((TextView) home.findViewById(R.id.vip_hint_tv)).getText().toString().contains("20%"));
		assertEquals("Version 2.5.8", ((TextView) home.findViewById(R.id.app_version)).getText().toString());
		// me_closed is the arrow shown while auto-buy is off.
		assertEquals(R.drawable.me_closed, shadowOf(autoBuy.getDrawable()).getCreatedFromResId());

		autoBuy.performClick();
		// A tap turns auto-buy on in the backend record and then in the arrow's drawable.
		await(() -> TestServer.get().user(USER).optInt("autoBuy") == 1);
		await(() -> shadowOf(autoBuy.getDrawable()).getCreatedFromResId() == R.drawable.me_open);

		// The local copy is set back to 0 before Home reopens, so me_open on the new screen can
		// only come from the backend's profile.
		BaseConfig.user().setAutoBuy(0);
		Activity reopened = home();
		reopened.findViewById(R.id.user_tab).performClick();
		idle(0);
		ImageView shown = reopened.findViewById(R.id.autoBuyArrow);
		await(() -> shadowOf(shown.getDrawable()).getCreatedFromResId() == R.drawable.me_open);
	}

	@Test
	public void logoutShowsTheDeviceAccountThenEndsTheSession() throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		new LoginData().login(RuntimeEnvironment.getApplication(), new LoginData.ILoginListener() {
			@Override public void onLoginSuccess(boolean isNew) { done.set(true); }
			@Override public void onLoginFailed(int errno, String msg) { }
		}, "logout-device", null);
		// The login through LoginData is asynchronous; the callback's flag is awaited before the
		// session is used.
		await(done::get);
		// The token and id are kept so the session can be checked after logout.
		String token = UserToken.get();
		String userId = BaseConfig.user().getUserId();
		BaseConfig.user().setPreferenceNovel(2);
		Activity home = bound(open(splash()));
		home.findViewById(R.id.user_tab).performClick();
		idle(0);
		home.findViewById(R.id.rlUserMore).performClick();
		Activity more = openNext();
		more.findViewById(R.id.rlUserLogout).performClick();
		String password = TestServer.get().user(userId).getString("password");
		// The logout dialog is found by the account's password text once it appears; it also shows
		// the account ID.
		await(() -> dialog("Password: " + password) != null);
		Dialog dialog = dialog("Password: " + password);
		assertNotNull(dialog.findViewById(R.id.content_text));
		assertTrue(shows(dialog.getWindow().getDecorView(), "ID: " + userId));

		dialog.findViewById(R.id.user_logout_rightButton).performClick();
		// Confirming starts a screen, which is opened before the local login flag is checked.
		open(next());
		assertFalse(BaseConfig.user().hasLogin());
		HttpURLConnection me = (HttpURLConnection) new URL(TestServer.get().url() + "/api/user/me").openConnection();
		// The old token is sent by hand to the profile endpoint; a 401 shows the backend ended the
		// session as well as the app.
		me.setRequestProperty("authorize-token", token);
		assertEquals(401, me.getResponseCode());
	}
}
