/*
 * Base fragment that looks up the host activity's LayoutInflater system service in onCreate and
 * offers an empty refresh hook.
 */
package com.obvetro.meitubao.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public LayoutInflater inflater;

    public BaseFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflater = (LayoutInflater)this.getActivity().getSystemService("layout_inflater");
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void refresh() {
    }
}
