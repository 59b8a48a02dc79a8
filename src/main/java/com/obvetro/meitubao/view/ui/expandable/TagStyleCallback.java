/*
 * Per-tag paint styling, called by tag spans after their default color and bold.
 */
package com.obvetro.meitubao.view.ui.expandable;

import android.text.TextPaint;

public interface TagStyleCallback extends TagClickCallback {
    public void onDrawTag(TextPaint paint, String[] tags);
}
