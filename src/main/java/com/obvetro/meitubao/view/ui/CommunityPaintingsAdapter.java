/*
 * Renders a full-screen RecyclerView feed of community paintings and videos, using
 * UnlockPaintingsHolder for normal items and DoingsHolder for items whose control-net type is
 * "doings". Binding decides, for each item, whether its prompt is blurred and whether it may be
 * downloaded. The blur result is written back onto the RepairedPIC, and the click handlers read it
 * later to choose between a gate dialog and an ItemActionListener callback. Videos play through a
 * MediaPlayer on each holder's TextureView, from a cached local copy when that copy is valid. A
 * static currentHolder records the playing holder for pause and resume, while the cover stays in
 * the Banner2 until frames advance. Saving runs on worker threads, writes through MediaStore on
 * Android 10 and later or to a pictures directory before that, and reports back on the UI thread;
 * delete results return through MessageHandler.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.DetailsInfo;
import com.obvetro.meitubao.Infos.LoraStyleInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.ActivityHolder;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.MediaPlayerHelper;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.downloadutil.DownloadCallback;
import com.obvetro.meitubao.downloadutil.DownloadRequest;
import com.obvetro.meitubao.downloadutil.FileDownloadThread;
import com.obvetro.meitubao.view.activity.AIPaintingActivity;
import com.obvetro.meitubao.view.activity.BoostActivity;
import com.obvetro.meitubao.view.activity.CommunityPaintingsActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.activity.PublishActivity;
import com.obvetro.meitubao.view.activity.UnlockPaintingsNewActivity;
import com.obvetro.meitubao.view.ui.banner.Banner2;
import com.obvetro.meitubao.view.ui.banner.holder.BannerImageHolder2;
import com.obvetro.meitubao.view.ui.banner.indicator.RectangleIndicator;
import com.obvetro.meitubao.view.ui.banner.listener.BannerPageListener;
import com.obvetro.meitubao.view.ui.banner.util.BannerUtils2;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.DeleteConfirmDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.UnlockDialog;
import com.obvetro.meitubao.view.ui.expandable.ExpandableBuilder;
import com.obvetro.meitubao.view.ui.expandable.ExpandableTextView;
import com.obvetro.meitubao.view.ui.expandable.TagStyleCallback;
import com.obvetro.meitubao.view.ui.pop.CommunityPopup;
import com.obvetro.meitubao.view.ui.view.LoveView;
import com.obvetro.meitubao.view.ui.view.RoundImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已解锁画作适配器
 */
public class CommunityPaintingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Static, so it is shared by every adapter instance. onPrepared sets it once a player has
     * really started, and releasePlayback or clearCurrentHolder clear it. resumeCurrentHolder
     * restarts whichever holder it points at, so it must be cleared whenever its player goes away.
     */
    public static UnlockPaintingsHolder currentHolder;
    /**
     * screenX and screenY hold the on-screen position of the floating layout of the first holder
     * that gets laid out. onBindViewHolder measures it only while both values are still 0, and
     * after that it never overwrites a non-zero value.
     */
    public int screenX;
    public int screenY;
    /**
     * Bitmap that boostImage decodes on its worker thread. When it is null after decoding, handler
     * message 1002 is sent and the activity is finished instead of opening BoostActivity.
     */
    public Bitmap boostBitmap;
    /**
     * Read when successDialog is confirmed, which wraps it in a one-element list for
     * PaintingCache. It therefore has to be assigned before that dialog can be confirmed.
     */
    public RepairedPIC sharePic;
    /**
     * Receives every item action. Apart from the back buttons, the handlers call it without a null
     * check, so setItemListener has to run before the user can tap any row.
     */
    public ItemActionListener itemListener;
    public String cachedPath = null;
    public boolean loadFailed = false;
    /**
     * Built with Handler's no-argument constructor, so it delivers on the looper of the thread
     * that creates the adapter. Worker threads send delete results (279, 272) and failures (1002)
     * here, and holders use it to schedule progressCheckTask.
     */
    public final MessageHandler handler = new MessageHandler();
    public int lastBannerPosition = 0;
    /**
     * While true, the hint overlay popBgLayout is shown on blurred items for non-VIP users.
     * Tapping the overlay sets it false and rebinds every row, so the overlay disappears on all
     * items at once, not just the tapped one.
     */
    public boolean showBlurHint = true; //模糊图标提示
    public boolean isLoading = false;
    public int currentPosition = 0;
    public String keyword = "null";
    public boolean isRefreshing = false;
    /**
     * Set to true by each list refresh in this class: replaceData, appendData,
     * updateDataWithHighlight, the overlay tap, and handler codes 1000 and 274.
     */
    public boolean dataChanged = false; // 数据变化标志
    public List<Object> bannerItems = new ArrayList<>(); // 轮播图数据
    /**
     * An adapter-wide list, not a per-holder one. The start/end tabs and the asynchronous banner
     * loader overwrite it with the latest preview image, so it reflects whichever row posted last.
     */
    public List<Object> previewImages = new ArrayList<>(); // 轮播图数据
    /**
     * Every holder's banner page listener writes this field, so it holds the page most recently
     * selected on any banner in the list.
     */
    public int currentBannerIndex = 0;
    /**
     * Formats createTime (epoch milliseconds) as year-month-day for the time row.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * When an item's paintingsId equals this value, binding advances that item's banner by one
     * page. The empty default never triggers, because binding checks for emptiness first.
     */
    public String highlightPaintingId = ""; // 需要高亮显示的画作ID
    /**
     * False only when the constructor received selectorPosition -1; any other value, including 0,
     * turns the badge on.
     */
    public boolean showBadge = false;
    /**
     * Assigned once in the constructor from AppTu.isLargeScreen(activity). The VIP checks in
     * binding and in the download flow call UserSessionManager.isVip() instead of this field.
     */
    public boolean isVipUser = false;
    public boolean showMoreIconFlag = false;
    public boolean isSaving = false;
    /**
     * Lock used by getPicAt for its bounds-checked read of pics. Within this class, getPicAt is
     * the only method that synchronizes on it.
     */
    public final Object dataLock = new Object();
    public Activity activity;
    public boolean isPublic;
    public boolean showDelete;     //显示删除按钮
    /**
     * When true, the blurred-item branch near the end of binding is skipped. The button then
     * always reads "draw same" and the hint overlay stays hidden, even for blurred items and
     * non-VIP users.
     */
    public boolean showComment;
    public int viewMode;
    /**
     * Read in each UnlockPaintingsHolder constructor to pick the "more" icon instead of the info
     * icon. Changing it later affects only holders created afterwards.
     */
    public boolean showMoreIcon;
    /**
     * The backing list that getItemCount, getItemViewType and onBindViewHolder index directly.
     * replaceData and appendData mutate it in place, while updateDataWithHighlight replaces the
     * reference with the caller's list object.
     */
    public List<RepairedPIC> pics;
    public boolean showAboveLine;
    public ExecuteDialog progressDialog;
    public CommunityPopup sharePopup;
    public AdProgressDialog loadingDialog;
    public PaintingsAdDialog backgroundDialog;
    public LayoutInflater inflater;
    public UnlockDialog payVipDialog;
    /**
     * Shared loading dialog. The delete flow changes its hint text, and handler codes 279, 272,
     * 1000 and 1001 dismiss it.
     */
    public LoadingDialog2 upscaleDialog;
    /**
     * Confirm opens UnlockPaintingsNewActivity for sharePic. The painting is passed through
     * PaintingCache instead of the intent, with extras that mark it as free to view and free to
     * download.
     */
    public PaintingStatusDialog successDialog;

    /**
     * Copies the display flags and builds every dialog up front, so all binds and clicks reuse the
     * same dialog instances. The activity passed in is used for all intents, resources, permission
     * requests and UI-thread posts, so it must outlive the adapter's background work.
     */
    public CommunityPaintingsAdapter(Activity activity, List<RepairedPIC> pics, int viewType, boolean isPublic, boolean showComment, int viewModel, int selectorPosition, boolean showAboveLine, boolean showDelete, int type, boolean showMoreIcon) {
        this.activity = activity;
        this.isPublic = isPublic;
        this.showDelete = showDelete;
        this.showComment = showComment;
        this.viewMode = viewModel;
        this.showMoreIcon = showMoreIcon;
        this.pics = pics;
        this.showAboveLine = showAboveLine;
        progressDialog = new ExecuteDialog(activity);
        sharePopup = new CommunityPopup(this.activity);
        if (selectorPosition == -1) {
            showBadge = false;
        } else {
            showBadge = true;
        }
        loadingDialog = new AdProgressDialog(this.activity, this.activity.getString(R.string.progress_hint_backstage), false, false, false);
        // The background-processing dialog is built with back and close callbacks that do nothing.
        backgroundDialog = new PaintingsAdDialog(this.activity, "后台处理", false, false, true, new PaintingsAdDialog.PaintingsAdListener() {
            @Override
            public void onBack() {

            }

            @Override
            public void onClose() {

            }
        });
        isVipUser = AppTu.isLargeScreen(activity);
        inflater = LayoutInflater.from(this.activity);
        payVipDialog = new UnlockDialog(this.activity);
        upscaleDialog = new LoadingDialog2(this.activity, "正在升级高清...请稍后", false, false, false);
        successDialog = new PaintingStatusDialog(this.activity, "画作制作成功，请前往历史记录中查看", false, false, true, new PaintingStatusDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The intent carries type 0, SHOW_AGAIN 1 and the free-look and free-download
                // flags. It is started with FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(activity, UnlockPaintingsNewActivity.class);
                intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                intent.putExtra("SHOW_AGAIN", 1);
                List<RepairedPIC> picList = new ArrayList<>();
                picList.add(sharePic);
                PaintingCache.getInstance().setPaintings(picList);
                intent.putExtra("type", 0);
                intent.putExtra("FREE_DOWNLOAD", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("FREE_LOOK", true);
                activity.startActivity(intent);
            }
        }, 0, null);

        // The VIP button of the unlock dialog opens PayVipActivity with pay type 0 and a fixed
        // order-source label.
        payVipDialog.setListener(new UnlockDialog.UnlockListener() {
            @Override
            public void onVipClick() {
                Intent intent = new Intent(CommunityPaintingsAdapter.this.activity, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 0);
                intent.putExtra("extra_order_from", "AI绘画画同款");
                CommunityPaintingsAdapter.this.activity.startActivity(intent);
            }
        });
    }

    // 清除当前播放Holder的方法
    public static void clearCurrentHolder() {
        currentHolder = null;
        DebugLog.info("清除当前播放的Holder引用");
    }

    /**
     * Click handler for the "draw same"/unlock button. It relies on the blurMask written by
     * onBindViewHolder, so the result depends on the last bind of this row. Unblurred items go
     * straight to onPaintingClick. A blurred item outside the self-only scope gets a pay dialog
     * when its scope is points-visible with a positive cost, and a follow dialog otherwise. A
     * self-only item opens only for its own author; anyone else sees an information dialog.
     */
    private void handleItemClick(RepairedPIC repairedPIC, UnlockPaintingsHolder holder, int position, View view) {
        if (repairedPIC.isBlurMask()) { //模糊
            if (!repairedPIC.getPromptPublicScope().equals("仅自己可见")) {
                if (!TextUtils.isEmpty(repairedPIC.getPromptPublicScope()) && repairedPIC.getPromptPublicScope().equals("积分可见") && repairedPIC.getCost_point() > 0) {
                    // In the pay dialog's onDismiss callback, an item already bought opens through
                    // onPaintingClick at the bind-time position. Otherwise onShare receives the
                    // painting id as its path, mode 0 and false, and the listener takes the
                    // purchase from there.
                    new CommonDialog(activity, "提示", String.format("您需支付%d积分解锁描述词才能画同款哦~", Integer.valueOf(repairedPIC.getCost_point())), "支付", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            if (repairedPIC.isBuy()) {
                                itemListener.onPaintingClick(pics.get(position));
                            } else {
                                itemListener.onShare(repairedPIC.getPaintingsId(), repairedPIC, 0, false);
                            }
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).show();
                } else {
                    // The follow dialog forwards to onUserClick only while the follow button is
                    // still visible, that is, while the author is not yet followed. The author id
                    // is parsed from the string userId.
                    new CommonDialog(activity, "提示", "您需关注才能画同款哦~", "关注", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            if (holder.concernButton.getVisibility() == View.VISIBLE) {
                                itemListener.onUserClick(holder.getAdapterPosition(), Integer.valueOf(repairedPIC.getUserId()));
                            }
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).show();
                }
            } else if (repairedPIC.getUserId().equals(UserSessionManager.getCurrentUser().getId())) { //自己
                itemListener.onPaintingClick(pics.get(position));
            } else {
                new CommonDialog(activity, "提示", "画作作者设置了描述词不可见，您可以看看其他作品", "我知道了", "", new ActionCallback() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                }).show();
            }
            return;
        }
        itemListener.onPaintingClick(pics.get(position));
    }

    /**
     * Back-button action; unlike most handlers here, it checks itemListener for null.
     */
    private void onBackClick(View view) {
        if (itemListener != null) {
            itemListener.onBack();
        }
    }

    /**
     * Restarts playback on the holder stored in currentHolder, if there is one. resumePlayback
     * itself skips a player that is already playing, so calling this twice does no harm.
     */
    public static void resumeCurrentHolder() {
        UnlockPaintingsHolder holder = currentHolder;
        if (holder != null) {
            holder.resumePlayback();
            DebugLog.info("从VideoViewActivity返回，恢复视频播放");
        }
    }

    /**
     * 替换所有数据
     */
    public void replaceData(List<RepairedPIC> newPics) {
        pics.clear();
        dataChanged = true;
        pics.addAll(newPics);
        notifyDataSetChanged();
    }

    /**
     * Copies an existing local image file into the shared gallery. It does blocking file I/O, so
     * saveImage calls it from a new thread, and every toast and dialog is posted back with
     * runOnUiThread. A missing source file only shows a toast and returns before anything is
     * created.
     */
    public final void saveLocalImage(String localPath) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            File sourceFile = new File(localPath);
            if (!sourceFile.exists()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastInApp("本地图片文件不存在");
                    }
                });
                return;
            }
            // 获取文件扩展名
            String fileExtension = getFileExtension(localPath);
            if (TextUtils.isEmpty(fileExtension) || fileExtension.equals("bmp")) {
                fileExtension = "jpg";
            }
            // The file name is the current millisecond count plus the extension, for example
            // "<millis>.png".
            String fileName = System.currentTimeMillis() + "." + fileExtension;
            // 针对Android 10及以上版本使用MediaStore API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + fileExtension);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                Uri uri = null;
                try {
                    uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    // A null URI from insert is turned into an IOException so that the shared
                    // catch below reports it the same way as a copy failure.
                    if (uri == null) {
                        throw new IOException("创建媒体文件URI失败");
                    }
                    inputStream = new FileInputStream(sourceFile);
                    outputStream = activity.getContentResolver().openOutputStream(uri);

                    if (outputStream != null) {
                        // Copies in 8 KB chunks until read returns -1, then flushes before the
                        // success dialog is posted.
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        outputStream.flush();
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PaintingStatusDialog(activity, "图片保存成功！", false, false, false, new PaintingStatusDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {

                                }
                            }, 1, null).showDialog();
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    // If writing fails after the row was inserted, the MediaStore row is deleted
                    // so that no empty entry remains in the gallery.
                    if (uri != null) {
                        activity.getContentResolver().delete(uri, null, null);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastInApp("保存图片失败：" + e.getMessage());
                        }
                    });
                } finally {
                    // Each stream is closed in its own try, so a failure closing the input does
                    // not prevent closing the output.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                // Before Android 10 the target is a plain file in the app's pictures directory,
                // named the same way as the MediaStore entry.
                File targetFile = new File(FileUtil.getPicturesDir(), fileName);

                try {
                    inputStream = new FileInputStream(sourceFile);
                    outputStream = new FileOutputStream(targetFile);

                    // 直接复制文件
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    outputStream.flush();

                    // Files written directly do not show up in the gallery on their own; scanFile
                    // broadcasts a scan request for the new path before the success dialog.
                    scanFile(targetFile.getAbsolutePath());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PaintingStatusDialog(activity, "图片保存成功！", false, false, false, new PaintingStatusDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {

                                }
                            }, 1, null).showDialog();

                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastInApp("保存图片失败：" + e.getMessage());
                        }
                    });
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastInApp("复制本地图片失败：" + e.getMessage());
                }
            });
        }
    }

    /**
     * Saves what the selected tab of a row shows. For video items, index 0 saves the video itself,
     * 1 the start image and 2 the end image. Non-video items always save the current banner image,
     * whatever the index.
     */
    public final void saveMedia(Banner2 banner, int position, int index) {
        // With more than one banner page, the page index is the banner's current item minus one,
        // so current item 3 selects pathList.get(2). With a single page the index stays 0.
        int currentItem = 0;
        if (banner.getItemCount() > 1) {
            currentItem = banner.getCurrentItem() - 1;
        }
        String urlToDownload = null;
        if (TextUtils.isEmpty(pics.get(position).getRelease_type()) || !pics.get(position).getRelease_type().equals("视频")) {
            //多图
            if (!TextUtils.isEmpty(pics.get(position).getImage_list())) {
                List<String> pathList = new Gson().fromJson(pics.get(position).getImage_list(), new TypeToken<List<String>>() {
                }.getType());
                // An index outside image_list falls back to the first entry. An empty list leaves
                // urlToDownload null, and that null goes on to saveImage.
                if (pathList.size() > 0 && currentItem >= 0 && currentItem < pathList.size()) {
                    urlToDownload = pathList.get(currentItem);
                } else if (pathList.size() > 0) {
                    urlToDownload = pathList.get(0);
                }
            } else {
                urlToDownload = pics.get(position).getPath();
            }
            saveImage(urlToDownload);

        } else {
            //视频
            if (index == 0) {
                if (!TextUtils.isEmpty(pics.get(position).getVideoPath())) {
                    LoadingDialog2 loadingDialog = new LoadingDialog2(activity, "正在下载...请稍后", false, false, false);
                    loadingDialog.showDialog();
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DebugLog.info("视频路径" + pics.get(position).getVideoPath());
                                // convertWebmToMp4 returns the video as a Base64 string; both
                                // storage branches decode the whole string in memory before
                                // writing it out.
                                String file = MeituApi.getInstance().convertWebmToMp4(pics.get(position).getVideoPath(), true);
                                // Named "<title>-<millis>.mp4"; a null title becomes the text
                                // "null" through string concatenation.
                                String fileName = pics.get(position).getPaintingsTitle() + "-" + System.currentTimeMillis() + ".mp4";
                                // 针对Android 10及以上版本使用MediaStore API
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                                    values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                                    // On Android 10 and later videos go into the Movies
                                    // collection, while older versions write them to the same
                                    // pictures directory used for images.
                                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);

                                    Uri uri = null;
                                    OutputStream outputStream = null;

                                    try {
                                        uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                        if (uri == null) {
                                            throw new IOException("创建媒体文件URI失败");
                                        }
                                        outputStream = activity.getContentResolver().openOutputStream(uri);
                                        // 将Base64字符串解码后写入文件
                                        if (outputStream != null) {
                                            byte[] decodedBytes = Base64.decode(file, Base64.DEFAULT);
                                            outputStream.write(decodedBytes);
                                            outputStream.flush();
                                        }
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingDialog.dismissDialog();
                                                new PaintingStatusDialog(activity, "视频保存成功！", false, false, false, new PaintingStatusDialog.OnConfirmListener() {
                                                    @Override
                                                    public void onConfirm() {

                                                    }
                                                }, 1, null).showDialog();
                                            }
                                        });

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        if (uri != null) {
                                            activity.getContentResolver().delete(uri, null, null);
                                        }
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingDialog.dismissDialog();
                                                ToastUtils.showToastInApp("保存视频失败：" + e.getMessage());
                                            }
                                        });
                                    } finally {
                                        if (outputStream != null) {
                                            try {
                                                outputStream.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                } else {
                                    // Before Android 10 the decoded bytes go to a file in the
                                    // pictures directory. try-with-resources closes the stream,
                                    // and the scan runs later on the UI thread.
                                    File videoFile = new File(FileUtil.getPicturesDir(), fileName);
                                    DebugLog.info("视频保存地址" + videoFile.getAbsolutePath());
                                    byte[] decodedBytes = Base64.decode(file, Base64.DEFAULT);
                                    try (FileOutputStream videoOut = new FileOutputStream(videoFile)) {
                                        videoOut.write(decodedBytes);
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismissDialog();
                                            scanFile(videoFile.getPath());
                                            new PaintingStatusDialog(activity, "视频保存成功！", false, false, false, new PaintingStatusDialog.OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {

                                                }
                                            }, 1, null).showDialog();
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismissDialog();
                                        ToastUtils.showToastInApp(e.getMessage());
                                    }
                                });
                            }
                        }
                    });
                }
                // Returning here keeps the video branch from falling through to saveImage.
                return;
            } else if (index == 1) {
                // Index 1 and 2 save the stored start and end images. Any other index leaves
                // urlToDownload null and still calls saveImage.
                urlToDownload = pics.get(position).getStart_img();
            } else if (index == 2) {
                urlToDownload = pics.get(position).getEnd_img();
            }
            saveImage(urlToDownload);
        }
    }

    /**
     * Streams an image from imageUrl into the gallery, using the same two storage branches as
     * saveLocalImage. It does network I/O, so it must not run on the main thread; saveImage starts
     * it on a new thread.
     */
    public final void downloadImage(String imageUrl) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // The connection is opened before the name is computed, so an unreachable host lands
            // in the outer catch with the download-failed message and no gallery entry is created.
            connection.connect();

            // 获取文件扩展名
            String fileExtension = getFileExtension(imageUrl);
            if (TextUtils.isEmpty(fileExtension)) {
                fileExtension = "jpg";
            }

            String fileName = System.currentTimeMillis() + "." + fileExtension;

            // 针对Android 10及以上版本使用MediaStore API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + fileExtension);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                Uri uri = null;
                try {
                    uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) {
                        throw new IOException("创建媒体文件URI失败");
                    }
                    inputStream = connection.getInputStream();
                    outputStream = activity.getContentResolver().openOutputStream(uri);

                    if (outputStream != null) {
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        outputStream.flush();
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PaintingStatusDialog(activity, "图片保存成功！", false, false, false, new PaintingStatusDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {

                                }
                            }, 1, null).showDialog();
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    if (uri != null) {
                        activity.getContentResolver().delete(uri, null, null);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastInApp("保存图片失败：" + e.getMessage());
                        }
                    });
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                File targetFile = new File(FileUtil.getPicturesDir(), fileName);

                try {
                    inputStream = connection.getInputStream();
                    outputStream = new FileOutputStream(targetFile);

                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    outputStream.flush();

                    scanFile(targetFile.getAbsolutePath());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PaintingStatusDialog(activity, "图片保存成功！", false, false, false, new PaintingStatusDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {

                                }
                            }, 1, null).showDialog();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastInApp("保存图片失败：" + e.getMessage());
                        }
                    });
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastInApp("下载图片失败：" + e.getMessage());
                }
            });
        }
    }

    //选择图片保存
    public final void saveCurrentImage(Banner2 banner, int position, int index) {
        int currentItem = 0;
        // Uses the same page rule as saveMedia: with several pages, current item minus one;
        // otherwise 0. Out-of-range values fall back to the first image below.
        if (banner.getItemCount() > 1) {
            currentItem = banner.getCurrentItem() - 1;
        }
        if (!TextUtils.isEmpty(pics.get(position).getRelease_type()) && pics.get(position).getRelease_type().equals("视频")) {
            saveMedia(banner, position, index);
            return;
        }
        String urlToDownload = null;
        if (!TextUtils.isEmpty(pics.get(position).getImage_list())) {
            // 获取对应位置的图片URL
            List<String> pathList = new Gson().fromJson(pics.get(position).getImage_list(), new TypeToken<List<String>>() {
            }.getType());
            if (pathList.size() > 0 && currentItem >= 0 && currentItem < pathList.size()) {
                urlToDownload = pathList.get(currentItem);
            } else if (pathList.size() > 0) {
                // 如果没有对应图片，使用第一张
                urlToDownload = pathList.get(0);
            }
        } else {
            urlToDownload = pics.get(position).getPath();
        }

        if (!TextUtils.isEmpty(urlToDownload)) {
            if (!TextUtils.isEmpty(pics.get(position).getPaintingsTitle())) {
                pics.get(position).getPaintingsTitle().replaceAll("[^a-zA-Z0-9\u4e00-\u9fa5]", "_");
                TextUtils.isEmpty(getFileExtension(urlToDownload));
                System.currentTimeMillis();
            }
            new ActivityHolder(activity);
            saveImage(urlToDownload);
        }
    }

    /**
     * 从文件路径中获取文件扩展名
     */
    public final String getFileExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) return "";

        // 去除URL中可能存在的参数
        int queryIndex = filePath.indexOf('?');
        if (queryIndex != -1) {
            filePath = filePath.substring(0, queryIndex);
        }

        // 获取最后一个点号的位置
        int dotIndex = filePath.lastIndexOf('.');
        if (dotIndex != -1 && dotIndex < filePath.length() - 1) {
            return filePath.substring(dotIndex + 1).toLowerCase();
        }
        return "";
    }

    /**
     * The volume is 0.8 on both channels when hasAudio is true and the item is not muted, and 0
     * otherwise. The surface listener is installed on every call, so a surface that appears later,
     * or appears again after being destroyed, builds a fresh player for path even when playback
     * already started above.
     */
    public final void playVideo(String path, UnlockPaintingsHolder holder, boolean hasAudio) {
        DebugLog.info("是否声音" + hasAudio);
        // If the surface already exists, playback starts now instead of waiting for
        // onSurfaceTextureAvailable. A holder whose player plays this same item just has its video
        // surface shown again; a player left from another item is released and replaced.
        RepairedPIC playingPic = getPicAt(holder.getAdapterPosition());
        if (holder.videoTextureView.isAvailable()) {
            // 如果Surface已准备好，直接播放视频
            if (holder.mediaPlayer != null && holder.playingPic == playingPic) {
                holder.showVideoSurface();
            } else {
                if (holder.mediaPlayer != null) {
                    holder.mediaPlayer.release();
                }
                holder.playingPic = playingPic;
                try {
                    holder.banner.setVisibility(View.VISIBLE);
                    holder.mediaPlayer = new MediaPlayer();
                    int position = holder.getAdapterPosition();
                    // The item is looked up again by the holder's current adapter position. When
                    // the holder has no position, or the lookup returns null, the player starts
                    // muted.
                    if (position != RecyclerView.NO_POSITION && hasAudio) {
                        RepairedPIC pic = getPicAt(position);
                        if (pic != null) {
                            boolean isMuted = pic.isAudioMuted();
                            // 设置音量
                            float leftVolume = isMuted ? 0 : 0.8f;
                            float rightVolume = isMuted ? 0 : 0.8f;
                            holder.mediaPlayer.setVolume(leftVolume, rightVolume);
                        } else {
                            holder.mediaPlayer.setVolume(0, 0);
                        }
                    } else {
                        holder.mediaPlayer.setVolume(0, 0);
                    }

                    holder.mediaPlayer.reset();

                    Surface playerSurface = new Surface(holder.videoTextureView.getSurfaceTexture());
                    holder.mediaPlayer.setSurface(playerSurface);
                    playerSurface.release();
                    holder.mediaPlayer.setDataSource(path);

                    // The clip loops and playback starts in onPrepared after prepareAsync, so
                    // preparation does not block the UI thread.
                    holder.mediaPlayer.setLooping(true);
                    holder.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // currentHolder is set only once playback has really started, so
                            // resumeCurrentHolder never points at a holder whose player is still
                            // preparing.
                            holder.mediaPlayer.start();
                            currentHolder = holder;
                            DebugLog.info("视频开始播放，设置当前播放Holder");
                        }
                    });

                    holder.mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                            // On the first rendered frame, showVideoSurface makes the texture
                            // visible and starts progressCheckTask, which hides the cover banner
                            // once the playback position moves past 0.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                // 第一帧渲染完成，可以显示视频表面
                                holder.showVideoSurface();
                            }
                            return false;
                        }
                    });
                    holder.mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    DebugLog.info("播放失败" + e.getMessage());
                    holder.releasePlayback();
                }
            }
        }

        holder.videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
                // 创建MediaPlayer并设置到TextureView
                try {
                    // Runs when the TextureView's surface becomes available. It always creates a
                    // new player and records playingPic, so a surface that is recreated later gets
                    // its own player for the same path.
                    holder.banner.setVisibility(View.VISIBLE);
                    holder.mediaPlayer = new MediaPlayer();
                    holder.playingPic = playingPic;
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && hasAudio) {
                        RepairedPIC pic = getPicAt(position);
                        if (pic != null) {
                            boolean isMuted = pic.isAudioMuted();
                            // 设置音量
                            float leftVolume = isMuted ? 0 : 0.8f;
                            float rightVolume = isMuted ? 0 : 0.8f;
                            holder.mediaPlayer.setVolume(leftVolume, rightVolume);
                        } else {
                            holder.mediaPlayer.setVolume(0, 0);
                        }
                    } else {
                        holder.mediaPlayer.setVolume(0, 0);
                    }
                    Surface playerSurface = new Surface(surfaceTexture);
                    holder.mediaPlayer.setSurface(playerSurface);
                    playerSurface.release();
                    holder.mediaPlayer.setDataSource(path);

                    holder.mediaPlayer.setLooping(true);
                    holder.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            holder.mediaPlayer.start();
                            currentHolder = holder;
                            DebugLog.info("视频开始播放，设置当前播放Holder");
                        }
                    });

                    holder.mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                // 第一帧渲染完成，可以显示视频表面
                                holder.showVideoSurface();
                            }
                            return false;
                        }
                    });
                    holder.mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    DebugLog.info("播放失败" + e.getMessage());
                    holder.releasePlayback();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
                holder.releasePlayback();
                if (holder.mediaPlayer != null) {
                    holder.mediaPlayer.release();
                }
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
            }
        });
    }

    /**
     * Adopts newPics as the backing list by reference, not by copy. It also records the painting
     * id whose banner onBindViewHolder moves forward one page.
     */
    public void updateDataWithHighlight(List<RepairedPIC> newPics, int type, String paintingId) {
        // 记录需要高亮的画作ID
        highlightPaintingId = paintingId;
        pics = newPics;
        dataChanged = true;
        notifyDataSetChanged();
    }

    /**
     * Identity check: true only while the holder's current adapter position still maps to the very
     * same RepairedPIC object. A holder with no position gets null from getPicAt and so fails the
     * check for any non-null item.
     */
    private boolean isBoundTo(UnlockPaintingsHolder holder, RepairedPIC pic) {
        return getPicAt(holder.getAdapterPosition()) == pic;
    }

    /**
     * Returns null for a null list, a negative index (including RecyclerView.NO_POSITION, which is
     * -1), or an index at or past the end. With five items, position 5 returns null.
     */
    public final RepairedPIC getPicAt(int position) {
        synchronized (dataLock) {
            List<RepairedPIC> list = pics;
            if (list != null && position >= 0 && position < list.size()) {
                return pics.get(position);
            }
            return null;
        }
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for a file URI built from the path. The save
     * methods here call it only on their pre-Android-10 branches.
     */
    public final void scanFile(String filePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        activity.sendBroadcast(intent);
    }

    /**
     * Opens PayVipActivity with the pay type and an order-source label; the download button uses
     * type 0 and the label "下载原图".
     */
    public final void startPayActivity(int type, String extraOrderFrom) {
        Intent intent = new Intent(activity, PayVipActivity.class);
        intent.putExtra("PAY_TYPE", type);
        intent.putExtra("extra_order_from", extraOrderFrom);
        activity.startActivity(intent);
    }

    /**
     * An empty description is replaced by a single space on the item itself before serializing.
     * Both the JSON stored under COPY_MSG_CONFIG and the clipboard therefore get " " rather than
     * an empty string. The JSON holds the whole RepairedPIC, not just the text.
     */
    public final void copyDescribe(RepairedPIC repairedPIC) {
        Gson gson = new Gson();
        if (TextUtils.isEmpty(repairedPIC.getDescribe())) {
            repairedPIC.setDescribe(" ");
        }

        String json = gson.toJson(repairedPIC);
        AppPrefs.getInstance().putString("COPY_MSG_CONFIG", json);
        AppUtils.copyToClipboard(activity, repairedPIC.getDescribe());

        new PaintingStatusDialog(activity, "描述词已复制", false, false, false, new PaintingStatusDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {

            }
        }, 2, null).showDialog();
    }

    /**
     * Starts a new plain Thread for each call. URLs that AppUtils.isHttpUrl accepts go to
     * downloadImage, and anything else is treated as a local file path. Both callees catch their
     * own exceptions, so this catch sees only what escapes them.
     */
    public void saveImage(String imagePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppUtils.isHttpUrl(imagePath)) {
                        // 网络图片
                        downloadImage(imagePath);
                    } else {
                        // 本地图片
                        saveLocalImage(imagePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1002);
                    activity.finish();
                }
            }
        }).start();
    }

    /**
     * Loads the image on a new thread and then opens BoostActivity on the UI thread. A malformed
     * URL only leaves url null; whether the network branch runs depends on
     * AppUtils.isValidHttpUrl. Non-http paths are decoded from disk with
     * BitmapUtils.decodeSafeArgb. An IOException, like a null bitmap, sends message 1002 and
     * finishes the activity.
     */
    public void boostImage(String urlToDownload, Banner2 banner, RepairedPIC pic) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url;
                try {
                    url = new URL(urlToDownload);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    url = null;
                }
                try {
                    if (AppUtils.isValidHttpUrl(urlToDownload)) {
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        boostBitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    } else {
                        if (urlToDownload != null) {
                            boostBitmap = BitmapUtils.decodeSafeArgb(urlToDownload);
                        }
                    }
                    if (boostBitmap == null) {
                        handler.sendEmptyMessage(1002);
                        activity.finish();
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The banner page index follows the usual rule: current item
                                    // minus one with several pages, otherwise 0. It is passed to
                                    // BoostActivity as Position.
                                    int currentItem = banner.getItemCount() > 1 ? banner.getCurrentItem() - 1 : 0;
                                    // finishActivity is called with BoostActivity's class name
                                    // before a new instance is started with the banner's current
                                    // image list.
                                    AppTu.getInstance().finishActivity(BoostActivity.class.getName());
                                    Intent intent = new Intent(activity, BoostActivity.class);
                                    // 获取当前Banner适配器数据
                                    intent.putStringArrayListExtra("IMAGE_LIST", (ArrayList) banner.getAdapter().getData());
                                    // screenshots is true when controlNetType is empty, or when it
                                    // is none of logo, Photography or extractLine and the item
                                    // allows original downloads. So "logo" gives false, "" gives
                                    // true, and "1" follows isDownloadOriginalImage.
                                    intent.putExtra("screenshots", TextUtils.isEmpty(pic.getControlNetType()) || (!pic.getControlNetType().equals("logo") && !pic.getControlNetType().equals("Photography") && !pic.getControlNetType().equals("extractLine") && pic.isDownloadOriginalImage()));
                                    if (!TextUtils.isEmpty(pic.getUserId()) && pic.getUserId() != null) {
                                        intent.putExtra("reportedUserId", Integer.valueOf(pic.getUserId()));
                                    }
                                    intent.putExtra("latestPaintingId", pic.getPaintingsId());
                                    intent.putExtra("showReport", true);
                                    intent.putExtra("Position", currentItem);
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1002);
                    activity.finish();
                }
            }
        }).start();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, @SuppressLint("RecyclerView") int position) {
        if (holder1 instanceof UnlockPaintingsHolder) {
            UnlockPaintingsHolder holder = (UnlockPaintingsHolder) holder1;

            RepairedPIC repairedPIC = pics.get(position);
            AppTu.getInstance().getChannel();
            holder.infoLayout.setVisibility(View.GONE);

            // onExpand and onCollapse rewire cli1's constraints and padding on this same holder.
            // Rebinding a recycled holder therefore resets cli1 between the LoveView and cli_make,
            // with zero padding, and collapses the text first.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(holder.contentLayout);
            constraintSet.connect(R.id.cli1, ConstraintSet.TOP, R.id.loveview, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.cli1, ConstraintSet.BOTTOM, R.id.cli_make, ConstraintSet.TOP);
            constraintSet.applyTo(holder.contentLayout);
            holder.expandTextView.collapse();
            holder.describeLayout.setPaddingRelative(0, 0, 0, 0);

            // The result/start/end tabs appear only for video items that have a start or end
            // image. The result tab starts selected, and a missing image hides its tab.
            if (!TextUtils.isEmpty(repairedPIC.getRelease_type()) && repairedPIC.getRelease_type().equals("视频")) {
                boolean hasStartImg = false;
                boolean hasEndImg = false;
                // The literal string "null" counts as absent, just like null and "".
                if (!TextUtils.isEmpty(repairedPIC.getStart_img()) && !repairedPIC.getStart_img().equals("null")) {
                    hasStartImg = true;
                }
                if (!TextUtils.isEmpty(repairedPIC.getEnd_img()) && !repairedPIC.getEnd_img().equals("null")) {
                    hasEndImg = true;
                }
                if (hasStartImg || hasEndImg) {
                    // 默认选中结果选项
                    holder.resultText.setSelected(true);
                    holder.startText.setSelected(false);
                    holder.endText.setSelected(false);

                    // 控制子TextView的显示状态
                    if (hasStartImg) {
                        holder.startText.setVisibility(View.VISIBLE);
                    } else {
                        holder.startText.setVisibility(View.GONE);
                    }

                    if (hasEndImg) {
                        holder.endText.setVisibility(View.VISIBLE);
                    } else {
                        holder.endText.setVisibility(View.GONE);
                    }

                    // 显示整个线性布局
                    holder.selectLayout.setVisibility(View.VISIBLE);
                } else {
                    // 如果没有任何图片，隐藏整个布局
                    holder.selectLayout.setVisibility(View.GONE);
                }
            } else {
                // 非视频类型，隐藏布局
                holder.selectLayout.setVisibility(View.GONE);
            }

            if (showDelete) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }

            //结果
            holder.resultText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    holder.resultText.setSelected(true);
                    holder.startText.setSelected(false);
                    holder.endText.setSelected(false);
                    if (!TextUtils.isEmpty(repairedPIC.getRelease_type()) && repairedPIC.getRelease_type().equals("视频")) {
                        holder.videoAmplifyIcon.setVisibility(View.VISIBLE);
                    }
                    holder.videoTextureView.setVisibility(View.VISIBLE);
                    holder.banner.setVisibility(View.INVISIBLE);
                    itemListener.onHolderBound(holder);
                }
            });

            //开始
            holder.startText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    holder.videoAmplifyIcon.setVisibility(View.GONE);
                    holder.videoTextureView.setVisibility(View.GONE);
                    holder.banner.setVisibility(View.VISIBLE);
                    List<Object> banList = new ArrayList<>();
                    holder.resultText.setSelected(false);
                    holder.endText.setSelected(false);

                    holder.startText.setSelected(true);
                    if (repairedPIC.getStart_img() != null) {
                        banList.add(repairedPIC.getStart_img());
                    }
                    previewImages.clear();
                    previewImages.addAll(banList);
                    holder.banner.setData(previewImages);
                }
            });

            //结束
            holder.endText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    List<Object> banList = new ArrayList<>();
                    holder.resultText.setSelected(false);
                    holder.endText.setSelected(true);

                    holder.startText.setSelected(false);
                    holder.videoAmplifyIcon.setVisibility(View.GONE);
                    holder.videoTextureView.setVisibility(View.GONE);
                    holder.banner.setVisibility(View.VISIBLE);
                    if (repairedPIC.getEnd_img() != null) {
                        banList.add(repairedPIC.getEnd_img());
                    }
                    previewImages.clear();
                    previewImages.addAll(banList);
                    holder.banner.setData(banList);
                }
            });
            //点赞
            holder.loveView.setCanOneClick(false);
            holder.loveView.setOnClickListener(new com.obvetro.meitubao.view.ui.TouchLikeListener(this, repairedPIC, holder));
            //删除
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DeleteConfirmDialog(activity, "删除作品", "删除作品后，作品数据将无法恢复", "确定删除所有画作吗", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            upscaleDialog.setHintText("正在删除");
                            ThreadPoolOperator.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        List<RepairedPIC> repairedPICS = MeituApi.getInstance().deleteRelease(repairedPIC.getPaintingsId());

                                        Message message = handler.obtainMessage();
                                        message.what = 279;
                                        message.obj = repairedPICS;
                                        handler.sendMessage(message);
                                    } catch (AppException e) {
                                        Message message = handler.obtainMessage();
                                        message.what = 272;
                                        message.obj = e.getMessage();
                                        handler.sendMessage(message);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).showWithConfirmVisible(false);
                }
            });

            //竞赛
            if (repairedPIC.isMatch()) {
                holder.paintingsBottomLayout.setVisibility(View.INVISIBLE);
                holder.matchBottomLayout.setVisibility(View.VISIBLE);
            } else {
                holder.paintingsBottomLayout.setVisibility(View.VISIBLE);
                holder.matchBottomLayout.setVisibility(View.GONE);
            }
            String awardsIcon = repairedPIC.getAwards_logo();
            // The award badge shows only for competition entries whose logo URL is non-empty and
            // not the text "null", in any letter case.
            if (repairedPIC.isMatch() && !TextUtils.isEmpty(awardsIcon) && !awardsIcon.equalsIgnoreCase("null")) {
                holder.awardsIcon.setVisibility(View.VISIBLE);
                Glide.with(AppTu.getInstance()).load(awardsIcon).into(holder.awardsIcon);
            } else {
                holder.awardsIcon.setVisibility(View.GONE);
            }

            boolean downloadOriginalImage;
            // Someone else's work, including one with an empty userId, takes its download
            // permission from the item and its blur from the visibility scope. One's own work is
            // never blurred and can always be downloaded.
            if (TextUtils.isEmpty(repairedPIC.getUserId()) || !repairedPIC.getUserId().equals(UserSessionManager.getCurrentUser().getId())) {
                // 模糊处理
                downloadOriginalImage = repairedPIC.isDownloadOriginalImage();
                holder.concernButton.setVisibility(View.VISIBLE);
                boolean isFollow = false;
                // Checks the follow list by comparing String.valueOf(id) with the string userId,
                // so id 42 matches userId "42". It stops at the first match.
                for (int i = 0; i < AppConfig.followingList.size(); i++) {
                    if (!TextUtils.isEmpty(repairedPIC.getUserId()) && String.valueOf(AppConfig.followingList.get(i).getId()).equals(repairedPIC.getUserId())) {
                        isFollow = true;
                        break;
                    }
                }
                // Scope rules: self-only shows a lock, blurs the item and greys out the "draw
                // same" button so it cannot be clicked. Everyone-visible clears the blur.
                // Followers-only blurs unless the author is followed. Points-visible blurs and
                // shows the lock while the item is unbought and costs more than 0. Any other
                // non-empty scope leaves blurMask as an earlier bind set it.
                if (!TextUtils.isEmpty(repairedPIC.getPromptPublicScope())) {
                    String scope = repairedPIC.getPromptPublicScope();
                    if ("仅自己可见".equals(scope)) {
                        holder.lockIcon.setVisibility(View.VISIBLE);
                        holder.lockIcon.setImageResource(R.mipmap.iv_lock_not);
                        repairedPIC.setBlurMask(true);
                        holder.vipIcon.setImageDrawable(activity.getDrawable(R.mipmap.iv_painting2));
                        holder.vipLayout.setBackground(activity.getDrawable(R.drawable.paintings_but_ban));
                        holder.vipText.setTextColor(activity.getResources().getColor(R.color.blackH));
                        holder.vipLayout.setClickable(false);
                    } else {
                        holder.vipLayout.setClickable(true);
                        holder.vipIcon.setImageDrawable(activity.getDrawable(R.mipmap.iv_painting));
                        holder.vipLayout.setBackground(activity.getDrawable(R.drawable.paintings_but_bg2));
                        holder.vipText.setTextColor(activity.getResources().getColor(R.color.black));
                        if ("所有人可见".equals(scope)) {
                            holder.lockIcon.setVisibility(View.GONE);
                            repairedPIC.setBlurMask(false);
                        } else if (scope.equals("仅关注可见")) {
                            holder.lockIcon.setVisibility(View.GONE);
                            if (isFollow) {
                                //关注
                                repairedPIC.setBlurMask(false);
                            } else {
                                //未关注
                                repairedPIC.setBlurMask(true);
                            }
                        } else if (scope.equals("积分可见")) {
                            if (!repairedPIC.isBuy() && repairedPIC.getCost_point() > 0) {
                                holder.lockIcon.setImageResource(R.mipmap.iv_lock);
                                holder.lockIcon.setVisibility(View.VISIBLE);
                                repairedPIC.setBlurMask(true);
                            } else {
                                holder.lockIcon.setVisibility(View.GONE);
                                repairedPIC.setBlurMask(false);
                            }
                        }
                    }
                } else {
                    // Without a scope the item is treated as public and unblurred.
                    holder.lockIcon.setVisibility(View.GONE);
                    repairedPIC.setBlurMask(false);
                    holder.lockIcon.setVisibility(View.GONE);
                }

                // Followed authors hide the follow button. The pay and follow dialogs check its
                // visibility before calling onUserClick.
                if (isFollow) {
                    //已关注
                    holder.concernButton.setVisibility(View.GONE);
                } else {
                    holder.concernButton.setVisibility(View.VISIBLE);
                    holder.concernButton.setTextColor(activity.getResources().getColor(R.color.white3));
                    holder.concernButton.setText("关注");
                }
                // Competition entries by other users are always blurred with the lock hidden,
                // whatever the scope decided above.
                if (repairedPIC.isMatch()) {
                    holder.lockIcon.setVisibility(View.GONE);
                    repairedPIC.setBlurMask(true);
                }
            } else {
                holder.lockIcon.setVisibility(View.GONE);
                repairedPIC.setBlurMask(false);

                holder.lockIcon.setVisibility(View.GONE);
                holder.concernButton.setVisibility(View.GONE);
                downloadOriginalImage = true;
            }
            // True when image_list is a JSON array with more than one entry. onExpand and
            // onCollapse use it to anchor cli1 under the page indicator rather than under the
            // LoveView.
            boolean hasMultipleImages = !TextUtils.isEmpty(repairedPIC.getImage_list()) && ((List<String>) new Gson().fromJson(repairedPIC.getImage_list(), new TypeToken<List<String>>() {
            }.getType())).size() > 1;

            // 使用StringBuffer拼接所有的文本
            StringBuffer stringBuffer = new StringBuffer();
            if (TextUtils.isEmpty(repairedPIC.getDescribe())) {
                stringBuffer.append("");
            } else {
                // Counts line breaks, treating "\r\n" as one break. For "a\nb\r\nc\n": the "\n" at
                // index 1 counts (1), the "\r\n" at index 3 counts (2) and is skipped as a pair,
                // and the trailing "\n" adds the third. The result is 3.
                int lineCount = 0;
                for (int i = 0; i < repairedPIC.getDescribe().length() - 1; i++) {
                    // 检查当前字符是否为换行符
                    if ((repairedPIC.getDescribe().charAt(i) == '\n' && repairedPIC.getDescribe().charAt(i + 1) != '\r') ||
                            (repairedPIC.getDescribe().charAt(i) == '\r' && repairedPIC.getDescribe().charAt(i + 1) == '\n')) {
                        lineCount++; // 找到一个完整的换行
                        i++;     // 跳过后一个字符
                    }
                }

                // 处理最后一个字符是换行的情况
                if (repairedPIC.getDescribe().length() > 0) {
                    char lastChar = repairedPIC.getDescribe().charAt(repairedPIC.getDescribe().length() - 1);
                    if (lastChar == '\n' || lastChar == '\r') {
                        lineCount++;
                    }
                }
                int distance = 0;

                // Up to 10 breaks gives a width budget of 1600; more gives 900. A description that
                // AppUtil.getTextWidth measures wider than the budget is cut to that width with
                // truncateToWidth and ends in "......".
                if (lineCount > 10) {
                    //太多换行
                    distance = 900;
                } else {
                    distance = 1600;
                }

                if (AppUtil.getTextWidth(repairedPIC.getDescribe()) > distance) {
                    String preText = AppUtil.truncateToWidth(repairedPIC.getDescribe(), distance);
                    stringBuffer.append(preText + "......");
                } else {
                    stringBuffer.append(repairedPIC.getDescribe());
                }
            }
            // Clickable tags for the description. Type 0 marks the model and type 1 marks a style
            // or LoRA; onTagClick routes on that type.
            List<LoraStyleInfo> infos = new ArrayList<>();

            Gson gson = new Gson();
            String tagName = repairedPIC.getTagName();
            String loraRate = repairedPIC.getLoraRate();
            if (!TextUtils.isEmpty(repairedPIC.getRelease_type()) && repairedPIC.getRelease_type().equals("视频")) {
                if (!TextUtils.isEmpty(repairedPIC.getVideoConfig())) {
                    try {
                        // Video items take their tags from videoConfig JSON: video_type with
                        // modelName as the model tag (only when the item also has a model name),
                        // and style with a non-empty styleName as the style tag. Malformed JSON
                        // adds no tags.
                        JSONObject jsonObject = new JSONObject(repairedPIC.getVideoConfig());
                        // 获取模型id和名称
                        if (jsonObject.has("video_type") && jsonObject.has("modelName") && !TextUtils.isEmpty(repairedPIC.getModelName())) {
                            infos.add(new LoraStyleInfo(jsonObject.optString("video_type"), 0, jsonObject.optString("modelName"), null, LoraStyleInfo.MAKE_TYPE_VIDEO));
                        }
                        // 获取视频风格
                        if (jsonObject.has("styleName") && jsonObject.has("style") && !TextUtils.isEmpty(jsonObject.optString("styleName"))) {
                            infos.add(new LoraStyleInfo(jsonObject.optString("style"), 1, jsonObject.optString("styleName"), null, LoraStyleInfo.MAKE_TYPE_VIDEO));
                        }
                    } catch (JSONException e) {
                    }
                }
            } else {
                if (!TextUtils.isEmpty(repairedPIC.getModelName()) && !repairedPIC.getModelName().equals("null")) {
                    try {
                        // modelId is parsed as a JSON object, and its "id" goes with the model
                        // name. A parse failure drops only the model tag.
                        JSONObject jsonObject = new JSONObject(repairedPIC.getModelId());
                        infos.add(new LoraStyleInfo(jsonObject.optString("id"), 0, repairedPIC.getModelName(), null, LoraStyleInfo.MAKE_TYPE_PAINTING));
                    } catch (JSONException e) {
                    }
                }

                // tagName and loraRate are JSON string arrays paired by index, with ids taken from
                // the loralId array. For example tagName ["A","B"], loraRate ["0.6"] and loralId
                // [{"id":"7"},{"id":"9"}] give count 1, hence one tag, A at 0.6 with id 7.
                if (!TextUtils.isEmpty(tagName) && !TextUtils.isEmpty(loraRate)) {
                    List<String> stringList = gson.fromJson(tagName, new TypeToken<List<String>>() {
                    }.getType());
                    List<String> soliList = gson.fromJson(loraRate, new TypeToken<List<String>>() {
                    }.getType());

                    try {
                        // 遍历索引，以便同时访问loraId的JSONObject
                        int count = Math.min(stringList.size(), soliList.size());
                        for (int i = 0; i < count; i++) {
                            // loralId is parsed again on every pass. Indices past its length are
                            // skipped, and any exception ends the loop while keeping the tags
                            // already added.
                            JSONArray jsonArray = new JSONArray((repairedPIC.getLoralId()));
                            if (i < jsonArray.length()) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (i < stringList.size() && i < soliList.size()) {
                                    infos.add(new LoraStyleInfo(jsonObject.optString("id"), 1, stringList.get(i), soliList.get(i), LoraStyleInfo.MAKE_TYPE_PAINTING));
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Each detail entry's show_word is appended after a comma. The description "cat" with
            // words "soft" and "warm" becomes "cat,soft,warm".
            if (!TextUtils.isEmpty(repairedPIC.getDetailsInfoList())) {
                List<DetailsInfo> infoList = new Gson().fromJson(repairedPIC.getDetailsInfoList(), new TypeToken<List<DetailsInfo>>() {
                }.getType());
                for (int i = 0; i < infoList.size(); i++) {
                    stringBuffer.append("," + infoList.get(i).getShow_word());
                }
            }
            // Opens the author's page using the bind-time position. An empty userId does nothing.
            holder.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(repairedPIC.getUserId()) && repairedPIC.getUserId() != null) {
                        itemListener.onUserClick(position, Integer.valueOf(repairedPIC.getUserId()));
                    }
                }
            });
            //点赞
            if (repairedPIC.getLikeCount() != null && !TextUtils.isEmpty(repairedPIC.getLikeCount()) && Integer.valueOf(repairedPIC.getLikeCount()) > 0) {
                holder.likeText.setText(repairedPIC.getLikeCount());
            } else {
                holder.likeText.setText("点赞");
            }

            // Competition entries show votes in the bottom bar as "voted | N votes" or "vote | N
            // votes", highlighted when already liked.
            if (repairedPIC.isMatch()) {
                if (repairedPIC.isLiked()) {
                    holder.bottomLikeText.setSelected(true);
                    holder.bottomLikeText.setText("已投票 | " + repairedPIC.getLikeCount() + "票");
                    holder.bottomLikeText.setTextColor(activity.getResources().getColor(R.color.tv_color));
                } else {
                    holder.bottomLikeText.setSelected(false);
                    holder.bottomLikeText.setText("投票 | " + repairedPIC.getLikeCount() + "票");
                    holder.bottomLikeText.setTextColor(Color.WHITE);
                }
            }
            //收藏
            if (repairedPIC.getCollectCount() != null && !TextUtils.isEmpty(repairedPIC.getCollectCount()) && Integer.valueOf(repairedPIC.getCollectCount()) > 0) {
                holder.collectText.setText(repairedPIC.getCollectCount());
            } else {
                holder.collectText.setText("收藏");
            }

            if (repairedPIC.isLiked()) {
                holder.likeIcon.setSelected(true);
            } else {
                holder.likeIcon.setSelected(false);
            }
            if (repairedPIC.isCollect()) {
                holder.connectIcon.setSelected(true);
            } else {
                holder.connectIcon.setSelected(false);
            }
            // One like listener instance serves both the like row and the competition vote text,
            // so the two react identically.
            com.obvetro.meitubao.view.ui.LikeClickListener likeClickListener = new com.obvetro.meitubao.view.ui.LikeClickListener(this, repairedPIC, holder);

            holder.concernButton.setOnClickListener(new com.obvetro.meitubao.view.ui.FollowClickListener(this, repairedPIC, holder, stringBuffer, infos, position));
            holder.likeLayout.setOnClickListener(likeClickListener);
            holder.bottomLikeText.setOnClickListener(likeClickListener);
            holder.collectLayout.setOnClickListener(new com.obvetro.meitubao.view.ui.CollectClickListener(this, repairedPIC, holder));

            if (!TextUtils.isEmpty(repairedPIC.getHeadImgUrl())) {
                // The avatar is loaded at original size without transformation and cached on disk;
                // the error image doubles as the placeholder.
                GlideHelper.withContext(AppTu.getInstance())
                        .load(repairedPIC.getHeadImgUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .dontTransform() // 禁用尺寸适应
                        .error(R.mipmap.iv_err_header)
                        .placeholder(R.mipmap.iv_err_header)
                        .into(holder.headerImage);
            }
            holder.pointsText2.setVisibility(View.GONE);

            // Video rows hide the generation-parameter rows, size the texture to the item's bitmap
            // width and height, and center the banner on the video container so the cover sits
            // where the video will play.
            if (!TextUtils.isEmpty(repairedPIC.getRelease_type()) && repairedPIC.getRelease_type().equals("视频")) {
                holder.videoAmplifyIcon.setVisibility(View.VISIBLE);
                //隐藏信息
                holder.consultLayout.setVisibility(View.GONE);
                holder.highLayout.setVisibility(View.GONE);
                holder.nicetyLayout.setVisibility(View.GONE);
                holder.nearLayout.setVisibility(View.GONE);
                holder.distanceLayout.setVisibility(View.GONE);
                holder.typeLayout.setVisibility(View.GONE);
                holder.videoTextureView.setAspectRatio(repairedPIC.getBitmap_width(), repairedPIC.getBitmap_height());

                //布置banner
                ConstraintSet constraintSet2 = new ConstraintSet();
                constraintSet2.clone(holder.bannerLayout);
                constraintSet2.connect(R.id.banner, ConstraintSet.LEFT, R.id.cli_video, ConstraintSet.LEFT);
                constraintSet2.connect(R.id.banner, ConstraintSet.RIGHT, R.id.cli_video, ConstraintSet.RIGHT);
                constraintSet2.applyTo(holder.bannerLayout);
                holder.videoTextureView.setVisibility(View.VISIBLE);

                try {
                    // 获取视频缓存路径
                    File videoCacheDir = new File(FileUtil.getExternalOrInternalDir("GLIDE"), "GlideCache");
                    String fileName = AppUtil.getFileNameFromUrl(repairedPIC.getVideoPath());
                    String videoFilePath = videoCacheDir.getAbsolutePath() + File.separator + fileName;
                    // If the position is out of range, p is null; the resulting exception lands in
                    // the catch below, which streams from the remote URL.
                    RepairedPIC p = getPicAt(position);
                    // The audio flag is probed on the cached file and stored on the item.
                    // playVideo and the audio icon read it from there.
                    p.setAudio(AppUtil.hasAudioTrack(videoFilePath));

                    DebugLog.info("声音标志" + p.isAudio());

                    // With audio present, the icon reflects the item's mute flag. A player that
                    // still exists from an earlier bind gets volume 0.8 when unmuted and 0 when
                    // muted right away.
                    if (p.isAudio()) {
                        holder.audioIcon.setVisibility(View.VISIBLE);
                        boolean isMuted = p.isAudioMuted();

                        // 设置图标
                        holder.audioIcon.setImageResource(isMuted ? R.drawable.iv_audio_clone : R.drawable.iv_audio_open);

                        // 设置音量
                        float leftVolume = isMuted ? 0 : 0.8f;
                        float rightVolume = isMuted ? 0 : 0.8f;

                        // 检查mediaPlayer是否已初始化
                        if (holder.mediaPlayer != null) {
                            holder.mediaPlayer.setVolume(leftVolume, rightVolume);
                        }

                        // 点击事件监听
                        holder.audioIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int adapterPosition = holder.getAdapterPosition();
                                if (adapterPosition != RecyclerView.NO_POSITION) {
                                    RepairedPIC pic = getPicAt(adapterPosition);
                                    if (pic != null) {
                                        // 切换静音状态
                                        boolean newMuteState = !pic.isAudioMuted();
                                        pic.setAudioMuted(newMuteState);

                                        holder.audioIcon.setImageResource(newMuteState
                                                ? R.drawable.iv_audio_clone
                                                : R.drawable.iv_audio_open);

                                        // 应用音量变化到MediaPlayer
                                        if (holder.mediaPlayer != null) {
                                            float vol = newMuteState ? 0 : 0.8f;
                                            holder.mediaPlayer.setVolume(vol, vol);
                                        }
                                    }
                                }
                            }
                        });

                    } else {
                        holder.audioIcon.setVisibility(View.GONE);
                    }
                    // Installed for every video row after the audio check, so this is the listener
                    // that remains on audioIcon. It flips the item's muted flag, swaps the icon
                    // and applies volume 0 or 0.8 to a live player. It does nothing while the
                    // holder has no adapter position.
                    holder.audioIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int adapterPosition = holder.getAdapterPosition();
                            if (adapterPosition != RecyclerView.NO_POSITION) {
                                RepairedPIC pic = getPicAt(adapterPosition);
                                if (pic != null) {
                                    // 切换静音状态
                                    boolean newMuteState = !pic.isAudioMuted();
                                    pic.setAudioMuted(newMuteState);
                                    holder.audioIcon.setImageResource(newMuteState ? R.drawable.iv_audio_clone : R.drawable.iv_audio_open);

                                    if (holder.mediaPlayer != null) {
                                        float leftVolume = newMuteState ? 0 : 0.8f;
                                        float rightVolume = newMuteState ? 0 : 0.8f;
                                        holder.mediaPlayer.setVolume(leftVolume, rightVolume);
                                    }
                                }
                            }
                        }
                    });
                    // A cached file that AppUtil.isLocalOrRemoteVideoValid accepts plays locally.
                    // A cached file it rejects is deleted after remote playback starts, so a later
                    // bind downloads it again.
                    File file1 = new File(videoFilePath);
                    if (file1.exists()) {
                        if (AppUtil.isLocalOrRemoteVideoValid(videoFilePath, activity)) {
                            playVideo(videoFilePath, holder, p.isAudio());
                        } else {
                            String videoPath = repairedPIC.getVideoPath();
                            playVideo(videoPath, holder, p.isAudio());
                            File f = new File(videoFilePath);
                            f.delete();
                        }
                    } else {
                        String videoPath = repairedPIC.getVideoPath();
                        // With no cached copy, the video streams from its URL while a
                        // FileDownloadThread saves a copy to videoFilePath for later binds; its
                        // callbacks only log.
                        playVideo(videoPath, holder, p.isAudio());
                        // 下载视频
                        FileDownloadThread downloadThread = new FileDownloadThread(
                                new DownloadRequest(videoFilePath, repairedPIC.getVideoPath()),
                                new DownloadCallback() {
                                    @Override
                                    public void onSuccess(String savedFilePath) {
                                        DebugLog.info("DownLoadTask-下载成功" + savedFilePath);
                                    }

                                    @Override
                                    public void onFailure(String errorMessage) {
                                        DebugLog.info("DownLoadTask-下载失败" + errorMessage);
                                    }
                                }
                        );

                        downloadThread.start();
                    }
                } catch (Exception e) {
                    DebugLog.info("声音标志报错信息" + e.getMessage());
                    File videoCacheDir = new File(FileUtil.getExternalOrInternalDir("GLIDE"), "GlideCache");
                    String fileName = AppUtil.getFileNameFromUrl(repairedPIC.getVideoPath());
                    String videoFilePath = videoCacheDir.getAbsolutePath() + File.separator + fileName;
                    if (new File(videoFilePath).exists()) {
                        File f = new File(videoFilePath);
                        f.delete();
                    }
                    playVideo(repairedPIC.getVideoPath(), holder, repairedPIC.isAudio());
                }

                holder.seekLayout.setVisibility(View.GONE);
            } else {
                // Non-video rows release and null any player left from a video that this recycled
                // holder showed before. Without that, the old clip would keep playing behind the
                // image.
                holder.audioIcon.setVisibility(View.GONE);
                holder.banner.setVisibility(View.VISIBLE);
                if (holder.mediaPlayer != null) {
                    holder.releasePlayback();
                    holder.mediaPlayer.release();
                    holder.mediaPlayer = null;
                }
                holder.videoTextureView.setVisibility(View.GONE);
                holder.videoAmplifyIcon.setVisibility(View.GONE);
                //布置banner
                ConstraintSet constraintSet2 = new ConstraintSet();
                constraintSet2.clone(holder.bannerLayout);
                constraintSet2.connect(R.id.banner, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                constraintSet2.connect(R.id.banner, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                constraintSet2.applyTo(holder.bannerLayout);
                holder.consultLayout.setVisibility(View.VISIBLE);
                holder.highLayout.setVisibility(View.VISIBLE);
                holder.nicetyText.setVisibility(View.VISIBLE);
                holder.nearLayout.setVisibility(View.VISIBLE);
                holder.distanceLayout.setVisibility(View.VISIBLE);
                holder.typeLayout.setVisibility(View.VISIBLE);

                // Maps controlNetType to the label shown in the type row. An empty value, or any
                // value not listed such as "3", shows the default-generation label.
                if (TextUtils.isEmpty(repairedPIC.getControlNetType())) {
                    holder.typeValue.setText("默认生图");
                } else {
                    switch (repairedPIC.getControlNetType()) {
                        case "0": {
                            holder.typeValue.setText("默认生图");
                            break;
                        }
                        case "1": {
                            holder.typeValue.setText("涂鸦绘制");
                            break;
                        }
                        case "2": {
                            holder.typeValue.setText("姿势重绘");
                            break;
                        }
                        case "4": {
                            holder.typeValue.setText("局部重绘");
                            break;
                        }
                        case "5": {
                            holder.typeValue.setText("图片扩展");
                            break;
                        }
                        case "6": {
                            holder.typeValue.setText("线稿上色");
                            break;
                        }
                        case "7": {
                            holder.typeValue.setText("边缘检测");
                            break;
                        }
                        case "8": {
                            holder.typeValue.setText("直线重绘");
                            break;
                        }
                        case "9": {
                            holder.typeValue.setText("AI二维码");
                            break;
                        }
                        case "10": {
                            holder.typeValue.setText("深度图重绘");
                            break;
                        }
                        case "11": {
                            holder.typeValue.setText("风格参照");
                            break;
                        }
                        case "12": {
                            holder.typeValue.setText("法线贴图");
                            break;
                        }
                        case "13": {
                            holder.typeValue.setText("细节重构");
                            break;
                        }
                        case "14": {
                            holder.typeValue.setText("语义分割");
                            break;
                        }
                        case "15": {
                            holder.typeValue.setText("图像指令");
                            break;
                        }
                        case "16": {
                            holder.typeValue.setText("软边缘重绘");
                            break;
                        }
                        case "17": {
                            holder.typeValue.setText("类似图生成");
                            break;
                        }
                        case "Pet": {
                            holder.typeValue.setText("宠物变身");
                            break;
                        }
                        case "logo": {
                            holder.typeValue.setText("logo设计");
                            break;
                        }
                        case "QRcode": {
                            holder.typeValue.setText("AI二维码");
                            break;
                        }
                        case "Renovation": {
                            holder.typeValue.setText("房屋设计");
                            break;
                        }
                        case "Wordart": {
                            holder.typeValue.setText("AI艺术字");
                            break;
                        }
                        case "Change": {
                            holder.typeValue.setText("一键变身");
                            break;
                        }
                        case "RemoveWatermark": {
                            holder.typeValue.setText("智能去水印");
                            break;
                        }
                        case "Extend-Optimize": {
                            holder.typeValue.setText("图片扩展");
                            break;
                        }
                        case "Cartoon": {
                            holder.typeValue.setText("照片变卡通");
                            break;
                        }
                        case "Face-Optimize": {
                            holder.typeValue.setText("AI换脸");
                            break;
                        }
                        case "extractLine": {
                            holder.typeValue.setText("提取线稿图");
                            break;
                        }
                        case "Photography": {
                            holder.typeValue.setText("AI写真");
                            break;
                        }
                        default: {
                            holder.typeValue.setText("默认生图");
                            break;
                        }
                    }
                }

                // A non-empty original_path means a reference image was used, so the row reads
                // "开启" (on); otherwise "无" (none). The rows below follow the same on/none pattern.
                if (TextUtils.isEmpty(repairedPIC.getOriginal_path())) {
                    holder.consultValue.setText("无");
                } else {
                    holder.consultValue.setText("开启");
                }

                if (repairedPIC.isEnhance()) {
                    holder.highValue.setText("开启");
                } else {
                    holder.highValue.setText("无");
                }
                // MIDJOURNEY items always show none for the nicety option, whatever isNicety
                // returns.
                if (!TextUtils.isEmpty(repairedPIC.getModelVersion()) && repairedPIC.getModelVersion().equals("MIDJOURNEY")) {
                    holder.nicetyValue.setText("无");
                } else {
                    if (repairedPIC.isNicety()) {
                        holder.nicetyValue.setText("开启");
                    } else {
                        holder.nicetyValue.setText("无");
                    }
                }

                if (repairedPIC.isRestore_faces()) {
                    holder.nearValue.setText("开启");
                } else {
                    holder.nearValue.setText("无");
                }

                if (repairedPIC.isFace_editor()) {
                    holder.distanceValue.setText("开启");
                } else {
                    holder.distanceValue.setText("无");
                }

                // The seed row appears only when the seed is non-empty.
                if (TextUtils.isEmpty(repairedPIC.getSeed())) {
                    holder.seekLayout.setVisibility(View.GONE);
                } else {
                    holder.seekLayout.setVisibility(View.VISIBLE);
                    holder.seekValue.setText(repairedPIC.getSeed());
                }
            }
            long createTime = repairedPIC.getCreateTime();
            // createTime is in epoch milliseconds; 0 or a negative value shows "-".
            if (createTime > 0) {
                holder.timeValue.setText(dateFormat.format(new Date(createTime)));
            } else {
                holder.timeValue.setText("-");
            }

            // A new banner adapter is built on every bind over the shared bannerItems list. Each
            // page load is posted to the UI thread at a size of screenWidth by screenWidth /
            // 0.68051946, for example 1080 by 1587. A failed load retries through an
            // activity-scoped Glide request.
            UnlockBannerImageAdapter bannerAdapter = new UnlockBannerImageAdapter<Object>(bannerItems) {
                @Override
                public void onBindView(BannerImageHolder2 bannerHolder, Object data, int adapterPosition, int size) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.seatImage.setVisibility(View.VISIBLE);
                            int screenWidth = DeviceUtils.getScreenWidth();
                            GlideHelper.withContext(AppTu.getInstance())
                                    .load(data).override(screenWidth, (int) (screenWidth / 0.68051946f)).error(GlideHelper.withActivity(activity).load(data))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(bannerHolder.imageView);
                        }
                    });
                }
            };
            Banner2 banner = holder.banner;
            // Auto-loop is off and the banner ignores clicks. Both indicator states are 20dp wide
            // and 7dp high and differ only in color.
            banner.setAutoLoop(false);
            banner.setAdapter(bannerAdapter, true);
            banner.setIndicator(holder.indicator, false);
            banner.setIndicatorSelectedWidth(BannerUtils2.dp2px(20));
            banner.setIndicatorNormalWidth(BannerUtils2.dp2px(20));
            banner.setIndicatorSelectedColor(AppTu.getInstance().getResources().getColor(R.color.black2));
            banner.setIndicatorNormalColor(AppTu.getInstance().getResources().getColor(R.color.blackC));
            banner.setIndicatorHeight(BannerUtils2.dp2px(7));
            banner.setClickable(false);

            // Banner data and the info panel are filled on a pool thread, and every view change is
            // posted back to the UI thread. Results that arrive after the holder has been rebound
            // to another item are dropped.
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(repairedPIC.getRelease_type()) && repairedPIC.getRelease_type().equals("视频")) {
                        if (!TextUtils.isEmpty(repairedPIC.getVideoPath())) {
                            List<Object> banList = new ArrayList<>();
                            // The video's first-frame image becomes the single banner page, so the
                            // cover shows until playback hides the banner.
                            banList.add(repairedPIC.getVideo_first_image());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // previewImages is updated before the isBoundTo check, so it
                                    // changes even when the result is then dropped for a recycled
                                    // holder.
                                    previewImages.clear();
                                    previewImages.addAll(banList);
                                    if (!isBoundTo(holder, repairedPIC)) {
                                        return;
                                    }
                                    holder.banner.setData(banList);
                                }
                            });
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isBoundTo(holder, repairedPIC)) {
                                        return;
                                    }
                                    if (!TextUtils.isEmpty(repairedPIC.getVideoConfig())) {
                                        holder.sizeLayout.setVisibility(View.VISIBLE);
                                        holder.sizeText.setText("时长");
                                        holder.sizeValue.setText("");
                                        try {
                                            JSONObject jsonObject = new JSONObject(repairedPIC.getVideoConfig());
                                            // duration is read as an integer number of seconds. A
                                            // missing key or bad JSON leaves the value empty
                                            // beside the duration label.
                                            int duration = jsonObject.getInt("duration");
                                            holder.sizeValue.setText(duration + "秒");
                                        } catch (JSONException e) {
                                        }
                                    } else {
                                        holder.sizeLayout.setVisibility(View.GONE);
                                    }
                                    //分辨率
                                    holder.resolutionValue.setText(repairedPIC.getBitmap_width() + " * " + repairedPIC.getBitmap_height());
                                    holder.resolutionLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } else {
                        // Image rows show the single path as the banner page and hide the size
                        // row. Items whose path is null get no banner data from this loader.
                        if (repairedPIC.getPath() != null) {
                            List<Object> banList = new ArrayList<>();
                            banList.add(repairedPIC.getPath());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    previewImages.clear();
                                    previewImages.addAll(banList);
                                    if (!isBoundTo(holder, repairedPIC)) {
                                        return;
                                    }
                                    //隐藏尺寸
                                    holder.sizeLayout.setVisibility(View.GONE);
                                    holder.banner.setData(banList);
                                }
                            });
                            // The full image is downloaded and decoded only to read its pixel size
                            // for the resolution row. A decode that returns null leaves the
                            // previous text, and an IOException is only logged.
                            try {
                                HttpURLConnection conn = (HttpURLConnection) new URL(repairedPIC.getPath()).openConnection();
                                Bitmap bitmap;
                                try {
                                    conn.setDoInput(true);
                                    conn.connect();
                                    try (InputStream is = new BufferedInputStream(conn.getInputStream())) {
                                        bitmap = BitmapFactory.decodeStream(is);
                                    }
                                } finally {
                                    conn.disconnect();
                                }
                                if (bitmap != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isBoundTo(holder, repairedPIC)) {
                                                return;
                                            }
                                            holder.resolutionValue.setText(bitmap.getWidth() + " * " + bitmap.getHeight());
                                        }
                                    });
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            //滚动定位到高亮画作
            if (!TextUtils.isEmpty(highlightPaintingId) && repairedPIC.getPaintingsId().equals(highlightPaintingId)) {
                int index = holder.banner.getCurrentItem() + 1;
                holder.banner.setCurrentItem(index);
            }
            // Reads the floating layout's screen position after layout through post, because
            // before layout getLocationOnScreen would return zeros.
            if (screenX == 0 && screenY == 0) {
                holder.floatingLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        holder.floatingLayout.getLocationOnScreen(location);
                        if (screenX == 0) {
                            screenX = location[0];
                        }
                        if (screenY == 0) {
                            screenY = location[1];
                        }
                    }
                });
            }

            // Sets a first value for the overlay; the blurred-item block further down decides its
            // final visibility on this bind.
            if (UserSessionManager.isVip() && !showBlurHint) {
                holder.popBgLayout.setVisibility(View.GONE);
            } else {
                holder.popBgLayout.setVisibility(View.VISIBLE);
            }
            holder.popBgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing showBlurHint and rebinding everything hides the hint on every row,
                    // not only the tapped one.
                    showBlurHint = false;
                    holder.popBgLayout.setVisibility(View.GONE);
                    dataChanged = true;
                    notifyDataSetChanged(); // 刷新整个列表
                }
            });

            // The title size comes from AppUtil.getColumnWidthDp(26) and is applied in dip units.
            // extractLine items hide the title.
            float paintingsTitle = AppUtil.getColumnWidthDp(26);

            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, paintingsTitle);
            holder.titleText.setText(repairedPIC.getPaintingsTitle());

            if (!TextUtils.isEmpty(repairedPIC.getControlNetType()) && repairedPIC.getControlNetType().equals("extractLine")) {
                holder.titleText.setVisibility(View.GONE);
            } else {
                holder.titleText.setVisibility(View.VISIBLE);
            }

            // Non-VIP viewers of a blurred item see the unlock-description label and, while
            // showBlurHint holds, the hint overlay. This applies unless the gallery flag or
            // showComment is set. Everyone else sees "draw same" with no overlay.
            if (!UserSessionManager.isVip() && repairedPIC.isBlurMask() && !AppConfig.isGalleryEnabled && !showComment) {
                holder.vipIcon.setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_inlock_msg));
                holder.vipText.setText("解锁描述词");
                if (showBlurHint) {
                    holder.popBgLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.popBgLayout.setVisibility(View.GONE);
                }
            } else {
                holder.vipText.setText("画同款");
                holder.popBgLayout.setVisibility(View.GONE);
            }

            boolean isHideDescibe = false;

            // For these generation types the description is never shown, even when stringBuffer
            // holds text.
            if (!TextUtils.isEmpty(repairedPIC.getControlNetType()) && (repairedPIC.getControlNetType().equals("Cartoon") || repairedPIC.getControlNetType().equals("Change") || repairedPIC.getControlNetType().equals("QRcode")
                    || repairedPIC.getControlNetType().equals("Extend-Optimize") || repairedPIC.getControlNetType().equals("Face-Optimize")
                    || repairedPIC.getControlNetType().equals("Pet") || repairedPIC.getControlNetType().equals("RemoveWatermark")
                    || repairedPIC.getControlNetType().equals("Renovation") || repairedPIC.getControlNetType().equals("Wordart") || repairedPIC.getControlNetType().equals("Photography"))) {
                isHideDescibe = true;
            }
            if (isHideDescibe) {
                holder.expandTextView.setVisibility(View.GONE);
            } else if (stringBuffer.length() > 0 && !stringBuffer.toString().equals("null")) {
                holder.expandTextView.setVisibility(View.VISIBLE);
                // The text is shown with a trailing space, and the blur flag tells the view to
                // mask it. The literal text "null" counts as no description.
                holder.expandTextView.setContent(stringBuffer + " ", repairedPIC.isBlurMask(), infos);
                holder.expandTextView.setonExpandableClickListener(new PaintingDescriptionListener(this, repairedPIC, holder, position));
            } else {
                holder.expandTextView.setVisibility(View.GONE);
            }

            //画同款
            holder.infoIcon.setOnClickListener(new com.obvetro.meitubao.view.ui.PaintingClickListener(this, holder, repairedPIC, position));
            // The collapsed height is 5 lines, or 4 when more than three tags exist. With 4 tags
            // the text collapses to 4 lines.
            int length = 5;
            if (!infos.isEmpty()) {
                if (infos.size() > 3) {//如果多于三行，提前减去所占行数
                    length = 4;
                }
            }
            // Model and LoRA tags go through the description listener's gate to their searches.
            com.obvetro.meitubao.view.ui.PaintingDescriptionListener tagListener = new com.obvetro.meitubao.view.ui.PaintingDescriptionListener(this, repairedPIC, holder, position);
            // Link topics match "[_LinkTopic:a,b,c]" and tags are delimited by "#" on both sides.
            // Link color, ellipsis and line limit are fixed here for every row.
            ExpandableBuilder builder = new ExpandableBuilder().setExpandText("\r\r\r\r\r\r展开").setCollapseText("\r\r\r\r\r\r收起").setMaxLines(length).setEllipsis("...").setLinkColor(Color.parseColor("#40609F")).setTopicPattern("\\[_LinkTopic:.*?,.*?,.*?]", "[_LinkTopic:", "]", 0, true).setTagStart("#").setTagEnd("#").setCallback(new TagStyleCallback() {
                @Override
                public void onCollapse() {
                    //收起
                    DebugLog.info("ExpandableBuilder-关闭");
                    // Collapsing anchors cli1 between the indicator (multi-image) or the LoveView
                    // and cli_make, marks the item collapsed through setCloneText(true), and
                    // removes the expanded padding.
                    ConstraintSet collapsedSet = new ConstraintSet();
                    collapsedSet.clone(holder.contentLayout);

                    if (hasMultipleImages) {
                        collapsedSet.connect(R.id.cli1, ConstraintSet.TOP, R.id.indicator, ConstraintSet.BOTTOM);
                    } else {
                        collapsedSet.connect(R.id.cli1, ConstraintSet.TOP, R.id.loveview, ConstraintSet.BOTTOM);
                    }
                    collapsedSet.connect(R.id.cli1, ConstraintSet.BOTTOM, R.id.cli_make, ConstraintSet.TOP);

                    collapsedSet.applyTo(holder.contentLayout);
                    repairedPIC.setCloneText(true);
                    holder.expandTextView.collapse();
                    holder.describeLayout.setPaddingRelative(0, 0, 0, 0);
                }

                @Override
                public void onExpand() {
                    //打开
                    DebugLog.info("ExpandableBuilder-打开");
                    ConstraintSet expandedSet = new ConstraintSet();
                    expandedSet.clone(holder.contentLayout);

                    // Expanding clears cli1's top anchor. Text longer than 120 characters then
                    // rests only on cli_make and rises above it. Shorter text is anchored as in
                    // the collapsed state, and 40px padding is added above and below.
                    expandedSet.clear(R.id.cli1, ConstraintSet.TOP); // 清理顶部约束
                    if (holder.expandTextView.getAllTextLength() > 120) {
                        expandedSet.connect(R.id.cli1, ConstraintSet.BOTTOM, R.id.cli_make, ConstraintSet.TOP);
                        expandedSet.applyTo(holder.contentLayout);
                    } else {
                        if (hasMultipleImages) {
                            expandedSet.connect(R.id.cli1, ConstraintSet.TOP, R.id.indicator, ConstraintSet.BOTTOM);
                        } else {
                            expandedSet.connect(R.id.cli1, ConstraintSet.TOP, R.id.loveview, ConstraintSet.BOTTOM);
                        }
                        expandedSet.connect(R.id.cli1, ConstraintSet.BOTTOM, R.id.cli_make, ConstraintSet.TOP);
                    }

                    repairedPIC.setCloneText(false);

                    holder.describeLayout.getLayoutParams();
                    holder.describeLayout.setPaddingRelative(0, 40, 0, 40);

                    holder.expandTextView.expand();
                }

                @Override
                public void onTagClick(String[] tagNames) {
                    // Finds the first tag whose style name equals tagNames[0]. Model tags (type 0)
                    // go to onDescriptionLinkClick and all others to onDescriptionClick. Null
                    // tagNames or no match does nothing.
                    for (LoraStyleInfo info : infos) {
                        if (tagNames != null && info.getStyleName().equals(tagNames[0])) {
                            if (info.getType() == 0) {
                                tagListener.onDescriptionLinkClick(info.getId(), info.getStyleName(), info.getMakeType());
                            } else {
                                tagListener.onDescriptionClick(info.getId(), info.getStyleName(), info.getMakeType());
                            }
                            return;
                        }
                    }
                }

                @Override
                public void onDrawTag(TextPaint ds, String[] tagNames) {
                }
            });

            holder.expandTextView.setConfig(builder);

            holder.lockIcon.setOnClickListener(new com.obvetro.meitubao.view.ui.PaidDescriptionClickListener(this, repairedPIC, holder, position));
            //分享
            holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(repairedPIC.getRelease_type()) && repairedPIC.getRelease_type().equals("视频")) {
                        if (downloadOriginalImage) {
                            dispatchItemAction(repairedPIC.getPath(), repairedPIC, 2, downloadOriginalImage);
                        } else {
                            new CommonDialog(activity, "提示", "画作作者禁止分享此作品，您可以看看其他作品", "我知道了", "", new ActionCallback() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onDismiss() {

                                }
                            }).show();
                        }
                    } else if (downloadOriginalImage) {
                        //图片
                        if (!TextUtils.isEmpty(repairedPIC.getImage_list())) {
                            List<String> pathList = new Gson().fromJson(repairedPIC.getImage_list(), new TypeToken<List<String>>() {
                            }.getType());

                            // 获取当前选中的Banner项索引，越界时使用第一张
                            int currentItem;
                            // Index rule: with one banner page, or when current item minus one
                            // falls outside image_list, the first image is used. Current item 2
                            // with three images shares image 1, and current item 0 gives -1 and
                            // falls back to 0.
                            if (holder.banner.getItemCount() <= 1
                                    || (currentItem = holder.banner.getCurrentItem() - 1) < 0 || currentItem >= pathList.size()) {
                                currentItem = 0;
                            }
                            if (pathList.size() > 0 && currentItem >= 0 && currentItem < pathList.size()) {
                                dispatchItemAction(pathList.get(currentItem), repairedPIC, 0, downloadOriginalImage);
                            }
                        } else {
                            dispatchItemAction(repairedPIC.getPath(), repairedPIC, 0, downloadOriginalImage);
                        }
                    } else {
                        new CommonDialog(activity, "提示", "画作作者禁止分享此作品，您可以看看其他作品", "我知道了", "", new ActionCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        }).show();
                    }
                }
            });

            // Downloads are allowed only when the author allows them. The click asks for read and
            // write storage permissions and saves on grant; a denial is only logged.
            holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                // 会员按当前选中的结果/开始/结束图保存，非会员跳转开通
                private void saveSelected(UnlockPaintingsHolder targetHolder, int targetPosition) {
                    if (UserSessionManager.isVip()) {
                        int index = 0;
                        // Maps the selected tab to saveCurrentImage's index: result 0, start 1,
                        // end 2. A row without tabs keeps result selected and uses 0.
                        if (!targetHolder.resultText.isSelected()) {
                            if (targetHolder.startText.isSelected()) {
                                index = 1;
                            } else if (targetHolder.endText.isSelected()) {
                                index = 2;
                            }
                        }
                        saveCurrentImage(targetHolder.banner, targetPosition, index);
                    } else {
                        startPayActivity(0, "下载原图");
                    }
                }

                @Override
                public void onClick(View view) {
                    if (downloadOriginalImage) {
                        String[] permissions = new String[]{
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                        };

                        PermissionHelper.requestPermissions(
                                activity,
                                0,
                                null,
                                () -> saveSelected(holder, position),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        DebugLog.info("权限被拒绝");
                                    }
                                },
                                permissions
                        );
                    } else {
                        new CommonDialog(activity, "提示", "画作作者禁止下载此作品，您可以看看其他作品", "我知道了", "", new ActionCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        }).show();
                    }
                }
            });

            holder.vipLayout.setOnClickListener(view -> handleItemClick(repairedPIC, holder, position, view));
            holder.backIcon.setOnClickListener(view -> onBackClick(view));
            // Button styles mirror downloadOriginalImage: allowed items get the normal share and
            // save icons, and others get the greyed variants.
            if (downloadOriginalImage) {
                holder.shareIcon.setImageDrawable(activity.getDrawable(R.drawable.iv_commumoty_share));
                holder.downloadLayout.setBackground(activity.getDrawable(R.drawable.paintings_but_bg2));
                holder.downloadIcon.setImageDrawable(activity.getDrawable(R.mipmap.iv_paintings_save));
                holder.saveText.setTextColor(activity.getResources().getColor(R.color.black));
            } else {
                holder.shareIcon.setImageDrawable(activity.getDrawable(R.drawable.iv_commumoty_share));
                holder.shareIcon.setImageDrawable(activity.getDrawable(R.drawable.iv_commumoty_share2));
                holder.downloadIcon.setImageDrawable(activity.getDrawable(R.mipmap.iv_paintings_save_ban));
                holder.downloadLayout.setBackground(activity.getDrawable(R.drawable.paintings_but_ban));
                holder.saveText.setTextColor(activity.getResources().getColor(R.color.blackH));
            }

            // pointsText2 was hidden earlier in this bind, so here only pointsText's visibility
            // decides between a 20px and a 0px top margin for the download button.
            if (holder.pointsText.getVisibility() == View.VISIBLE || holder.pointsText2.getVisibility() == View.VISIBLE) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.downloadLayout.getLayoutParams();
                layoutParams.topMargin = 20;
                holder.downloadLayout.setLayoutParams(layoutParams);
            } else {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.downloadLayout.getLayoutParams();
                layoutParams.topMargin = 0;
                holder.downloadLayout.setLayoutParams(layoutParams);
            }

            //首次进入显示分享提示
            if (!AppPrefs.getInstance().getBoolean("KEY_BOL_SHOW_DOUBLE_LIKE") && AppPrefs.getInstance().getBoolean("KEY_BOL_SHOW_SHARE") && (downloadOriginalImage || (!TextUtils.isEmpty(repairedPIC.getRelease_type()) && repairedPIC.getRelease_type().equals("视频"))) && CommunityPaintingsActivity.shouldShowDoubleLike) {
                AppPrefs.getInstance().putBoolean("KEY_BOL_SHOW_SHARE", Boolean.FALSE);
                holder.shareHintIcon.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .asGif()
                        .load(Integer.valueOf(R.drawable.gif_share))
                        .into(holder.shareHintIcon);
                holder.shareHintIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.shareHintIcon.setVisibility(View.GONE);
                    }
                }, 3500);
            } else {
                holder.shareHintIcon.setVisibility(View.GONE);
            }

        } else if (holder1 instanceof DoingsHolder) {
            // Activity rows show one image and a title. The back icon checks itemListener for
            // null, and the like text opens AIPaintingActivity.
            DoingsHolder holder = (DoingsHolder) holder1;
            RepairedPIC repairedPIC = pics.get(position);

            GlideHelper.withContext(AppTu.getInstance()).load(repairedPIC.getPath()).placeholder(R.drawable.iv_seat).placeholder(R.drawable.iv_seat).into(holder.doingsImage);
            holder.titleText.setText(repairedPIC.getName());
            holder.backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null) {
                        itemListener.onBack();
                    }
                }
            });
            // Opens BoostActivity with only this image and screenshots true, after finishActivity
            // is called with BoostActivity's name.
            holder.doingsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppTu.getInstance().finishActivity(BoostActivity.class.getName());
                    Intent intent = new Intent(activity, BoostActivity.class);

                    ArrayList<String> imageList = new ArrayList<>();
                    imageList.add(repairedPIC.getPath());
                    intent.putStringArrayListExtra("IMAGE_LIST", imageList);
                    intent.putExtra("screenshots", true);
                    if (!TextUtils.isEmpty(repairedPIC.getUserId()) && repairedPIC.getUserId() != null) {
                        intent.putExtra("reportedUserId", Integer.valueOf(repairedPIC.getUserId()));
                    }
                    intent.putExtra("latestPaintingId", repairedPIC.getPaintingsId());
                    intent.putExtra("showReport", true);
                    activity.startActivity(intent);
                }
            });
            holder.likeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(new Intent(activity, AIPaintingActivity.class));
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new DoingsHolder(inflater.inflate(R.layout.activity_community_item_doings, parent, false));
        }
        return new UnlockPaintingsHolder(inflater.inflate(R.layout.activity_community_item_phone, parent, false));
    }

    /**
     * 追加图片到列表
     */
    public void appendData(List<RepairedPIC> newPics, int viewType) {
        pics.addAll(newPics);
        dataChanged = true;
        notifyDataSetChanged();
    }

    public List<RepairedPIC> getPics() {
        return pics;
    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public void onCountChanged(int count) {

    }

    /**
     * Forwards to onShare. The shown callers use mode 0 for image shares and unpaid unlocks, 1 for
     * the LoveView like, and 2 for video shares.
     */
    public void dispatchItemAction(String str, RepairedPIC repairedPIC, int mode, boolean isVip) {
        itemListener.onShare(str, repairedPIC, mode, isVip);
    }

    @Override
    public int getItemCount() {
        return pics.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (!TextUtils.isEmpty(pics.get(position).getControlNetType()) && pics.get(position).getControlNetType().equals("doings")) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Counts come from TextView text, which may be a label such as "like". Anything
     * Integer.parseInt rejects, including null, becomes 0: "12" gives 12 and a label gives 0.
     */
    private static int parseCount(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Handles results posted from worker threads on the handler's looper. 279 carries the
     * refreshed list after a delete, 272 the delete error text, 1000 and 1001 dismiss the loading
     * dialog, with 1000 also rebinding, and 1002 shows an init-failure toast.
     */
    public class MessageHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            new Intent("com.obvetro.meitubao.dynamic.broadcast");
            switch (msg.what) {
                // After a successful delete, the returned list replaces pics and is also pushed to
                // the publish screen when PublishActivity.getInstance() returns an instance.
                case 279:
                    upscaleDialog.dismissDialog();
                    List<RepairedPIC> repairedPICS = (List<RepairedPIC>) msg.obj;
                    replaceData(repairedPICS);
                    if (PublishActivity.getInstance() != null) {
                        PublishActivity.getInstance().setPaintingList(repairedPICS);
                    }
                    ToastUtils.showToastInApp("作品删除成功");
                    break;
                case 1000:
                    upscaleDialog.dismissDialog();
                    dataChanged = true;
                    notifyDataSetChanged();
                    break;
                case 1001:
                    upscaleDialog.dismissDialog();
                    break;
                case 1002:
                    ToastUtils.showToastInApp("初始化失败~");
                    break;
                // 274 rebinds all rows and sends 1003, which reaches the default branch here and
                // is ignored.
                case 274:
                    handler.sendEmptyMessage(1003);
                    dataChanged = true;
                    notifyDataSetChanged();
                    break;
                case 272:
                    String deleteError = (String) msg.obj;
                    upscaleDialog.dismissDialog();
                    new CommonDialog(activity, "删除失败", deleteError, new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {

                        }
                    }).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds one painting row's views together with its video state. mediaPlayer and playingPic
     * persist across rebinds, so playVideo can tell whether the existing player already belongs to
     * the item being bound.
     */
    public class UnlockPaintingsHolder extends RecyclerView.ViewHolder {
        public MediaPlayer mediaPlayer;
        public RepairedPIC playingPic; // the item mediaPlayer was made for
        // 每 200ms 检查一次视频是否已开始播放，开始后隐藏封面轮播
        public Runnable progressCheckTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the adapter handler's looper and reposts itself every 200 ms until the
                // player is playing with a position above 0. It then hides the cover banner on the
                // UI thread and removes itself.
                if (MediaPlayerHelper.isPlaying(mediaPlayer) && MediaPlayerHelper.getPosition(mediaPlayer) > 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            banner.setVisibility(View.INVISIBLE);
                            handler.removeCallbacks(progressCheckTask);
                        }
                    });
                } else {
                    handler.postDelayed(this, 200);
                }
            }
        };
        public ImageView lockIcon;
        public ImageView awardsIcon;
        public LoveView loveView;
        public ImageView videoAmplifyIcon;
        public LinearLayout userLayout;
        public ConstraintLayout floatingLayout;
        public ConstraintLayout downloadRoot;
        public ConstraintLayout paintingsBottomLayout;
        public ConstraintLayout contentLayout;
        public AutoFitTextureView videoTextureView;
        public ImageView audioIcon;
        public ImageView infoIcon;
        public ConstraintLayout infoLayout;
        public ImageView likeIcon;
        public ImageView connectIcon;
        public Button concernButton;
        public TextView sizeValue;
        public ConstraintLayout sizeLayout;
        public ConstraintLayout resolutionLayout;
        public ConstraintLayout consultLayout;
        public ConstraintLayout highLayout;
        public ConstraintLayout nicetyLayout;
        public ConstraintLayout nearLayout;
        public ConstraintLayout distanceLayout;
        public ConstraintLayout typeLayout;
        public TextView resolutionValue;
        public TextView resolutionText;
        public TextView sizeText;
        public TextView typeValue;
        public TextView consultValue;
        public TextView highValue;
        public TextView highText;
        public TextView consultText;
        public TextView typeText;
        public TextView distanceText;
        public TextView nearText;
        public TextView nicetyValue;
        public TextView nicetyText;
        public TextView nearValue;
        public TextView timeValue;
        public TextView distanceValue;
        public View seekLayout;
        public TextView seekValue;
        public LinearLayout selectLayout;
        public TextView resultText;
        public TextView startText;
        public TextView endText;
        public ImageView deleteIcon;
        public ImageView shareIcon;
        public TextView pointsText2;
        public TextView likeText;
        public TextView collectText;
        public LinearLayout collectLayout;
        public LinearLayout likeLayout;
        public ConstraintLayout paintingsLayout;
        public RectangleIndicator indicator;
        public Banner2 banner;
        public RoundImageView headerImage;
        public ImageView translateTopIcon;
        public ImageView translateDownIcon;
        public ConstraintLayout makeLayout;
        public NestedScrollView scrollView;
        public ImageView bitmapImage;
        public TextView pointsText;
        public TextView titleText;
        public ExpandableTextView expandTextView;
        public ConstraintLayout describeLayout;
        public TextView saveText;
        public ConstraintLayout downloadLayout;
        public ImageView downloadIcon;
        public ConstraintLayout vipLayout;
        public ImageView vipIcon;
        public TextView vipText;
        public ImageView backIcon;
        public ImageView seatImage;
        public ConstraintLayout popBgLayout;
        public ConstraintLayout matchBottomLayout;
        public TextView bottomLikeText;
        public ConstraintLayout videoLayout;
        public ConstraintLayout bannerLayout;
        public ImageView shareHintIcon;

        public UnlockPaintingsHolder(@NonNull View view) {
            super(view);
            lockIcon = (ImageView) view.findViewById(R.id.iv_lock);
            awardsIcon = (ImageView) view.findViewById(R.id.iv_awards);
            loveView = (LoveView) view.findViewById(R.id.loveview);
            loveView.setIntercept(true);
            videoAmplifyIcon = (ImageView) view.findViewById(R.id.iv_video_amplify);
            userLayout = (LinearLayout) view.findViewById(R.id.lin_user);
            floatingLayout = (ConstraintLayout) view.findViewById(R.id.cli_floatig);
            downloadRoot = (ConstraintLayout) view.findViewById(R.id.cli_download);
            paintingsBottomLayout = (ConstraintLayout) view.findViewById(R.id.cli_paintigs_bottom);
            contentLayout = (ConstraintLayout) view.findViewById(R.id.cli_make1);
            videoTextureView = (AutoFitTextureView) view.findViewById(R.id.video_view);
            audioIcon = (ImageView) view.findViewById(R.id.iv_audio);
            infoIcon = (ImageView) view.findViewById(R.id.iv_info);
            // The icon is chosen once, when the holder is created, from the adapter's showMoreIcon
            // flag.
            if (showMoreIcon) {
                infoIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_community_more));
            } else {
                infoIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.iv_community_info));
            }
            infoLayout = (ConstraintLayout) view.findViewById(R.id.cli_info);
            likeIcon = (ImageView) view.findViewById(R.id.po_like);
            connectIcon = (ImageView) view.findViewById(R.id.po_connect);
            concernButton = (Button) view.findViewById(R.id.tv_concern);
            sizeValue = (TextView) view.findViewById(R.id.tv_size_value);
            sizeLayout = (ConstraintLayout) view.findViewById(R.id.cli_size);
            resolutionLayout = (ConstraintLayout) view.findViewById(R.id.cli_resolution);
            consultLayout = (ConstraintLayout) view.findViewById(R.id.cli_consult);
            highLayout = (ConstraintLayout) view.findViewById(R.id.cli_high);
            nicetyLayout = (ConstraintLayout) view.findViewById(R.id.cli_nicety);
            nearLayout = (ConstraintLayout) view.findViewById(R.id.cli_near);
            distanceLayout = (ConstraintLayout) view.findViewById(R.id.cli_distance);
            nicetyLayout = (ConstraintLayout) view.findViewById(R.id.cli_nicety);
            typeLayout = (ConstraintLayout) view.findViewById(R.id.cli_type);

            resolutionValue = (TextView) view.findViewById(R.id.tv_resolution_value);
            resolutionText = (TextView) view.findViewById(R.id.tv_resolution);
            sizeText = (TextView) view.findViewById(R.id.tv_size);
            typeValue = (TextView) view.findViewById(R.id.tv_type_value);
            consultValue = (TextView) view.findViewById(R.id.tv_consult_value);
            highValue = (TextView) view.findViewById(R.id.tv_high_value);
            highText = (TextView) view.findViewById(R.id.tv_high);
            consultText = (TextView) view.findViewById(R.id.tv_consult);
            typeText = (TextView) view.findViewById(R.id.tv_type);
            distanceText = (TextView) view.findViewById(R.id.tv_distance);
            nearText = (TextView) view.findViewById(R.id.tv_near);
            nicetyValue = (TextView) view.findViewById(R.id.tv_nicety_value);
            nicetyText = (TextView) view.findViewById(R.id.tv_nicety);
            nearValue = (TextView) view.findViewById(R.id.tv_near_value);
            timeValue = (TextView) view.findViewById(R.id.tv_tv_time_value);
            distanceValue = (TextView) view.findViewById(R.id.tv_distance_value);
            seekLayout = view.findViewById(R.id.ll_seek);
            seekValue = (TextView) view.findViewById(R.id.tv_seek_value);
            selectLayout = (LinearLayout) view.findViewById(R.id.cli_select);
            resultText = (TextView) view.findViewById(R.id.tv_result);
            // The result tab starts selected, so saveSelected maps a fresh holder to index 0.
            resultText.setSelected(true);

            startText = (TextView) view.findViewById(R.id.tv_start);
            endText = (TextView) view.findViewById(R.id.tv_end);
            deleteIcon = (ImageView) view.findViewById(R.id.iv_communiy_delete);

            shareIcon = (ImageView) view.findViewById(R.id.iv_share);
            AppTu.getInstance().getChannel();

            pointsText2 = (TextView) view.findViewById(R.id.tv_jifen2);
            likeText = (TextView) view.findViewById(R.id.tv_like);
            collectText = (TextView) view.findViewById(R.id.tv_connect);
            collectLayout = (LinearLayout) view.findViewById(R.id.lin_collect);
            likeLayout = (LinearLayout) view.findViewById(R.id.lin_like);
            paintingsLayout = (ConstraintLayout) view.findViewById(R.id.cli_paintings);
            indicator = (RectangleIndicator) view.findViewById(R.id.indicator);
            banner = (Banner2) view.findViewById(R.id.banner);
            // Only onPageSelected does anything: it records the page on the adapter-wide
            // currentBannerIndex.
            banner.addOnPageChangeListener(new BannerPageListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentBannerIndex = position;
                }
            });
            headerImage = (RoundImageView) view.findViewById(R.id.iv_header);
            translateTopIcon = (ImageView) view.findViewById(R.id.iv_translate_top);
            translateDownIcon = (ImageView) view.findViewById(R.id.iv_translate_down);

            makeLayout = (ConstraintLayout) view.findViewById(R.id.cli_make);
            scrollView = (NestedScrollView) view.findViewById(R.id.scroll);

            bitmapImage = (ImageView) view.findViewById(R.id.iv_bitmap2);

            pointsText = (TextView) view.findViewById(R.id.tv_jifen);
            titleText = (TextView) view.findViewById(R.id.title);

            expandTextView = (ExpandableTextView) view.findViewById(R.id.expand_text_view);
            DeviceUtils.getScreenWidth();

            describeLayout = (ConstraintLayout) view.findViewById(R.id.cli1);
            saveText = (TextView) view.findViewById(R.id.tv_save);
            downloadLayout = (ConstraintLayout) view.findViewById(R.id.cli_download);

            downloadIcon = (ImageView) view.findViewById(R.id.iv_download);
            vipLayout = (ConstraintLayout) view.findViewById(R.id.cli_vip);
            vipIcon = (ImageView) view.findViewById(R.id.iv_vip);
            vipText = (TextView) view.findViewById(R.id.tv_vip);
            backIcon = (ImageView) view.findViewById(R.id.iv_back);
            seatImage = (ImageView) view.findViewById(R.id.iv_seat);
            popBgLayout = (ConstraintLayout) view.findViewById(R.id.cli_pop_bg);
            matchBottomLayout = (ConstraintLayout) view.findViewById(R.id.layout_bottom_match);
            bottomLikeText = (TextView) view.findViewById(R.id.tv_bottom_like);
            videoLayout = (ConstraintLayout) view.findViewById(R.id.cli_video);
            bannerLayout = (ConstraintLayout) view.findViewById(R.id.cli_banner);
            shareHintIcon = (ImageView) view.findViewById(R.id.iv_shareHint);
        }

        /**
         * Pauses only a player that MediaPlayerHelper reports as playing. Failures are logged
         * instead of thrown, and currentHolder stays set so that resume still finds this holder.
         */
        public void pausePlayback() {
            if (mediaPlayer != null && MediaPlayerHelper.isPlaying(mediaPlayer)) {
                try {
                    mediaPlayer.pause();
                    DebugLog.info("视频已暂停播放");
                } catch (Exception e) {
                    DebugLog.error("暂停视频播放失败: " + e.getMessage());
                }
            }
        }

        /**
         * postDelayed with 0 queues the first progress check instead of running it inline, so it
         * runs after the current UI work finishes.
         */
        public void showVideoSurface() {
            videoTextureView.setVisibility(View.VISIBLE);
            handler.postDelayed(progressCheckTask, 0);
        }

        /**
         * Restarts a paused player and leaves a playing one alone; failures are only logged.
         */
        public void resumePlayback() {
            if (mediaPlayer != null && !MediaPlayerHelper.isPlaying(mediaPlayer)) {
                try {
                    mediaPlayer.start();
                    DebugLog.info("视频已恢复播放");
                } catch (Exception e) {
                    DebugLog.error("恢复视频播放失败: " + e.getMessage());
                }
            }
        }

        /**
         * Shows the cover banner again, stops the progress polling and clears currentHolder if it
         * points at this holder. It does not release the MediaPlayer; callers such as
         * onSurfaceTextureDestroyed and the non-video bind do that themselves.
         */
        public void releasePlayback() {
            banner.setVisibility(View.VISIBLE);
            handler.removeCallbacks(progressCheckTask);
            if (currentHolder == this) {
                // 清除当前播放的Holder引用
                currentHolder = null;
                DebugLog.info("视频停止播放，清除当前播放Holder引用");
            }
        }
    }

    /**
     * Callbacks through which rows hand actions to the hosting screen. The adapter itself performs
     * no navigation for these actions.
     */
    public interface ItemActionListener {
        void onPaintingClick(RepairedPIC repairedPIC);

        void onModelClick(String featuresId, String path, String type);

        void onLoraClick(String id, String name, String makeType);

        void onBack();

        /**
         * mode tells the receiver what triggered the call: 0 for image shares and unpaid unlock
         * attempts (the path is then the painting id), 1 for the LoveView like, and 2 for video
         * shares. isVip carries the item's download permission or false.
         */
        void onShare(String path, RepairedPIC repairedPIC, int mode, boolean isVip);

        void onUserClick(int position, int userId);

        void onHolderBound(UnlockPaintingsHolder holder);

        void onHideDoubleLike();
    }

    public class DoingsHolder extends RecyclerView.ViewHolder {
        public ImageView doingsImage;
        public ImageView backIcon;
        public TextView titleText;
        public TextView likeText;

        public DoingsHolder(@NonNull View itemView) {
            super(itemView);
            doingsImage = itemView.findViewById(R.id.iv_doings);
            backIcon = itemView.findViewById(R.id.iv_back);
            titleText = itemView.findViewById(R.id.title);
            likeText = itemView.findViewById(R.id.tv_bottom_like);
        }
    }

    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    public class LoraHolder extends RecyclerView.ViewHolder {
        public LoraHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds spacing pixels to the right edge of every item; spacing starts at 0.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        public int spacing;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.right = spacing; // 设置 Item 之间的右侧间距为 spacing
        }
    }

    /**
     * Click gate for liking: blurred items get the same self-only, pay and follow dialogs as
     * handleItemClick. Otherwise it toggles the like state on both the icon and the model.
     * Competition entries update only the vote text, and other items update only the like count
     * text.
     */
    class LikeClickListener implements View.OnClickListener {
        private RepairedPIC repairedPIC;
        private UnlockPaintingsHolder holder;

        public LikeClickListener(CommunityPaintingsAdapter communityPaintingsAdapter, RepairedPIC repairedPIC, UnlockPaintingsHolder holder) {
            this.repairedPIC = repairedPIC;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            if (repairedPIC.isBlurMask()) {
                if (repairedPIC.getPromptPublicScope().equals("仅自己可见")) { //私有
                    if (repairedPIC.getUserId().equals(UserSessionManager.getCurrentUser().getId())) { //自己
                        itemListener.onPaintingClick(repairedPIC);
                    } else {
                        new CommonDialog(activity, "提示", "画作作者设置了描述词不可见，您可以看看其他作品", "我知道了", "", new ActionCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        }).show();
                    }

                } else if (!TextUtils.isEmpty(repairedPIC.getPromptPublicScope()) && repairedPIC.getPromptPublicScope().equals("积分可见") && repairedPIC.getCost_point() > 0) {
                    new CommonDialog(activity, "提示", String.format("您需支付%d积分解锁描述词才能画同款哦~", repairedPIC.getCost_point()), "支付", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            if (repairedPIC.isBuy()) {
                                // Paid items open the item at the holder's current adapter
                                // position rather than the captured object.
                                itemListener.onPaintingClick(pics.get(holder.getAdapterPosition()));
                            } else {
                                itemListener.onShare(repairedPIC.getPaintingsId(), repairedPIC, 0, false);
                            }
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).show();
                } else {
                    new CommonDialog(activity, "提示", "您需关注才能画同款哦~", "关注", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            if (holder.concernButton.getVisibility() == View.VISIBLE) {
                                itemListener.onUserClick(holder.getAdapterPosition(), Integer.valueOf(repairedPIC.getUserId()));
                            }
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).show();
                }
            } else {
                // The new count is derived from the visible text, not from the model. With text
                // "3" a like gives "4", and with the label text it parses as 0 and becomes "1".
                // The model's likeCount is then overwritten with the same number.
                boolean likeSelected = holder.likeIcon.isSelected();
                holder.likeIcon.setSelected(!likeSelected); // 切换 like 图标状态
                int likeCount = parseCount(holder.likeText.getText().toString());
                holder.bottomLikeText.setSelected(!likeSelected);

                if (likeSelected) {
                    repairedPIC.setLikeCount(String.valueOf(likeCount - 1)); // 减少点赞数量
                    repairedPIC.setLiked(false);
                    if (repairedPIC.isMatch()) {
                        holder.bottomLikeText.setText("投票 | " + (likeCount - 1) + "票");
                        holder.bottomLikeText.setSelected(false);
                        // -1 is the ARGB value 0xFFFFFFFF, that is white, matching the unvoted
                        // style used in binding.
                        holder.bottomLikeText.setTextColor(-1);
                    } else {
                        holder.likeText.setText(String.valueOf(likeCount - 1)); // 更新点赞文字
                    }
                } else {
                    repairedPIC.setLikeCount(String.valueOf(likeCount + 1)); // 增加点赞数量
                    repairedPIC.setLiked(true);
                    if (repairedPIC.isMatch()) {
                        holder.bottomLikeText.setText("已投票 | " + (likeCount + 1) + "票");
                        holder.bottomLikeText.setSelected(true);
                        holder.bottomLikeText.setTextColor(activity.getResources().getColor(R.color.tv_color));
                    } else {
                        holder.likeText.setText(String.valueOf(likeCount + 1)); // 更新点赞文字
                    }
                }
            }
        }
    }

    /**
     * Same gate as LikeClickListener. Unblurred items toggle the collect icon, the collect count
     * text and the model's count and flag together, starting from the parsed text: with "7",
     * un-collecting gives "6".
     */
    class CollectClickListener implements View.OnClickListener {
        private RepairedPIC repairedPIC;
        private UnlockPaintingsHolder holder;

        public CollectClickListener(CommunityPaintingsAdapter communityPaintingsAdapter, RepairedPIC repairedPIC, UnlockPaintingsHolder holder) {
            this.repairedPIC = repairedPIC;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            if (repairedPIC.isBlurMask()) {
                if (repairedPIC.getPromptPublicScope().equals("仅自己可见")) { //私有
                    if (repairedPIC.getUserId().equals(UserSessionManager.getCurrentUser().getId())) { //自己
                        itemListener.onPaintingClick(repairedPIC);
                    } else {
                        new CommonDialog(activity, "提示", "画作作者设置了描述词不可见，您可以看看其他作品", "我知道了", "", new ActionCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        }).show();
                    }

                } else if (!TextUtils.isEmpty(repairedPIC.getPromptPublicScope()) && repairedPIC.getPromptPublicScope().equals("积分可见") && repairedPIC.getCost_point() > 0) {
                    new CommonDialog(activity, "提示", String.format("您需支付%d积分解锁描述词才能画同款哦~", repairedPIC.getCost_point()), "支付", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            if (repairedPIC.isBuy()) {
                                itemListener.onPaintingClick(pics.get(holder.getAdapterPosition()));
                            } else {
                                itemListener.onShare(repairedPIC.getPaintingsId(), repairedPIC, 0, false);
                            }
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).show();
                } else {
                    new CommonDialog(activity, "提示", "您需关注才能画同款哦~", "关注", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            if (holder.concernButton.getVisibility() == View.VISIBLE) {
                                itemListener.onUserClick(holder.getAdapterPosition(), Integer.valueOf(repairedPIC.getUserId()));
                            }
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).show();
                }
            } else {
                boolean collectSelected = holder.connectIcon.isSelected();
                holder.connectIcon.setSelected(!collectSelected); // Toggle collect icon
                int collectCount = parseCount(holder.collectText.getText().toString());

                if (collectSelected) {
                    holder.collectText.setText(String.valueOf(collectCount - 1)); // Update collect count
                    repairedPIC.setCollectCount(String.valueOf(collectCount - 1));
                    repairedPIC.setCollect(false);
                } else {
                    holder.collectText.setText(String.valueOf(collectCount + 1)); // Update collect count
                    repairedPIC.setCollectCount(String.valueOf(collectCount + 1));
                    repairedPIC.setCollect(true);
                }
            }
        }
    }

    /**
     * Like triggered from the LoveView. After the usual gate it only ever adds a like and never
     * removes one. It then calls onShare with mode 1 so the listener can record the like.
     */
    class TouchLikeListener implements View.OnClickListener {
        private RepairedPIC repairedPIC;
        private UnlockPaintingsHolder holder;

        public TouchLikeListener(CommunityPaintingsAdapter communityPaintingsAdapter, RepairedPIC repairedPIC, UnlockPaintingsHolder holder) {
            this.repairedPIC = repairedPIC;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            if (repairedPIC.isBlurMask()) {
                if (repairedPIC.getPromptPublicScope().equals("仅自己可见")) { //私有
                    if (repairedPIC.getUserId().equals(UserSessionManager.getCurrentUser().getId())) { //自己
                        itemListener.onPaintingClick(repairedPIC);
                    } else {
                        new CommonDialog(activity, "提示", "画作作者设置了描述词不可见，您可以看看其他作品", "我知道了", "", new ActionCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        }).show();
                    }

                } else if (!TextUtils.isEmpty(repairedPIC.getPromptPublicScope()) && repairedPIC.getPromptPublicScope().equals("积分可见") && repairedPIC.getCost_point() > 0) {
                    new CommonDialog(activity, "提示", String.format("您需支付%d积分解锁描述词才能画同款哦~", repairedPIC.getCost_point()), "支付", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            if (repairedPIC.isBuy()) {
                                itemListener.onPaintingClick(pics.get(holder.getAdapterPosition()));
                            } else {
                                itemListener.onShare(repairedPIC.getPaintingsId(), repairedPIC, 0, false);
                            }
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).show();
                } else {
                    new CommonDialog(activity, "提示", "您需关注才能画同款哦~", "关注", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            if (holder.concernButton.getVisibility() == View.VISIBLE) {
                                itemListener.onUserClick(holder.getAdapterPosition(), Integer.valueOf(repairedPIC.getUserId()));
                            }
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).show();
                }
            } else {
                int i = holder.getAdapterPosition();
                if (i != RecyclerView.NO_POSITION) {
                    // The model count is incremented from its own stored likeCount, while the text
                    // is incremented from the TextView. Stored "5" and text "5" both become 6; a
                    // holder without a position skips the model update.
                    pics.get(i).setLikeCount(String.valueOf(parseCount(pics.get(i).getLikeCount()) + 1));
                }
                holder.likeIcon.setSelected(true);
                int likeCount = parseCount(holder.likeText.getText().toString());
                holder.likeText.setText(String.valueOf(likeCount + 1)); // Update like count
                holder.bottomLikeText.setSelected(true);
                holder.bottomLikeText.setText("已投票 | " + (likeCount + 1) + "票");
                holder.bottomLikeText.setTextColor(activity.getResources().getColor(R.color.tv_color));

                dispatchItemAction(repairedPIC.getPaintingsId(), repairedPIC, 1, false);
            }
        }
    }

    /**
     * Same blur gate as the other listeners, but in this gate's follow dialog onUserClick runs
     * without checking the follow button and uses the captured position. Unblurred items reach
     * onModelClick, and the captured description and tag list are its arguments.
     */
    class FollowClickListener implements View.OnClickListener {
        private RepairedPIC repairedPIC;
        private boolean downloadOriginalImage;
        private StringBuffer stringBuffer;
        private List<LoraStyleInfo> infos;
        private int currentPosition;

        public FollowClickListener(CommunityPaintingsAdapter communityPaintingsAdapter, RepairedPIC repairedPIC, boolean downloadOriginalImage, StringBuffer stringBuffer, List<LoraStyleInfo> infos, int position) {
            this.repairedPIC = repairedPIC;
            this.downloadOriginalImage = downloadOriginalImage;
            this.stringBuffer = stringBuffer;
            this.infos = infos;
            this.currentPosition = position;
        }

        @Override
        public void onClick(View view) {
            if (repairedPIC.isBlurMask()) {
                if (repairedPIC.getPromptPublicScope().equals("仅自己可见")) { //私有
                    if (repairedPIC.getUserId().equals(UserSessionManager.getCurrentUser().getId())) { //自己
                        itemListener.onPaintingClick(repairedPIC);
                    } else {
                        new CommonDialog(activity, "提示", "画作作者设置了描述词不可见，您可以看看其他作品", "我知道了", "", new ActionCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        }).show();
                    }

                } else if (!TextUtils.isEmpty(repairedPIC.getPromptPublicScope()) && repairedPIC.getPromptPublicScope().equals("积分可见") && repairedPIC.getCost_point() > 0) {
                    new CommonDialog(activity, "提示", String.format("您需支付%d积分解锁描述词才能画同款哦~", repairedPIC.getCost_point()), "支付", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            if (repairedPIC.isBuy()) {
                                itemListener.onPaintingClick(repairedPIC);
                            } else {
                                itemListener.onShare(repairedPIC.getPaintingsId(), repairedPIC, 0, false);
                            }
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).show();
                } else {
                    new CommonDialog(activity, "提示", "您需关注才能画同款哦~", "关注", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            // Calls onUserClick with the bind-time position and the author id
                            // parsed from userId.
                            itemListener.onUserClick(currentPosition, Integer.valueOf(repairedPIC.getUserId()));
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).show();
                }

            } else {
                // Unblurred items call onModelClick with the description text. When downloads are
                // allowed, a saved-to-album dialog is shown first and onModelClick runs on its
                // confirm, with arguments different from the other branch.
                if (downloadOriginalImage) {
                    CommonDialog commonDialog = new CommonDialog(activity, "已保存至相册", "效果图已保存至您的设备内，快分享到朋友圈吧", "", "好的", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                            itemListener.onModelClick(stringBuffer.toString(), "防清晰标签1234567890~" + repairedPIC.getUserId(), repairedPIC.getPaintingsId() + "&pSh");
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                    commonDialog.show();
                    // The confirm text is set after show(), on the already-visible dialog.
                    commonDialog.setConfirmText("好的");
                } else {
                    itemListener.onModelClick(stringBuffer.toString(), repairedPIC.getPath() + "&pSh", repairedPIC.getPaintingsId());
                }
            }
        }
    }

    /**
     * Lock-icon click: the same blur gate, and unblurred items go straight to onPaintingClick.
     * Paid items pass the captured object rather than looking it up by position.
     */
    class PaidDescriptionClickListener implements View.OnClickListener {

        private RepairedPIC repairedPIC;
        private UnlockPaintingsHolder holder;
        private int currentPosition;

        public PaidDescriptionClickListener(CommunityPaintingsAdapter communityPaintingsAdapter, RepairedPIC repairedPIC, UnlockPaintingsHolder holder, int position) {
            this.repairedPIC = repairedPIC;
            this.holder = holder;
            this.currentPosition = position;
        }

        @Override
        public void onClick(View view) {
            if (repairedPIC.isBlurMask()) {
                if (repairedPIC.getPromptPublicScope().equals("仅自己可见")) { //私有
                    if (repairedPIC.getUserId().equals(UserSessionManager.getCurrentUser().getId())) { //自己
                        itemListener.onPaintingClick(repairedPIC);
                    } else {
                        new CommonDialog(activity, "提示", "画作作者设置了描述词不可见，您可以看看其他作品", "我知道了", "", new ActionCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        }).show();
                    }

                } else if (!TextUtils.isEmpty(repairedPIC.getPromptPublicScope()) && repairedPIC.getPromptPublicScope().equals("积分可见") && repairedPIC.getCost_point() > 0) {
                    new CommonDialog(activity, "提示", String.format("您需支付%d积分解锁描述词才能画同款哦~", repairedPIC.getCost_point()), "支付", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            if (repairedPIC.isBuy()) {
                                itemListener.onPaintingClick(repairedPIC);
                            } else {
                                itemListener.onShare(repairedPIC.getPaintingsId(), repairedPIC, 0, false);
                            }
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).show();
                } else {
                    new CommonDialog(activity, "提示", "您需关注才能画同款哦~", "关注", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            if (holder.concernButton.getVisibility() == View.VISIBLE) {
                                itemListener.onUserClick(currentPosition, Integer.valueOf(repairedPIC.getUserId()));
                            }
                        }

                        @Override
                        public void onConfirm() {
                        }
                    }).show();
                }
            } else {
                itemListener.onPaintingClick(repairedPIC);
            }
        }
    }

    /**
     * Description-text click with the same gate as the lock icon. An unblurred item opens through
     * onPaintingClick, and a blurred one gets the matching dialog.
     */
    class PaintingDescriptionListener implements ExpandableTextView.onExpandableClickListener {
        private RepairedPIC repairedPIC;
        private UnlockPaintingsHolder holder;
        private int currentPosition;

        public PaintingDescriptionListener(CommunityPaintingsAdapter communityPaintingsAdapter, RepairedPIC repairedPIC, UnlockPaintingsHolder holder, int currentPosition) {
            this.repairedPIC = repairedPIC;
            this.holder = holder;
            this.currentPosition = currentPosition;
        }

        @Override
        public void onExpandableClick(View clickedView) {
            if (repairedPIC.isBlurMask()) {
                if (repairedPIC.getPromptPublicScope().equals("仅自己可见")) { //私有
                    if (repairedPIC.getUserId().equals(UserSessionManager.getCurrentUser().getId())) { //自己
                        itemListener.onPaintingClick(repairedPIC);
                    } else {
                        new CommonDialog(activity, "提示", "画作作者设置了描述词不可见，您可以看看其他作品", "我知道了", "", new ActionCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        }).show();
                    }

                } else if (!TextUtils.isEmpty(repairedPIC.getPromptPublicScope()) && repairedPIC.getPromptPublicScope().equals("积分可见") && repairedPIC.getCost_point() > 0) {
                    new CommonDialog(activity, "提示", String.format("您需支付%d积分解锁描述词才能画同款哦~", repairedPIC.getCost_point()), "支付", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            if (repairedPIC.isBuy()) {
                                itemListener.onPaintingClick(repairedPIC);
                            } else {
                                itemListener.onShare(repairedPIC.getPaintingsId(), repairedPIC, 0, false);
                            }
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).show();
                } else {
                    new CommonDialog(activity, "提示", "您需关注才能画同款哦~", "关注", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            if (holder.concernButton.getVisibility() == View.VISIBLE) {
                                itemListener.onUserClick(currentPosition, Integer.valueOf(repairedPIC.getUserId()));
                            }
                        }

                        @Override
                        public void onConfirm() {
                        }
                    }).show();
                }
            } else {
                itemListener.onPaintingClick(repairedPIC);
            }
        }
    }

    /**
     * Info-icon click, identical in outcome to the description and lock listeners. The follow
     * dialog reuses the bind-time position captured in the constructor.
     */
    class PaintingClickListener implements View.OnClickListener {
        private RepairedPIC repairedPIC;
        private UnlockPaintingsHolder holder;
        private int currentPosition;

        public PaintingClickListener(CommunityPaintingsAdapter communityPaintingsAdapter, UnlockPaintingsHolder holder, RepairedPIC repairedPIC, int position) {
            this.repairedPIC = repairedPIC;
            this.holder = holder;
            this.currentPosition = position;
        }

        @Override
        public void onClick(View view) {
            if (repairedPIC.isBlurMask()) {
                if (repairedPIC.getPromptPublicScope().equals("仅自己可见")) { //私有
                    if (repairedPIC.getUserId().equals(UserSessionManager.getCurrentUser().getId())) { //自己
                        itemListener.onPaintingClick(repairedPIC);
                    } else {
                        new CommonDialog(activity, "提示", "画作作者设置了描述词不可见，您可以看看其他作品", "我知道了", "", new ActionCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        }).show();
                    }

                } else if (!TextUtils.isEmpty(repairedPIC.getPromptPublicScope()) && repairedPIC.getPromptPublicScope().equals("积分可见") && repairedPIC.getCost_point() > 0) {
                    new CommonDialog(activity, "提示", String.format("您需支付%d积分解锁描述词才能画同款哦~", repairedPIC.getCost_point()), "支付", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            if (repairedPIC.isBuy()) {
                                itemListener.onPaintingClick(repairedPIC);
                            } else {
                                itemListener.onShare(repairedPIC.getPaintingsId(), repairedPIC, 0, false);
                            }
                        }

                        @Override
                        public void onConfirm() {
                        }
                    }).show();
                } else {
                    new CommonDialog(activity, "提示", "您需关注才能画同款哦~", "关注", "取消", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            if (holder.concernButton.getVisibility() == View.VISIBLE) {
                                itemListener.onUserClick(currentPosition, Integer.valueOf(repairedPIC.getUserId()));
                            }
                        }

                        @Override
                        public void onConfirm() {
                        }
                    }).show();
                }

            } else {
                itemListener.onPaintingClick(repairedPIC);
            }
        }
    }
}
