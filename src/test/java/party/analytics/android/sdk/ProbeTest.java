package party.analytics.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.controller.activity.logo.LogoActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	private void run(String tag) throws Exception {
		Robolectric.buildActivity(LogoActivity.class).setup();
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println("PROBE " + tag + " requests=" + TestServer.get().requests());
		for (JSONObject e : TestServer.get().events()) System.out.println("PROBE " + tag + " " + e.optString("userId") + " " + e.optJSONObject("event"));
	}

	@Test public void a() throws Exception { run("a"); }
	@Test public void b() throws Exception { DataApi.sharedInstance().login("u42"); run("b"); }
}
