/*
 * Feeds a RecyclerView with full-screen cards built from RepairedPIC records. Each card shows
 * either a still image loaded through Glide or a muted, looping video on a TextureView, with like,
 * collect, share, download, follow and "draw same style" controls. onBindViewHolder uses the
 * item's owner, its visibility scope and the global following list to decide which actions are
 * enabled and whether the description is blurred. Clicks go either to helper listener classes or
 * to the PicActionListener set through setListener. Saving media first requests storage
 * permissions, then copies or decodes on ThreadPoolOperator, and reports back on the UI thread
 * through dialogs or toasts. Dialogs are built once in the constructor and shared by every card,
 * and setListener must be called before any card that calls the listener is tapped.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.LoraStyleInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.downloadutil.DownloadCallback;
import com.obvetro.meitubao.downloadutil.DownloadRequest;
import com.obvetro.meitubao.downloadutil.FileDownloadThread;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.TextShadowSpan;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.GooglePayActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.activity.UnlockPaintingsNewActivity;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.expandable.ExpandableBuilder;
import com.obvetro.meitubao.view.ui.expandable.HomeExpandableTextView;
import com.obvetro.meitubao.view.ui.expandable.TagStyleCallback;
import com.obvetro.meitubao.view.ui.view.LoveView;
import com.obvetro.meitubao.view.ui.view.RoundImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePaintingsAdapter extends RecyclerView.Adapter<HomePaintingsAdapter.UnlockPaintingsHolder>
        implements View.OnClickListener {
    /**
     * Built once in the constructor and kept for the adapter's lifetime; public so code outside
     * this class can reach it.
     */
    public ExecuteDialog loadingDialog;
    /**
     * Shared success dialog; its confirm action opens UnlockPaintingsNewActivity for whatever
     * currentPic holds at the moment of the tap.
     */
    public PaintingStatusDialog successDialog;

    /**
     * Shared background-processing dialog; closing it sets cancelled to true.
     */
    public PaintingsAdDialog backstageDialog;   //后台处理

    /**
     * Created in the constructor, so it runs posted runnables on the looper of the thread that
     * built the adapter; every holder's progressChecker is posted here.
     */
    public final UiHandler handler;
    public final Activity activity;
    public final LayoutInflater inflater;
    /**
     * Backing list for all cards. getPicList and getAllPics return this same object, so changes
     * made through them alter the adapter's data without any notify call.
     */
    public List<RepairedPIC> pics = new ArrayList<>();
    /**
     * Screen coordinates of the first card's floating layout once it has been laid out; each one
     * is filled in only while it is still 0.
     */
    public int screenX, screenY;
    /**
     * Receives user, share and same-style clicks; it is used without a null check, so it must be
     * set before those clicks can happen.
     */
    public PicActionListener listener;
    public final AdProgressDialog progressDialog;
    /**
     * Read by the success dialog's confirm action as the single picture handed to the viewer
     * through PaintingCache.
     */
    public RepairedPIC currentPic;
    public String emptyValue = "null";
    public int pendingCount = 0;
    public int pendingIndex = 0;
    public String pendingText = null;
    public int pendingState = 0;
    public boolean busy = false;
    /**
     * Set to true when the background-processing dialog reports onClose.
     */
    public boolean cancelled = false;
    public boolean paused = false;
    public boolean finished = false;
    public boolean stopped = false;

    /**
     * Saves the whole picture as Gson JSON under the preference key COPY_MSG_CONFIG, copies its
     * description to the clipboard, then shows a short status dialog.
     */
    public final void copyDescribe(RepairedPIC pic) {
        //复制描述词
        Gson gson=new Gson();
        // Replaces an empty or null description with a single space before serialising. This
        // mutates the caller's object, and both the stored JSON and the clipboard receive " "
        // instead of an empty value.
        if(TextUtils.isEmpty(pic.getDescribe())){
            pic.setDescribe(" ");
        }
        String json=gson.toJson(pic);
        AppPrefs.getInstance().putString("COPY_MSG_CONFIG", json);
        AppUtils.copyToClipboard(activity,pic.getDescribe());
        // The confirm callback is empty, so the dialog only informs the user.
        PaintingStatusDialog paintingStatusDialog = new PaintingStatusDialog(activity, "描述词已复制", false, false, false, new PaintingStatusDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
            }
        }, 2, null);
        paintingStatusDialog.showDialog();
    }

    /**
     * Copies an image into the gallery. path may be an http(s) URL (downloaded) or a local file
     * path (copied). An empty path does nothing even after permission is granted, and no loading
     * dialog appears.
     */
    public void saveImage(String path) {
        //保存到本地
        String[] permissions = new String[]{
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        PermissionHelper.requestPermissions(activity, 0, null,
                new Runnable() {
                    @Override
                    public void run() {
                        // 权限已授予，执行下载
                        if (!TextUtils.isEmpty(path)) {
                            // Shown on the UI thread before the pool task starts; every branch
                            // below dismisses it through runOnUiThread.
                            LoadingDialog2 loadingDialog = new LoadingDialog2(activity,"正在下载...请稍后", false, false, false);
                            loadingDialog.showDialog();
                            ThreadPoolOperator.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // 生成保存的文件名
                                        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";

                                        // On Android 10 (Q) and later the image is inserted as a
                                        // MediaStore row under the Pictures relative path instead
                                        // of being written straight to a file.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            // 安卓10及以上，使用MediaStore API保存到相册
                                            ContentValues values = new ContentValues();
                                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                                            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                                            // Declared outside the try so the catch can delete a
                                            // half-written row and the finally block can close the
                                            // stream.
                                            Uri uri = null;
                                            OutputStream os = null;
                                            try {
                                                uri = activity.getContentResolver().insert(
                                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                                if (uri != null) {
                                                    os = activity.getContentResolver().openOutputStream(uri);
                                                    if (os != null) {
                                                        // AppUtils.isHttpUrl chooses between streaming over
                                                        // HTTP and copying a local file into the same output
                                                        // stream.
                                                        if (AppUtils.isHttpUrl(path)) {
                                                            URL url = new URL(path);
                                                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                            conn.setDoInput(true);
                                                            conn.connect();
                                                            InputStream is = conn.getInputStream();

                                                            // Copies in 8192-byte chunks until read returns -1,
                                                            // so large images are never held in memory at once.
                                                            byte[] buffer = new byte[8192];
                                                            int len;
                                                            while ((len = is.read(buffer)) != -1) {
                                                                os.write(buffer, 0, len);
                                                            }
                                                            is.close();
                                                        } else {
                                                            File file = new File(path);
                                                            // A local source is copied only if the file exists.
                                                            if (file.exists()) {
                                                                FileInputStream fis = new FileInputStream(file);
                                                                byte[] buffer = new byte[8192];
                                                                int len;
                                                                while ((len = fis.read(buffer)) != -1) {
                                                                    os.write(buffer, 0, len);
                                                                }
                                                                fis.close();
                                                            }
                                                        }
                                                        os.flush();
                                                    }
                                                    // This code runs on a pool thread, so dialog work is
                                                    // posted to the UI thread.
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            loadingDialog.dismissDialog();
                                                            new PaintingStatusDialog(activity, "图片保存成功！", false, false, false, new PaintingStatusDialog.OnConfirmListener() {
                                                                @Override
                                                                public void onConfirm() {
                                                                }
                                                            }, 1, null).showDialog();
                                                        }
                                                    });
                                                } else {
                                                    // A null Uri from insert is turned into an
                                                    // IOException so that it takes the same cleanup and
                                                    // toast path as a write failure.
                                                    throw new IOException("创建媒体文件URI失败");
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                // Removes the MediaStore row created above, so a
                                                // failed save leaves no empty entry in the gallery.
                                                if (uri != null) {
                                                    activity.getContentResolver().delete(uri, null, null);
                                                }
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadingDialog.dismissDialog();
                                                        ToastUtils.showToastInApp("保存图片失败：" + e.getMessage());
                                                    }
                                                });
                                            } finally {
                                                // Runs on both the success and the failure path; a
                                                // failure to close is only logged.
                                                if (os != null) {
                                                    try {
                                                        os.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } else {
                                            // 安卓9及以下，使用传统文件保存方式
                                            File saveFile = new File(FileUtil.getPicturesDir(), fileName);

                                            try (FileOutputStream fos = new FileOutputStream(saveFile)) {

                                                if (AppUtils.isHttpUrl(path)) {
                                                    URL url = new URL(path);
                                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                    try {
                                                        conn.setDoInput(true);
                                                        conn.connect();
                                                        try (InputStream is = conn.getInputStream()) {
                                                            byte[] buffer = new byte[8192];
                                                            int len;
                                                            while ((len = is.read(buffer)) != -1) {
                                                                fos.write(buffer, 0, len);
                                                            }
                                                        }
                                                    } finally {
                                                        // Disconnects the HTTP connection even when reading
                                                        // throws, after the inner try-with-resources has
                                                        // closed the input stream.
                                                        conn.disconnect();
                                                    }
                                                } else {
                                                    File sourceFile = new File(path);
                                                    if (sourceFile.exists()) {
                                                        try (FileInputStream fis = new FileInputStream(sourceFile)) {
                                                            byte[] buffer = new byte[8192];
                                                            int len;
                                                            while ((len = fis.read(buffer)) != -1) {
                                                                fos.write(buffer, 0, len);
                                                            }
                                                        }
                                                    }
                                                }

                                                // Flushes and closes before reporting success; the
                                                // surrounding try-with-resources closes the stream
                                                // again, which FileOutputStream tolerates.
                                                fos.flush();
                                                fos.close();

                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadingDialog.dismissDialog();
                                                        // 通知相册更新
                                                        scanMediaFile(saveFile.getPath());
                                                        new PaintingStatusDialog(activity, "图片保存成功！", false, false, false, new PaintingStatusDialog.OnConfirmListener() {
                                                            @Override
                                                            public void onConfirm() {
                                                            }
                                                        }, 1, null).showDialog();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadingDialog.dismissDialog();
                                                        ToastUtils.showToastInApp("保存图片失败：" + e.getMessage());
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception e) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingDialog.dismissDialog();
                                                ToastUtils.showToastInApp("下载失败：" + e.getMessage());
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // 权限被拒绝
                        DebugLog.info("权限被拒绝");
                    }
                }, permissions);
    }

    /**
     * Saves a video by passing path to MeituApi.convertWebmToMp4(path, true). The returned string
     * is Base64-decoded and written as MP4 bytes, to a MediaStore video row on Q and later or to a
     * plain file before that.
     */
    public final void saveVideo(String path) {
        //保存到本地
        String[] permissions = new String[]{
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        PermissionHelper.requestPermissions(activity, 0, null,
                new Runnable() {
                    @Override
                    public void run() {
                        // 权限已授予，执行下载
                        if (!TextUtils.isEmpty(path)) {
                            LoadingDialog2 loadingDialog = new LoadingDialog2(activity,"正在下载...请稍后",  false, false, false);
                            loadingDialog.showDialog();
                            ThreadPoolOperator.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Declared before the try so that both version branches can
                                    // decode the converted data.
                                    String dataUrl=null;
                                    try {
                                        MeituApi api=MeituApi.getInstance();
                                         // The conversion runs on the pool thread before any file
                                         // or row is created. If it throws, the outer catch shows
                                         // the exception message and nothing is written.
                                         dataUrl=api.convertWebmToMp4(path,true);
                                        // 生成保存的文件名

                                        String fileName = new File(path).getName() + "-" + System.currentTimeMillis() + ".mp4";

                                        int sdkVersion = Build.VERSION.SDK_INT;
                                        // 安卓10及以上
                                        if (sdkVersion >= Build.VERSION_CODES.Q) {
                                            ContentValues values = new ContentValues();
                                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                                            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                                            // Videos go to the Movies relative path, whereas
                                            // images go to Pictures.
                                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);

                                            Uri uri = null;
                                            OutputStream os = null;
                                            try {
                                                // 插入新的媒体文件到MediaStore
                                                uri = activity.getContentResolver().insert(
                                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                                                // Turns a failed insert into an IOException so the
                                                // catch below deletes nothing and shows the failure
                                                // toast.
                                                if (uri == null) {
                                                    throw new IOException("创建媒体文件URI失败");
                                                }
                                                os = activity.getContentResolver().openOutputStream(uri);
                                                if (os!=null){
                                                    // Decodes the converted video into a single byte
                                                    // array and writes it in one call; it is not
                                                    // streamed.
                                                    byte[] decodedBytes =   Base64.decode(dataUrl, Base64.DEFAULT);
                                                    os.write(decodedBytes);
                                                    os.flush();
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
                                                    // Deletes the inserted row after a write failure, so
                                                    // no broken video entry stays in the gallery.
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
                                                if (os != null) {
                                                    try {
                                                        os.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } else {
                                            // 安卓9及以下 - 使用传统文件保存方式
                                            File saveFile = new File(FileUtil.getPicturesDir(), fileName);
                                            DebugLog.info("视频保存地址" + saveFile.getAbsolutePath());
                                            byte[] decodedBytes =   Base64.decode(dataUrl, Base64.DEFAULT);
                                            FileOutputStream fos = new FileOutputStream(saveFile);
                                            fos.write(decodedBytes);
                                            fos.close();

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadingDialog.dismissDialog();
                                                    // 通知相册更新
                                                    scanMediaFile(saveFile.getPath());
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
                                                // Shows only the exception message, without the
                                                // prefix used for image failures.
                                                ToastUtils.showToastInApp(e.getMessage());
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }, new Runnable() {
                    // If permission is denied nothing happens, not even a log line.
                    @Override
                    public void run() {

                    }
                }, permissions);
    }

    /**
     * Adds rightSpace pixels to the right edge of every item. rightSpace starts at 0, so this adds
     * no gap until a caller sets it.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int rightSpace; // 单位：px

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.right = rightSpace; // 为每一项右边设置space

        }

    }

    /**
     * Appends the new items to the end of the list and rebinds every card through
     * notifyDataSetChanged.
     */
    public void addPics(int position, List<RepairedPIC> list) {
        pics.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Builds all shared dialogs up front. The activity serves as the context for views and dialogs
     * and as the starter for every activity this adapter opens.
     */
    public HomePaintingsAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        handler = new UiHandler();
        progressDialog = new AdProgressDialog(this.activity,
                activity.getString(R.string.progress_hint_backstage),
                false,
                false,
                false
        );

        loadingDialog = new ExecuteDialog(activity);

        // Confirming opens the viewer for currentPic only. The one-item list goes through
        // PaintingCache rather than the intent, and the intent extras mark it as free to view and
        // download.
        successDialog = new PaintingStatusDialog(activity, "画作制作成功，请前往历史记录中查看", false, false, true, new PaintingStatusDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                //跳转查看画作
                Intent intent = new Intent(activity, UnlockPaintingsNewActivity.class);
                intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                intent.putExtra("SHOW_AGAIN", 1);
                List<RepairedPIC> repairedPICList = new ArrayList<>();
                repairedPICList.add(currentPic);
                PaintingCache.getInstance().setPics(repairedPICList);
                intent.putExtra("type", 0);
                intent.putExtra("FREE_DOWNLOAD", true);
                // NEW_TASK lets startActivity work whatever the origin of the context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("FREE_LOOK", true);
                activity.startActivity(intent);
            }
        }, 0, null);


        backstageDialog = new PaintingsAdDialog(activity, "后台处理", false, false, true, new PaintingsAdDialog.PaintingsAdListener() {
            @Override
            public void onClose() {
                // Only records the close; nothing in this class reads the flag.
                cancelled=true;
            }

            @Override
            public void onBack() {
            }
        });
    }

    /**
     * Caches every view of one card and also owns that card's MediaPlayer and its URL, so video
     * state belongs to the holder and survives a rebind of the same holder.
     */
    public class UnlockPaintingsHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout bannerLayout;

        public ConstraintLayout videoLayout;
        public ImageView lockIcon;

        public LoveView loveView;
        public ImageView followIcon;
        public ImageView shareIcon;
        public RoundImageView headerImage;
        public ImageView likeIcon;

        public ImageView collectedIcon;
        public ConstraintLayout likeLayout;
        public ConstraintLayout collectedLayout;
        public ImageView seatIcon;

        public ImageView paintingImage;
        public ConstraintLayout shareLayout;
        public ConstraintLayout downloadLayout;
        public ConstraintLayout sameLayout;
        public TextView shareText;
        public ImageView sameIcon;
        public TextView downloadText;
        public TextView likeText;
        public TextView collectedText;
        public TextView sameText;
        public AutoFitTextureView videoView;
        public TextView jifenText;
        public TextView titleText;
        public HomeExpandableTextView describeView;
        public ConstraintLayout floatingLayout;
        public ImageView downloadIcon;
        public ImageView vipSignIcon;
        public ConstraintLayout headerLayout;
        public ImageView awardsIcon;
        /**
         * Created by playVideo; released by resetVideo, by a rebind to an image, or when the
         * surface is destroyed.
         */
        public MediaPlayer player; // 媒体播放器
        /**
         * URL of the current player; playVideo compares it with the requested URL to decide
         * whether to reuse the player.
         */
        public String videoUrl;
        public ConstraintLayout seatLayout;

        public UnlockPaintingsHolder(@NonNull View itemView) {
            super(itemView);
            bannerLayout = itemView.findViewById(R.id.cli_banner);
            videoLayout = itemView.findViewById(R.id.cli_video);
            lockIcon = itemView.findViewById(R.id.iv_lock);
            loveView = itemView.findViewById(R.id.cli_make1);
            followIcon = itemView.findViewById(R.id.iv_follow);
            shareIcon = itemView.findViewById(R.id.iv_share);
            headerImage = itemView.findViewById(R.id.iv_header);
            likeIcon = itemView.findViewById(R.id.iv_like);
            collectedIcon = itemView.findViewById(R.id.iv_collected);
            likeLayout = itemView.findViewById(R.id.cli_like);
            collectedLayout = itemView.findViewById(R.id.cli_collected);
            seatIcon = itemView.findViewById(R.id.iv_seat);
            paintingImage = itemView.findViewById(R.id.iv_paintings);
            shareLayout = itemView.findViewById(R.id.cli_share);
            downloadLayout = itemView.findViewById(R.id.cli_download);
            sameLayout = itemView.findViewById(R.id.cli_same);
            shareText = itemView.findViewById(R.id.tv_share);
            sameIcon = itemView.findViewById(R.id.iv_same);
            downloadText = itemView.findViewById(R.id.tv_download);
            likeText = itemView.findViewById(R.id.tv_like);
            collectedText = itemView.findViewById(R.id.tv_collected);
            sameText = itemView.findViewById(R.id.tv_same);
            videoView = itemView.findViewById(R.id.video_view);
            jifenText = itemView.findViewById(R.id.tv_jifen);
            titleText = itemView.findViewById(R.id.tv_title);
            describeView = itemView.findViewById(R.id.expand_text_view);
            floatingLayout = itemView.findViewById(R.id.cli_floatig);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            vipSignIcon = itemView.findViewById(R.id.iv_vip_sign);
            headerLayout = itemView.findViewById(R.id.fra_header);
            awardsIcon = itemView.findViewById(R.id.iv_awards);
            seatLayout = itemView.findViewById(R.id.cli_seat);
        }

        /**
         * Releases the player, shows the cover image again and cancels any pending first-frame
         * polling.
         */
        public void resetVideo() {
            if (player != null) {
                player.release();
            }
            paintingImage.setVisibility(View.VISIBLE);
            handler.removeCallbacks(progressChecker);
        }

        /**
         * Puts 25 px above every item whose adapter position is greater than 3. Positions 0 to 3
         * get 0, and position 4 is the first to get the gap.
         */
        public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) > 3) {
                    outRect.top = 25;
                } else
                    outRect.top = 0;

            }

        }


        /**
         * A zero delay means the check runs on the handler's next turn rather than inside the
         * caller.
         */
        public void startProgressCheck() {
            handler.postDelayed(progressChecker, 0);

        }

        /**
         * Polls until the player is playing and its position has moved past 0, then hides the
         * cover image, so the still image stays visible until real frames are showing.
         */
        public Runnable progressChecker = new Runnable() {
            public void run() {
                if (player != null && player.isPlaying() && player.getCurrentPosition() > 0) {
                    // 视频第一帧加载完毕
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            paintingImage.setVisibility(View.GONE);
                            // Also cancels any duplicate check that is still queued, since both
                            // playVideo and the rendering-start callback can start polling.
                            handler.removeCallbacks(progressChecker);
                        }
                    });

                } else {
                    // Not started yet, so the check re-posts itself every 200 ms; it stops only
                    // when playback has advanced or resetVideo removes it.
                    handler.postDelayed(this, 200);
                }
            }
        };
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

    @Override
    public int getItemCount() {
        // Card count equals the backing list size; there is no header or footer.
        return pics.size();
    }

    public List<RepairedPIC> getPicList() {
        return pics;
    }

    public List<RepairedPIC> getAllPics() {
        return pics;
    }

    /**
     * Only one view type exists: every card inflates home_unlock_paintings with attachToRoot
     * false, as RecyclerView requires.
     */
    @NonNull
    @Override
    public UnlockPaintingsHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new UnlockPaintingsHolder(inflater.inflate(R.layout.home_unlock_paintings, viewGroup, false));
    }

    /**
     * Nothing is released when a holder is recycled. Players are released only on a rebind to an
     * image, on surface destruction or on a playback error.
     */
    @Override
    public void onViewRecycled(@NonNull UnlockPaintingsHolder holder) {
    }

    /**
     * Because holders are reused, every bind resets the card's state. In order, it sets the
     * counters, the avatar and border, the like and collect state, the lock and blur decision, the
     * media, the title, the description with its model and LoRA tags, the click listeners, and
     * finally the enabled or disabled look of share and download.
     */
    @Override
    public void onBindViewHolder(@NonNull UnlockPaintingsHolder holder, @SuppressLint("RecyclerView") int position) {
        RepairedPIC item = pics.get(position);
        holder.seatIcon.setVisibility(View.VISIBLE);
        holder.seatLayout.setVisibility(View.VISIBLE);
        // Every label gets the same TextShadowSpan in the followO colour. The share, download and
        // same-style spans are edited again further down.
        SpannableString shareSpanStr = new SpannableString("分享");
        shareSpanStr.setSpan(new TextShadowSpan(activity.getResources().getColor(R.color.followO), 1f, 1f, 2.5f), 0, shareSpanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.shareText.setText(shareSpanStr);
        SpannableString spanStr = new SpannableString("下载");
        spanStr.setSpan(new TextShadowSpan(activity.getResources().getColor(R.color.followO), 1f, 1f, 2.5f), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.downloadText.setText(spanStr);
        SpannableString sameSpanStr = new SpannableString("画同款");
        sameSpanStr.setSpan(new TextShadowSpan(activity.getResources().getColor(R.color.followO), 1f, 1f, 2.5f), 0, sameSpanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.sameText.setText(sameSpanStr);
        SpannableString likeCount;
        // A positive numeric count is shown as-is. For example, "12" shows 12, while "0" or empty
        // shows the label "投票" (vote) for match items or "点赞" (like) otherwise. Integer.valueOf
        // throws NumberFormatException for non-numeric text.
        if (!TextUtils.isEmpty(item.getLikeCount()) && Integer.valueOf(item.getLikeCount()) > 0) {
            likeCount = new SpannableString(item.getLikeCount());
        } else {
            if (item.isMatch()) {
                likeCount = new SpannableString("投票");
            } else {
                likeCount = new SpannableString("点赞");
            }
        }
        likeCount.setSpan(new TextShadowSpan(activity.getResources().getColor(R.color.followO), 1f, 1f, 2.5f), 0, likeCount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置点赞数
        holder.likeText.setText(likeCount);
        SpannableString collectedCount;
        // Uses the same rule as the like count: a positive count is shown, otherwise the label
        // "收藏" (collect).
        if (!TextUtils.isEmpty(item.getCollectCount()) && Integer.valueOf(item.getCollectCount()) > 0) {
            collectedCount = new SpannableString(item.getCollectCount() + "");
        } else {
            collectedCount = new SpannableString("收藏");
        }
        collectedCount.setSpan(new TextShadowSpan(activity.getResources().getColor(R.color.followO), 1f, 1f, 2.5f), 0, collectedCount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.collectedText.setText(collectedCount);

        // Uses the same error image as placeholder, error drawable and fallback when there is no
        // URL, so a card never keeps the previous holder's avatar.
        if (!TextUtils.isEmpty(item.getHeadImgUrl())) {
            GlideHelper.withContext(AppTu.getInstance())
                    .load(item.getHeadImgUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)// 设置缓存
                    .error(R.mipmap.iv_err_header)// 错误提示图
                    .placeholder(R.mipmap.iv_err_header)// 显示正在加载
                    .into(holder.headerImage);
        } else {
            holder.headerImage.setImageResource(R.mipmap.iv_err_header);
        }
        // 设置头像框
        if (!TextUtils.isEmpty(item.getHeadBorderImg()) && !item.getHeadBorderImg().equals("null")) {
            holder.headerImage.setBorderThickness(activity.getResources().getColor(R.color.transparent));
            holder.vipSignIcon.setVisibility(View.VISIBLE);
            GlideHelper.withContext(AppTu.getInstance())
                    .load(item.getHeadBorderImg())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)// 设置缓存
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .dontTransform()
                    .into(holder.vipSignIcon);
        } else {
            holder.headerImage.setBorderThickness(activity.getResources().getColor(R.color.defaultColor));
            holder.vipSignIcon.setVisibility(View.GONE);

        }
        // Match items hide collect, download and same-style and use the match like icon; other
        // items show all three again, since a reused holder may have hidden them.
        if (item.isMatch()){// 设置点赞图标
            holder.likeIcon.setImageResource(R.drawable.community_like_match);
            holder.collectedLayout.setVisibility(View.GONE);
            holder.downloadLayout.setVisibility(View.GONE);
            holder.sameLayout.setVisibility(View.GONE);
        }else {
            holder.likeIcon.setImageResource(R.drawable.home_like_bg);
            holder.collectedLayout.setVisibility(View.VISIBLE);
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.sameLayout.setVisibility(View.VISIBLE);
        }
        if (item.isLiked()) {
            holder.likeIcon.setSelected(true);
        } else {
            holder.likeIcon.setSelected(false);
        }
        String awards_logo = item.getAwards_logo();
        // The award icon appears only for match items with a logo other than empty or "null".
        if (item.isMatch() && !TextUtils.isEmpty(awards_logo) && !awards_logo.equalsIgnoreCase("null")){
            // 显示奖杯图标
            holder.awardsIcon.setVisibility(View.VISIBLE);
            Glide.with(AppTu.getInstance())
                    .load(awards_logo)
                    .into(holder.awardsIcon);
        }else {
            holder.awardsIcon.setVisibility(View.GONE);
        }

        holder.headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(item.getUserId())) {
                    // Sends the bind-time position and the author's id parsed as an int; a
                    // non-numeric user id throws here.
                    listener.onUserClick(position, Integer.valueOf(item.getUserId()));
                }
            }
        });

        // 是否已收藏
        if (item.isCollect()) {
            holder.collectedIcon.setSelected(true);
        } else {
            holder.collectedIcon.setSelected(false);
        }
        // Like and collect clicks are handled by helper classes that receive this adapter, the
        // item and the holder.
        holder.likeLayout.setOnClickListener(new LikeClickListener(this, item, holder));
        holder.collectedLayout.setOnClickListener(new CollectClickListener(this, holder, item));
        // Starts as true for the viewer's own pictures. For anyone else's picture it becomes
        // isDownloadOriginalImage(), and that one flag decides whether share and download are
        // allowed and how they look.
        boolean isMyPic = true;
        if (TextUtils.isEmpty(item.getUserId()) || !item.getUserId().equals(UserSessionManager.getCurrentUser().getId())) {
            isMyPic = item.isDownloadOriginalImage();
            holder.followIcon.setVisibility(View.VISIBLE);
            boolean isFollow = false;
            // Linear scan of AppConfig.followingList, comparing ids as strings with the item's
            // user id.
            for (int i = 0; i < AppConfig.followingList.size(); i++) {
                if (!TextUtils.isEmpty(item.getUserId()) && String.valueOf(AppConfig.followingList.get(i).getId()).equals(item.getUserId())) {
                    isFollow = true;
                    break;
                }
            }
            // The visibility scope decides the lock icon, the blur flag stored on the item (later
            // passed to the description view) and the same-style look. The flag set here is the
            // one describeView receives below.
            if (!TextUtils.isEmpty(item.getPromptPublicScope())) {
                String promptPublicScope = item.getPromptPublicScope();
                //显示可见权限
                if ("仅自己可见".equals(promptPublicScope)) {
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.lockIcon.setImageResource(R.mipmap.iv_lock_not);
                    item.setBlurMask(true);
                    holder.sameIcon.setImageDrawable(activity.getDrawable(R.mipmap.iv_home_same_not));
                    sameSpanStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.followO)), // 设置字体颜色
                            0, sameSpanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    sameSpanStr.setSpan(new TextShadowSpan(activity.getResources().getColor(R.color.followO), 1f, 1f, 2.5f), 0, sameSpanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.sameText.setText(sameSpanStr);
                } else {
                    holder.sameIcon.setImageDrawable(activity.getDrawable(R.mipmap.iv_home_same));
                    sameSpanStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white3)), // 设置字体颜色
                            0, sameSpanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    sameSpanStr.setSpan(new TextShadowSpan(activity.getResources().getColor(R.color.followO), 1f, 1f, 2.5f), 0, sameSpanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.sameText.setText(sameSpanStr);
                    // "所有人可见" (everyone): no lock and no blur.
                    if (promptPublicScope.equals("所有人可见")) {
                        item.setBlurMask(false);
                        holder.lockIcon.setVisibility(View.GONE);
                    } else if (promptPublicScope.equals("仅关注可见")) {
                        holder.lockIcon.setVisibility(View.GONE);
                        if (isFollow) {
                            item.setBlurMask(false);
                        } else {
                            item.setBlurMask(true);
                        }
                    } else if (promptPublicScope.equals("积分可见")) {
                        if (item.isBuy() || item.getCost_point() <= 0) {
                            holder.lockIcon.setVisibility(View.GONE);
                            item.setBlurMask(false);
                        } else {
                            if (item.isBuy()) {
                                holder.lockIcon.setVisibility(View.GONE);
                                item.setBlurMask(false);
                            } else {
                                holder.lockIcon.setImageResource(R.mipmap.iv_lock);
                                holder.lockIcon.setVisibility(View.VISIBLE);
                                item.setBlurMask(true);
                            }
                        }
                    }
                }
            } else {
                // No scope means the picture is public: no lock and no blur.
                holder.lockIcon.setVisibility(View.GONE);
                item.setBlurMask(false);
            }
            // For other users' match items the blur flag is forced on, whatever the scope decided.
            if (item.isMatch()) {
                item.setBlurMask(true);
            }
            if (isFollow) {
                holder.followIcon.setImageDrawable(activity.getDrawable(R.mipmap.iv_create_follow));
            } else {
                holder.followIcon.setImageDrawable(activity.getDrawable(R.mipmap.iv_delete_follow));
            }
        } else {
            // The viewer's own picture is never blurred or locked and shows no follow button.
            item.setBlurMask(false);
            holder.lockIcon.setVisibility(View.GONE);
            holder.followIcon.setVisibility(View.GONE);
        }


        // This width, passed through dpToPx, becomes the w_ value of the image resize suffix
        // further down.
        int screenWidth = DeviceUtils.dpToPx(DeviceUtils.getScreenWidth());
        int screenHeight = DeviceUtils.dpToPx((float) (DeviceUtils.getScreenHeight() * 0.8));
        String path = item.getPath();
        // Hidden first so that a reused holder never shows a stale video; only the video branch
        // shows it again.
        holder.videoView.setVisibility(View.GONE);
        // Items whose release type is "视频" (video) take the video branch; everything else is
        // treated as an image.
        if (!TextUtils.isEmpty(item.getRelease_type()) && (item.getRelease_type().equals("视频"))) {//视频
            holder.seatLayout.setBackgroundColor(activity.getResources().getColor(R.color.black_unchanged));
            holder.paintingImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // Sizes the TextureView from the item's stored width and height so the video keeps its
            // proportions.
            holder.videoView.setAspectRatio(item.getBitmap_width(), item.getBitmap_height());
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(holder.bannerLayout); // 克隆原有约束
            // 设置左右约束
            constraintSet.connect(R.id.banner, ConstraintSet.LEFT, R.id.cli_video, ConstraintSet.LEFT);
            constraintSet.connect(R.id.banner, ConstraintSet.RIGHT, R.id.cli_video, ConstraintSet.RIGHT);

            // 应用更改
            constraintSet.applyTo(holder.bannerLayout);

            // 加载视频封面

            if (!TextUtils.isEmpty(item.getStart_img()) && !item.getStart_img().equals("null")) {
                String thumbUrl = item.getStart_img();
                GlideHelper.withContext(AppTu.getInstance())
                        .load(thumbUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .dontTransform()
                        .into(holder.paintingImage);

            } else {
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GlideHelper.withContext(AppTu.getInstance())
                                        .load(item.getVideo_first_image())
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                        .dontTransform()
                                        .into(holder.paintingImage);
                            }
                        });
                    }
                });


            }
            {
                // Video files are cached under the GLIDE directory in GlideCache, named after the
                // URL's file name. A valid cached file plays locally; a missing one plays from the
                // network while a background download fills the cache for later binds.
                holder.videoView.setVisibility(View.VISIBLE);
                try {
                    String downloadDir = FileUtil.getDirPath("GLIDE");
                    File destDir = new File(downloadDir, "GlideCache");
                    String fileName = AppUtil.getFileNameFromUrl(item.getVideoPath());// 取网络链接的文件名
                    String destPath = destDir.getAbsolutePath() + File.separator + fileName;
                    if (new File(destPath).exists()) {
                        if (!AppUtil.isLocalOrRemoteVideoValid(destPath, activity)) {
                            // An invalid cached file is played from the network and then deleted.
                            // No download starts here, so the next bind takes the missing-file
                            // branch and downloads again.
                            playVideo(item.getVideoPath(), holder);
                            new File(destPath).delete();
                        } else {
                            playVideo(destPath, holder);
                        }
                    } else {
                        playVideo(item.getVideoPath(), holder);
                        new FileDownloadThread(new DownloadRequest(destPath, item.getVideoPath()), new DownloadCallback() {
                            @Override
                            public void onSuccess(String filePath) {
                                DebugLog.info("DownLoadTask-下载成功" + filePath);
                            }

                            @Override
                            public void onFailure(String error) {
                                DebugLog.info("DownLoadTask-下载失败" + error);
                            }
                        }).start();
                    }
                } catch (Exception ex) {

                    String downloadDir = FileUtil.getDirPath("GLIDE");
                    File destDir = new File(downloadDir, "GlideCache");
                    String fileName = AppUtil.getFileNameFromUrl(item.getVideoPath());// 取网络链接的文件名
                    String destPath = destDir.getAbsolutePath() + File.separator + fileName;
                    if (new File(destPath).exists()) {
                        (new File(destPath)).delete();
                    }
                    playVideo(item.getVideoPath(), holder);
                }
            }
        } else {//画作
            // Releases a player left by an earlier video on this holder and clears the reference,
            // so playVideo cannot later treat it as reusable.
            holder.seatLayout.setBackgroundColor(activity.getResources().getColor(R.color.followS));
            if (holder.player != null) {
                holder.player.release();
                holder.player = null;
            }
            holder.paintingImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.paintingImage.setVisibility(View.VISIBLE);
            holder.videoView.setVisibility(View.GONE);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(holder.bannerLayout); // 克隆原有约束
            // 设置左右约束
            constraintSet.connect(R.id.iv_paintings, ConstraintSet.LEFT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.LEFT);
            constraintSet.connect(R.id.iv_paintings, ConstraintSet.RIGHT, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.RIGHT);

            // 应用更改
            constraintSet.applyTo(holder.bannerLayout);
            if (!TextUtils.isEmpty(path)) {
                // A path that already carries an OSS resize parameter is used unchanged. Otherwise
                // a suffix asks for width, WebP and quality 80. For example, width 1080 gives
                // "?x-oss-process=image/resize,w_1080/format,webp/quality,q_80".
                if (path != null && path.contains("x-oss-process=image/resize")) {
                    path = item.getPath();
                } else {
                    String suffix = String.format("?x-oss-process=image/resize,w_%s/format,webp/quality,q_80", screenWidth);
                    path = item.getPath() + suffix;
                }

                if (null != activity) {
                    GlideHelper.withContext(AppTu.getInstance())
                            .load(path)
                            .error(GlideHelper.withContext(AppTu.getInstance()).load(path))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)// 设置缓存
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .dontTransform()
                            .listener(new RequestListener<Drawable>() {
                                // Both callbacks return false, so Glide still delivers the result
                                // or the error to the ImageView itself.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(holder.paintingImage);

                }
            }
        }
        if (TextUtils.isEmpty(item.getPaintingsTitle())) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
            //画作标题
            SpannableString title = new SpannableString(item.getPaintingsTitle());
            title.setSpan(new TextShadowSpan(activity.getResources().getColor(R.color.followO), 1f, 1f, 2.5f), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.titleText.setText(title);
        }


        // The description collapses to 3 lines with "..." and expand/collapse labels preceded by
        // four \r characters. Topics use the [_LinkTopic:a,b,c] pattern, and tags are wrapped in #
        // ... #.
        ExpandableBuilder builder = new ExpandableBuilder()
                .setExpandText("\r\r\r\r展开")
                .setCollapseText("\r\r\r\r收起")
                .setMaxLines(3)
                .setEllipsis("...")
                .setLinkColor(Color.parseColor("#FFFFFFFF"))
                // topic tag
                .setTopicPattern("\\[_LinkTopic:.*?,.*?,.*?]", "[_LinkTopic:", "]", R.color.white, true)
                .setTagStart("#")
                .setTagEnd("#")
                .setCallback(new TagStyleCallback() {
                    @Override
                    public void onTagClick(String[] matchText) {

                    }

                    @Override
                    public void onExpand() {
                        // The view's expand and shrink are driven from the builder callbacks, so
                        // the text toggles only through these.
                        holder.describeView.expand();
                    }

                    @Override
                    public void onDrawTag(TextPaint textPaint, String[] matchText) {

                    }

                    @Override
                    public void onCollapse() {
                        holder.describeView.shrink();
                    }
            });

        holder.describeView.setConfig(builder);

        // Counts line breaks: "\r\n" counts as one and "\n" not followed by "\r" counts as one,
        // skipping the second character. For "a\r\nb\nc" this gives k = 2. getDescribe() must not
        // be null here.
        StringBuffer describeStr = new StringBuffer();
        int k = 0;
        for (int i = 0; i < item.getDescribe().length() - 1; i++) {
            if (item.getDescribe().charAt(i) == '\n' && item.getDescribe().charAt(i + 1) != '\r') {
                k++;
                i++;
            } else if (item.getDescribe().charAt(i) == '\r' && item.getDescribe().charAt(i + 1) == '\n') {
                k++;
                i++;
            }
        }
        int characterMax = 1200;
        // A trailing "\n" or "\r" adds one more break, because the loop stops before the last
        // character. For example, "a\n" gives k = 1.
        if (item.getDescribe().length() > 0) {
            if (item.getDescribe().charAt(item.getDescribe().length() - 1) == '\n' || item.getDescribe().charAt(item.getDescribe().length() - 1) == '\r') {
                k++;
            }
        }

        // With more than 10 breaks the width budget drops from 1200 to 700, so text with many
        // lines is cut shorter. For example, 11 breaks gives 700.
        int flag = 10;
        if (k > flag) {
            characterMax = 700;
        } else {
            characterMax = 1200;
        }
        // Text wider than the budget, as measured by AppUtil.getTextWidth, is truncated to the
        // budget and followed by "......".
        if (AppUtil.getTextWidth(item.getDescribe()) > characterMax) {
            String content = AppUtil.truncateToWidth(item.getDescribe(), characterMax);
            describeStr.append(content + "......");
        } else {
            describeStr.append(item.getDescribe());
        }

        // Builds the tag chips shown with the description: type 0 for the model and type 1 for a
        // style or LoRA entry, each marked as video or painting.
        List<LoraStyleInfo> loraStyleInfos = new ArrayList<>();
        // Lora样式
        Gson gson = new Gson();
        String tagName = item.getTagName();
        String loraRate = item.getLoraRate();
        if (!TextUtils.isEmpty(item.getRelease_type()) && (item.getRelease_type().equals("视频"))) {//视频
            if (!TextUtils.isEmpty(item.getVideoConfig())) {
                try {
                    // For videos the tags come from videoConfig. The model needs video_type and
                    // modelName in the JSON plus a non-empty item model name; the style needs
                    // style and a non-empty styleName. Invalid JSON simply adds no tags.
                    JSONObject jsonObject = new JSONObject(item.getVideoConfig());
                    if (jsonObject.has("video_type") && jsonObject.has("modelName") && !TextUtils.isEmpty(item.getModelName())) {
                        loraStyleInfos.add(new LoraStyleInfo(jsonObject.optString("video_type"), 0, jsonObject.optString("modelName"), null, LoraStyleInfo.MAKE_TYPE_VIDEO));
                    }
                    if (jsonObject.has("styleName") && jsonObject.has("style")) {
                        if (!TextUtils.isEmpty(jsonObject.optString("styleName"))) {
                            loraStyleInfos.add(new LoraStyleInfo(jsonObject.optString("style"), 1, jsonObject.optString("styleName"), null, LoraStyleInfo.MAKE_TYPE_VIDEO));
                        }

                    }

                } catch (JSONException e) {
                }
            }
        } else if (!TextUtils.isEmpty(item.getModelName()) && !item.getModelName().equals("null")) {

            try {
                // For paintings the model id is the "id" field of the JSON in getModelId(); if
                // that JSON is invalid, the model chip is skipped.
                JSONObject jsonObject = new JSONObject(item.getModelId());
                loraStyleInfos.add(new LoraStyleInfo(jsonObject.optString("id"), 0, item.getModelName(), null, LoraStyleInfo.MAKE_TYPE_PAINTING));
            } catch (JSONException e) {
            }
            if (!TextUtils.isEmpty(tagName) && !TextUtils.isEmpty(loraRate)) {

                // tagName and loraRate are JSON string arrays that run parallel to the
                // getLoralId() array. For entry j, the name, the rate and the id all come from
                // index j.
                List<String> tagNames = gson.fromJson(tagName, new TypeToken<List<String>>() {
                }.getType());
                List<String> rates = gson.fromJson(loraRate, new TypeToken<List<String>>() {
                }.getType());
                try {
                    // Any exception stops the loop but keeps the tags already added. For example,
                    // 3 names with 2 ids adds the first two and then stops.
                    for (int j = 0; j < tagNames.size(); j++) {
                        JSONArray jsonArray = new JSONArray(item.getLoralId());
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        loraStyleInfos.add(new LoraStyleInfo(jsonObject.optString("id"), 1, tagNames.get(j), rates.get(j), LoraStyleInfo.MAKE_TYPE_PAINTING));
                    }
                } catch (Exception e) {
                }
            }
        }

        holder.lockIcon.setOnClickListener(new LockedClickListener(this, item, holder, position));

        // Hides the view when the text is empty or the literal "null".
        if (describeStr.length() > 0 && !describeStr.toString().equals("null")) {
            holder.describeView.setVisibility(View.VISIBLE);
            // Passes the blur flag decided above, so locked or hidden descriptions are drawn
            // blurred together with their tags.
            holder.describeView.setContent(describeStr + " ", item.isBlurMask(), loraStyleInfos);

            holder.describeView.setonExpandableClickListener(new DescriptionListener(this, item, holder, position));
        } else {
            holder.describeView.setVisibility(View.GONE);

        }


        // The follow button's helper receives the truncated description and the tags as well as
        // the item.
        holder.followIcon.setOnClickListener(new UnlockClickListener(this, item, holder, describeStr, loraStyleInfos, position));

        holder.loveView.setOnClickListener(new DoubleTapLikeListener(this, position, item, holder));
        // Effectively final copy, so the click lambdas below can read the flag.
        boolean finalIsMyPic = isMyPic;
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalIsMyPic) {
                    if (!TextUtils.isEmpty(item.getRelease_type()) && (item.getRelease_type().equals("视频"))) {//视频
                        // makeType is 2 for videos and 0 for images.
                        listener.onShareClick(item.getPath(), item, 2, finalIsMyPic);
                    } else {
                        listener.onShareClick(item.getPath(), item, 0, finalIsMyPic);
                    }
                } else {
                    // Shown when the author forbids sharing: "画作作者禁止分享此作品" (the author forbids
                    // sharing this work).
                    new CommonDialog(activity, "提示", "画作作者禁止分享此作品，您可以看看其他作品", "我知道了", "", new ActionCallback() {

                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                }
            }
        });
        holder.downloadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (finalIsMyPic) {
                    String[] permissions = new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    // Permission is requested here, and saveImage or saveVideo request it again
                    // themselves. Only VIP users save: video through getVideoPath and images
                    // through getPath. Everyone else goes to the pay screen.
                    PermissionHelper.requestPermissions(activity, 0, null,
                            () -> {
                                // 权限已授予，执行下载
                                if (UserSessionManager.isVip()) {
                                    // 是否是视频 URL
                                    if (!TextUtils.isEmpty(pics.get(position).getRelease_type()) && pics.get(position).getRelease_type().equals("视频")) {
                                        saveVideo(item.getVideoPath());
                                    } else {
                                        saveImage(item.getPath());
                                    }
                                } else {
                                    // 不是会员，去充值
                                    Intent intent;
                                    // Google-channel builds open GooglePayActivity; other builds
                                    // open PayVipActivity. Both are tagged with the order source
                                    // "下载原图" (download original).
                                    if (AppUtils2.isGoogleChannel()){
                                        intent = new Intent(activity, GooglePayActivity.class);
                                    }else {
                                        intent = new Intent(activity, PayVipActivity.class);
                                    }
                                    intent.putExtra("PAY_TYPE", 0);
                                    intent.putExtra("extra_order_from", "下载原图");
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // 权限被拒绝
                                    DebugLog.info("权限被拒绝");
                                }
                            }, permissions);
                } else {
                    new CommonDialog(activity, "提示", "画作作者禁止下载此作品，您可以看看其他作品", "我知道了", "", new ActionCallback() {

                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                }
            }
        });

        // The same-style control reuses DescriptionListener's locked handling rather than a
        // separate handler.
        holder.sameLayout.setOnClickListener(v -> new DescriptionListener(this, item, holder, position).onLocked());
        if (screenX == 0 && screenY == 0) {
            // post defers the read until the view has been laid out, so getLocationOnScreen gives
            // final coordinates; each value is kept only while it is still 0.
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

        // Own or downloadable pictures get the active icons with white3 text; all others get the
        // disabled icons with blackI text. The shadow span is added again after the colour span.
        if (isMyPic) {
            holder.downloadIcon.setImageDrawable(activity.getDrawable(R.mipmap.iv_home_download));
            spanStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white3)), // 设置字体颜色
                    0, spanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new TextShadowSpan(activity.getResources().getColor(R.color.followO), 1f, 1f, 2.5f), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.downloadText.setText(spanStr);
            holder.shareIcon.setImageDrawable(activity.getDrawable(R.mipmap.iv_home_share));
            shareSpanStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white3)), // 设置字体颜色
                    0, shareSpanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            shareSpanStr.setSpan(new TextShadowSpan(activity.getResources().getColor(R.color.followO), 1f, 1f, 2.5f), 0, shareSpanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.shareText.setText(shareSpanStr);
        } else {
            holder.downloadIcon.setImageDrawable(activity.getDrawable(R.mipmap.iv_home_downloa_not));
            spanStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blackI)), // 设置字体颜色
                    0, spanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new TextShadowSpan(activity.getResources().getColor(R.color.followO), 1f, 1f, 2.5f), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.downloadText.setText(spanStr);
            holder.shareIcon.setImageDrawable(activity.getDrawable(R.mipmap.iv_home_share_not));
            shareSpanStr.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blackI)), // 设置字体颜色
                    0, shareSpanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            shareSpanStr.setSpan(new TextShadowSpan(activity.getResources().getColor(R.color.followO), 1f, 1f, 2.5f), 0, shareSpanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.shareText.setText(shareSpanStr);
        }


    }

    public final void scanMediaFile(String filePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(filePath)));
        activity.sendBroadcast(mediaScanIntent);
    }

    /**
     * Adds no message handling; it is used only to post and remove progressChecker runnables.
     */
    public class UiHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Clears and then copies, so the argument must be a different list from the adapter's own.
     * Passing the list from getPicList would leave the adapter empty.
     */
    public void replacePics(List<RepairedPIC> pics) {
        this.pics.clear();
        this.pics.addAll(pics);
        notifyDataSetChanged();
    }

    /**
     * Does not refresh any card; it only forwards the picture at index i to the listener's
     * onSameStyleClick.
     */
    public final void notifyPicAt(int i) {
        RepairedPIC picByIndex = pics.get(i);
        listener.onSameStyleClick(pics.get(i));
    }

    public void setListener(PicActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Handles only bt_goPay, which always opens PayVipActivity with the same extras the
        // download flow uses.
        if (v.getId() == R.id.bt_goPay) {
            Intent intent = new Intent(activity, PayVipActivity.class);
            intent.putExtra("PAY_TYPE", 0);
            intent.putExtra("extra_order_from", "下载原图");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);

        }
    }

    /**
     * If the surface is already available and the holder has a player for the same URL, only
     * progress polling restarts. Otherwise any old player is released and a new player is built on
     * the current surface. In both cases a listener
     * is set so that a player is built whenever the surface becomes available again.
     */
    public final void playVideo(String videoUrl, UnlockPaintingsHolder holder) {
        if (holder.videoView.isAvailable()) {
            // Same URL with a live player: only polling restarts, and the current playback
            // continues.
            if (holder.player != null && TextUtils.equals(videoUrl, holder.videoUrl)) {

                holder.startProgressCheck();
            } else {
                try {
                    if (holder.player != null) {
                        holder.player.release();
                    }
                    holder.videoUrl = videoUrl;
                    holder.player = new MediaPlayer();
                    // The player draws onto the TextureView's current SurfaceTexture; any previous
                    // player was released just above.
                    Surface playerSurface = new Surface(holder.videoView.getSurfaceTexture());
                    holder.player.setSurface(playerSurface);
                    playerSurface.release();
                    // Muted and looping; prepareAsync keeps preparation off the UI thread, and
                    // playback starts only in onPrepared.
                    holder.player.setDataSource(videoUrl);
                    holder.player.setVolume(0f, 0f); // 静音
                    holder.player.setLooping(true);
                    holder.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            holder.player.start();
                        }
                    });
                    holder.player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            // The first rendered frame starts polling, which hides the cover once
                            // the position has advanced.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

                                holder.startProgressCheck();
                            }
                            return false;
                        }
                    });
                    holder.player.prepareAsync();
                } catch (Exception e) {
                    DebugLog.info("播放失败" + e.getMessage());
                    // On any setup error the cover image is shown again and polling stops.
                    holder.resetVideo();
                }
            }
        }
        // This listener replaces any earlier one on the view. Whenever the surface becomes
        // available, on first layout or after being destroyed, a new player is built for the URL
        // captured in this call.
        holder.videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                try {
                    holder.videoUrl = videoUrl;
                    holder.player = new MediaPlayer();
                    Surface playerSurface = new Surface(surface);
                    holder.player.setSurface(playerSurface);
                    playerSurface.release();
                    holder.player.setDataSource(videoUrl);
                    holder.player.setVolume(0f, 0f); // 静音
                    holder.player.setLooping(true);
                    holder.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            holder.player.start();

                        }
                    });
                    holder.player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

                                holder.startProgressCheck();
                            }
                            return false;
                        }
                    });
                    holder.player.prepareAsync();
                } catch (Exception e) {
                    DebugLog.info("播放失败" + e.getMessage());
                    holder.resetVideo();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // Returning true hands the SurfaceTexture's release to the TextureView; the player
                // and polling are stopped first.
                holder.resetVideo();
                if (holder.player != null) {
                    holder.player.release();
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        });
    }


    /**
     * From this class, only onUserClick, onShareClick and onSameStyleClick are called.
     */
    public interface PicActionListener {
        void onPicClick(int position);

        void onStyleTagClick(String labelId, String labelName, String type);

        void onModelTagClick(String labelId, String labelName, String type);

        /**
         * makeType is 2 for videos and 0 for images; isMyPic is the same flag that enables
         * sharing.
         */
        void onShareClick(String url, RepairedPIC pic, int makeType, boolean isMyPic);

        /**
         * type receives the author's user id parsed as an int.
         */
        void onUserClick(int position, int type);

        void onSameStyleClick(RepairedPIC pic);
    }


}
