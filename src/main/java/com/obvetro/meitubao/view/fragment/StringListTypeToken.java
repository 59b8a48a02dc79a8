/*
 * Gson TypeToken subclass that captures List<String>, so JSON can be read into a typed list; the
 * fragment field is only stored.
 */
package com.obvetro.meitubao.view.fragment;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StringListTypeToken extends TypeToken<List<String>> {
    public final HistoryFragment2 fragment;

    public StringListTypeToken(HistoryFragment2 fragment) {
        this.fragment = fragment;
    }
}
