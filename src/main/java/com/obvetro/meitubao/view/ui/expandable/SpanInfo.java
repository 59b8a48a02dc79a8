/*
 * Per-tag data; the tag spans read only tags, handing them to callbacks.
 */
package com.obvetro.meitubao.view.ui.expandable;

public class SpanInfo {

    public int index;
    public String label;
    public String[] tags;

}
