/*
 * Defines one action string, prefixed with this class's qualified name.
 */
package com.obvetro.meitubao.view.ui.dialog;

public class DialogActions {
    public static final String actionCodeSelected = DialogActions.class.getName() + ".ACTION_CODE_SELECED";
}
