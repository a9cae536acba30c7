package com.pelnoren.audiobook;

import static com.pelnoren.audiobook.model.LoginDataTest.await;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audiobook.app.http.UserToken;
import com.pelnoren.audiobook.app.http.request.HttpRequestUtils;
import com.pelnoren.audiobook.app.utils.ActivityStack;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.fragment.FloatingWindowFragment;
import com.pelnoren.host.AppStart;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps of the app as a user takes them, for the tests: log in, pass the splash, open what the app starts. */
public final class AppFlow {
	/** The user of the backend's data, with its seeded token. */
	public static final String USER = "10001", TOKEN = "5eed10001c0ffee0000000000000a001";

	/**
	 * Call from @Before: clears screens left by earlier tests in this JVM and creates the manifest's providers.
	 * The test class also needs {@code @BeforeClass public static void server() { TestServer.get(); }}: the backend must run before
	 * Robolectric creates the Application, which reads the host setting.
	 */
	public static void reset() throws Exception {
		TestServer.get();
		ActivityStack.exitApp();
		AppStart.installProviders();
		// Robolectric drops the main looper's queue at a test's end, with the posted onFinish that frees an in-flight request's
		// key: a key left by an earlier test in this JVM would refuse the same request here (errno 5, Home's page left empty).
		Field inFlight = HttpRequestUtils.class.getDeclaredField("apiBlockingQueue");
		inFlight.setAccessible(true);
		((Collection<?>) inFlight.get(null)).clear();
	}

	/** The stored login as LoginActivity leaves it; a null token is logged out. */
	public static void session(String token, int preference) {
		UserToken.update(token == null ? "" : token);
		BaseConfig.user().setUserId(token == null ? "" : USER);
		BaseConfig.user().setPreferenceNovel(preference);
		BaseConfig.user().setHomeTabLocation(2);
	}

	/** Starts the launcher with the launcher intent; returns the screen it opens, no earlier than 2 s. */
	public static Intent splash() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		long start = SystemClock.uptimeMillis();
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		idle(start + 1999 - SystemClock.uptimeMillis());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		idle(100);
		return next();
	}

	/** Logged in as the seeded user: splash, then Home once its store answer is bound; returns Home. */
	public static Activity home() throws Exception {
		session(TOKEN, 2);
		return bound(open(splash()));
	}

	/**
	 * Home once its store answer is bound, as a user sees it before tapping on. Home then adds its float window
	 * inside the store tab: a tab tapped before that leaves the window without its place.
	 */
	public static Activity bound(Activity home) {
		await(() -> ((FragmentActivity) home).getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FloatingWindowFragment));
		idle(0);
		return home;
	}

	/** Runs the main looper with its clock moved on by the time. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The next activity the app starts (waiting for it), taken off the queue. */
	public static Intent next() {
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates, starts and resumes the activity the intent names. */
	public static Activity open(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Opens the next activity the app starts. */
	public static Activity openNext() throws Exception {
		return open(next());
	}

	/** Waits while the main looper's clock moves on, in real time too (up to a minute): the app loads and plays on its own threads. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.nanoTime() + 60_000_000_000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			idle(20);
			LockSupport.parkNanos(10_000_000L);
		}
	}

	/**
	 * Taps the nearest clickable view around the shown text, once the screen has drawn a frame as a user sees it: a list
	 * shown again after its data changed binds its rows anew in that frame, and a row tapped before still holds its old item.
	 */
	public static void tap(View root, String text) {
		idle(20);
		waitFor(() -> shows(root, text));
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View v = found.get(0);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle(600);
	}

	/** The shown dialog with a view showing the text, or null. */
	public static Dialog dialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			ArrayList<View> found = new ArrayList<>();
			d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (d.isShowing() && !found.isEmpty()) {
				return d;
			}
		}
		return null;
	}

	/** True when a shown view under the root shows the text. */
	public static boolean shows(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown()) {
				return true;
			}
		}
		return false;
	}

	private AppFlow() {
	}
}
