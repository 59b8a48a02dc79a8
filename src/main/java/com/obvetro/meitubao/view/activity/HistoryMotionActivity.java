/*
 * Shows one saved motion result picked from history: the source photo in a zoomable image view and
 * the generated video looping on a SurfaceView, switched by two preview thumbnails. onCreate reads
 * the RepairedPIC extra and builds everything in initPreview, which also sizes the surface to the
 * video's aspect ratio on layout and ties a MediaPlayer's life to the surface's. Save asks for
 * storage permission, then copies the selected file into public storage, either directly or
 * through SaveVideoTask on a pool thread; delete removes the record and returns a refresh flag.
 * The player is shared across callbacks and guarded by the TextUtil.SYN_PLAY_ACTION lock.
 */
package com.obvetro.meitubao.view.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.RepairedPicCleaner;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppInfo;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.TextUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.DeleteConfirmDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.touchview.TouchImageView;
import com.obvetro.meitubao.view.ui.view.HistoryPreView;

import java.io.File;

public class HistoryMotionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * originalBitmap is the source photo decoded to screen size; repairedBitmap is a thumbnail of
     * the video. Either may be null, and the save branch of onClick checks the one for the
     * selected preview.
     */
    public Bitmap originalBitmap,repairedBitmap;

    public RepairedPIC picInfo;

    public HistoryPreView originalPreview, repairedPreview;

    public TouchImageView touchImageView;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    /**
     * Video position in milliseconds, saved when the surface is destroyed and sought to when it is
     * recreated, so playback resumes where it stopped.
     */
    public int playbackPosition;
    /**
     * Surface size computed by the layout listener so the video fits the space between the
     * surface's margins.
     */
    public int previewHeight;
    public int previewWidth;
    /**
     * Created in surfaceCreated and released in surfaceDestroyed or onDestroy; null whenever no
     * surface exists or preparing failed, so every use checks for null.
     */
    public MediaPlayer mediaPlayer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_motion);

        // Without the history record there is nothing to show, so the activity closes before
        // initPreview touches picInfo.
        picInfo = (RepairedPIC) getIntent().getSerializableExtra("extra_pic_bean");
        if (picInfo == null) {
            ToastUtils.showToastInApp("未找到相关视频");
            finish();
            return;
        }

        initPreview();
    }

    @Override
    public void onDestroy() {
        // Holds the same lock as surfaceDestroyed and the loop listener, so none of them restarts
        // or reads a player this releases.
        synchronized (TextUtil.SYN_PLAY_ACTION){
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        originalBitmap = null;
        repairedBitmap = null;
        super.onDestroy();
    }

    //初始化预览
    public final void initPreview() {
        AppInfo.getMetaDataString("UMENG_CHANNEL");
        int windowWidth = DeviceUtils.getScreenWidth();
        int windowHeight = DeviceUtils.getScreenHeight();

        touchImageView = (TouchImageView)findViewById(R.id.touchImageView);
        originalPreview = (HistoryPreView) findViewById(R.id.iv_history_original);
        repairedPreview = (HistoryPreView) findViewById(R.id.iv_history_repaired);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        // Decoded to fit the screen bounds; null if the photo file can't be read.
        originalBitmap = BitmapUtils.decodeFileToFit(picInfo.getOriginal_path(),windowWidth,windowHeight);

        if(originalBitmap != null){
            Drawable d = new BitmapDrawable(getResources(),originalBitmap);
            touchImageView.setImageDrawable(d);
        }

        // Thumbnail of the video, bounded by 400 by 400, stands in as the motion preview image.
        Bitmap bitmap = BitmapUtils.getVideoThumbnail(picInfo.getPath(),400,400);
        repairedBitmap = bitmap;


        // Only when both images fail is the record treated as missing; otherwise each preview
        // falls back to the other image below.
        if (originalBitmap == null && repairedBitmap == null) {
            ToastUtils.showToastInApp("未找到相关视频");
            finish();
            return;
        }
        if (originalBitmap != null) {
            originalPreview.setImage(originalBitmap);
        }else{
            originalPreview.setImage(bitmap);
        }
        if (repairedBitmap != null) {
            repairedPreview.setImage(repairedBitmap);
        }else{
            repairedPreview.setImage(originalBitmap);
        }
        // Starts with the motion preview selected, matching onClick, which shows the surface for
        // that choice and the photo for the other.
        originalPreview.setSelected(false);
        repairedPreview.setSelected(true);
        originalPreview.setText("原照片");
        repairedPreview.setText("动态");
        originalPreview.setOnClickListener(this);
        repairedPreview.setOnClickListener(this);

        final RelativeLayout relative = (RelativeLayout)findViewById(R.id.relative);

        // 获取根布局的viewTreeObserver
        ViewTreeObserver viewTreeObserver = relative.getViewTreeObserver();
// 设置根布局的全局布局监听器
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at the screen height, so a first layout exactly that tall leaves the surface
            // at the size the layout file set.
            int lastHeight = DeviceUtils.getScreenHeight();

            @Override
            public void onGlobalLayout() {

                // 获取布局的高度
                int currentHeight = relative.getHeight();

                // 判读布局的高度是否有变化
                if (lastHeight != currentHeight) {
                    lastHeight = currentHeight;

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView
                            .getLayoutParams();
                    float maxWidth = DeviceUtils.getScreenWidth() - layoutParams.leftMargin
                            - layoutParams.rightMargin;
                    float maxHeight = lastHeight - layoutParams.topMargin - layoutParams.bottomMargin;
                    // Dimensions come from the file's metadata, so this works whether or not the
                    // player has been created yet.
                    String info = BitmapUtils.readVideoMetadata(picInfo.getPath());
                    int width = BitmapUtils.parseWidthSafe(info);
                    int height = BitmapUtils.parseHeightSafe(info);
                    // Keeps the video's aspect ratio by using the smaller scale. For 1000 by 1500
                    // free space and a 1920 by 1080 video, 0.52 is not greater than 1.39, so width
                    // becomes 1000 and height 1000 / 1920 * 1080 = 562.
                    if(maxWidth * 1.0f / width > maxHeight * 1.0f / height){
                        previewHeight = (int) maxHeight;
                        previewWidth = (int) (previewHeight * 1.0f / height * width);
                    }else{
                        previewWidth = (int) maxWidth;
                        previewHeight = (int) (previewWidth * 1.0f / width * height);
                    }
                    layoutParams.width = previewWidth;
                    layoutParams.height = previewHeight;
                    surfaceView.setLayoutParams(layoutParams);
                }
            }

        }) ;

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(picInfo.getPath());
                    mediaPlayer.setAudioStreamType/*（设置音频流类型）*/(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDisplay(surfaceHolder);
                    // prepare() blocks until the file is ready; afterwards a zero width or height
                    // means no video size is known, and the player is then left prepared but not
                    // started.
                    mediaPlayer.prepare();
                    int videoWidth = mediaPlayer.getVideoWidth();
                    int videoHeight = mediaPlayer.getVideoHeight();
                    if (videoWidth != 0 && videoHeight != 0) {
                        // Resumes from the position saved by surfaceDestroyed, which is zero on
                        // the first creation.
                        mediaPlayer.seekTo(playbackPosition);
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new LoopCompletionListener());
                    }
                } catch (Exception e) {
                    // Any setup failure releases the half-built player so later null checks see no
                    // player.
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
                synchronized (TextUtil.SYN_PLAY_ACTION){
                    // 暂停状态下也要释放，否则重新创建时会留下旧的播放器
                    if(mediaPlayer!=null){
                        // Saved before release so the next surfaceCreated can seek back to it.
                        playbackPosition = mediaPlayer.getCurrentPosition();
                        mediaPlayer.stop();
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
     * Requests read and write storage access and calls saveMedia through the first runnable; the
     * second runnable is empty, so the other outcome does nothing.
     */
    public final void checkPermissionAndSave(final String path) {
        String[] permissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        PermissionHelper.requestPermissions(this, 0, null, new Runnable() {
            @Override
            public void run() {
                saveMedia(path);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // do nothing;
            }
        },permissions);
    }

    public final void scanMediaFile(String file) {
        // Broadcasts a media scan for the new file so galleries index it; the success toast
        // follows regardless.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri variousData = Uri.fromFile(new File(file));
        intent.setData(variousData);
        sendBroadcast(intent);

        ToastUtils.showToastInApp(getString(R.string.customtoast_save_suc));
    }

    /**
     * Static entry point that GalleryNotifyTask uses to reach scanMediaFile.
     */
    public static void callScanMediaFile(HistoryMotionActivity activity, String file) {
        activity.scanMediaFile(file);
    }

    /**
     * Restarts the player when playback completes so the video loops; the lock and null check skip
     * the restart once the player has been released.
     */
    public class LoopCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            synchronized (TextUtil.SYN_PLAY_ACTION){
                if(mediaPlayer!=null){
                    mediaPlayer.start();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Each case ends with break, so the position of default among them has no effect.
        switch (v.getId()) {
            case R.id.fl_close:
                finish();
                break;
            case R.id.fl_delete:
                new DeleteConfirmDialog(this,
                        "删除照片",
                        "删除照片后，照片数据将无法恢复",
                        "确定删除照片吗",
                        new ActionCallback() {
                            @Override
                            public void onDismiss() {

                            }

                            @Override
                            public void onConfirm() {
                                deletePicAndFinish(picInfo);
                            }
                }).showWithConfirmVisible(false);
                break;
            default:
                break;
            case R.id.fl_save:
                // Saves the file behind the selected preview only if that preview's own bitmap
                // decoded, so a fallback image shown in its place does not count.
                if (repairedPreview.isSelected()) {
                    if(repairedBitmap != null){
                        checkPermissionAndSave(picInfo.getPath());
                    }else{
                        ToastUtils.showToastInApp(getString(R.string.customtoast_pic_not_exist));
                    }
                } else {
                    if(originalBitmap != null){
                        checkPermissionAndSave(picInfo.getOriginal_path());
                    }else{
                        ToastUtils.showToastInApp(getString(R.string.customtoast_pic_not_exist));
                    }
                }
                break;
            case R.id.iv_history_original:
                // Hiding the surface also destroys it, so surfaceDestroyed then saves the position
                // and releases the paused player.
                if (!originalPreview.isSelected()) {
                    originalPreview.setSelected(true);
                    repairedPreview.setSelected(false);
                    if(mediaPlayer!=null){
                        mediaPlayer.pause();
                    }
                    touchImageView.setVisibility(View.VISIBLE);
                    surfaceView.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_history_repaired:
                if (!repairedPreview.isSelected()) {
                    repairedPreview.setSelected(true);
                    originalPreview.setSelected(false);
                    if(mediaPlayer!=null){
                        // Acts only if a player still exists; otherwise surfaceCreated builds and
                        // starts a new one when the surface becomes visible again.
                        mediaPlayer.start();
                    }
                    touchImageView.setVisibility(View.GONE);
                    surfaceView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Deletes through RepairedPicCleaner and returns RESULT_OK with extra_refresh_list set so the
     * calling screen can reload its list.
     */
    public final void deletePicAndFinish(RepairedPIC repairedPIC) {
        RepairedPicCleaner.getInstance().deletePic(repairedPIC,false);
        Intent intent = new Intent();
        intent.putExtra("extra_refresh_list", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void saveMedia(String path){
        // Routes by the name from getFileName: a name containing .mp4 is treated as a video, and
        // anything else is copied as an image.
        if(getFileName(path).contains(".mp4")){ // 保存视频
            final String channel = AppInfo.getMetaDataString("UMENG_CHANNEL");
            // A video goes through the background task when the channel is oppo, or when history
            // is enabled for a non-VIP user; otherwise it is copied on this thread.
            boolean isShowLabel = AppConfig.isHistoryEnabled && !UserSessionManager.isVip();
            String label = null;
            if(channel.equals("oppo")){
                label = "AI生成";
            }
            if(label != null || isShowLabel){ // 在后台线程中保存，并显示加载框
                LoadingDialog2 mLoadingDialog = new LoadingDialog2(this, "正在下载...请稍后",false,false,false);
                mLoadingDialog.showDialog();
                ThreadPoolOperator.getInstance().execute(new SaveVideoTask(HistoryMotionActivity.this, path, mLoadingDialog));
            }else{
                File file = new File(StorageUtils.getMoviesDir(), System.currentTimeMillis() + ".mp4");

                String saveName = file.getAbsolutePath();
                StorageUtils.copyFile(path, saveName);
                scanMediaFile(saveName);
            }
        }else{ // 保存图片
            // Every non-.mp4 source keeps its own extension, or gets a .png name when it has none.
            String srcName = getFileName(path);
            int dot = srcName.lastIndexOf('.');
            // A srcName of photo.jpg keeps .jpg, while the empty name getFileName returns for a
            // slash-free path gets .png.
            String ext = dot != -1 ? srcName.substring(dot) : ".png";
            File file = new File(StorageUtils.getMoviesDir(), System.currentTimeMillis() + ext);

            String saveName = file.getAbsolutePath();
            StorageUtils.copyFile(path, saveName);
            scanMediaFile(saveName);
        }

    }

    /**
     * Returns the text after the last slash. Null, empty or slash-free input gives an empty
     * string: /sdcard/a/clip.mp4 gives clip.mp4, but clip.mp4 alone gives an empty name, which
     * saveMedia then saves as a .png image.
     */
    public String getFileName(String pathandname){

        if(TextUtils.isEmpty(pathandname)){
            return "";
        }
        int start=pathandname.lastIndexOf("/");
        if(start!=-1){
            return pathandname.substring(start+1);
        }else{
            return "";
        }

    }




}
