package com.obvetro.meitubao.view.ui.banner.util;

/**
 * Every adapter event passes through log, so output can be added here in one place.
 */
public class LifecycleLogger {

    // Logging hook; intentionally does nothing.
    public static void log(String msg) {
    }
}
