/*
 * Builds signed requests with HttpRequestEx.makeHttpUriRequest without sending them, and checks
 * their params and headers against HttpRequestUtils.generateSign called directly. With params, the
 * request gains _time and _sign, and the same sign goes in the cli-sign header. With none, its
 * params stay empty and cli-sign is still 32 hex digits.
 */
package com.pelnoren.audiobook.app.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnoren.audiobook.TestServer;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.request.HttpRequest;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signing rules of HttpRequestUtils.generateSign, as HttpRequestEx applies them to a request. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestSigningTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	private static HttpRequest make(HttpRequestBuilder builder) throws Exception {
		// Every request here is a PUT to the same path; only the params differ.
		return new HttpRequestEx().makeHttpUriRequest(builder.interfaceName("/api/sign").httpMethodEnum(HttpMethodEnum.PUT));
	}

	@Test
	public void paramsGetTimeAndSignNoParamsARandomSign() throws Exception {
		HttpRequest signed = make(new HttpRequestBuilder(RuntimeEnvironment.getApplication()).param("code", "c"));
		String time = signed.getHeaders().get("cli-sign-time");
		// cli-sign-time is in epoch seconds and must lie within a minute of now.
		assertTrue(Math.abs(Long.parseLong(time) - System.currentTimeMillis() / 1000) < 60);
		assertEquals(time, signed.getParams().get("_time"));
		HashMap<String, String> sent = new HashMap<>();
		sent.put("code", "c");
		// The sign covers only the caller's params, without _time and _sign, and uses the header's
		// time string.
		assertEquals(HttpRequestUtils.generateSign(sent, time), signed.getParams().get("_sign"));
		assertEquals(signed.getParams().get("_sign"), signed.getHeaders().get("cli-sign"));
		assertEquals(3, signed.getParams().size());

		HttpRequest unsigned = make(new HttpRequestBuilder(RuntimeEnvironment.getApplication()));
		assertTrue(unsigned.getParams().isEmpty());
		assertTrue(unsigned.getHeaders().get("cli-sign").matches("[0-9a-f]{32}"));
	}

	@Test
	public void signDoesNotDependOnMapOrder() throws Exception {
		// "q" and "a" share a bucket in a small map (insertion order) but not in a large one.
		HashMap<String, String> small = new HashMap<>();
		HashMap<String, String> large = new HashMap<>(1024);
		for (HashMap<String, String> map : java.util.Arrays.asList(small, large)) {
			map.put("q", "1");
			map.put("a", "2");
		}
		// Both maps hold the same entries and the sign uses the same time, so equal signs show the
		// result does not follow the map's iteration order.
		assertEquals(HttpRequestUtils.generateSign(small, "100"), HttpRequestUtils.generateSign(large, "100"));
	}
}
