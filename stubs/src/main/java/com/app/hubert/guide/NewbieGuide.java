// Stand-in for NewbieGuide (com.app.hubert.guide), the guide overlay library that no registry
// serves: a dimmed layer over the activity with holes over the highlighted views and the page's
// own layout on top. A guide with a label shows once unless alwaysShow(true).
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
