package com.obvetro.retouch.ui.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.view.ui.clip.ClipConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Video clip picker: a strip of thumbnails scrolled sideways under a window between a fixed left
 * bar (at horizontalStartX) and a right bar that is dragged to make the window shorter (it sits
 * horizontalEndX from the right edge and never passes the left bar). The window shows at most
 * ClipConfig.maxSizeMs of video; its left edge is the clip start, the right bar's left edge the
 * clip end. A line inside the window shows the play position and can be dragged to seek.
 * Changes go to the Callback: onClipRangeChanged while scrolling or dragging the bar
 * (fromPosition true when it is let go), onSeekChanged while dragging the line (setTime true when
 * let go).
 */
public class ClipContainer extends FrameLayout {

    public interface Callback {
        void onSeekChanged(long startTime, boolean setTime);

        void onClipRangeChanged(int clipIndex, long clipStart, long clipEnd, boolean fromPosition);
    }

    public static String logTag() {
        return "ClipContainer";
    }

    public final RecyclerView recyclerView;
    public final View leftFrameBar;
    public final View rightFrameBar;
    /** The play position line. */
    public final View playFrame;
    /** x of the left bar. */
    public float horizontalStartX;
    /** Space between the right bar and the right edge. */
    public float horizontalEndX;
    private final int barWidth;
    private final List<String> mList = new ArrayList<>();
    private Callback mCallback;
    private long videoDuration;
    private float msPerPx = 1;
    private int itemWidth;
    /** Visible left edge of the right bar. */
    private float rightFrameX;
    private boolean frameDragReleased = true;
    private final Paint borderPaint = new Paint();
    private final Paint shadePaint = new Paint();

    public ClipContainer(Context context) {
        this(context, null);
    }

    public ClipContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barWidth = (int) (12 * density);
        horizontalStartX = 16 * density;
        horizontalEndX = 16 * density;
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        shadePaint.setColor(0x99000000);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setClipToPadding(false);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setAdapter(new ThumbAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dx != 0) {
                    notifyRange(false);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    notifyRange(true);
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        playFrame = new View(context);
        playFrame.setBackgroundColor(Color.WHITE);
        playFrame.setOnTouchListener(new ClipDragListener(this));
        addView(playFrame, new LayoutParams((int) (3 * density), LayoutParams.MATCH_PARENT));

        leftFrameBar = new View(context);
        leftFrameBar.setBackgroundColor(Color.WHITE);
        addView(leftFrameBar, new LayoutParams(barWidth, LayoutParams.MATCH_PARENT));

        rightFrameBar = new View(context);
        rightFrameBar.setBackgroundColor(Color.WHITE);
        rightFrameBar.setOnTouchListener(new ClipBoundedDragListener(this));
        addView(rightFrameBar, new LayoutParams(barWidth, LayoutParams.MATCH_PARENT));
    }

    private int windowStart() {
        return (int) horizontalStartX + barWidth;
    }

    private int windowEnd() {
        return getWidth() - (int) horizontalEndX - barWidth;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        recyclerView.setPadding(windowStart(), 0, right - left - windowEnd(), 0);
        super.onLayout(changed, left, top, right, bottom);
        int h = bottom - top;
        leftFrameBar.layout((int) horizontalStartX, 0, windowStart(), h);
        rightFrameBar.layout(windowEnd(), 0, windowEnd() + barWidth, h);
        playFrame.layout(windowStart(), 0, windowStart() + playFrame.getLayoutParams().width, h);
        if (changed) {
            rightFrameX = windowEnd() + rightFrameBar.getTranslationX();
        }
    }

    public void initRecyclerList(int count) {
        mList.clear();
        for (int i = 0; i < count; i++) {
            mList.add("");
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public List<String> getMList() {
        return mList;
    }

    public void setMCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Sizes the thumbnails so that the window shows min(duration, ClipConfig.maxSizeMs) of video,
     * with count thumbnails over the whole duration. Needs the container laid out.
     */
    public void updateInfo(long duration, int count) {
        videoDuration = duration;
        int window = windowEnd() - windowStart();
        long shown = Math.min(duration, ClipConfig.maxSizeMs);
        if (window <= 0 || shown <= 0 || count <= 0) {
            return;
        }
        msPerPx = shown / (float) window;
        itemWidth = Math.max(1, Math.round(duration / (float) count / msPerPx));
        rightFrameBar.setTranslationX(0);
        rightFrameX = windowEnd();
        recyclerView.getAdapter().notifyDataSetChanged();
        invalidate();
    }

    public void addThumbnail(int index, String path) {
        if (index >= 0 && index < mList.size()) {
            mList.set(index, path);
            recyclerView.getAdapter().notifyItemChanged(index);
        }
    }

    /**
     * Moves the play line to currentPos, unless it is being dragged or a seek is still settling
     * (until lastSeekTime).
     */
    public void updatePlayProgress(long currentPos, long lastSeekTime) {
        if (!frameDragReleased || System.currentTimeMillis() < lastSeekTime || msPerPx <= 0) {
            return;
        }
        float x = windowStart() + currentPos / msPerPx - scrollOffset();
        x = Math.max(windowStart(), Math.min(x, rightFrameX - playFrame.getWidth()));
        playFrame.setTranslationX(x - playFrame.getLeft());
    }

    /**
     * Drag of the play line to translation transX, kept inside the window; tells the callback the
     * time under the line.
     */
    public void translateFrame(View v, float transX) {
        float x = Math.max(windowStart(), Math.min(v.getLeft() + transX, rightFrameX - v.getWidth()));
        v.setTranslationX(x - v.getLeft());
    }

    public void setFrameDragReleased(boolean released) {
        frameDragReleased = released;
        if (mCallback != null) {
            mCallback.onSeekChanged(timeAt(playFrame.getLeft() + playFrame.getTranslationX()), released);
        }
    }

    public void setRightFrameX(float x) {
        rightFrameX = x;
    }

    public void setRightFrameReleased(boolean released) {
        notifyRange(released);
    }

    /** Pixels of the strip scrolled out to the left of the window. */
    private int scrollOffset() {
        return recyclerView.computeHorizontalScrollOffset();
    }

    private long timeAt(float x) {
        long t = (long) ((scrollOffset() + x - windowStart()) * msPerPx);
        return Math.max(0, Math.min(t, videoDuration));
    }

    private void notifyRange(boolean fromPosition) {
        if (mCallback != null && videoDuration > 0) {
            mCallback.onClipRangeChanged(0, timeAt(windowStart()), timeAt(rightFrameX), fromPosition);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float right = rightFrameX + barWidth;
        canvas.drawRect(0, 0, horizontalStartX, getHeight(), shadePaint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), shadePaint);
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawLine(horizontalStartX, half, right, half, borderPaint);
        canvas.drawLine(horizontalStartX, getHeight() - half, right, getHeight() - half, borderPaint);
    }

    private class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            image.setLayoutParams(new RecyclerView.LayoutParams(itemWidth > 0 ? itemWidth : 1,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            String path = mList.get(position);
            if (path.isEmpty()) {
                Glide.with(image).clear(image);
                image.setImageDrawable(null);
            } else {
                Glide.with(image).load(new File(path)).into(image);
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }
}
