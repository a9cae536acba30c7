package party.analytics.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.logo.LogoActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import party.analytics.android.sdk.data.persistent.PersistentLoader;

/**
 * The analytics SDK as BaseApplication starts it, against the test backend. One test: the SDK
 * sets itself up once per process (each test class runs in a JVM of its own).
 */
@RunWith(RobolectricTestRunner.class)
public class DataApiTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/** The first event with that name, title and user id that reaches the backend. */
	private static JSONObject await(String name, String title, String userId) throws Exception {
		long end = System.currentTimeMillis() + 10_000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			for (JSONObject e : TestServer.get().events()) {
				JSONObject event = e.getJSONObject("event");
				if (name.equals(event.optString("name")) && userId.equals(e.optString("userId"))
						&& (title == null || title.equals(event.optString("title")))) {
					return e;
				}
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("no " + name + " event " + title + " of user '" + userId + "'");
	}

	@Test
	public void pageViewsReachTheBackendWithTheLoggedInUser() throws Exception {
		Robolectric.buildActivity(LogoActivity.class).setup();

		JSONObject start = await("appStart", "启动页", "");
		assertEquals(1, start.getJSONObject("event").getInt("firstStart"));
		await("view", "启动页", "");
		// the next start of the app reads the flag as false
		assertFalse((Boolean) PersistentLoader.load(PersistentLoader.Key.FIRST_START).get());

		// the app's own path to DataApi.login
		BaseConfig.user().setUserId("4242");
		await("login", null, "4242");
		Robolectric.buildActivity(LogoActivity.class).setup();
		await("view", "启动页", "4242");
	}
}
