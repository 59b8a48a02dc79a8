package com.obvetro.meitubao.view.ui.expandable;

/**
 * Settings of an ExpandableTextView: how many lines it shows collapsed, the toggle labels and
 * their colour, how tags (text between tagStart and tagEnd) and topics (matches of the topic
 * pattern, shown as the first comma-separated part between prefix and suffix) are marked, and the
 * callback the spans report to.
 */
public class ExpandableBuilder {

    public String expandText = "展开";
    public String collapseText = "收起";
    public int maxLines = 3;
    public String ellipsis = "...";
    public int linkColor = 0xFF40609F;
    public String topicRegex;
    public String topicPrefix;
    public String topicSuffix;
    public int topicColor;
    public boolean topicBold;
    public String tagStart = "#";
    public String tagEnd = "#";
    public ExpandableCallback callback;

    public ExpandableBuilder setExpandText(String expandText) {
        this.expandText = expandText;
        return this;
    }

    public ExpandableBuilder setCollapseText(String collapseText) {
        this.collapseText = collapseText;
        return this;
    }

    public ExpandableBuilder setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public ExpandableBuilder setEllipsis(String ellipsis) {
        this.ellipsis = ellipsis;
        return this;
    }

    /** Colour of the expand and collapse labels. */
    public ExpandableBuilder setLinkColor(int linkColor) {
        this.linkColor = linkColor;
        return this;
    }

    /**
     * Topics match regex; the text between prefix and suffix is split at commas. color is the tag
     * colour (applied when non-zero) and bold makes tags bold.
     */
    public ExpandableBuilder setTopicPattern(String regex, String prefix, String suffix, int color, boolean bold) {
        this.topicRegex = regex;
        this.topicPrefix = prefix;
        this.topicSuffix = suffix;
        this.topicColor = color;
        this.topicBold = bold;
        return this;
    }

    public ExpandableBuilder setTagStart(String tagStart) {
        this.tagStart = tagStart;
        return this;
    }

    public ExpandableBuilder setTagEnd(String tagEnd) {
        this.tagEnd = tagEnd;
        return this;
    }

    public ExpandableBuilder setCallback(ExpandableCallback callback) {
        this.callback = callback;
        return this;
    }
}
