package com.obvetro.meitubao.view.ui.nineluckypan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.Infos.ShowRaffleConfinInfo;

import java.util.List;

/**
 * The raffle's nine-cell board: eight prize cells round the edge of a 3x3 grid (the middle is left
 * for the draw button). startGame runs a highlight round the cells, clockwise from the top-left;
 * tryToStop(id) lets it slow down and stop on the cell of the prize with that id, then tells the
 * game listener. stopGame stops it where it is without telling anyone.
 */
public class LuckyMonkeyPanelView extends FrameLayout {

    /** Grid cell (row, column) of each prize cell, clockwise from the top-left. */
    private static final int[][] GRID = {{0, 0}, {0, 1}, {0, 2}, {1, 2}, {2, 2}, {2, 1}, {2, 0}, {1, 0}};
    private static final int CELLS = 8;
    private static final long FAST_STEP_MS = 60;
    private static final long SLOW_STEP_MS = 300;

    public interface GameListener {
        void onGameEnd();
    }

    private final LinearLayout[] cells = new LinearLayout[CELLS];
    private final Handler handler = new Handler(Looper.getMainLooper());
    public List<ShowRaffleConfinInfo.ObjDTO> prizes;
    /** The highlighted cell. */
    public int currentIndex = 0;
    private boolean running;
    /** Steps left before the stop, -1 while no stop was asked for. */
    private int stepsLeft = -1;
    private GameListener gameListener;

    private final Runnable stepTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            highlight((currentIndex + 1) % CELLS);
            if (stepsLeft > 0) {
                stepsLeft--;
            }
            if (stepsLeft == 0) {
                running = false;
                stepsLeft = -1;
                if (gameListener != null) {
                    gameListener.onGameEnd();
                }
                return;
            }
            handler.postDelayed(this, stepDelay());
        }
    };

    public LuckyMonkeyPanelView(Context context) {
        this(context, null);
    }

    public LuckyMonkeyPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < CELLS; i++) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(0xFF5A3A1A);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            name.setSingleLine(true);
            cell.addView(name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            cells[i] = cell;
            addView(cell);
        }
        highlight(0);
    }

    /**
     * Shows the first eight prizes in the cells, in order.
     */
    public void setRaffleInfo(List<ShowRaffleConfinInfo.ObjDTO> prizes) {
        this.prizes = prizes;
        for (int i = 0; i < CELLS; i++) {
            ImageView image = (ImageView) cells[i].getChildAt(0);
            TextView name = (TextView) cells[i].getChildAt(1);
            if (prizes != null && i < prizes.size()) {
                name.setText(prizes.get(i).getPrizeName());
                Glide.with(getContext()).load(prizes.get(i).getPrizeImg()).into(image);
            } else {
                name.setText("");
                image.setImageDrawable(null);
            }
        }
    }

    public void startGame() {
        if (running) {
            return;
        }
        running = true;
        stepsLeft = -1;
        handler.postDelayed(stepTask, stepDelay());
    }

    /**
     * Stops on the cell of the prize with this id after at least one more full round; an id that
     * no cell shows stops on the cell after one round.
     */
    public void tryToStop(Integer prizeId) {
        if (!running) {
            return;
        }
        int target = -1;
        for (int i = 0; prizes != null && i < Math.min(CELLS, prizes.size()); i++) {
            if (prizeId != null && prizeId.equals(prizes.get(i).getId())) {
                target = i;
                break;
            }
        }
        int distance = target < 0 ? 0 : (target - currentIndex + CELLS) % CELLS;
        stepsLeft = CELLS + distance;
    }

    public void stopGame() {
        running = false;
        stepsLeft = -1;
        handler.removeCallbacks(stepTask);
    }

    public boolean isGameRunning() {
        return running;
    }

    public void setGameListener(GameListener listener) {
        this.gameListener = listener;
    }

    /**
     * Fast while spinning freely; over the last round the steps slow down to SLOW_STEP_MS.
     */
    private long stepDelay() {
        if (stepsLeft < 0 || stepsLeft > CELLS) {
            return FAST_STEP_MS;
        }
        return FAST_STEP_MS + (SLOW_STEP_MS - FAST_STEP_MS) * (CELLS - stepsLeft) / CELLS;
    }

    private void highlight(int index) {
        currentIndex = index;
        for (int i = 0; i < CELLS; i++) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(8 * getResources().getDisplayMetrics().density);
            bg.setColor(i == index ? 0xFFFFD54F : 0xFFFFF3E0);
            if (i == index) {
                bg.setStroke((int) (2 * getResources().getDisplayMetrics().density), Color.RED);
            }
            cells[i].setBackground(bg);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width : MeasureSpec.getSize(heightMeasureSpec);
        int side = Math.min(width, height);
        int gap = gap();
        int cell = (side - 4 * gap) / 3;
        // the eight cells, then any child from the layout (the draw button) in the middle cell
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : side);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int side = Math.min(right - left, bottom - top);
        int gap = gap();
        int cell = (side - 4 * gap) / 3;
        int x0 = (right - left - side) / 2;
        int y0 = (bottom - top - side) / 2;
        for (int i = 0; i < CELLS; i++) {
            int x = x0 + gap + GRID[i][1] * (cell + gap);
            int y = y0 + gap + GRID[i][0] * (cell + gap);
            cells[i].layout(x, y, x + cell, y + cell);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (indexOfCell(child) < 0) {
                int c = x0 + gap + cell + gap;
                int r = y0 + gap + cell + gap;
                child.layout(c, r, c + cell, r + cell);
            }
        }
    }

    private int indexOfCell(View view) {
        for (int i = 0; i < CELLS; i++) {
            if (cells[i] == view) {
                return i;
            }
        }
        return -1;
    }

    private int gap() {
        return (int) (4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopGame();
    }
}
