package com.obvetro.util;

import androidx.fragment.app.Fragment;

/**
 * Brings a fragment's views up to the current theme once they are created or shown again (see
 * FragmentViewUtils.resetFragmentView).
 */
public class FragmentLoadUtil {

    public static void apply(Fragment fragment) {
        FragmentViewUtils.resetFragmentView(fragment);
    }

    public static void load(Fragment fragment) {
        FragmentViewUtils.resetFragmentView(fragment);
    }

    public static void onFragmentVisible(Fragment fragment) {
        FragmentViewUtils.resetFragmentView(fragment);
    }
}
