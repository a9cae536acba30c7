package party.analytics.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.logo.LogoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import party.analytics.android.sdk.data.DataManager;
import party.analytics.android.sdk.data.persistent.PersistentLoader;

/** The analytics SDK as BaseApplication starts it, against the test backend. */
@RunWith(RobolectricTestRunner.class)
public class DataApiTest {

	/**
	 * Robolectric gives each test a new app but keeps statics, so the app's and the SDK's
	 * once-per-process set-up is undone here: the next app starts as a new process would.
	 */
	@BeforeClass
	public static void newProcess() {
		TestServer.get();
		BaseApi.S_INSTANCE_MAP.clear();
		ReflectionHelpers.setStaticField(BaseApplication.class, "appContext", null);
		ReflectionHelpers.setStaticField(DataManager.class, "ins", null);
		ReflectionHelpers.setStaticField(PersistentLoader.class, "ins", null);
	}

	@After
	public void tearDown() {
		newProcess();
	}

	/** The first event of this app with that name (and title) that reaches the backend. */
	private static JSONObject await(String name, String title) throws Exception {
		long end = System.currentTimeMillis() + 10_000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			for (JSONObject e : TestServer.get().events()) {
				JSONObject event = e.getJSONObject("event");
				if (Env.getAnonymousId().equals(e.optString("anonymousId")) && name.equals(event.optString("name"))
						&& (title == null || title.equals(event.optString("title")))) {
					return e;
				}
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("no " + name + " event " + title);
	}

	@Test
	public void firstStartAndPageViewReachTheBackend() throws Exception {
		Robolectric.buildActivity(LogoActivity.class).setup();

		JSONObject start = await("appStart", "启动页");
		assertEquals(1, start.getJSONObject("event").getInt("firstStart"));
		await("view", "启动页");
		// the next start of the app reads the flag as false
		assertFalse((Boolean) PersistentLoader.load(PersistentLoader.Key.FIRST_START).get());
	}

	@Test
	public void eventsAfterLoginCarryTheUserId() throws Exception {
		BaseConfig.user().setUserId("4242");
		Robolectric.buildActivity(LogoActivity.class).setup();

		assertEquals("4242", await("login", null).getString("userId"));
		assertEquals("4242", await("view", "启动页").getString("userId"));
	}
}
