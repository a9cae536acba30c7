/*
 * Walks the coin and VIP purchase flows against the test server: from the Me tab to the recharge
 * or VIP list, into the web pay page, then speaking to that page's JavaScript bridge as its script
 * would. With no billing service reachable, the unpaid cases end on the connection-error toast.
 * The credited cases feed purchases straight into the app's Google Play listener and check the
 * backend's coins or VIP expiry. Reflection reaches that listener through private fields, and a
 * depth-first search finds the page's WebView.
 */
package com.pelnoren.audiobook.pay;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.model.LoginDataTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.michong.js.Bridge;
import com.pelnoren.audiobook.AppFlow;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.app.pay.WebPayWebActivity;
import com.pelnoren.audiobook.app.utils.Base64Utils;
import com.pelnoren.audiobook.controller.activity.PayActivity;
import com.pelnoren.audiobook.controller.activity.SetActivityForResult;
import com.pelnoren.audiobook.controller.activity.VipActivity;
import com.pelnoren.audiobook.controller.activity.user.GoldenDetailedActivity;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;
import com.pelnoren.audiobook.model.PayData;
import com.pelnoren.audiobook.model.PayEntity;
import com.pelnoren.audiobook.model.PayInfo;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Coins, VIP and payments: recharge, the VIP page, the pay page and its bridge, Google Play, coin history. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		AppFlow.reset();
	}

	@Test
	public void rechargeOpensThePayPageWithTheItemAndTheStoreAnswersUnpaid() throws Exception {
		// The balance before, so the unpaid and credited cases can compare against it.
		long coins = TestServer.get().user(USER).getLong("coin");
		Activity page = rechargePage();
		String url = shadowOf(web(page)).getLastLoadedUrl();
		// The pay page is a bundled web app, and its parameters travel as Base64 in the query
		// string.
		assertTrue(url.startsWith("file:///android_asset/dist/index.html?"));
		// The parameters object holds a JSON string of trades, hence the escaped quotes around
		// productId; the second coin item is coin_550.
		assertTrue(urlParam(url, "parameters").contains("\\\"productId\\\":\\\"coin_550\\\""));
		assertTrue(urlParam(url, "platform").contains("\"payType\":\"google\""));

		googlePay(page);
		// No billing service answers here, so choosing Google Play ends in the connection-error
		// toast and the page closes without crediting anything.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.google_pay_error_connection_text), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		assertEquals(coins, TestServer.get().user(USER).getLong("coin"));
	}

	@Test
	public void aPurchaseThePlayStoreReportsIsCreditedOncePerToken() throws Exception {
		long coins = TestServer.get().user(USER).getLong("coin");
		Activity page = rechargePage();
		JSONObject order = googlePay(page);
		PurchasesUpdatedListener store = playStore(page);
		Purchase purchase = purchase(order, "coin_550", "token-1");
		// Calls the listener as Google Play would after a successful purchase, even though the
		// connection failed.
		store.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
		await(() -> TestServer.get().user(USER).optLong("coin") == coins + 550);
		// The receipt sent to the backend is the purchase's original JSON, unchanged.
		assertEquals(purchase.getOriginalJson(), TestServer.get().last("/api/payment/v2/receipt/google").params.get("purchaseData"));

		// The same token reported a second time: the app sends a second receipt, and the balance
		// must still be up by only 550.
		store.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
		await(() -> TestServer.get().requests().stream().filter(r -> r.endsWith("/receipt/google")).count() == 2);
		// A short idle lets the second receipt's answer land before the balance is read.
		idle(100);
		assertEquals(coins + 550, TestServer.get().user(USER).getLong("coin"));
	}

	@Test
	public void vipPageListsItsOptionsAndAPaidOptionAddsItsDays() throws Exception {
		Activity home = meTab();
		home.findViewById(R.id.vip).performClick();
		Activity vip = openNext();
		assertTrue(vip instanceof VipActivity);
		RecyclerView list = vip.findViewById(R.id.list_view);
		await(() -> list.getAdapter().getItemCount() == 3);
		idle(100);
		assertTrue(shows(vip.getWindow().getDecorView(), "30 days of VIP"));
		vip.findViewById(R.id.buy_btn).performClick();
		Activity page = openNext();
		assertTrue(urlParam(shadowOf(web(page)).getLastLoadedUrl(), "parameters").contains("vip_month"));

		JSONObject order = googlePay(page);
		playStore(page).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
				Collections.singletonList(purchase(order, "vip_month", "token-vip")));
		// vipExpiry is in seconds; 29 × 86400 = 2,505,600, so an expiry more than 29 days past now
		// shows that the 30 days were added.
		await(() -> TestServer.get().user(USER).optLong("vipExpiry") > System.currentTimeMillis() / 1000 + 29 * 86400);
		assertEquals(1, TestServer.get().user(USER).getInt("vipType"));
	}

	@Test
	public void coinHistoryListsPurchasesAndChaptersPageByPage() throws Exception {
		meTab().findViewById(R.id.rlUserGoldenDetail).performClick();
		Activity history = openNext();
		assertTrue(history instanceof GoldenDetailedActivity);
		RecyclerView list = history.findViewById(R.id.recyclerView);
		// The first page of coin history holds 10 entries.
		await(() -> list.getAdapter().getItemCount() == 10);
		idle(100);
		assertTrue(shows(list, "Bought chapter 11 of The Lantern Road"));

		// Scrolls to the last loaded row so that a pull upward can ask for more.
		list.scrollToPosition(9);
		idle(100);
		View pull = history.findViewById(R.id.pullToRefreshRecyclerView);
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
		// A hand-built drag of 400 px upward from the view's centre over 30 ms: down, two moves,
		// up.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 400, 0));
		await(() -> list.getAdapter().getItemCount() > 10);
		// The next page starts at offset 10, the count already loaded.
		assertEquals("10", TestServer.get().last("/api/user/coin/log").params.get("offset"));
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		idle(100);
		assertTrue(shows(list, "Bought 1200 coins"));
	}

	@Test
	public void payActivityOrdersTheItemThenTheStoreAnswersUnpaid() throws Exception {
		Activity home = home();
		AtomicReference<PayInfo> item = new AtomicReference<>();
		// The first item of the type 3 list is the one paid for; the backend's order shows it is
		// coin_100.
		new PayData().requestPaymentList(home, 3, new PayData.IRequestPayDataListener() {
			@Override public void onRequestPayDataSuccess(java.util.List<PayInfo> data, String serviceContact) { item.set(data.get(0)); }
			@Override public void onRequestPayDataFailed(int errno, String errMsg) { fail(errMsg); }
		});
		await(() -> item.get() != null);
		Activity pay = open(new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra(PayActivity.INTENT_PAY_INFO, item.get()));
		// PayActivity orders the item as it opens and finishes itself once the store fails to
		// connect.
		await(pay::isFinishing);
		assertEquals("coin_100", TestServer.get().last("/api/payment/v2/item/coin").params.get("productID"));
		assertEquals("POST", TestServer.get().last("/api/payment/v2/item/coin").method);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.google_pay_error_connection_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cardPaymentPostsTheBackendsFormAndItsOrderStaysOpen() throws Exception {
		Activity home = home();
		AtomicReference<PayEntity> form = new AtomicReference<>();
		AtomicReference<String> id = new AtomicReference<>();
		new PayData().requstPaymentH5(home, "coin_100", new PayData.IPaymentH5Listener() {
			@Override public void onPaymentH5Success(PayEntity entity, String transactionID) { form.set(entity); id.set(transactionID); }
			@Override public void onPaymentH5Fail(int errno, String errMsg) { fail(errMsg); }
		});
		await(() -> form.get() != null);
		Activity card = open(new Intent(home, SetActivityForResult.class).putExtra("Info", form.get()));
		String js = shadowOf(web(card)).getLastLoadedUrl();
		// The card screen loads a payJs call whose order number is the transaction id the backend
		// returned with the form.
		assertTrue(js, js.startsWith("javascript: payJs(\"https://card.payment.example/MPG/mpg_gateway\",\"MS000001\",\"MerchantOrderNo=" + id.get()));

		AtomicReference<Integer> status = new AtomicReference<>();
		new PayData().paymentStatus(home, id.get(), new PayData.IPaymentStatusListener() {
			@Override public void onPaymentStatusSuccess(int s) { status.set(s); }
			@Override public void onPaymentStatusFail(int errno, String errMsg) { fail(errMsg); }
		});
		await(() -> status.get() != null);
		// Status 0 for the order just created, which the test name reads as still open.
		assertEquals(0, (int) status.get());
	}

	/** Home, then the Me tab. */
	private static Activity meTab() throws Exception {
		Activity home = home();
		home.findViewById(R.id.user_tab).performClick();
		idle(0);
		return home;
	}

	/** Me, coins: the list of coin items, then the second item's button; returns the pay page. */
	private static Activity rechargePage() throws Exception {
		meTab().findViewById(R.id.rlUserGolden).performClick();
		Activity recharge = openNext();
		assertTrue(recharge instanceof GoldenRechargeActivity);
		RecyclerView list = recharge.findViewById(R.id.recyclerView);
		await(() -> list.getAdapter().getItemCount() == 3);
		idle(100);
		assertTrue(shows(recharge.getWindow().getDecorView(), "550 coins"));
		// Child 1 is the second item, the 550-coin one that the URL checks expect.
		list.getChildAt(1).findViewById(R.id.tvRecharge).performClick();
		Activity page = openNext();
		assertTrue(page instanceof WebPayWebActivity);
		return page;
	}

	/** What the pay page sends when Google Play is chosen: the vendor, the order request, then googlePay with the order. */
	private static JSONObject googlePay(Activity page) throws Exception {
		WebView web = web(page);
		// The page's script calls the app through the JavaScript interface registered as hc.
		Bridge hc = (Bridge) shadowOf(web).getJavascriptInterface("hc");
		hc.postMessage("{\"action\":\"payType\",\"data\":{\"type\":\"google\"}}");
		// The product id is read back from the page's own parameters, where trades is a JSON
		// string holding an array.
		String productId = new org.json.JSONArray(new JSONObject(urlParam(shadowOf(web).getLastLoadedUrl(), "parameters")).getString("trades")).getJSONObject(0).getString("productId");
		// A webViewRequest asks the app to make the backend call for the page and to answer
		// through hcCallback with the same callbackId.
		hc.postMessage(new JSONObject().put("action", "webViewRequest").put("callbackId", "1").put("data", new JSONObject()
				.put("method", "POST").put("path", "/api/payment/v2/item/coin").put("params", new JSONObject().put("productID", productId))).toString());
		String prefix = "window.hcCallback && window.hcCallback(\"1\", ";
		await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith(prefix));
		String js = shadowOf(web).getLastEvaluatedJavascript();
		// Strips the callback prefix and the closing parenthesis; the answer's data is itself a
		// JSON string, parsed a second time into the order.
		JSONObject order = new JSONObject(new JSONObject(js.substring(prefix.length(), js.length() - 1)).getString("data"));
		// The order goes back as googlePay's data, which starts the Google Play payment.
		hc.postMessage(new JSONObject().put("action", "googlePay").put("data", order).toString());
		idle(0);
		return order;
	}

	/** The billing client's purchase listener of the page's Google Play payment: where Google Play reports purchases. */
	private static PurchasesUpdatedListener playStore(Activity page) throws Exception {
		Object presenter = field(page, "mPresenter");
		// The listener sits at mPresenter, then mGooglePlayManager, then mPayCore.
		return (PurchasesUpdatedListener) field(field(presenter, "mGooglePlayManager"), "mPayCore");
	}

	/** A purchase as Google Play reports it for the order. */
	private static Purchase purchase(JSONObject order, String productId, String token) throws Exception {
		JSONObject parameter = order.getJSONObject("paymentParameter");
		return new Purchase(new JSONObject().put("orderId", "GPA." + token).put("packageName", RuntimeEnvironment.getApplication().getPackageName())
				.put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("purchaseToken", token).put("acknowledged", false)
				.put("obfuscatedAccountId", parameter.getString("obfuscatedAccountId"))
				.put("obfuscatedProfileId", parameter.getString("obfuscatedProfileId")).toString(), "signature");
	}

	private static Object field(Object owner, String name) throws Exception {
		// Searches the declared fields of the class and then of each superclass, so a private
		// field of a base class is found; throws NoSuchFieldException when none has it.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException ignored) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The screen's WebView. */
	public static WebView web(Activity activity) {
		return find((ViewGroup) activity.getWindow().getDecorView());
	}

	private static WebView find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			// Depth-first: the first WebView in child order wins, and null comes back when the
			// tree has none.
			WebView found = v instanceof WebView ? (WebView) v : v instanceof ViewGroup ? find((ViewGroup) v) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A Base64 parameter of the pay page's URL, decoded. */
	/** A Base64 parameter of the pay page's URL, decoded. */
	public static String urlParam(String url, String name) {
		// The query value is URL-safe Base64, turned back into the standard alphabet before
		// decoding.
		return Base64Utils.decode(android.net.Uri.parse(url).getQueryParameter(name).replace('-', '+').replace('_', '/'));
	}
}
