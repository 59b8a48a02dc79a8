/*
 * Plays one history record's original or repaired video on a SurfaceView sized to the video's
 * aspect ratio. Two thumbnails switch between the videos, and buttons save the selected video to
 * the gallery or delete the record. The player's lifetime follows the surface: surfaceCreated
 * builds and starts a looping MediaPlayer for the selected video at seekPosition, and
 * surfaceDestroyed records the position and releases the player. Switching thumbnails replaces the
 * live player through playVideo. The surface callbacks, the completion listener and onDestroy
 * share the mediaPlayer field and each guards it with the TextUtil.SYN_PLAY_ACTION lock.
 */
package com.obvetro.meitubao.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.RepairedPicCleaner;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.TextUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.view.ui.dialog.DeleteConfirmDialog;
import com.obvetro.meitubao.view.ui.view.HistoryPreView;

import java.io.IOException;

public class HistoryVideoActivity extends BaseActivity implements View.OnClickListener {

    public HistoryPreView originalView;

    public HistoryPreView repairedView;

    /**
     * Record from the intent under extra_pic_bean; a missing record closes the screen.
     */
    public RepairedPIC pic = null;

    /**
     * 原视频的缩略图
     */
    public Bitmap originalBitmap;

    /**
     * 修复后视频的缩略图
     */
    public Bitmap repairedBitmap;

    public SurfaceView surfaceView;
    public MediaPlayer mediaPlayer;
    public SurfaceHolder surfaceHolder;
    public int seekPosition; // 播放进度，surface销毁时记录，重建后从此处继续播放
    /**
     * Surface size computed by the layout listener so the video fits the free area.
     */
    public int videoLayoutWidth;
    public int videoLayoutHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView to make the status bar transparent.
        onPostResumeHook();
        setContentView(R.layout.activity_history_video);
        pic = (RepairedPIC) getIntent().getSerializableExtra("extra_pic_bean");
        if (pic == null) {
            ToastUtils.showToastInApp("未找到相关视频");
            finish();
            return;
        }
        initViews();
    }

    public final void initViews() {
        int x = DeviceUtils.getScreenWidth();
        int y = DeviceUtils.getScreenHeight();
        originalView = (HistoryPreView) findViewById(R.id.iv_history_original);
        repairedView = (HistoryPreView) findViewById(R.id.iv_history_repaired);
        surfaceView = findViewById(R.id.surfaceView);

        // Thumbnails are extracted with the screen size as target. If either video yields none,
        // the screen closes, so both thumbnails are non-null from here on.
        originalBitmap = BitmapUtils.getVideoThumbnail(pic.getOriginal_path(), x, y);
        repairedBitmap = BitmapUtils.getVideoThumbnail(pic.getPath(), x, y);
        if (originalBitmap == null || repairedBitmap == null) {
            ToastUtils.showToastInApp("未找到相关视频");
            finish();
            return;
        }
        if (originalBitmap != null) {
            originalView.setImage(originalBitmap);
        } else {
            originalView.setImage(repairedBitmap);
        }

        if (repairedBitmap != null) {
            repairedView.setImage(repairedBitmap);
        } else {
            repairedView.setImage(originalBitmap);
        }


        // The repaired video starts selected, so surfaceCreated plays the repaired file first.
        originalView.setSelected(false);
        repairedView.setSelected(true);
        originalView.setText("原视频");
        repairedView.setText("修复后");
        originalView.setOnClickListener(this);
        repairedView.setOnClickListener(this);

        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relative);
        //1.把布局调整成视频尺寸
        relativeLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Starts at the screen height, so the surface is resized only once the
                    // container's height differs from it, and again on each later change.
                    public int lastHeight = DeviceUtils.getScreenHeight();

                    @Override
                    public void onGlobalLayout() {
                        int newHeight = relativeLayout.getHeight();
                        if (lastHeight != newHeight) {
                            lastHeight = newHeight;

                            // 动态设置布局
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView
                                    .getLayoutParams();
                            // The free area is the screen width and the container height, minus
                            // the surface margins.
                            float validWidth = DeviceUtils.getScreenWidth()
                                    - layoutParams.leftMargin - layoutParams.rightMargin;
                            float validHeight = lastHeight - layoutParams.topMargin
                                    - layoutParams.bottomMargin;

                            // The aspect ratio comes from the repaired file's metadata and is used
                            // for either video.
                            String videoInfo = BitmapUtils.readVideoMetadata(pic.getPath());
                            int originalVideoWidth = BitmapUtils.parseWidthSafe(videoInfo);
                            int originalVideoHeight = BitmapUtils.parseHeightSafe(videoInfo);
                            // Fits by the tighter side. Example: a 1080x1920 free area and a
                            // 1920x1080 video give 1080/1920=0.5625, which is not greater than
                            // 1920/1080≈1.78. The width therefore becomes 1080 and the height
                            // 1080/1920*1080, cast to 607.
                            if (validWidth * 1.0f / originalVideoWidth > validHeight * 1.0f
                                    / originalVideoHeight) {
                                videoLayoutHeight = (int) (validHeight);
                                videoLayoutWidth = (int) (validHeight * 1.0f / originalVideoHeight * originalVideoWidth);
                            } else {
                                videoLayoutWidth = (int) (validWidth);
                                videoLayoutHeight = (int) (validWidth * 1.0f / originalVideoWidth * originalVideoHeight);

                            }
                            layoutParams.width = videoLayoutWidth;
                            layoutParams.height = videoLayoutHeight;
                            surfaceView.setLayoutParams(layoutParams);
                        }
                    }
                });
        //2.初始化SurfaceHolder，surface创建时开始播放，销毁时释放播放器
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(originalView.isSelected() ? pic.getOriginal_path() : pic.getPath());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDisplay(surfaceHolder); //设置显示视频显示在SurfaceView上
                    mediaPlayer.prepare();

                    int vWidth, vHeight;
                    vWidth = mediaPlayer.getVideoWidth();
                    vHeight = mediaPlayer.getVideoHeight();
                    // The seek to seekPosition, playback and looping start only when the file
                    // reports a nonzero video width and height. Otherwise the player stays
                    // prepared but not started.
                    if (vWidth != 0 && vHeight != 0) {
                        mediaPlayer.seekTo(seekPosition);
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new LoopCompletionListener());
                    }
                } catch (Exception e) {
                    // Any failure releases the half-built player so later null checks skip it,
                    // then tells the user the video was not found.
                    e.printStackTrace();
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    ToastUtils.showToastInApp("未找到相关视频");
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The position is kept only if the player is still playing; otherwise seekPosition
                // keeps its earlier value.
                synchronized (TextUtil.SYN_PLAY_ACTION) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            seekPosition = mediaPlayer.getCurrentPosition();
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
            }
        });

        findViewById(R.id.fl_close).setOnClickListener(this);
        findViewById(R.id.fl_save).setOnClickListener(this);
        findViewById(R.id.fl_delete).setOnClickListener(this);
    }

    /**
     * Loops playback. On completion it restarts the current mediaPlayer field, not the callback
     * argument, under the shared lock, and does nothing once the field is null. Calling start()
     * after completion plays from the beginning.
     */
    public class LoopCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer player) {
            synchronized (TextUtil.SYN_PLAY_ACTION) {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            }
        }
    }

    public final void saveAndFinish(RepairedPIC pic) {
        // Deletes the record through RepairedPicCleaner with the flag false, then returns
        // RESULT_OK with extra_refresh_list set so the caller can refresh.
        RepairedPicCleaner.getInstance().deletePic(pic, false);

        Intent intent = new Intent();
        intent.putExtra("extra_refresh_list", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The non-empty Runnable copies the video into the gallery, named with the current time in
     * milliseconds plus .mp4, and shows a success toast; the other Runnable is empty.
     */
    public final void saveImageWithPermission(final String path) {
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        PermissionHelper.requestPermissions(HistoryVideoActivity.this, 0, null, new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.saveVideoToGallery(path, System.currentTimeMillis() + ".mp4");
                        ToastUtils.showToastInApp(getString(R.string.customtoast_save_suc));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                    }
                },
                permissions);
    }

    /**
     * Acts only while a player exists, that is, between surfaceCreated and surfaceDestroyed. It
     * replaces the player with a new one on the same holder and starts the new file from the
     * beginning with looping. Only IOException is caught.
     */
    public void playVideo(String videoPath) {
        if (mediaPlayer != null) {
            if (videoPath != null) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(videoPath);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDisplay(surfaceHolder); //设置显示视频显示在SurfaceView上
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new LoopCompletionListener());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_close:
                finish();
                break;
            case R.id.iv_history_original:
                // The selection flips before playVideo runs, so a later surfaceCreated also picks
                // the newly selected file.
                if (!originalView.isSelected()) {
                    originalView.setSelected(true);
                    repairedView.setSelected(false);
                    playVideo(pic.getOriginal_path());
                }
                break;
            case R.id.iv_history_repaired:
                if (!repairedView.isSelected()) {
                    repairedView.setSelected(true);
                    originalView.setSelected(false);
                    playVideo(pic.getPath());
                }
                break;
            case R.id.fl_save:
                // The thumbnail bitmap serves as the check that the selected video exists.
                if (repairedView.isSelected()) {
                    if (repairedBitmap != null) {
                        saveImageWithPermission(pic.getPath());
                    } else {
                        ToastUtils.showToastInApp(getString(R.string.customtoast_pic_not_exist));
                    }
                } else {
                    if (originalBitmap != null) {
                        saveImageWithPermission(pic.getOriginal_path());
                    } else {
                        ToastUtils.showToastInApp(getString(R.string.customtoast_pic_not_exist));
                    }
                }
                break;
            case R.id.fl_delete:
                // Deletion runs from the dialog's onDismiss callback; onConfirm is empty.
                DeleteConfirmDialog dialog = new DeleteConfirmDialog(HistoryVideoActivity.this, "删除照片", "删除照片后，照片数据将无法恢复", "确定删除照片吗", new ActionCallback() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onDismiss() {
                        saveAndFinish(pic);
                    }
                });
                dialog.showWithConfirmVisible(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The player is stopped and released under the shared lock before super.onDestroy runs, so
        // the completion listener cannot restart it afterwards.
        synchronized (TextUtil.SYN_PLAY_ACTION) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        originalBitmap = null;
        repairedBitmap = null;
        super.onDestroy();
    }

    @Override
    public void onPostResumeHook() {
        DeviceUtils.setTransparentStatusBar(this, true, -1);
    }
}
