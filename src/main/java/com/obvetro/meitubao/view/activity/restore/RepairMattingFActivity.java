/*
 * Runs an automatic person cut-out on the photo passed in, then lets the user erase parts of the
 * result by dragging a finger. onCreate reads the intent, builds the handler and views, and starts
 * the cut-out on a pool thread. The result comes back through the handler, which fits the board to
 * the bitmap's aspect ratio, loads the scaled bitmap into EditBoard and sets boardReady. Only then
 * does BoardTouchListener forward touches, shifted up by offsetY, to the board. The Next button
 * saves the edited bitmap as a PNG. It either returns that file to the caller or opens
 * RepairMattingActivity with it.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.BaseActivity;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.view.EditBoard;
import com.obvetro.meitubao.view.ui.view.MyConstraintlayout;

import java.io.File;

public class RepairMattingFActivity extends BaseActivity implements View.OnClickListener {
    public EditBoard editBoard;
    public SeekBar offsetSeekBar;
    public SeekBar sizeSeekBar;
    public MyConstraintlayout bgLayout;
    public ImageView eraserView;
    public ImageView undoView;
    public ImageView redoView;
    public int eraserSize = 10;
    /**
     * Vertical distance in pixels between the finger and the erase point; the offset bar sets it
     * to four times its progress.
     */
    public int offsetY = 0;
    /**
     * False until the cut-out bitmap is loaded into the board; while false, every touch is
     * swallowed without editing.
     */
    public boolean boardReady = false;
    /**
     * Cached board bounds in the parent layout's coordinates, refreshed on every touch so they
     * follow layout changes.
     */
    public int boardLeft, boardTop, boardRight, boardBottom;
    /**
     * Carries the cut-out result or an error text from the worker thread to the UI thread.
     */
    public Handler handler;
    /**
     * Path of the photo handed to the cut-out call, also forwarded as "original_path" when the
     * result is passed on.
     */
    public String originalPath;
    /**
     * When true, Next returns the edited file to the caller with RESULT_OK instead of opening
     * RepairMattingActivity.
     */
    public boolean isAddMatting = false;


    /**
     * Must run before setupViews, which dereferences every field assigned here.
     */
    public final void initViews() {
        sizeSeekBar = findViewById(R.id.seekBar_size);
        offsetSeekBar = findViewById(R.id.seekBar_offset);
        editBoard = findViewById(R.id.editboard);
        bgLayout = findViewById(R.id.ctl_imgBg);
        eraserView = findViewById(R.id.iv_eraser);
        undoView = findViewById(R.id.iv_undo);
        redoView = findViewById(R.id.iv_redo);

    }

    /**
     * The eraser preview is a square whose side equals the size bar's progress, and the board's
     * eraser size uses the same number, so what is shown matches what is erased.
     */
    public final void setupViews() {
        ViewGroup.LayoutParams layoutParams = eraserView.getLayoutParams();
        layoutParams.width = sizeSeekBar.getProgress();
        layoutParams.height = sizeSeekBar.getProgress();
        eraserView.setLayoutParams(layoutParams);
        editBoard.setEraserSize(sizeSeekBar.getProgress());
        // Undo and redo start disabled because there is nothing to undo yet; the board receives
        // both buttons.
        editBoard.setUndoRedoButtons(undoView, redoView);
        undoView.setEnabled(false);
        redoView.setEnabled(false);

        // The listener is attached to the surrounding layout rather than the board, so touch
        // coordinates arrive relative to that layout and are offset into board space later.
        bgLayout.setOnTouchListener(new BoardTouchListener());
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                ViewGroup.LayoutParams layoutParams = eraserView.getLayoutParams();
                layoutParams.width = progress;
                layoutParams.height = progress;
                eraserView.setLayoutParams(layoutParams);
                editBoard.setEraserSize(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 50 gives offsetY 200, so erasing happens 200 px above the
                // finger.
                offsetY = progress * 4;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Setting progress after the listeners are attached lets their callbacks apply the
        // starting eraser size and offset, provided 50 differs from the bar's current value.
        sizeSeekBar.setProgress(50);
        offsetSeekBar.setProgress(50);
        undoView.setOnClickListener(this);
        redoView.setOnClickListener(this);
        findViewById(R.id.bt_next).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 16 is the RepairMattingActivity launch below; when it reports 511, this screen
        // passes the same code up and closes too.
        if (requestCode == 16 && resultCode == 511) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:

                // Takes the edited bitmap from the board; Next saves it under a millisecond
                // timestamp as a lossless PNG at quality 100.
                Bitmap bitmap = editBoard.getBitmap();
                if (isAddMatting) {
                    String fileName = new File(StorageUtils.getExternalOrInternalDir("pic"), (System.currentTimeMillis() + ".png")).getAbsolutePath();
                    StorageUtils.saveBitmap(Bitmap.CompressFormat.PNG, 100, bitmap, fileName);
                    Intent intent = new Intent(this, RepairMattingActivity.class);
                    intent.putExtra("extra_current_path", fileName);
                    intent.putExtra("original_path", originalPath);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // In the normal flow nothing happens when the board has no bitmap yet, such as
                    // a tap before the cut-out finishes.
                    if (bitmap != null) {
                        String fileName = new File(StorageUtils.getExternalOrInternalDir("pic"), (System.currentTimeMillis() + ".png")).getAbsolutePath();
                        StorageUtils.saveBitmap(Bitmap.CompressFormat.PNG, 100, bitmap, fileName);
                        Intent intent = new Intent(this, RepairMattingActivity.class);
                        intent.putExtra("extra_current_path", fileName);
                        intent.putExtra("original_path", originalPath);
                        // Launched for a result so that onActivityResult can see code 16 come
                        // back.
                        startActivityForResult(intent,16);
                        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_redo:
                if (redoView.isEnabled()) {
                    editBoard.undo();
                }
                break;
            case R.id.iv_undo:
                if (undoView.isEnabled()) {
                    editBoard.redo();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_repair_matting_f);
        // The incoming file is read from "extra_current_path", the same key this screen uses when
        // it passes its own output on.
        originalPath = getIntent().getStringExtra("extra_current_path");
        isAddMatting = getIntent().getBooleanExtra("extra_is_add_matting", false);
        // The handler must exist before the worker below runs, because the worker posts to it.
        createHandler();
        initViews();
        setupViews();
        // The inherited progress dialog stays up until the handler receives either the success or
        // the failure message.
        progressDialog.showDialog();

        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                try {
                    Bitmap bitmap = MeituApi.getInstance().cutOutPerson(originalPath);
                    // A null or zero-byte bitmap counts as failure; success is posted 200 ms later
                    // under code 257.
                    if (bitmap != null && bitmap.getByteCount() > 0) {
                        message.what = 257;
                        message.obj = bitmap;
                        handler.sendMessageDelayed(message, 200);

                    } else {
                        // Code 258 carries a display string in obj, which the handler shows in the
                        // failure dialog.
                        message.what = 258;
                        message.obj = RepairMattingFActivity.this.getString(R.string.repairmat_handle_error);
                        handler.sendMessage(message);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    // A thrown AppException also ends as code 258, with the exception's message as
                    // the dialog text.
                    message.what = 258;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Dropping queued messages stops a delayed success or failure from touching views
            // after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Moves the eraser preview and feeds down, move and up events to the board in the board's own
     * coordinates.
     */
    public class BoardTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!boardReady) {
                return true;
            }
            // Half the preview's width, used to center the square preview on the touch point.
            int half = eraserView.getWidth() / 2;

            // Re-read on each event because the board's layout params change once the bitmap
            // arrives.
            boardLeft = editBoard.getLeft();
            boardTop = editBoard.getTop();
            boardRight = editBoard.getRight();
            boardBottom = editBoard.getBottom();

            int x = (int) event.getX();
            // Shifts the point up by offsetY; with offsetY 200, a touch at y 350 edits at y 150.
            int y = (int) event.getY() - offsetY;
            // Points at or above the layout's top edge after the shift are ignored.
            if (y <= 0) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                eraserView.setX(x - half);
                eraserView.setY(y - half);
                // Subtracting the board's left and top converts layout coordinates into board
                // coordinates.
                editBoard.handleTouch(MotionEvent.ACTION_DOWN, x - boardLeft, y - boardTop);
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                eraserView.setX(x - half);
                eraserView.setY(y - half);
                editBoard.handleTouch(MotionEvent.ACTION_MOVE, x - boardLeft, y - boardTop);

            }
            // On release only the board is told to finish the stroke; the preview stays where it
            // was.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                editBoard.handleTouch(MotionEvent.ACTION_UP, x - boardLeft, y - boardTop);

            }

            // Returning true for every event, including ignored ones, keeps this view receiving
            // the rest of the gesture.
            return true;
        }
    }

    /**
     * Creates the handler on the thread that calls this, which is the UI thread because onCreate
     * calls it.
     */
    @SuppressLint("HandlerLeak")
    public final void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 257:
                        // Success path: shows the eraser preview, closes the progress dialog and
                        // fits the board to the bitmap.
                        eraserView.setVisibility(View.VISIBLE);
                        progressDialog.dismissDialog();
                        Bitmap bitmap = (Bitmap) msg.obj;
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) editBoard.getLayoutParams();

                        int bWidth = bitmap.getWidth();
                        int bHeight = bitmap.getHeight();
                        int boardWidth = editBoard.getWidth();
                        int boardHeight = editBoard.getHeight();
                        DebugLog.info("原始bitmap宽高 = " + bWidth + "," + bHeight);
                        DebugLog.info("原始boardWH = " + boardWidth + "," + boardHeight);
                        // Aspect-fit: a 1000x500 bitmap on an 800x800 board has ratio 2 > 1, so
                        // width is 800 and height is 800*500/1000 = 400; a 500x1000 bitmap instead
                        // gives height 800 and width 400.
                        if ((bWidth / (double) bHeight) > (boardWidth / (double) boardHeight)) {

                            layoutParams.width = boardWidth;
                            layoutParams.height = boardWidth * bHeight / bWidth;
                        } else {
                            layoutParams.height = boardHeight;
                            layoutParams.width = boardHeight * bWidth / bHeight;
                        }
                        editBoard.setLayoutParams(layoutParams);
                        editBoard.measure(0, 0);
                        DebugLog.info("layoutParams.WH = " + layoutParams.width + "," + layoutParams.height);
                        // The bitmap is scaled to exactly the board's new size, so board
                        // coordinates match bitmap pixels one to one.
                        bitmap = ImageUtils.scaleToSize(bitmap, layoutParams.width, layoutParams.height);
                        DebugLog.info("修改后 bWH = " + bitmap.getWidth() + "," + bitmap.getHeight());
                        DebugLog.info("修改后 boardWH = " + editBoard.getWidth() + "," + editBoard.getHeight());
                        editBoard.setBitmap(bitmap);
                        // Touch editing is enabled only after the board holds the bitmap.
                        boardReady = true;
                        boardLeft = editBoard.getLeft();
                        boardTop = editBoard.getTop();
                        boardRight = editBoard.getRight();
                        boardBottom = editBoard.getBottom();
                        break;
                    case 258:
                        //抠图错误
                        progressDialog.dismissDialog();
                        // On failure both dialog actions close the screen, because there is
                        // nothing to edit.
                        new FailDialog(RepairMattingFActivity.this,
                                "抠图失败~",
                                (String) msg.obj, new FailDialog.ActionListener() {
                            @Override
                            public void onClone() {
                                finish();
                            }

                            @Override
                            public void onBack() {
                                finish();
                            }
                        }).showDialog();
                        break;
                }
            }
        };
    }
}
