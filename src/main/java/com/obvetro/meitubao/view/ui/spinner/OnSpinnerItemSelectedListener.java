package com.obvetro.meitubao.view.ui.spinner;

import android.view.View;

/**
 * Told when the user picks an entry from a NiceSpinner's list.
 */
public interface OnSpinnerItemSelectedListener {
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
