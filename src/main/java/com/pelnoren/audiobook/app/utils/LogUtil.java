/*
 * Logging facade with five levels and no-arg, message and tag-plus-message overloads. Every
 * overload funnels into the four-argument log, whose body is empty, so no call outputs anything at
 * any level. The dt variants differ only in passing logWithTime as true.
 */
package com.pelnoren.audiobook.app.utils;

public class LogUtil {
	/**
	 * The message used by the no-argument overloads.
	 */
	public static String defaultMsg = "";

	/**
	 * Level codes from 1 to 5, in increasing severity, passed as the type argument of log.
	 */
	public final static int V = 1;
	public final static int D = 2;
	public final static int I = 3;
	public final static int W = 4;
	public final static int E = 5;

	public static void v() {
		log(V, null, defaultMsg);
	}

	public static void v(Object msg) {
		log(V, null, msg);
	}

	public static void v(String tag, Object msg) {
		log(V, tag, msg);
	}

	public static void d() {
		log(D, null, defaultMsg);
	}

	public static void d(Object msg) {
		log(D, null, msg);
	}

	public static void dt() {
		log(D, null, defaultMsg, true);
	}

	public static void dt(Object msg) {
		log(D, null, msg, true);
	}

	public static void dt(String tag, Object msg) {
		log(D, tag, msg, true);
	}

	public static void d(String tag, Object msg) {
		log(D, tag, msg);
	}

	public static void i() {
		log(I, null, defaultMsg);
	}

	public static void i(Object msg) {
		log(I, null, msg);
	}

	public static void i(String tag, Object msg) {
		log(I, tag, msg);
	}

	public static void w() {
		log(W, null, defaultMsg);
	}

	public static void w(Object msg) {
		log(W, null, msg);
	}

	public static void w(String tag, Object msg) {
		log(W, tag, msg);
	}

	public static void e() {
		log(E, null, defaultMsg);
	}

	public static void e(Object msg) {
		log(E, null, msg);
	}

	public static void e(String tag, Object msg) {
		log(E, tag, msg);
	}

	private static void log(int type, String tagStr, Object obj) {
		log(type, tagStr, obj, false);
	}

	/**
	 * All the overloads end here. With the empty body, the message objects are never turned into
	 * strings, so their toString is not called.
	 */
	private static void log(final int type, final String tagStr, final Object obj,
			boolean logWithTime) {
		// 不输出任何日志
	}
}
