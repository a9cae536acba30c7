/*
 * Sends three model requests through the app's HTTP stack to the test backend and checks both
 * ends: what the backend recorded for the call, and what the listener or the activity received.
 * Each test starts a request from a bare Activity and stores the callback's outcome in an
 * AtomicReference. It waits with LoginDataTest.await until that is set, then reads
 * TestServer.get().last(path) for the request as it arrived. Starting the backend before the class
 * sets the host property before Robolectric builds the Application.
 */
package com.pelnoren.audiobook.app.http;

import static com.pelnoren.audiobook.model.LoginDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.controller.activity.LoginActivity;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.LoginData;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.UserData;
import com.pelnoren.backend.Backend;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's requests as the backend receives them, and how their answers reach the listeners. */
@RunWith(RobolectricTestRunner.class)
public class HttpStackTest {
	private Activity activity;

	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() {
		// A plain Activity, so any activity started from it afterwards was started by the HTTP
		// stack.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void putLeavesAsPostWithOverrideAndItsParams() {
		AtomicReference<String> reg = new AtomicReference<>();
		// Both callbacks fill reg, the failure with "errno msg", so a failed registration still
		// ends the wait and its text appears in the assertion message.
		new LoginData().loginRegister(activity, "http-test-reg", new LoginData.ILoginRegisterListener() {
			@Override public void onLoginRegisterSuccess(String account, String password) { reg.set(account); }
			@Override public void onLoginRegisterFailed(int errno, String msg) { reg.set(errno + " " + msg); }
		});
		await(() -> reg.get() != null);
		assertTrue(reg.get(), reg.get().matches("\\d+"));

		Backend.Request r = TestServer.get().last("/api/login/reg");
		assertEquals("POST", r.wireMethod);
		assertEquals("PUT", r.headers.get("x-http-method-override"));
		// The recorded params hold only the code, built as "android_" plus the name given to
		// loginRegister.
		assertEquals("{code=android_http-test-reg}", r.params.toString());
	}

	@Test
	public void deleteWithoutTokenLeavesAsPostAnd401OpensLogin() {
		// With the token cleared, the logout carries no authorize-token header and the backend
		// answers 401.
		UserToken.reset();
		AtomicReference<Integer> code = new AtomicReference<>();
		new UserData().getUserLogoutData(activity, new UserData.IUserLogoutDataListen() {
			@Override public void onUserLogoutDataSuccess(boolean isDeviceLogin, int userId, String password) { code.set(200); }
			@Override public void onUserLogoutDataFailed(int errorCode, String errorMsg) { code.set(errorCode); }
		});
		await(() -> code.get() != null);
		assertEquals(401, (int) code.get());

		Backend.Request r = TestServer.get().last("/api/login");
		assertEquals("POST", r.wireMethod);
		assertEquals("DELETE", r.headers.get("x-http-method-override"));
		assertNull(r.headers.get("authorize-token"));

		// The 401 does more than reach onUserLogoutDataFailed: the stack also starts LoginActivity
		// from the requesting activity, with token_invalid set.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("token_invalid", false));
	}

	@Test
	public void errorStatusBodyReachesOnFailure() {
		// failNext makes the backend answer the next detail request with status 404 and that body;
		// the listener gets the status as errNo and the body as errMsg.
		TestServer.get().failNext("/api/novel/detail", 404, "off shelf");
		AtomicReference<String> failed = new AtomicReference<>();
		new BookData().requestBookDetail(activity, 404404, false, new BookData.IBookDetailListener() {
			@Override public void onSuccess(NovelInfo info, List<NovelInfo> guess) { failed.set("success"); }
			@Override public void onFailed(int errNo, String errMsg) { failed.set(errNo + " " + errMsg); }
		});
		await(() -> failed.get() != null);
		assertEquals("404 off shelf", failed.get());
		// Unlike the 401, a 404 starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
