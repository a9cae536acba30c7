/*
 * Checks where outside entry points lead: the agreement links on the login screen, app links
 * opened through BrowserActivity, and push messages handled by the messaging service. An app link
 * carries a Base64 JSON target after the app's scheme and host; link builds one, and follow opens
 * it the way another app would and returns the intent of the screen it starts. Each test begins
 * from AppFlow.reset(), and the backend, fetched once for the class, keeps its users and requests.
 */
package com.pelnoren.audiobook.controller.activity;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.model.LoginDataTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelnoren.audiobook.AppFlow;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.controller.activity.logo.LogoActivity;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;
import com.pelnoren.audiobook.controller.activity.user.UserFeedbackActivity;
import com.pelnoren.audiobook.controller.service.AppFirebaseMessagingService;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Web pages, app links, push notifications and the Simplified/Traditional switch. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		AppFlow.reset();
	}

	/** The app's link scheme with the Base64 JSON of a target. */
	private static String link(String json) {
		// NO_WRAP keeps the Base64 free of line breaks, which would otherwise break the URI.
		return "gushihui://com.lincoln.noveller/" + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** Opens the link as another app would; returns the screen it starts. */
	private static Intent follow(String data) throws Exception {
		// NEW_TASK matches a start from outside the app, and the intent names BrowserActivity
		// directly.
		open(new Intent(Intent.ACTION_VIEW, Uri.parse(data), RuntimeEnvironment.getApplication(), BrowserActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return next();
	}

	@Test
	public void agreementLinksOpenTheirPagesWithTitleAndBridge() throws Exception {
		// No session, so the splash leads to the login screen with its agreement text.
		session(null, 0);
		Activity login = open(splash());
		TextView agreement = login.findViewById(R.id.login_agreement);
		ClickableSpan[] spans = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
		// The text holds two clickable spans: the first opens the user agreement, the second the
		// privacy policy.
		assertEquals(2, spans.length);
		spans[1].onClick(agreement);
		Intent privacy = next();
		// The privacy span is only checked for the URL its intent carries; its screen is not
		// opened.
		assertEquals("https://cdn.example/privacy-policy-en.html", privacy.getStringExtra("url"));
		spans[0].onClick(agreement);
		Activity page = openNext();
		// The opened page shows the user agreement title.
		assertTrue(shows(page.getWindow().getDecorView(), page.getString(R.string.user_agreement)));
		ViewGroup container = page.findViewById(R.id.webViewContainer);
		ShadowWebView web = null;
		// The WebView is found among the container's children by type rather than by id.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof WebView) {
				web = shadowOf((WebView) container.getChildAt(i));
			}
		}
		assertEquals("https://cdn.example/user-agreement-en.html", web.getLastLoadedUrl());
		// hc is the name under which the page's JavaScript bridge is registered.
		assertNotNull(web.getJavascriptInterface("hc"));
	}

	@Test
	public void appLinkOpensItsTargetAndWaitsForLoginWhenLoggedOut() throws Exception {
		// Target app, page novelInfo, book nId 1.
		String book = link("{\"target\":\"app\",\"url\":\"novelInfo\",\"data\":{\"nId\":\"1\",\"type\":0}}");
		session(null, 0);
		Activity login = open(follow(book));
		// With no session the link lands on the login screen, and its target waits until login.
		assertTrue(login instanceof LoginActivity);
		login.findViewById(R.id.account_login).performClick();
		Intent request = next();
		Activity account = open(request);
		((EditText) account.findViewById(R.id.user_login_id)).setText(USER);
		((EditText) account.findViewById(R.id.user_login_password)).setText("lantern42");
		account.findViewById(R.id.user_login).performClick();
		await(account::isFinishing);
		// Robolectric does not deliver the account screen's result, so it is handed to the login
		// screen with the original request intent.
		shadowOf(login).receiveResult(request, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
		// The screen started after login is opened, and it in turn starts the book detail the link
		// asked for, marked as coming from a webpage.
		openNext();
		Intent detail = next();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("book_id"));
		assertEquals("webpage", detail.getStringExtra("source"));

		// A path that is not Base64 JSON falls back to the logo screen.
		assertEquals(LogoActivity.class.getName(), follow("gushihui://com.lincoln.noveller/not-a-link").getComponent().getClassName());
	}

	@Test
	public void appLinkTargetsOpenTheirScreens() throws Exception {
		// Starts logged in at Home, so each link goes straight to its screen.
		home();
		// Each row is target, url and expected activity; every link carries the same data object,
		// rId 3 and title Top.
		String[][] targets = {
				{"app", "paymentCoin", GoldenRechargeActivity.class.getName()},
				{"app", "vipPage", VipActivity.class.getName()},
				{"app", "recommend", BookListDetailsActivity.class.getName()},
				{"app", "feedback", UserFeedbackActivity.class.getName()},
				{"webview", "https://docs.example/help.html", MainWebActivity.class.getName()},
		};
		for (String[] t : targets) {
			Intent screen = follow(link("{\"target\":\"" + t[0] + "\",\"url\":\"" + t[1] + "\",\"data\":{\"rId\":3,\"title\":\"Top\"}}"));
			// The url is the assertion message, so a failure names the target that went wrong.
			assertEquals(t[1], t[2], screen.getComponent().getClassName());
		}
		// A link with no data object still opens its screen, marked as coming from a webpage.
		assertEquals("webpage", follow(link("{\"target\":\"app\",\"url\":\"vipPage\"}")).getStringExtra("source"));
		// An explorer target hands the URL to an outside browser with a plain VIEW intent.
		Intent browser = follow(link("{\"target\":\"explorer\",\"url\":\"https://docs.example/help.html\"}"));
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://docs.example/help.html", browser.getDataString());
	}

	@Test
	public void pushTokenIsPostedAndANotificationOpensItsLink() throws Exception {
		session(TOKEN, 2);
		ActivityController<?> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Home is created and then moved to the background before any message arrives.
		home.pause().stop();
		AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
		service.onNewToken("fcm-token-1");
		// The new token is sent to the backend for USER; the wait polls the stored record.
		await(() -> "fcm-token-1".equals(TestServer.get().user(USER).optString("fcmToken")));

		service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "New chapter").addData("body", "Read it now")
				.addData("link", Base64.encodeToString("{\"target\":\"app\",\"url\":\"paymentCoin\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).build());
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("New chapter", shadowOf(shown.get(0)).getContentTitle());
		// Drains the started screens so next() below returns only what the notification starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
		// Opens the intent saved in the notification's PendingIntent, as a tap on it would.
		open(shadowOf(shown.get(0).contentIntent).getSavedIntent());
		assertEquals(GoldenRechargeActivity.class.getName(), next().getComponent().getClassName());
	}
}
