/*
 * Defines an action string prefixed with this class's fully qualified name; resetTabs and
 * releaseTabs have empty bodies.
 */
package com.obvetro.meitubao.utils;

public class TabActions {
    public static final String ACTION_GET_TAB_INDEX = TabActions.class.getName() + ".ACTION_GET_TAB_INDEX";

    public static void resetTabs() {
        // empty implementation
    }

    public static void releaseTabs() {
        // empty implementation
    }
}
