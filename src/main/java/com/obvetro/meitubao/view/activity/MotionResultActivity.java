/*
 * Plays the video file named by the launching intent's "path" extra in a looping SurfaceView sized
 * to fit the picture area, and offers save and share actions. The SurfaceHolder callback builds
 * and prepares a new MediaPlayer whenever the surface is created. It releases the player when the
 * surface is destroyed and keeps the playback position in seekPosition, so playback resumes there.
 * onDestroy releases any player still held, and the destroy paths and the completion listener lock
 * on TextUtil.SYN_PLAY_ACTION around the shared player. Saving first passes through
 * PermissionHelper with request code 0, and both result callbacks forward that code back to it.
 */
package com.obvetro.meitubao.view.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.TextUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;

import java.io.File;

public class MotionResultActivity extends BaseActivity implements View.OnClickListener {

    public String videoPath;
    /**
     * Defaults to MotionActivity; onCreate replaces it only when the "type" extra is exactly the
     * name of an enum constant.
     */
    public SourceType type = SourceType.MotionActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_result);
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("path");
        String typeStr = intent.getStringExtra("type");
        // valueOf throws for a missing extra (null name) and for an unknown name; both are caught
        // here, so type keeps its default.
        try{
            type = SourceType.valueOf(typeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(type == null) {
            type = SourceType.MotionActivity;
        }
        findViewById(R.id.ctl_save_pic).setOnClickListener(this);
        findViewById(R.id.ctl_share_pic).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);

        SurfaceView surfaceView = findViewById(R.id.surfaceView);
        RelativeLayout picLayout = findViewById(R.id.rl_pic);
        // Fires on every layout pass but recomputes only when the picture area's height changed;
        // lastHeight starts at the screen height, so the first pass with a smaller real height
        // triggers the first resize.
        picLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private int lastHeight = DeviceUtils.getScreenHeight();

            @Override
            public void onGlobalLayout() {
                int nowHeight = picLayout.getHeight();
                if(lastHeight != nowHeight) {
                    lastHeight = nowHeight;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                    // The box the video may fill is the screen width and the picture area height,
                    // each minus the SurfaceView's own margins on that axis.
                    float maxWidth = DeviceUtils.getScreenWidth() - params.leftMargin - params.rightMargin;
                    float maxHeight = lastHeight - params.topMargin - params.bottomMargin;
                    String videoInfo = BitmapUtils.readVideoMetadata(videoPath);
                    int videoWidth = BitmapUtils.parseWidthSafe(videoInfo);
                    int videoHeight = BitmapUtils.parseHeightSafe(videoInfo);
                    // Scaling by the smaller of the two ratios keeps the aspect ratio and fits
                    // inside the box: with a 1000x1200 box and 1920x1080 video, widthRatio ≈ 0.52
                    // and heightRatio ≈ 1.11, so the else branch gives width 1000 and height
                    // (int)(1000/1920*1080) = 562.
                    float widthRatio = (maxWidth * 1.0f) / videoWidth;
                    float heightRatio = (maxHeight*1.0f) / videoHeight;
                    int targetHeight, targetWidth;
                    if(widthRatio > heightRatio) {
                        targetHeight = (int) maxHeight;
                        targetWidth = (int) ((targetHeight * 1.0f) / videoHeight * videoWidth);
                    } else {
                        targetWidth = (int) maxWidth;
                        targetHeight = (int) ((targetWidth * 1.0f) / videoWidth * videoHeight);
                    }
                    params.width = targetWidth;
                    params.height = targetHeight;
                    surfaceView.setLayoutParams(params);
                }
            }
        });


        SurfaceHolder holder = surfaceView.getHolder();
        //设置surfaceview不缓冲自己维护
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // prepare() is synchronous, so the video size is known right after it. Playback
                // starts only when both dimensions are non-zero, so a source without video stays
                // prepared but silent and idle. seekPosition is 0 the first time and the saved
                // position after the surface is re-created.
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(videoPath);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDisplay(holder);
                    mediaPlayer.prepare();
                    int videoWidth = mediaPlayer.getVideoWidth();
                    int videoHeight = mediaPlayer.getVideoHeight();
                    if(videoWidth != 0 && videoHeight != 0) {
                        mediaPlayer.seekTo(seekPosition);
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new LoopingCompletionListener());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    ToastUtils.showToastInApp("未找到相关视频");
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

                synchronized (TextUtil.SYN_PLAY_ACTION) {
                    // Any held player has its position saved and is released here.
                    if(mediaPlayer != null) {
                        seekPosition = mediaPlayer.getCurrentPosition() ;
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
            }
        });

        AppUtils.setViewBackground(findViewById(R.id.v_edge), BitmapUtils.createRoundRectStroke(Color.WHITE, Color.TRANSPARENT, DeviceUtils.dpToPx(6.0f)));

    }

    /**
     * Null whenever no surface is live or setup failed; shared by the surface callback,
     * LoopingCompletionListener and onDestroy.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Playback position in milliseconds, captured in surfaceDestroyed and used as the start point
     * when the surface is created again.
     */
    public int seekPosition;

    /**
     * Restarts the player held in the field rather than the mp argument, so once the field is
     * cleared a late completion restarts nothing.
     */
    public class LoopingCompletionListener implements MediaPlayer.OnCompletionListener{

        @Override
        public void onCompletion(MediaPlayer mp) {
            synchronized (TextUtil.SYN_PLAY_ACTION) {
                //重新调用play方法 实现循环播放
                if(mediaPlayer != null){
                    mediaPlayer.start();
                }
            }
        }
    }


    /**
     * Releases a player that surfaceDestroyed has not already released; holding the lock keeps
     * this from overlapping a completion restart.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (TextUtil.SYN_PLAY_ACTION) {
            if(mediaPlayer != null){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Only request code 0, the one onClick passes to PermissionHelper.requestPermissions, is
     * forwarded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0){
            PermissionHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Sends a media-scanner broadcast for the file's URI so gallery apps index it; callers pass
     * videoPath, not the name given to saveVideoToGallery.
     */
    public final void scanMediaFile(String localPath){
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(localPath));
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * Takes the background path when the "UMENG_CHANNEL" meta-data is "oppo" (which sets hint) or
     * when history is enabled for a non-VIP user; otherwise it copies the file on the calling
     * thread under a millisecond-timestamp name and toasts at once. hint is only tested for null.
     */
    public final void saveVideo(View v) {
        String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
        boolean hasAd = false;
        if (AppConfig.isHistoryEnabled && !UserSessionManager.isVip()) {
            hasAd = true;
        }
        String hint = null;
        if(channel.equals("oppo")) {
            hint = "AI生成";
        }
        if (hint != null || hasAd) {
            LoadingDialog2 loadingDialog = new LoadingDialog2(this, "正在下载...请稍后", false, false, false);
            loadingDialog.showDialog();
            // SaveVideoTask receives this activity and the dialog; its UiNotifyTask and
            // ShowSavedToastTask later use them to scan, dismiss the dialog and show the success
            // toast.
            ThreadPoolOperator.getInstance().execute(new SaveVideoTask(this, loadingDialog));
        }else{
            FileUtil.saveVideoToGallery(videoPath, System.currentTimeMillis()+".mp4");
            scanMediaFile(videoPath);
            ToastUtils.showToastInApp(getString(R.string.customtoast_save_suc));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ctl_save_pic:
                // Saving runs only after both storage permissions are granted; on denial the empty
                // runnable runs and nothing is saved.
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
                PermissionHelper.requestPermissions(this, 0, null, new Runnable() {
                    @Override
                    public void run() {
                        saveVideo(v);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                }, permissions);
                break;

            case R.id.ctl_share_pic:
                // The share intent comes from AppUtils2 for the same source file and is shown
                // through a system chooser.
                Intent share = AppUtils2.createShareVideoIntent(new File(videoPath));
                startActivity(Intent.createChooser(share, getString(R.string.other_select_a_method_for_share)));
                overridePendingTransition(0, 0);//去掉转场动画
                break;
        }



    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 0){
            PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * The names the "type" extra may hold; anything else leaves the default.
     */
    public enum SourceType{
        MotionActivity, GifHistory
    }
}
