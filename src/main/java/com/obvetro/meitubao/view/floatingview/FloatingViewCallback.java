/*
 * Declares a callback type for the floating view with no methods, so it carries no behaviour of
 * its own.
 */
package com.obvetro.meitubao.view.floatingview;

public interface FloatingViewCallback {
}
