/*
 * Logs in as a guest through LoginData against the test server, then changes the user's language
 * with the token that login stored, checking the backend saw both. Callbacks run on the main
 * looper, so each step parks its result in an AtomicReference until await sees it, either true or
 * the failure's code and message.
 */
package com.pelnoren.audiobook.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.app.http.UserToken;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginDataTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	/** Runs the main looper until the condition holds; network answers arrive there. */
	public static void await(BooleanSupplier done) {
		// Unlike the reader's frame-based wait, this one only idles the main looper and sleeps 10
		// ms of real time between checks, failing after 60 s.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10));
		}
	}

	@Test
	public void guestLoginStoresTheNewTokenAndUserId() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A stale token first, so the later check that the stored token differs shows that login
		// replaced it.
		UserToken.update("stale-token");
		AtomicReference<Object> login = new AtomicReference<>();
		new LoginData().login(app, new LoginData.ILoginListener() {
			@Override public void onLoginSuccess(boolean isNew) { login.set(isNew); }
			@Override public void onLoginFailed(int errno, String msg) { login.set(errno + " " + msg); }
		}, "http-test-guest", null);
		await(() -> login.get() != null);
		// true is the isNew flag, so the backend treated the guest as a new user.
		assertEquals(true, login.get());

		String token = BaseConfig.user().getToken("");
		assertNotEquals("stale-token", token);
		assertEquals(token, UserToken.get());
		String userId = BaseConfig.user().getUserId();
		// The backend stores the code passed to login with an android_ prefix.
		assertEquals("[\"android_http-test-guest\"]", TestServer.get().user(userId).getJSONArray("codes").toString());

		// The stored token is the one the backend issued: a change made with it lands on this user.
		AtomicReference<Object> set = new AtomicReference<>();
		new LoginData().updateUserInfo(app, "http-test-lang", new LoginData.IUpdateUserInfoListener() {
			@Override public void onSuccess() { set.set(true); }
			@Override public void onFailed(int errno, String msg) { set.set(errno + " " + msg); }
		});
		await(() -> set.get() != null);
		assertEquals(true, set.get());
		assertEquals("http-test-lang", TestServer.get().user(userId).getString("language"));
	}
}
