/*
 * Builds the tag views for the search-history flow layout, sharing SearchActivity's list and Gson
 * instance so each tag's delete listener can edit and re-save that list.
 */
package com.obvetro.meitubao.view.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.view.ui.flowlayout.FlowLayout;
import com.obvetro.meitubao.view.ui.flowlayout.TagAdapter;

import java.util.List;

public class HistoryTagAdapter extends TagAdapter<String> {

    /**
     * Read by DeleteTagClickListener to reach historyList and the delete controls, and here to
     * check deleteMode.
     */
    public final SearchActivity activity;
    public final Gson gson;

    public HistoryTagAdapter(SearchActivity activity, List<String> historyList, Gson gson) {
        super(historyList);
        this.activity = activity;
        this.gson = gson;
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View frameLayout = inflater.inflate(R.layout.tv_search, parent, false);
        TextView tv = (TextView) frameLayout.findViewById(R.id.tv);
        ImageView iv = (ImageView)frameLayout.findViewById(R.id.iv);
        if (tv != null) {
            tv.setText(s);
        }
        // deleteMode is read each time views are built, so the activity toggles the icons by
        // flipping the flag and calling notifyDataChanged.
        if (activity.deleteMode) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }

        iv.setOnClickListener(new DeleteTagClickListener(this, position));
        return frameLayout;
    }
}
