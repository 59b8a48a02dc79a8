/*
 * Full-screen viewer that pages through image and video paths or URLs passed in the launching
 * Intent, with optional save and report actions. onCreate reads the extras, sets the window flags,
 * and hands the shared imageList to ImagePagerAdapter. The adapter builds each page and loads its
 * bitmap or video frame on ThreadPoolOperator threads, posting results back through runOnUiThread.
 * The download button goes through DownloadClickListener, which picks the current page's URL after
 * the permission request. That URL selects ImageDownloadTask, which ends in saveBitmap, or
 * VideoDownloadTask, which reports through VideoSavedTask or VideoSaveFailedTask on the UI thread.
 * The static accessors at the end let the nested static classes reach the activity's fields.
 */
package com.obvetro.meitubao.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.RoundedTextView;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.ReportDialog;
import com.obvetro.meitubao.view.ui.view.ZoomImageView2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoostActivity extends BaseActivity {

    public ViewPager viewPager;
    /**
     * One slot per imageList entry, indexed by page position. instantiateItem stores each inflated
     * page here and destroyItem looks the page up by the same index to remove it.
     */
    public View[] imageViews;
    public TextView numberText;
    public RoundedTextView downloadView;
    public ImageView reportView;
    /**
     * Starting page index from the "Position" extra, default 0. It is also the start value of the
     * "n/total" counter.
     */
    public int position = 0;
    /**
     * True whenever imageList holds anything other than exactly one entry. Each page passes it to
     * ZoomImageView2.setJudgeBoundary.
     */
    public boolean multiImage;
    public List<String> imageList = new ArrayList<>();
    /**
     * When an Intent is present these three flags are replaced by its extras, which default to
     * false, so the initial values here apply only without an Intent.
     */
    public boolean isScreenshots = true;
    public boolean downloadEnabled = true;
    public boolean reportVisible = false;
    /**
     * Sent with the report text by the ReportDialog submit handler, together with
     * latestPaintingId.
     */
    public int reportedUserId;
    public String latestPaintingId;

    /**
     * setSystemUiVisibility replaces the whole flag set, so whichever of these flag methods runs
     * last decides the flags.
     */
    public void setImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide navigation bar
    }

    /**
     * Non-sticky immersive mode, plus the layout flags that lay content out as if the navigation
     * bar were hidden, so the layout does not jump when the bars reappear.
     */
    public final void setLayoutFullscreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Returns without change on a null window or below API 28. Otherwise the window extends into
     * the display cutout on the short edges, and two flags are ORed onto the current visibility
     * instead of replacing it.
     */
    @SuppressLint("WrongConstant")
    public static void setFullscreenWindow(Window window) {
        if (window == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();


            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            window.setAttributes(params);
            // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | 0x00000400 | 0x00000100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLayoutFullscreen replaces setImmersiveMode's flags; on API 28 and up
        // setFullscreenWindow adds its two flags to those of setLayoutFullscreen.
        setImmersiveMode();
        setLayoutFullscreen();

        setFullscreenWindow(getWindow());

        // Black window background shows behind pages whose bitmap has not loaded yet.
        getWindow().setBackgroundDrawableResource(R.color.black);
        setContentView(R.layout.activity_boost);
        if (getIntent() != null) {
            // Each entry is either an http URL or a local path or URI; the adapter and the
            // download tasks branch on AppUtils.isValidHttpUrl.
            imageList = getIntent().getStringArrayListExtra("IMAGE_LIST");
            position = getIntent().getIntExtra("Position", 0);
            // 通过传递的参数来判断是否允许截屏,如果不允许,则禁止截屏
            isScreenshots = getIntent().getBooleanExtra("screenshots", false);
            // The download button is only switched to VISIBLE here; otherwise it keeps the
            // visibility set in the layout.
            downloadEnabled = getIntent().getBooleanExtra("download", false);
            reportVisible = getIntent().getBooleanExtra("showReport", false);
            reportedUserId = getIntent().getIntExtra("reportedUserId", 0);
            latestPaintingId = getIntent().getStringExtra("latestPaintingId");
        }

        // Either condition alone adds FLAG_SECURE: screenshots not allowed by the extra, or a user
        // who is not VIP.
        if (!isScreenshots) {
            //设置截屏 FLAG_SECURE
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        if (!UserSessionManager.isVip()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // finish() only schedules closing; the rest of onCreate still runs with the empty list.
        if (imageList.isEmpty()) {
            finish();
        }

        // For example, 1 entry gives false and 3 entries give true.
        if (imageList.size() == 1) {
            multiImage = false;
        } else {
            multiImage = true;
        }
        downloadView = findViewById(R.id.tv_download);
        if (downloadEnabled) {
            downloadView.setVisibility(View.VISIBLE);
        }
        reportView = findViewById(R.id.iv_report);
        if (reportVisible) {
            reportView.setVisibility(View.VISIBLE);
        } else {
            reportView.setVisibility(View.GONE);
        }
        // The report call runs on a pool thread. The "已举报" toast appears only if reportPainting
        // returns without throwing, and any exception ends the task with no message.
        reportView.setOnClickListener(v -> new ReportDialog(BoostActivity.this, new ReportDialog.ReportListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSubmit(String detail) {
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MeituApi.getInstance().reportPainting(reportedUserId, latestPaintingId, detail);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToastInApp("已举报");
                                }
                            });
                        } catch (Exception ignored) {

                        }
                    }
                });
            }
        }).show());
        // Sized to the list so that instantiateItem can store each page at its position.
        imageViews = new View[imageList.size()];
        numberText = findViewById(R.id.tv_number);
        // The counter is shown only for two or more items; with one item it stays INVISIBLE but
        // keeps its space.
        if (imageList.isEmpty()) {
        } else {
            if (imageList.size()>1) {
                numberText.setVisibility(View.VISIBLE);
            } else {
                numberText.setVisibility(View.INVISIBLE);
            }
        }

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagePagerAdapter());
        // Integer addition runs before string concatenation. With Position 1 and 3 items, 1 + 1
        // gives 2 and the text is "2/3".
        numberText.setText(position + 1 + "/" + imageList.size());
        viewPager.setCurrentItem(position);
        // The counter is refreshed in onPageScrolled from the index of the first page being
        // displayed during a scroll; onPageSelected is left empty.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                numberText.setText(position + 1 + "/" + imageList.size());
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        downloadView.setOnClickListener(new DownloadClickListener(this));
    }

    /**
     * Saves a bitmap as a JPEG at quality 100, named with the current millisecond time, once the
     * storage permissions are granted. On any write exception it returns before the media-scan
     * broadcast and the toast. The denied callback does nothing.
     */
    public final void saveBitmap(Bitmap bitmap) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionHelper.requestPermissions(this, 0, null, new Runnable() {
            @Override
            public void run() {
                File saveDir = StorageUtils.getPicturesDir();
                //创建保存图片的文件
                // 以当前时间戳来为图片命名
                File saveFile = new File(saveDir, System.currentTimeMillis() + ".jpg");

                try {
                    FileOutputStream fos = new FileOutputStream(saveFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                //通知系统图库，更新数据
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(saveFile);
                intent.setData(uri);
                sendBroadcast(intent);
                // The toast is posted to the UI thread, whatever thread runs the granted callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 展示Toast
                        ToastUtils.showToastInApp("图片保存成功~");
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        }, permissions);


    }

    /**
     * Static class that holds the activity explicitly; the download tasks reach the activity
     * through listener.activity.
     */
    public static class DownloadClickListener implements View.OnClickListener {
        private final BoostActivity activity;

        public DownloadClickListener(BoostActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // On grant, downloadCurrent runs; on denial, PermissionDeniedTask only logs.
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionHelper.requestPermissions(activity, 0, null,
                    this::downloadCurrent, new PermissionDeniedTask(this), permissions);
        }

        /**
         * Uses the pager's current item, so the saved file matches the page on screen rather than
         * the starting position.
         */
        private void downloadCurrent() {
            String url = activity.imageList.get(getViewPager(activity).getCurrentItem());
            DebugLog.info("下载地址" + url);
            // Matches ".mp4" or ".webm" anywhere in the URL, the same check the pager adapter uses.
            // Any URL containing those extensions takes the video path.
            if (url.contains(".mp4") || url.contains(".webm")) {
                // 显示进对话框
                LoadingDialog2 dialog = new LoadingDialog2(activity, "正在下载...请稍后", false, false, false);
                dialog.showDialog();
                // 开启线程下载视频,并保存视频
                ThreadPoolOperator.getInstance().execute(new VideoDownloadTask(this, url, dialog));
            } else {
                // The image path shows no dialog; success gives the toast from saveBitmap.
                ThreadPoolOperator.getInstance().execute(new ImageDownloadTask(this, url));
            }
        }

    }

    /**
     * Inner class, so it reads imageList and calls finish and runOnUiThread on the enclosing
     * activity; the page count equals the list size.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The URL's extension chooses the video or the image branch. Loading runs on a pool
            // thread, and the bitmap is set on the ZoomImageView2 from the UI thread.
            View view = LayoutInflater.from(BoostActivity.this).inflate(R.layout.boost_vierpager_layout, null);
            ZoomImageView2 zoom = view.findViewById(R.id.zoom);
            zoom.setJudgeBoundary(isMultiImage(BoostActivity.this));
            ImageView mediaPlay = view.findViewById(R.id.iv_video);
            String url = imageList.get(position);
            // Video page: the play icon opens VideoViewActivity with the URL under "VideoData",
            // and the page shows a preview frame.
            if (url.contains(".mp4") || url.contains(".webm")) {
                mediaPlay.setVisibility(View.VISIBLE);
                mediaPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BoostActivity.this, VideoViewActivity.class);
                        intent.putExtra("VideoData", url);
                        startActivity(intent);
                    }
                });
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtils.isValidHttpUrl(url)) {
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            try {
                                media.setDataSource(url, new HashMap<String, String>());
                                String durationStr = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                long duration = durationStr != null ? Long.parseLong(durationStr) : 0;
                                
                                // Duration is in ms and the frame time is in µs, so the value is
                                // ms×1000/10, capped at 1,000,000. For example, 5000 ms gives
                                // 500,000 µs and 60,000 ms gives 1,000,000. A missing duration
                                // gives 0, the start of the video.
                                long timeToGetFrame = Math.min(1000000, (duration * 1000 / 10));
                                
                                Bitmap b = media.getFrameAtTime(timeToGetFrame, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                
                                if (b != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DebugLog.info("视频首帧获取成功");
                                            zoom.setImageBitmap(b);
                                        }
                                    });
                                } else {
                                    // 如果首帧获取失败，尝试获取第一帧作为备用方案
                                    Bitmap firstFrame = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                    if (firstFrame != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DebugLog.info("视频首帧获取成功(备用方案)");
                                                zoom.setImageBitmap(firstFrame);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                DebugLog.info("视频首帧获取失败: " + e.getMessage());
                                e.printStackTrace();
                            } finally {
                                try {
                                    // Release runs in finally, so the retriever is freed on
                                    // success, null frame and exception alike; a failing release
                                    // is only logged.
                                    media.release();
                                } catch (Exception releaseException) {
                                    DebugLog.info("释放MediaMetadataRetriever失败: " + releaseException.getMessage());
                                }
                            }
                        } else {
                            // A non-http entry is parsed as a Uri and opened through the activity
                            // context, and only the frame at time 0 is tried.
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            try {
                                media.setDataSource(BoostActivity.this, Uri.parse(url));
                                Bitmap b = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                
                                if (b != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DebugLog.info("本地视频首帧获取成功");
                                            zoom.setImageBitmap(b);
                                        }
                                    });
                                } else {
                                    DebugLog.info("本地视频首帧获取失败，bitmap为null");
                                }
                            } catch (Exception e) {
                                DebugLog.info("本地视频首帧获取失败: " + e.getMessage());
                                e.printStackTrace();
                            } finally {
                                try {
                                    media.release();
                                } catch (Exception releaseException) {
                                    DebugLog.info("释放MediaMetadataRetriever失败: " + releaseException.getMessage());
                                }
                            }
                        }
                    }
                });
            } else {
                mediaPlay.setVisibility(View.GONE);
                // Image page: an http URL is fetched and decoded in full. A local path is decoded
                // by ImageUtils.decodeFileToFit against the screen size. An IOException or a null
                // decode leaves the page without a bitmap.
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtils.isValidHttpUrl(url)) {
                            try {
                                URL myFileUrl = new URL(url);
                                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                                conn.setDoInput(true);
                                conn.connect();
                                InputStream is = conn.getInputStream();
                                Bitmap bitmap = BitmapFactory.decodeStream(is);
                                is.close();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        zoom.setImageBitmap(bitmap);
                                    }
                                });
                            } catch (IOException e) {
                            }
                        } else {
                            Bitmap bitmap = ImageUtils.
                                    decodeFileToFit(url, DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
                            if (bitmap != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        zoom.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        }

                    }
                });
            }

            // A single tap or a click on the image closes the viewer.
            zoom.setOnActionListener(new ZoomImageView2.SingleTapListener() {
                @Override
                public void onSingleTap() {
                    finish();
                }
            });
            zoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Stored before adding, so destroyItem can find the same view by position.
            getImageViews(BoostActivity.this)[position] = view;
            getViewPager(BoostActivity.this).addView(view);

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(getImageViews(BoostActivity.this)[position]);
        }
    }

    /**
     * Fetches or decodes the image the same way the pager does, then passes it to saveBitmap
     * through showBitmap. A null bitmap or an IOException saves nothing and shows nothing.
     */
    public static class ImageDownloadTask implements Runnable {
        private final DownloadClickListener listener;
        private final String url;

        public ImageDownloadTask(DownloadClickListener listener, String url) {
            this.listener = listener;
            this.url = url;
        }

        @Override
        public void run() {
            if (AppUtils.isValidHttpUrl(url)) {
                try {
                    URL myFileUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    if (bitmap != null) {
                        showBitmap(listener.activity, bitmap);
                    }
                } catch (IOException e) {
                    return;
                }
            } else {
                Bitmap bitmap = ImageUtils.
                        decodeFileToFit(url, DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
                if (bitmap != null) {
                    showBitmap(listener.activity, bitmap);
                }
            }
        }
    }

    /**
     * MeituApi.convertWebmToMp4 returns the video as a Base64 string. It is decoded and written to
     * a millisecond-named .mp4 in the pictures dir, for .webm and .mp4 URLs alike. Any exception
     * from the request, the decoding or the write goes to VideoSaveFailedTask.
     */
    public static class VideoDownloadTask implements Runnable {
        private final String url;
        private final LoadingDialog2 dialog;
        private final DownloadClickListener listener;

        public VideoDownloadTask(DownloadClickListener listener, String url, LoadingDialog2 dialog) {
            this.listener = listener;
            this.url = url;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            try {
                // 存在视频地址, 开启请求
                String base64File = MeituApi.getInstance().convertWebmToMp4(url, true);
                File saveDir = StorageUtils.getPicturesDir();
                //创建保存视频的文件
                // 以当前时间戳来为视频命名
                File saveFile = new File(saveDir, System.currentTimeMillis() + ".mp4");
                DebugLog.info("视频保存地址" + saveFile.getAbsolutePath());
                byte[] fileData = Base64.decode(base64File, Base64.DEFAULT);
                // try-with-resources closes the stream even if write throws.
                try (FileOutputStream stream = new FileOutputStream(saveFile)) {
                    stream.write(fileData);
                }
                // 线程回到主线程关闭提示框
                listener.activity.runOnUiThread(new VideoSavedTask(this, saveFile));
            } catch (Exception e) {
                // 产生错误,那么需要显示错误信息
                listener.activity.runOnUiThread(new VideoSaveFailedTask(this, e));

            }
        }
    }

    /**
     * Runs on the UI thread after the file is written: it closes the dialog, asks the media
     * scanner to index the file, and shows a toast.
     */
    public static class VideoSavedTask implements Runnable {
        private final VideoDownloadTask task;
        private final File file;

        public VideoSavedTask(VideoDownloadTask task, File file) {
            this.task = task;
            this.file = file;
        }


        @Override
        public void run() {
            task.dialog.dismissDialog();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            task.listener.activity.sendBroadcast(intent);
            // 展示Toast
            ToastUtils.showToastInApp("视频保存成功~");
        }
    }

    /**
     * Runs on the UI thread: it closes the dialog and shows the exception's message as the toast.
     */
    public static class VideoSaveFailedTask implements Runnable {
        private final VideoDownloadTask task;
        private final Exception exception;

        public VideoSaveFailedTask(VideoDownloadTask task, Exception exception) {
            this.task = task;
            this.exception = exception;
        }
    

        @Override
        public void run() {
            task.dialog.dismissDialog();
            ToastUtils.showToastInApp(exception.getMessage());
        }
    }

    public static class PermissionDeniedTask implements Runnable {
        private final DownloadClickListener listener;

        public PermissionDeniedTask(DownloadClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Denial only produces a log entry; no message reaches the user.
            DebugLog.info("权限被拒绝");
        }
    }

    /**
     * Static accessors read the activity's fields; getViewPager, getImageViews, isMultiImage and
     * showBitmap are called from the nested classes above.
     */
    public static int getReportedUserId(BoostActivity boostActivity) {
        return boostActivity.reportedUserId;
    }

    public static String getLatestPaintingId(BoostActivity boostActivity) {
        return boostActivity.latestPaintingId;
    }

    public static TextView getNumberText(BoostActivity boostActivity) {
        return boostActivity.numberText;
    }

    public static ViewPager getViewPager(BoostActivity boostActivity) {
        return boostActivity.viewPager;
    }

    /**
     * Passes the bitmap to saveBitmap, which writes it to storage.
     */
    public static void showBitmap(BoostActivity boostActivity, Bitmap bitmap) {
        boostActivity.saveBitmap(bitmap);
    }

    public static boolean isMultiImage(BoostActivity boostActivity) {
        return boostActivity.multiImage;
    }

    public static View[] getImageViews(BoostActivity boostActivity) {
        return boostActivity.imageViews;
    }
}
