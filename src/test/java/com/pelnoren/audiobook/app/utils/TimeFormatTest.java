/*
 * Checks TimeFormat's date and elapsed-time strings, with the default zone set to UTC for each
 * test. getCommonFormatTime measures a time's age against the server time passed in, and
 * getLibFormatTime against TimeFormat.getServerTimeMillisByLocal. A time given in seconds is
 * scaled to milliseconds, and a future or zero time gives an empty string.
 */
package com.pelnoren.audiobook.app.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.TestServer;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatTest {

	private static final long MIN = 60000L, HOUR = 3600000L, DAY = 86400000L;
	/** 2024-03-15 12:00:00 UTC */
	private static final long SERVER = 1710504000000L;

	private Context ctx;
	private TimeZone zone;

	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// The zone is saved for tearDown to restore: the formatted dates follow the default zone,
		// and the change would otherwise outlast this test.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void getTimeTakesOnly10DigitSecondsOr13DigitMillis() {
		assertEquals("2023-11-14 22:13", TimeFormat.getTime("1700000000", "yyyy-MM-dd HH:mm"));
		assertEquals("2023-11-14 22:13", TimeFormat.getTime(1700000000000L, "yyyy-MM-dd HH:mm"));
		// Nine digits fits neither length, and a non-digit fails too; both give an empty string.
		assertEquals("", TimeFormat.getTime("170000000", "yyyy-MM-dd"));
		assertEquals("", TimeFormat.getTime("17000000x0", "yyyy-MM-dd"));
		assertEquals("", TimeFormat.getTime(null, "yyyy-MM-dd"));
	}

	@Test
	public void durationsShowMinutesAndSeconds() {
		assertEquals("00:00", TimeFormat.formatDuration(0));
		// 3725 s is 62 min 5 s; minutes do not carry into hours.
		assertEquals("62:05", TimeFormat.formatDuration(3725));
		// 61999 ms is 61.999 s; the fraction is dropped, giving 01:01.
		assertEquals("01:01", TimeFormat.formatDurationMillisForMood(61999));
	}

	@Test
	public void commonFormatPicksTheUnitByElapsedTime() {
		// One second short of ten minutes still reads as just now; exactly ten minutes shows
		// minutes.
		assertEquals(ctx.getString(R.string.time_format_elapsed_just), common(SERVER - 10 * MIN + 1000));
		assertEquals(ctx.getString(R.string.time_format_elapsed_minute, 10), common(SERVER - 10 * MIN));
		assertEquals(ctx.getString(R.string.time_format_elapsed_hour, 1), common(SERVER - HOUR));
		assertEquals(ctx.getString(R.string.time_format_elapsed_day, 1), common(SERVER - DAY));
		// From seven days on, a month/day date replaces the elapsed text; at 364 days it is
		// year/month.
		assertEquals("03/08", common(SERVER - 7 * DAY));
		assertEquals("2023/03", common(SERVER - 364 * DAY));
	}

	@Test
	public void commonFormatScalesSecondsAndDropsFutureOrZero() {
		assertEquals(common(SERVER - 2 * HOUR), common((SERVER - 2 * HOUR) / 1000));
		// A server time in seconds is scaled just as the event time is.
		assertEquals(common(SERVER - 2 * HOUR), TimeFormat.getCommonFormatTime(ctx, SERVER - 2 * HOUR, SERVER / 1000));
		assertEquals("", common(SERVER + 1000));
		assertEquals("", common(0));
	}

	@Test
	public void libFormatCountsDaysWithoutDateAndHasNoMinutes() {
		long now = TimeFormat.getServerTimeMillisByLocal();
		// Thirty minutes still reads as just now here, whereas getCommonFormatTime shows minutes
		// from ten onwards.
		assertEquals(ctx.getString(R.string.time_format_elapsed_just), TimeFormat.getLibFormatTime(ctx, now - 30 * MIN));
		assertEquals(ctx.getString(R.string.time_format_elapsed_hour, 2), TimeFormat.getLibFormatTime(ctx, now - 2 * HOUR - MIN));
		// 400 days stays counted in days; this input is given in seconds.
		assertEquals(ctx.getString(R.string.time_format_elapsed_day, 400), TimeFormat.getLibFormatTime(ctx, (now - 400 * DAY - HOUR) / 1000));
		assertEquals("", TimeFormat.getLibFormatTime(ctx, now + HOUR));
	}

	private String common(long time) {
		return TimeFormat.getCommonFormatTime(ctx, time, SERVER);
	}
}
