package com.pelnoren.audiobook;

import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Test
	public void appStarts() {
		assertNotNull(RuntimeEnvironment.getApplication());
	}
}
