package com.pelnoren.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.http.UserToken;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start command: the host's part of running the app. Starts the replacement backend, points
 * "audiobook.host" at it, starts the manifest's launcher activity with the launcher intent and
 * follows every activity the app starts, printing each screen's texts and saving a PNG of it
 * under target/screens/. -Dstart.loggedIn=true logs in the first user of the backend's data.
 * Not named *Test, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	private static Backend backend;

	@BeforeClass
	public static void backend() throws Exception {
		backend = Backend.start();
		System.setProperty("audiobook.host", backend.url());
	}

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("start.loggedIn")) {
			JSONObject user = new JSONArray(new String(Files.readAllBytes(new File(System.getProperty("backend.data", "stubs/backend/data"), "users.json").toPath()), "UTF-8"))
					.getJSONObject(0);
			UserToken.update(user.getJSONArray("tokens").getString(0));
			BaseConfig.user().setUserId(String.valueOf(user.getInt("id")));
			BaseConfig.user().setPreferenceNovel(user.getInt("preferenceNovel"));
		}
		// A phone has an Android ID (the device code the app sends); Robolectric's device has none.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				Long.toHexString(new java.security.SecureRandom().nextLong() | Long.MIN_VALUE));
		DeviceConfig.init(null);
		installProviders();
		File dir = new File("target/screens");
		dir.mkdirs();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		for (int n = 1; intent != null && n <= 10; n++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle(3000);
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + n + " " + type.getName());
			printTexts(root);
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + type.getSimpleName() + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		backend.stop();
	}

	/**
	 * Creates the manifest's content providers (FirebaseInitProvider among them), as the system does
	 * for an app's process; Robolectric leaves them out.
	 */
	public static void installProviders() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
			Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
		}
	}

	/** Runs the main looper (and its clock) until the app starts an activity or the time is up. */
	private static void settle(long millis) throws InterruptedException {
		for (long t = 0; t < millis && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
