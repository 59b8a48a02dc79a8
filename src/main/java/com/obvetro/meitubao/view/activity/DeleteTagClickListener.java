/*
 * Removes one search-history tag when its delete icon is tapped and refreshes the tags. If entries
 * remain, it saves them as JSON under KEY_STR_SEARCH; if the list becomes empty, it hides the
 * delete controls, leaves delete mode and stores an empty string.
 */
package com.obvetro.meitubao.view.activity;

import android.view.View;

import com.obvetro.meitubao.utils.AppPrefs;

public class DeleteTagClickListener implements View.OnClickListener{

    private final HistoryTagAdapter adapter;
    /**
     * Index captured when the tag view was built; it addresses the activity's historyList
     * directly.
     */
    private final int position;

    public DeleteTagClickListener(HistoryTagAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.historyList.remove(position);
        adapter.notifyDataChanged();
        if(adapter.activity.historyList.isEmpty()) {

            adapter.activity.deleteLayout.setVisibility(View.GONE);
            adapter.activity.historyDeleteIcon.setVisibility(View.GONE);
            adapter.activity.historyHint.setVisibility(View.GONE);
            adapter.activity.deleteMode = false;
            AppPrefs.getInstance().putString("KEY_STR_SEARCH", "");
        } else {
            String historyString = adapter.gson.toJson(adapter.activity.historyList);
            AppPrefs.getInstance().putString("KEY_STR_SEARCH", historyString);
        }
    }
}
