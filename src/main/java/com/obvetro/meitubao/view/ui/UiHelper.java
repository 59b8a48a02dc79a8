/*
 * Declares an empty final class with no members.
 */
package com.obvetro.meitubao.view.ui;

public final class UiHelper {
}
