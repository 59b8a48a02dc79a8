/*
 * Stacks the puzzle picture (160 dp tall), a SeekBar with range 0 to 1000 and a centred message
 * line. Bar progress becomes a fraction that PuzzleView turns into the piece's x. Touching the bar
 * clears the message and records an uptime start, and lifting it runs verify, which asks
 * PuzzleView whether the piece sits on the gap. PuzzleView paints its picture only when its size
 * changes, and it picks a new gap then or on reset.
 */
package com.obvetro.meitubao.view.ui.view.vertify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

/**
 * Slide-to-verify puzzle: a picture with a puzzle-piece gap and the loose piece at the left edge.
 * In MODE_BAR the slider under the picture moves the piece; letting go close enough to the gap
 * passes (onPassed with the time taken), anywhere else fails (onFailed with the failures so far).
 * The listener's answer is shown under the slider.
 */
public class Captcha extends LinearLayout {

    public static final int MODE_BAR = 1;

    public interface CaptchaListener {
        String onPassed(long runTime);

        String onFailed(int errNumber);
    }

    public int mode = MODE_BAR;
    public CaptchaListener captchaListener;
    public int failCount;
    public final PuzzleView puzzleView;
    public final SeekBar seekBar;
    public final TextView messageView;
    /**
     * Uptime at the start of the latest drag. onPassed gets the time since then, so runTime covers
     * only the final drag.
     */
    private long startTime;

    public Captcha(Context context) {
        this(context, null);
    }

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        puzzleView = new PuzzleView(context);
        addView(puzzleView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (160 * density)));
        seekBar = new SeekBar(context);
        // Dividing progress by this max in onProgressChanged gives a fraction from 0 to 1 in steps
        // of 0.001.
        seekBar.setMax(1000);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.topMargin = (int) (12 * density);
        addView(seekBar, barParams);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // This also fires for the setProgress(0) in reset, because fromUser is not
                // checked.
                puzzleView.setPieceFraction(progress / (float) bar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                messageView.setText("");
                startTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                verify();
            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Any mode other than MODE_BAR hides the slider.
        seekBar.setVisibility(mode == MODE_BAR ? VISIBLE : GONE);
    }

    public void setCaptchaListener(CaptchaListener listener) {
        captchaListener = listener;
    }

    /**
     * New gap, piece back at the start; clearFailures also starts the failure count again.
     */
    public void reset(boolean clearFailures) {
        // Without clearFailures, failCount and the last message stay, so the next onFailed keeps
        // counting from the previous total.
        if (clearFailures) {
            failCount = 0;
            messageView.setText("");
        }
        seekBar.setProgress(0);
        puzzleView.newPuzzle();
    }

    private void verify() {
        // A pass leaves failCount unchanged. With no listener set, a failure is still counted but
        // no message appears.
        if (puzzleView.isPieceInGap()) {
            if (captchaListener != null) {
                messageView.setText(captchaListener.onPassed(SystemClock.uptimeMillis() - startTime));
            }
        } else {
            failCount++;
            if (captchaListener != null) {
                messageView.setText(captchaListener.onFailed(failCount));
            }
        }
    }

    /**
     * Draws the picture (a colour gradient), the dark gap and the piece cut from the picture at the
     * gap's place, moved along the row.
     */
    public static class PuzzleView extends View {
        private final Random random = new Random();
        private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Bitmap picture;
        private IntPoint gap;
        private int pieceSize;
        private float pieceX;
        /**
         * The hue is picked once per view, so every picture this view repaints uses the same
         * colours and only the gap moves.
         */
        private int hueStart;

        public PuzzleView(Context context) {
            super(context);
            gapPaint.setColor(0x99000000);
            edgePaint.setStyle(Paint.Style.STROKE);
            edgePaint.setColor(Color.WHITE);
            edgePaint.setStrokeWidth(2);
            hueStart = random.nextInt(360);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A zero size skips the picture, and onDraw then draws nothing until a real size
            // arrives.
            if (w > 0 && h > 0) {
                picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(picture);
                Paint p = new Paint();
                // Diagonal gradient from hue hueStart to the hue 120 degrees on, wrapping at 360,
                // with the end colour darker (value 0.7 against 0.9). For example, hueStart 300
                // ends at hue 60.
                p.setShader(new LinearGradient(0, 0, w, h,
                        Color.HSVToColor(new float[]{hueStart, 0.6f, 0.9f}),
                        Color.HSVToColor(new float[]{(hueStart + 120) % 360, 0.6f, 0.7f}), Shader.TileMode.CLAMP));
                c.drawRect(0, 0, w, h, p);
                // The shader fills any shape with the picture pixels beneath it in the current
                // canvas coordinates.
                piecePaint.setShader(new BitmapShader(picture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                newPuzzle();
            }
        }

        void newPuzzle() {
            // Width is 0 before the first layout; onSizeChanged calls this again once a size
            // exists.
            if (getWidth() == 0) {
                return;
            }
            // Example for 1000x480 px: pieceSize is 120, minX 333 and maxX 820, so the gap x falls
            // in 333 to 819 and the gap y in 30 to 329.
            pieceSize = Math.min(getWidth(), getHeight()) / 4;
            int minX = getWidth() / 3;
            int maxX = getWidth() - pieceSize * 3 / 2;
            // Math.max(1, ...) keeps nextInt's bound positive when the view is too small, which
            // pins the gap at the lowest position.
            gap = new IntPoint(minX + random.nextInt(Math.max(1, maxX - minX)),
                    pieceSize / 4 + random.nextInt(Math.max(1, getHeight() - pieceSize * 3 / 2)));
            pieceX = 0;
            invalidate();
        }

        void setPieceFraction(float fraction) {
            // The track is the width minus 1.25 pieces, which is 850 px in the example above. At
            // fraction 1 the piece therefore passes any gap x newPuzzle can pick, and each
            // progress step moves it 0.85 px.
            pieceX = fraction * (getWidth() - pieceSize * 5 / 4f);
            invalidate();
        }

        /** Close enough: within a tenth of the piece size of the gap. */
        boolean isPieceInGap() {
            // Only x is compared, because the piece slides along the gap's row. The tolerance is
            // the larger of 4 px and a tenth of the piece: for a 120 px piece that is 12 px, so
            // pieceX 321 to 345 passes for gap x 333. With no gap yet, the answer is false.
            return gap != null && Math.abs(pieceX - gap.x) <= Math.max(4, pieceSize / 10f);
        }

        /**
         * A square with a round knob on its top and right sides, left-top corner at (x, y).
         */
        private Path piecePath(float x, float y) {
            // k splits each side into thirds, and the connectors fill the middle third of the top
            // edge and of the right edge.
            float s = pieceSize;
            float k = s / 3;
            Path path = new Path();
            path.moveTo(x, y);
            path.lineTo(x + k, y);
            CurvePathHelper.addRoundedConnector(new PointF(x + k, y), new PointF(x + 2 * k, y), path, true);
            path.lineTo(x + s, y);
            path.lineTo(x + s, y + k);
            CurvePathHelper.addRoundedConnector(new PointF(x + s, y + k), new PointF(x + s, y + 2 * k), path, true);
            path.lineTo(x + s, y + s);
            path.lineTo(x, y + s);
            path.close();
            return path;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (picture == null || gap == null) {
                return;
            }
            canvas.drawBitmap(picture, 0, 0, null);
            // The gap uses the same outline, filled with translucent black over the picture.
            canvas.drawPath(piecePath(gap.x, gap.y), gapPaint);
            // save and restore keep the translation to the piece alone. Because the canvas moves,
            // the outline and the shader's picture shift together; for example, pieceX 0 with gap
            // x 333 shifts both 333 px left.
            canvas.save();
            // the piece shows the picture from the gap, drawn pieceX along the row
            canvas.translate(pieceX - gap.x, 0);
            Path piece = piecePath(gap.x, gap.y);
            canvas.drawPath(piece, piecePaint);
            // The white 2 px stroke is drawn after the fill, so the outline sits on top of it.
            canvas.drawPath(piece, edgePaint);
            canvas.restore();
        }
    }
}
