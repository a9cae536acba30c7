package com.pelnoren.audiobook;

import com.pelnoren.backend.Backend;

/**
 * The replacement backend for the tests: started once per JVM, and the app's host setting
 * ("audiobook.host", read by AppConfig.host) points at it. Call TestServer.get() from a static
 * initialiser or @BeforeClass, before Robolectric creates the Application.
 */
public final class TestServer {

	private static Backend backend;

	public static synchronized Backend get() {
		if (backend == null) {
			try {
				backend = Backend.start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("audiobook.host", backend.url());
			Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
		}
		return backend;
	}

	private TestServer() {
	}
}
