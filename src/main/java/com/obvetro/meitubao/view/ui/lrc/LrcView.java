/*
 * Parses LRC text into time-sorted LrcLine entries and draws them in a strip scrolled by offset,
 * in pixels from the first line: offset i * lineHeight puts line i at the view's centre. The
 * GestureDetector's onScroll moves offset directly. Lifting the finger picks the nearest line and
 * animates back to the highlighted one through the Scroller, which computeScroll reads on each
 * frame.
 */
package com.obvetro.meitubao.view.ui.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lyrics in LRC form ("[mm:ss.xx]text", one or more time tags a line), centred on the line being
 * sung. updateTime moves the highlight and, while auto scroll is allowed and the user isn't
 * dragging, scrolls that line to the middle. When draggable, a drag that ends on a line asks the
 * listener to play from that line's time.
 */
public class LrcView extends View {

    /**
     * The groups are minutes, seconds and an optional fraction after '.' or ':'; "[01:02.50]"
     * gives 1, 2 and "50".
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");

    public static class LrcLine implements Comparable<LrcLine> {
        public final long time;
        public final String text;

        public LrcLine(long time, String text) {
            this.time = time;
            this.text = text;
        }

        @Override
        public int compareTo(LrcLine o) {
            // Lines are ordered by time alone; Collections.sort is stable, so lines with equal
            // times keep their order in the file.
            return Long.compare(time, o.time);
        }
    }

    /** Answers a drag that ended on a line; true moves the highlight to that line. */
    public interface OnPlayClickListener {
        boolean onPlayClick(LrcView view, long time);
    }

    public interface OnTapListener {
        void onTap(LrcView view, float x, float y);
    }

    public final List<LrcLine> lines = new ArrayList<>();
    /** The line sung at the last updateTime, -1 before any. */
    public int currentLine = -1;
    public boolean allowAutoScroll = true;
    public boolean playing;
    public boolean draggable;
    public OnPlayClickListener playClickListener;
    public OnTapListener tapListener;

    /**
     * Clamped by onScroll to the range 0 to (lines - 1) * lineHeight.
     */
    private float offset;
    /**
     * True during a user drag; updateTime does no auto scroll while it is set.
     */
    private boolean dragging;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float sp = getResources().getDisplayMetrics().scaledDensity;
        normalPaint.setTextSize(15 * sp);
        normalPaint.setColor(0x99FFFFFF);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(17 * sp);
        currentPaint.setColor(Color.WHITE);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        lineHeight = 36 * getResources().getDisplayMetrics().density;
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes onTouchEvent report the gesture as handled, so the
                // view keeps getting its later events.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onTap(LrcView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!draggable || lines.isEmpty()) {
                    return false;
                }
                dragging = true;
                // Stops any snap animation, so computeScroll can't overwrite the dragged offset.
                scroller.forceFinished(true);
                // dy is positive when the finger moves up, which pulls later lines up. With five
                // lines at 36px, offset stays within 0 to 144.
                offset = Math.max(0, Math.min(offset + dy, (lines.size() - 1) * lineHeight));
                invalidate();
                return true;
            }
        });
    }

    /**
     * Replaces the lyrics; lines are sorted by time and lines without a time tag are left out.
     */
    public void loadLrc(String lrc) {
        lines.clear();
        // Resetting this means the first updateTime on non-empty lyrics is never skipped as
        // unchanged.
        currentLine = -1;
        offset = 0;
        if (!TextUtils.isEmpty(lrc)) {
            for (String raw : lrc.split("\\r?\\n")) {
                Matcher m = TIME_TAG.matcher(raw);
                List<Long> times = new ArrayList<>();
                int textStart = 0;
                // Only tags chained from the start of the line count. "[00:01]a[00:02]b" yields
                // one time and the text "a[00:02]b", and a line without a leading tag adds no
                // times and is dropped.
                while (m.find() && m.start() == textStart) {
                    long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
                    if (m.group(3) != null) {
                        String frac = m.group(3);
                        // The fraction is scaled by its digit count: "5", "50" and "500" each give
                        // 500 ms, so "[01:02.50]" is 60000 + 2000 + 500 = 62500 ms.
                        ms += Long.parseLong(frac) * (frac.length() == 1 ? 100 : frac.length() == 2 ? 10 : 1);
                    }
                    times.add(ms);
                    textStart = m.end();
                }
                String text = raw.substring(textStart).trim();
                // A line with several tags is stored once for each time, with the same text each
                // time.
                for (long t : times) {
                    lines.add(new LrcLine(t, text));
                }
            }
            Collections.sort(lines);
        }
        invalidate();
    }

    /**
     * The index of the line sung at time ms: the last line starting at or before it, 0 before the
     * first line, -1 without lyrics.
     */
    private int findLine(long time) {
        if (lines.isEmpty()) {
            return -1;
        }
        int lo = 0;
        int hi = lines.size() - 1;
        int found = 0;
        // With times 0, 5000 and 9000 and a time of 6000: mid 1 (5000 <= 6000) sets found 1 and lo
        // 2; mid 2 (9000 > 6000) sets hi 1; the loop ends and returns 1.
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (lines.get(mid).time <= time) {
                found = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return found;
    }

    /**
     * Moves the highlight to the line sung at time ms.
     */
    public void updateTime(long time) {
        int line = findLine(time);
        // When the line is unchanged, a running animation isn't restarted on every tick.
        if (line == currentLine) {
            return;
        }
        currentLine = line;
        if (allowAutoScroll && !dragging && line >= 0) {
            scroller.forceFinished(true);
            scroller.startScroll(0, (int) offset, 0, (int) (line * lineHeight - offset), 300);
        }
        invalidate();
    }

    public void setDraggable(boolean draggable, OnPlayClickListener listener) {
        this.draggable = draggable;
        this.playClickListener = listener;
    }

    public void setOnTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }

    public void setAllowAutoScroll(boolean allowAutoScroll) {
        this.allowAutoScroll = allowAutoScroll;
    }

    public boolean getPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            int line = Math.round(offset / lineHeight);
            // The listener decides whether to seek. If it returns false, the highlight stays and
            // the view springs back to the old current line.
            if (playClickListener != null && line >= 0 && line < lines.size()
                    && playClickListener.onPlayClick(this, lines.get(line).time)) {
                currentLine = line;
            }
            if (currentLine >= 0) {
                scroller.startScroll(0, (int) offset, 0, (int) (currentLine * lineHeight - offset), 300);
            }
            invalidate();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // On each frame, copies the Scroller's position into offset and redraws until the
            // animation ends.
            offset = scroller.getCurrY();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < lines.size(); i++) {
            float y = cy + i * lineHeight - offset;
            // Lines more than one line height outside the view are not drawn.
            if (y < -lineHeight || y > getHeight() + lineHeight) {
                continue;
            }
            Paint p = i == currentLine ? currentPaint : normalPaint;
            // Shifting by half of (descent + ascent), where ascent is negative, centres the glyphs
            // vertically on y.
            canvas.drawText(lines.get(i).text, cx, y - (p.descent() + p.ascent()) / 2, p);
        }
    }
}
