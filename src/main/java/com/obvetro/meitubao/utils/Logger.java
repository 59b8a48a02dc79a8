/*
 * Prefixes Android log lines with the caller's simple class name, method and line number taken
 * from the thread's stack trace, and filters them by a static level.
 */
package com.obvetro.meitubao.utils;

import android.util.Log;

public class Logger {

	/**
	 * Errors need at least 1 and warnings at least 3, so the default 5 passes both and 0 silences
	 * both.
	 */
	public static int logLevel = 5;

	public static String formatMessage(int level, String tag, String msg, Throwable throwable) {
		StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
		if (stackTraces != null && stackTraces.length > 4) {
			try {
				// Index 4 is taken as the caller, a depth that counts the frames through logError
				// or logWarning; "com.a.Foo" becomes "Foo". If the trace is too short or reading
				// it fails, msg comes back unchanged.
				StackTraceElement element = stackTraces[4];

				if (element != null) {
					String className = element.getClassName();
					if (className != null) {
						int index = className.lastIndexOf(".");
						if (index != -1 && index < className.length() - 1) {
							className = className.substring(index + 1);
						}
						msg = "(" + className + "." + element.getMethodName() + ":" + element.getLineNumber() + "): " + msg;
					}
				}
			} catch (Exception e) {

			}
		}
		return msg;
	}

	public static void logError(String tag, String msg, Throwable throwable) {
		if (logLevel >= 1) {
			msg = formatMessage(1, tag, msg, throwable);
			if (throwable == null) {
				Log.e(tag, msg);
			} else {
				Log.e(tag, msg, throwable);
			}
		}
	}


	public static void logWarning(String tag, String msg) {
		if (logLevel >= 3) {
			msg = formatMessage(3, tag, msg, null);
			Log.w(tag, msg);
		}
	}

}
