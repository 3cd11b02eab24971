package com.tortatix.dfga.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * LogUtils is used to print the logs.
 */
public class LogUtils {

	/**
	 * Print logs or not.
	 */
	private static boolean enabled = false;

	/**
	 * The default tag fro this module.
	 */
	private static String defaultTag = "PERFECT_DFGA";

	/**
	 * Log.v
	 */
	public static void verbose(String msg) {
		log(Log.VERBOSE, null, msg);
	}

	/**
	 * Log.v, using the log tag given by the caller.
	 */
	public static void verbose(String tag, String msg) {
		log(Log.VERBOSE, tag, msg);
	}

	/**
	 * Log.v
	 */
	public static void verbose(String fmt, Object... args) {
		// Formats in the default locale. fmt must match args, or String.format throws.
		String msg = String.format(Locale.getDefault(), fmt, args);
		log(Log.VERBOSE, null, msg);
	}

	/**
	 * Log.d
	 */
	public static void debug(String msg) {
		log(Log.DEBUG, null, msg);
	}

	/**
	 * Log.d
	 */
	public static void debug(String fmt, Object... args) {
		String msg = String.format(Locale.getDefault(), fmt, args);
		log(Log.DEBUG, null, msg);
	}

	/**
	 * Log.e
	 */
	public static void error(String msg) {
		log(Log.ERROR, null, msg);
	}

	/**
	 * Log.e
	 */
	public static void error(String fmt, Object... args) {
		String msg = String.format(Locale.getDefault(), fmt, args);
		log(Log.ERROR, null, msg);
	}

	/**
	 * Log.i
	 */
	public static void info(String msg) {
		log(Log.INFO, null, msg);
	}

	/**
	 * Log.i, using the log tag given by the caller.
	 */
	public static void info(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}

	/**
	 * Log.i
	 */
	public static void info(String fmt, Object... args) {
		String msg = String.format(Locale.getDefault(), fmt, args);
		log(Log.INFO, null, msg);
	}

	/**
	 * Set the value of enabled. It will disable the logs by default, so make sure you have
	 * invoke method <code>setEnabled</code>
	 */
	public static void setEnabled(boolean enabled) {
		setEnabledKeepTag(enabled);
	}

	/**
	 * Set the value of enabled and tag <code>defaultTag</code>.
	 */
	public static void configure(boolean enabled, String tag) {
		// An empty tag keeps the current default tag.
		LogUtils.enabled = enabled;
		if (!TextUtils.isEmpty(tag)) {
			LogUtils.defaultTag = tag;
		}
	}

	/**
	 * Set the value of enabled, the default tag <code>defaultTag</code> will be kept.
	 */
	public static void setEnabledKeepTag(boolean enabled) {
		LogUtils.configure(enabled, "");
	}

	/**
	 * Indicates the module logs are enabled or not.
	 *
	 * @return a boolean value
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Using the log tag <code>defaultTag</code> when no tag is given; the message is prefixed
	 * with the caller's file, line and method.
	 */
	private static void log(int logLevel, String tag, String msg) {
		// Logging is off until configure or setEnabled turns it on.
		if (!enabled) {
			return;
		}
		StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
		// Index 4 is the caller of the public wrapper. This holds only when log is reached through
		// exactly one wrapper method.
		String file = stackTraces[4].getFileName();
		String method = stackTraces[4].getMethodName();
		int line = stackTraces[4].getLineNumber();
		if (TextUtils.isEmpty(tag)) {
			tag = defaultTag;
		}
		// Example prefix: "[(Foo.java:12)#Run]". The first letter of the method name is
		// upper-cased.
		msg = "[(" + file + ":" + line + ")#" + method.substring(0, 1).toUpperCase() + method.substring(1) + "]" + msg;

		switch (logLevel) {
		case Log.VERBOSE:
			Log.v(tag, msg);
			break;
		case Log.DEBUG:
			Log.d(tag, msg);
			break;
		case Log.INFO:
			Log.i(tag, msg);
			break;
		case Log.WARN:
			Log.w(tag, msg);
			break;
		case Log.ERROR:
			Log.e(tag, msg);
			break;
		// No public method passes WARN, and unknown levels are dropped.
		default:
			break;
		}
	}

	/**
	 * Using the log tag given by the caller.
	 */
	public static void debug(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	/**
	 * Using the log tag given by the caller.
	 */
	public static void error(String tag, String msg) {
		log(Log.ERROR, tag, msg);
	}
}
