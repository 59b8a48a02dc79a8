/*
 * Shows AI video styles as a list of cards (thumbnail and name) and plays the selected style's
 * preview video, looped, in that card's SurfaceView. Binding the selected row plays a video
 * already cached under the "ai_motion_video" folder. Otherwise it starts a background download to
 * that path, and when the download ends the list refreshes, so the rebind finds the file. Clicks
 * either move the selection or, on the playing card, clear it. All rows share one MediaPlayer,
 * SurfaceHolder and surface callback; the player is released under the TextUtil.SYN_PLAY_ACTION
 * lock, and it is prepared only after the callback reports the surface created.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.Infos.VideoStyleInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.download.DownloadTask;
import com.obvetro.meitubao.download.DownloadListener2;
import com.obvetro.meitubao.download.DownloadThread;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.TextUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.view.activity.AIVideoActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Ai视频风格选择列表适配器
 */
public class AiMotionStyleAdapter extends RecyclerView.Adapter<AiMotionStyleAdapter.AiMotionStyleHolder> {
    public Context context;
    public CenterLayoutManager layoutManager;
    public RecyclerView recyclerView;
    /**
     * Replaced by updateData; getItemCount and binding index into it directly.
     */
    public List<VideoStyleInfo> styles = new ArrayList<>();
    /**
     * Index of the selected style, or -1 for none; only the row at this index hides its thumbnail
     * and sets up playback.
     */
    public int selectedPosition = -1;
    public AIVideoActivity activity;

    public AiMotionStyleAdapter(Context context, AIVideoActivity activity, CenterLayoutManager layoutManager, RecyclerView recyclerView) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
        this.activity = activity;
    }

    /**
     * A selectedIndex that is not an Integer (for example null) leaves the previous selection in
     * place, even if it now lies past the end of the new list; getSelectedInfo guards that case.
     */
    public void updateData(List<VideoStyleInfo> styles, Object selectedIndex) {
        this.styles = styles;
        if (selectedIndex instanceof Integer) {
            // 默认选中
            selectedPosition = (int) selectedIndex;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null when nothing is selected or the selection lies outside the current list, e.g.
     * selectedPosition 4 with only 3 styles.
     */
    public VideoStyleInfo getSelectedInfo() {
        if (styles == null || selectedPosition == -1 || styles.size() <= selectedPosition)
            return null;
        return styles.get(selectedPosition);
    }

    public class AiMotionStyleHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout itemLayout;
        public SurfaceView surfaceView;
        public CardView cardView;
        public ImageView thumbnail;
        public TextView nameText;

        public AiMotionStyleHolder(@NonNull View itemView) {
            super(itemView);
            this.itemLayout = itemView.findViewById(R.id.cli_shape);
            this.surfaceView = itemView.findViewById(R.id.surface_view);
            this.cardView = itemView.findViewById(R.id.cardView);
            this.thumbnail = itemView.findViewById(R.id.image);
            this.nameText = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * One player shared by whichever row is selected; created in setupPlayer or surfaceCreated,
     * and released and nulled on deselect, on a new selection and when the surface is destroyed.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Set by surfaceDestroyed and cleared by setupPlayer; while it is true, a click on the
     * selected card sets it up again instead of deselecting it.
     */
    public boolean playbackStopped = false;     // 是否取消播放
    public SurfaceHolder surfaceHolder;
    /**
     * Row whose thumbnail surfaceDestroyed makes visible again; replaced each time setupPlayer
     * runs.
     */
    public AiMotionStyleHolder selectedHolder;
    /**
     * Video of the selected row, set during binding and read later by surfaceCreated as the data
     * source.
     */
    public File videoFile;
    /**
     * Download step: below 1, download starts a thread; at 1 or more it refreshes the list on the
     * UI thread.
     */
    public int downloadIndex = 0;
    /**
     * Shared by all downloads and reset only after the retries run out.
     */
    public int retryCount = 0;     // 重试次数
    public String failedPath;     // file whose download last failed after all retries
    public DownloadThread downloader;

    @Override
    public void onBindViewHolder(@NonNull AiMotionStyleHolder holder, @SuppressLint("RecyclerView") int position) {
        VideoStyleInfo info = styles.get(position);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.cardView.getLayoutParams();
        // Each card is a fifth of the screen width, e.g. 216 px on a screen 1080 px wide.
        layoutParams.width = DeviceUtils.getScreenWidth() / 5;
        holder.cardView.setLayoutParams(layoutParams);
        holder.nameText.setText(info.getName());
        // 加载缩略图
        Glide.with(context).load(info.getPic_path()).placeholder(R.drawable.camerasdk_pic_loading)
                .error(R.drawable.camerasdk_pic_loading).override(200, 200).centerCrop().into(holder.thumbnail);
        // The cache name is the URL's last path segment cut at its first dot, plus ".mp4":
        // "style.v2.mp4" becomes "style.mp4".
        String videoName = getFileName(info.getVideo_path());
        String[] split = videoName.split("\\.");
        if (split.length > 1) {
            videoName = split[0];
        }
        if (selectedPosition == position) {
            // The thumbnail is hidden so the SurfaceView can show the video.
            holder.thumbnail.setVisibility(View.GONE);
            holder.itemLayout.setSelected(true);
            videoFile = new File(StorageUtils.getExternalFilesSubDir("ai_motion_video"), videoName + ".mp4");
            // Replaces the shared surfaceHolder with this row's, so setupPlayer and later click
            // handling act on the selected card.
            surfaceHolder = holder.surfaceView.getHolder();
            // 视频存在直接播放，不存在下载播放
            if (videoFile.exists() && videoFile.length() > 0)
                setupPlayer(holder);
            else if (!videoFile.getAbsolutePath().equals(failedPath)) {
                // A missing or zero-length file is downloaded to the same path. When it finishes,
                // the list refreshes and this row is bound again, now finding the file; after a
                // final failure the rebind does not download it again (a click still does).
                DownloadTask task = new DownloadTask(videoFile.getAbsolutePath(), info.getVideo_path());
                downloadIndex = 0;
                download(downloadIndex, task);
            }
        } else {
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.itemLayout.setSelected(false);
        }
        // position is the value captured at bind time (hence the lint suppression); it is compared
        // with selectedPosition when the card is clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重复点击已选中风格停止播放
                if (selectedPosition == position && !playbackStopped) {
                    synchronized (TextUtil.SYN_PLAY_ACTION) {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying())
                                mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            surfaceHolder.removeCallback(surfaceCallback);
                        }
                    }
                    // Clearing the selection and refreshing rebinds every row as unselected, so
                    // all thumbnails show again.
                    selectedPosition = -1;
                    notifyDataSetChanged();
                } else {
                    // Reached for a different card, or for the selected card after its surface was
                    // destroyed; in both cases the current player is released before the new
                    // selection is set.
                    synchronized (TextUtil.SYN_PLAY_ACTION) {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            surfaceHolder.removeCallback(surfaceCallback);
                        }
                    }
                    // 居中选择项
                    layoutManager.scrollToCenter(recyclerView, new RecyclerView.State(), selectedPosition, position);
                    // scrollToCenter above receives the old selection, so selectedPosition is
                    // updated only after that call.
                    selectedPosition = position;
                    String videoName2 = getFileName(styles.get(selectedPosition).getVideo_path());
                    String[] split2 = videoName2.split("\\.");
                    if (split2.length > 1) {
                        videoName2 = split2[0];
                    }
                    File videoFile2 = new File(StorageUtils.getExternalFilesSubDir("ai_motion_video"), videoName2 + ".mp4");
                    // 视频已存在直接播放
                    if (videoFile2.exists() && videoFile2.length() > 0)
                        notifyDataSetChanged();
                    else {
                        // When the download finishes, the refresh rebinds this row and playback
                        // starts; unlike binding, a click ignores failedPath and always downloads
                        // again.
                        DownloadTask task = new DownloadTask(videoFile2.getAbsolutePath(), styles.get(selectedPosition).getVideo_path());
                        downloadIndex = 0;
                        download(downloadIndex, task);
                    }
                }
            }
        });
    }

    /**
     * 设置视频播放器
     */
    public final void setupPlayer(AiMotionStyleHolder holder) {
        // Clearing the flag means the next click on this card deselects it.
        playbackStopped = false;
        selectedHolder = holder;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Only the callback is registered here; the data source and the start of playback come in
        // surfaceCreated once the surface exists.
        surfaceHolder.addCallback(surfaceCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {
            // 设置播放源
            if (!TextUtils.isEmpty(videoFile.getAbsolutePath())) {
                // 初始化播放器
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                try {
                    // reset returns a reused player to its idle state, so setDataSource is allowed
                    // again.
                    mediaPlayer.reset();
                    mediaPlayer.setLooping(true);
                    mediaPlayer.setDisplay(holder);
                    mediaPlayer.setDataSource(videoFile.getAbsolutePath());
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    // Preparation runs asynchronously and onPrepared starts playback; an
                    // IOException from setDataSource is only printed, and the card then shows no
                    // video.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
            // Marks playback as stopped so that a later click on the same card sets it up again.
            playbackStopped = true;
            selectedHolder.thumbnail.setVisibility(View.VISIBLE);
            synchronized (TextUtil.SYN_PLAY_ACTION) {
                // The player is stopped only while it is playing, and released in any state.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    holder.removeCallback(this);
                }
            }
        }
    };

    @NonNull
    @Override
    public AiMotionStyleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AiMotionStyleHolder(LayoutInflater.from(context).inflate(R.layout.item_ai_motion_style, parent, false));
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    /**
     * 获取链接中文件名
     */
    public static String getFileName(String str) {
        Uri uri = Uri.parse(str);
        String path = uri.getPath();
        if (path != null) {
            String[] segments = path.split("/");
            if (segments.length > 0) {
                return segments[segments.length - 1];
            }
        }
        return null; // 如果无法解析，返回 null
    }

    /**
     * 下载AI视频风格
     */
    public final void download(int i, DownloadTask task) {
        // Index 0 starts a download thread; an index of 1 or more only refreshes the list, so a
        // download ends in a refresh whether it succeeds or finally fails.
        if (i < 1) {
            if (downloader != null)
                downloader = null;
            downloader = new DownloadThread(task, new DownloadListener2() {
                @Override
                public void onSuccess(String filepath) {
                    DebugLog.info("\u89c6\u9891\u98ce\u683c\u4e0b\u8f7d\u6210\u529f");
                    // Moving to step 1 makes the recursive call refresh the list, which rebinds
                    // the selected row now that the file is present.
                    downloadIndex++;
                    download(downloadIndex, task);
                }

                @Override
                public void onFailure(String errorInfo) {
                    DebugLog.info("\u89c6\u9891\u98ce\u683c\u4e0b\u8f7d\u5931\u8d25");
                    // A failure retries with the same index up to three times, so a file gets at
                    // most four attempts before failedPath is recorded.
                    if (retryCount < 3) {
                        retryCount++;
                        download(i, task);
                    } else {
                        ToastUtils.showToastInApp("\u89c6\u9891\u98ce\u683c\u4e0b\u8f7d\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5~");
                        retryCount = 0;
                        // Recording the path stops the selected row's rebind from downloading the
                        // same file again.
                        failedPath = task.getFilePath();
                        downloadIndex++;
                        download(downloadIndex, task);
                    }
                }
            });
            downloader.start();
        } else {
            // notifyDataSetChanged must run on the UI thread, so it is posted there from the
            // download listener.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }
}
