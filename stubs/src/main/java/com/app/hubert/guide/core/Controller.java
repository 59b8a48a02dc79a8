// Stand-in for NewbieGuide's Controller (com.app.hubert.guide.core): shows the pages one after the
// other over the activity's content and takes them down again; see NewbieGuide.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.hubert.guide.model.GuidePage;

import java.util.List;

public class Controller {
    private static final String PREFS = "NewbieGuide";

    private final Activity activity;
    private final String label;
    private final boolean alwaysShow;
    private final List<GuidePage> pages;
    private GuideLayout current;
    private int index;

    Controller(Activity activity, String label, boolean alwaysShow, List<GuidePage> pages) {
        this.activity = activity;
        this.label = label;
        this.alwaysShow = alwaysShow;
        this.pages = pages;
    }

    /** Shows the first page, unless this label's guide was shown before and alwaysShow is off. */
    public void show() {
        if (current != null || pages.isEmpty()) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!alwaysShow && prefs.getBoolean(label, false)) {
            return;
        }
        prefs.edit().putBoolean(label, true).apply();
        index = 0;
        showPage();
    }

    /** Takes the guide down. */
    public void remove() {
        if (current != null) {
            ((ViewGroup) current.getParent()).removeView(current);
            current = null;
        }
    }

    private void showPage() {
        GuidePage page = pages.get(index);
        ViewGroup content = activity.findViewById(android.R.id.content);
        current = new GuideLayout(activity, page);
        if (page.isEverywhereCancelable()) {
            current.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    next();
                }
            });
        }
        if (page.getLayoutRes() != 0) {
            View layout = LayoutInflater.from(activity).inflate(page.getLayoutRes(), current, false);
            current.addView(layout);
            int[] dismissIds = page.getClickToDismissIds();
            if (dismissIds != null) {
                for (int id : dismissIds) {
                    View target = layout.findViewById(id);
                    if (target != null) {
                        target.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                next();
                            }
                        });
                    }
                }
            }
            if (page.getOnLayoutInflatedListener() != null) {
                page.getOnLayoutInflatedListener().onLayoutInflated(layout, this);
            }
        }
        content.addView(current, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void next() {
        remove();
        index++;
        if (index < pages.size()) {
            showPage();
        }
    }
}
