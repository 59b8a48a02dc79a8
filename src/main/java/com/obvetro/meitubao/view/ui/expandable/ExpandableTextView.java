/*
 * setConfig, setContent, expand, collapse and width changes all end in refresh. refresh builds the
 * whole text (the tag line, then the description with markTags spans and an optional blur), stores
 * it in fullText, and measures it with a StaticLayout that copies this view's paint and spacing.
 * Text that fits in maxLines is shown as is. Otherwise the collapse label is appended, or the
 * collapsed text is cut back one character at a time until the head, ellipsis and expand label
 * fit. onTouchEvent records on ACTION_DOWN whether the press hit a span, so the view's own click
 * can skip span taps.
 */
package com.obvetro.meitubao.view.ui.expandable;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.MaskFilterSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvetro.meitubao.Infos.LoraStyleInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A painting's description: the style names as tags, then the text (blurred while the
 * description is locked). Collapsed (state 1) it shows at most the builder's maxLines, cut with
 * the ellipsis and the expand label; expanded (state 2) the whole text with the collapse label.
 * The labels and tags are clickable spans reporting to the builder's callback; a tap elsewhere on
 * the text goes to the onExpandableClickListener.
 */
public class ExpandableTextView extends AppCompatTextView {

    /**
     * State only changes the display when the text needs more than maxLines lines; shorter text is
     * shown whole, with no label in either state.
     */
    public static final int STATE_COLLAPSED = 1;
    public static final int STATE_EXPANDED = 2;

    public interface onExpandableClickListener {
        void onExpandableClick(View clickedView);
    }

    public interface ExpandableClickListener {
        void onDescriptionLinkClick(String url, String path, String username);

        void onDescriptionEdit();

        void onDescriptionClick(String url, String path, String username);
    }

    /**
     * Replaced by setConfig, which refreshes; changes made to this builder's fields in place show
     * only after the next refresh.
     */
    public ExpandableBuilder config = new ExpandableBuilder();
    /** Stops the expand label from expanding. */
    public boolean expandDisabled;
    public int state = STATE_COLLAPSED;
    public String content = "";
    public boolean blurMask;
    public List<LoraStyleInfo> infos;
    public onExpandableClickListener expandableClickListener;
    private CharSequence fullText = "";
    /**
     * Set on each ACTION_DOWN and read by the click listener when the tap completes.
     */
    private boolean touchOnSpan;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinkMovementMethod lets the ClickableSpans receive taps. A highlight colour of 0 leaves
        // no highlight behind a tapped span.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(0);
        // A tap on a span fires both the span and this view click, so the click is dropped when
        // the press began on a span. A later setOnClickListener call replaces this listener, and
        // outside taps then no longer reach onTextClick.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!touchOnSpan) {
                    onTextClick();
                }
            }
        });
    }

    public void setConfig(ExpandableBuilder builder) {
        config = builder;
        refresh();
    }

    public void setContent(String text, boolean blurMask, List<LoraStyleInfo> infos) {
        // The current state is kept, so new text on an expanded view is shown expanded.
        this.content = text == null ? "" : text;
        this.blurMask = blurMask;
        this.infos = infos;
        refresh();
    }

    public void setonExpandableClickListener(onExpandableClickListener listener) {
        expandableClickListener = listener;
    }

    /** A tap on the text outside the spans. */
    protected void onTextClick() {
        if (expandableClickListener != null) {
            expandableClickListener.onExpandableClick(this);
        }
    }

    public void expand() {
        state = STATE_EXPANDED;
        refresh();
    }

    public void collapse() {
        state = STATE_COLLAPSED;
        refresh();
    }

    public int getState() {
        return state;
    }

    public ExpandableCallback getExpandableCallback() {
        return config.callback;
    }

    public int getOpenAndCloseTextColor() {
        return config.linkColor;
    }

    public int getRegularTextColor() {
        return config.topicColor;
    }

    public boolean isTagBold() {
        return config.topicBold;
    }

    /** Length of the whole text: the style tags and the description. */
    public int getAllTextLength() {
        return fullText.length();
    }

    /**
     * Every tag and toggle span is created through these two methods, so a subclass can supply
     * other span types.
     */
    protected ClickableSpan newTagSpan(SpanInfo info) {
        return new TagSpan(this, info);
    }

    protected ClickableSpan newToggleSpan() {
        return new ExpandableToggleSpan(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change alters line breaks, so height changes are ignored. The refresh is
        // posted so that setText, which can request a new layout, runs after the current size
        // pass.
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    /**
     * Rebuilds the shown text from the content, the state and the width.
     */
    private void refresh() {
        SpannableStringBuilder full = new SpannableStringBuilder();
        if (infos != null) {
            // Each style name is wrapped in tagStart and tagEnd followed by a space. E.g. names A
            // and B with the defaults give "#A# #B# ", which markTags turns into tag spans; the
            // newline is added only after a non-empty tag line.
            StringBuilder tags = new StringBuilder();
            for (LoraStyleInfo info : infos) {
                tags.append(config.tagStart).append(info.getStyleName()).append(config.tagEnd).append(' ');
            }
            full.append(markTags(tags.toString()));
            if (tags.length() > 0) {
                full.append('\n');
            }
        }
        // Marks the start of the description so the blur covers only the description. The radius
        // follows the text size, e.g. 42 px text gives 14 px.
        int start = full.length();
        full.append(markTags(content));
        if (blurMask && full.length() > start) {
            float radius = getTextSize() / 3;
            full.setSpan(new MaskFilterSpan(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)),
                    start, full.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        fullText = full;

        // This is the text area width. Before the first layout it is 0, so the full text is shown
        // uncut until the refresh posted from onSizeChanged cuts it; a maxLines of 0 or less turns
        // cutting off.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0 || config.maxLines <= 0 || lineCount(full, width) <= config.maxLines) {
            setText(full);
            return;
        }
        SpannableStringBuilder shown;
        if (state == STATE_EXPANDED) {
            shown = new SpannableStringBuilder(full).append(toggle(config.collapseText));
        } else {
            Layout layout = layout(full, width);
            int end = layout.getLineEnd(config.maxLines - 1);
            while (true) {
                // Trailing spaces and newlines are dropped so the ellipsis follows the last
                // visible character. subSequence keeps the spans inside the head, clipped at the
                // cut.
                CharSequence head = trimEnd(full.subSequence(0, end));
                shown = new SpannableStringBuilder(head).append(config.ellipsis).append(toggle(config.expandText));
                if (end <= 0 || lineCount(shown, width) <= config.maxLines) {
                    break;
                }
                end--;
            }
        }
        setText(shown);
    }

    private CharSequence toggle(String label) {
        SpannableStringBuilder sb = new SpannableStringBuilder(label == null ? "" : label);
        sb.setSpan(newToggleSpan(), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Topics become their label with a tag span holding the comma-separated parts; text between
     * tagStart and tagEnd gets a tag span holding the inner text.
     */
    private CharSequence markTags(String text) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // In the first pass each regex match is replaced by the first comma-separated part of its
        // inner text. E.g. with prefix "[[" and suffix "]]", the match "[[cat,dog]]" shows "cat"
        // with tags {cat, dog}. An invalid regex throws from Pattern.compile on every refresh.
        if (!TextUtils.isEmpty(config.topicRegex)) {
            Matcher m = Pattern.compile(config.topicRegex).matcher(text);
            int last = 0;
            while (m.find()) {
                sb.append(text, last, m.start());
                String inner = m.group();
                if (config.topicPrefix != null && inner.startsWith(config.topicPrefix)) {
                    inner = inner.substring(config.topicPrefix.length());
                }
                if (config.topicSuffix != null && inner.endsWith(config.topicSuffix)) {
                    inner = inner.substring(0, inner.length() - config.topicSuffix.length());
                }
                SpanInfo info = new SpanInfo();
                info.tags = inner.split(",");
                info.label = info.tags[0];
                // index is an offset into this call's result, not into the final text, where the
                // tag line may come before it.
                info.index = sb.length();
                sb.append(info.label);
                sb.setSpan(newTagSpan(info), info.index, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                last = m.end();
            }
            sb.append(text, last, text.length());
        } else {
            sb.append(text);
        }
        // The second pass searches the text after topic replacement, so its offsets match sb. Both
        // delimiters must be non-empty.
        if (!TextUtils.isEmpty(config.tagStart) && !TextUtils.isEmpty(config.tagEnd)) {
            String s = sb.toString();
            int from = 0;
            while (true) {
                int open = s.indexOf(config.tagStart, from);
                if (open < 0) break;
                int close = s.indexOf(config.tagEnd, open + config.tagStart.length());
                if (close < 0) break;
                String inner = s.substring(open + config.tagStart.length(), close);
                // Empty inner text or a line break rejects the pair but skips only the opening
                // mark, so the closing mark can open the next pair: in "#a\nb#c#" the span lands
                // on "#c#".
                if (inner.isEmpty() || inner.contains("\n")) {
                    from = open + config.tagStart.length();
                    continue;
                }
                int end = close + config.tagEnd.length();
                // The span covers the delimiters too. A range that already overlaps a topic span
                // is left alone but still skipped.
                if (sb.getSpans(open, end, ClickableSpan.class).length == 0) {
                    SpanInfo info = new SpanInfo();
                    info.index = open;
                    info.label = inner;
                    info.tags = new String[]{inner};
                    sb.setSpan(newTagSpan(info), open, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                from = end;
            }
        }
        return sb;
    }

    private static CharSequence trimEnd(CharSequence s) {
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return s.subSequence(0, end);
    }

    /**
     * Uses the view's paint, line spacing and font padding so the line count matches what the
     * TextView lays out at that width.
     */
    private Layout layout(CharSequence text, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
    }

    private int lineCount(CharSequence text, int width) {
        return layout(text, width).getLineCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchOnSpan = false;
            if (getLayout() != null && getText() instanceof Spanned) {
                // Looks at the character nearest the touch; a ClickableSpan there marks the press
                // as a span tap.
                int offset = getOffsetForPosition(event.getX(), event.getY());
                touchOnSpan = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class).length > 0;
            }
        }
        return super.onTouchEvent(event);
    }
}
