/*
 * Callers may pass any tag, message or version, including null, since no parameter is read. The
 * argument expressions are still evaluated at each call site.
 */
package com.obvetro.meitubao.utils;

/**
 * 日志输出已关闭，各方法均为空实现
 */
public class LogUtil {

	public static void verbose(String tag, String message, int version) {
	}

	public static void error(String tag, String message, int version) {
	}

	public static void warn(String tag, String message, int version) {
	}

	public static void debug(String message) {
	}
	
	public static void info(String message) {
	}
	
	public static void report(String tag, String prefix, String postfix) {
	}
}
