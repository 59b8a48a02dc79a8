/*
 * Adapter for a list of video style thumbnails in which the selected row plays a preview video.
 * Binding the selected row maps the style's video URL to a local mp4 in the ai_motion_video
 * folder. If that file has content, binding prepares playback; otherwise it starts a download on a
 * DownloadThread, and when the download ends the list is refreshed on the UI thread so the row
 * binds again. A click stops any running player, centers the row, updates selectedPosition and
 * then either refreshes or downloads. The owner must set context, layoutManager, recyclerView,
 * activity and surfaceCallback before use.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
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
import com.obvetro.meitubao.download.DownloadListener2;
import com.obvetro.meitubao.download.DownloadTask;
import com.obvetro.meitubao.download.DownloadThread;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.TextUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.view.activity.AIVideoActivity;

import java.io.File;
import java.util.List;

/**
 * 动感相片效果样式列表
 */
public class MotionPhotoAdapter extends RecyclerView.Adapter<MotionPhotoAdapter.AiMotionStyleHolder> {

  public List<VideoStyleInfo> styleList;
  public Context context;
  /**
   * Starts at 0, so the first row is selected on first bind; -1 means no row is selected.
   */
  public int selectedPosition;
  public CenterLayoutManager layoutManager;
  /**
   * Step for download: 0 starts a download thread, and 1 or more means the task has ended and the
   * list is refreshed.
   */
  public int downloadIndex ;
  /**
   * Failed attempts of the current download; reset to 0 after the last retry fails.
   */
  public int retryCount = 0;
  public RecyclerView recyclerView;
  public AIVideoActivity activity;
  public File videoFile;
  public MediaPlayer mediaPlayer;
  public SurfaceHolder surfaceHolder;
  public SurfaceHolder.Callback surfaceCallback;
  public AiMotionStyleHolder currentHolder;
  /**
   * playVideo sets this to false; tapping the selected row clears the selection only while it is
   * false.
   */
  public boolean videoReady;
  public DownloadThread downloader;
  /**
   * Absolute path of the file being fetched, or null. It is volatile so that writes from the
   * download listener are seen by the binding and click code.
   */
  private volatile String downloadingPath;

  /**
   * Returns the last segment of the URL path, so a path of /a/b/clip.mp4 gives clip.mp4; the query
   * is not part of the path. Returns null when the URL has no path.
   */
  public static String getFileName(String url) {
    String fileName = null;
    Uri uri = Uri.parse(url);
    String path = uri.getPath();
    if (path != null) {
      String[] pathSegments = path.split("/");
      if (pathSegments.length > 0) {
        fileName = pathSegments[pathSegments.length - 1];
      }
    }
    return fileName;
  }

  @Override
  public void onBindViewHolder(@NonNull AiMotionStyleHolder holder, @SuppressLint("RecyclerView") final int position) {
    final VideoStyleInfo info = styleList.get(position);

    // The cast depends on the card's parent in this item layout being a ConstraintLayout. Each
    // card is a fifth of the screen wide.
    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.getCardView().getLayoutParams();
    params.width = DeviceUtils.getScreenWidth() / 5;
    holder.getCardView().setLayoutParams(params);

    holder.getNameText().setText(info.getName());
    //加载图片
    Glide.with(context).load(info.getPic_path())
        .placeholder(R.drawable.camerasdk_pic_loading)
        .error(R.drawable.camerasdk_pic_loading)
        .override(200, 200)
        .centerCrop().into(holder.getImageView());

    //获取文件时判断本地是否已经下载该视频
    String fileName = getFileName(info.getVideo_path());
    // Keeps only the text before the first dot, so clip.mp4 becomes clip and a.b.mp4 becomes a;
    // the local file is always that name plus .mp4.
    String[] fileNameArr = fileName.split("\\.");
    if (fileNameArr.length > 1) {
      fileName = fileNameArr[0];
    }

    if (selectedPosition == position) {

      holder.getImageView().setVisibility(View.GONE);
      holder.getShapeLayout().setSelected(true);
      // videoFile and surfaceHolder are shared fields, so playVideo works on the surface of the
      // row bound here.
      videoFile = new File(FileUtil.getExternalFilesSubDir("ai_motion_video"), fileName + ".mp4");
      surfaceHolder = holder.getSurfaceView().getHolder();
      // An empty file counts as not downloaded and is fetched again, unless a download to this
      // path is running or has finally failed (selecting the row again fetches it).
      if (videoFile.exists() && videoFile.length() > 0) {
        //播放
        playVideo(holder);
      }else if (!videoFile.getAbsolutePath().equals(downloadingPath)) {
        downloadingPath = videoFile.getAbsolutePath();
        DownloadTask downloadTask = new DownloadTask(videoFile.getAbsolutePath(), info.getVideo_path());
        //开始下载视频
        downloadIndex = 0;
        // Index 0 starts a new thread. On success its listener raises the index to 1 and calls
        // download again, which refreshes the list so this row binds again and finds the file.
        download(downloadIndex,downloadTask);
      }
    } else {
      holder.getImageView().setVisibility(View.VISIBLE);
      holder.getShapeLayout().setSelected(false);
    }

    //点击事件
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //两次点击的相同，若正在播放视频则不初始化Adapter！！！
        if (selectedPosition == position && !videoReady) {
          //清空之前选择，初始化adapter
          selectedPosition = -1;
          notifyDataSetChanged();
          return;
        }
        //不同则判断上一个如果正在播放则停止播放
        synchronized (TextUtil.SYN_PLAY_ACTION) {
          if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            surfaceHolder.removeCallback(surfaceCallback);
          }
        }
        // The scroll takes the old selectedPosition as its start, so it must run before
        // selectedPosition changes.
        layoutManager.scrollToCenter(recyclerView, new RecyclerView.State(), selectedPosition, position);
        selectedPosition = position;

        //获取文件时判断本地是否已经下载该视频
        String fileName = getFileName(styleList.get(selectedPosition).getVideo_path());
        String[] fileNameArr = fileName.split("\\.");
        if (fileNameArr.length > 1) {
          fileName = fileNameArr[0];
        }
        File videoFile = new File(FileUtil.getExternalFilesSubDir("ai_motion_video"), fileName + ".mp4");
        // If the file already exists, a refresh is enough to bind the new row and play it.
        // Otherwise downloadingPath is set first, so a rebind before the download ends does not
        // start a second one.
        if (videoFile.exists() && videoFile.length() > 0) {
          notifyDataSetChanged();
        } else {
          //开始下载该视频
          downloadingPath = videoFile.getAbsolutePath();
          DownloadTask downloadTask = new DownloadTask(videoFile.getAbsolutePath(), styleList.get(selectedPosition).getVideo_path());
          downloadIndex = 0;
          download(downloadIndex,downloadTask);
        }
      }
    });
  }

  public final void download(final int index , final DownloadTask task){
    // Any index of 1 or more means the task has ended, by success or by the last failure, so the
    // method only refreshes the list on the UI thread.
    if(index < 1){
      if (downloader != null) {
        downloader = null;
      }
      downloader = new DownloadThread(task, new DownloadListener2() {
        @Override
        public void onSuccess(String msg) {
          DebugLog.info("视频风格下载成功") ;
          // The path is cleared only if it still belongs to this task, so a newer download started
          // in the meantime stays guarded.
          if (task.getFilePath().equals(downloadingPath)) downloadingPath = null;
          downloadIndex++;
          download(downloadIndex,task);
        }

        @Override
        public void onFailure(String msg) {
          DebugLog.info("视频风格下载失败") ;
          // Retries reuse the same index, so with retryCount starting at 0 a file gets one try
          // plus three retries, four attempts in all, before the toast is shown.
          if(retryCount < 3){
            retryCount ++ ;
            download(index, task);
          }else{
            ToastUtils.showToastInApp("视频风格下载失败,请稍后重试~");
            retryCount = 0 ;
            downloadIndex++;
            download(downloadIndex,task);
          }

        }
      });
      downloader.start();
    }else{
      // runOnUiThread is used because the listener may run on the download thread. The refresh
      // binds the selected row again, and it plays if the file now has content.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          notifyDataSetChanged();
        }
      });
    }
  }

  /**
   * No playback call is made here: it creates the shared player if needed and attaches the owner's
   * surfaceCallback to the surface of the row bound last.
   */
  public final void playVideo(final AiMotionStyleHolder holder) {
    videoReady = false;
    currentHolder = holder;
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
    }
    surfaceHolder.addCallback(surfaceCallback);
    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }




  @Override
  public int getItemCount() {
    return styleList.size();
  }

  @NonNull
  @Override
  public AiMotionStyleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Inflating with the parent but without attaching gives the row the parent's layout params.
    return new AiMotionStyleHolder(LayoutInflater.from(context)
        .inflate(R.layout.item_ai_motion_style, parent, false));
  }

  public class AiMotionStyleHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout shapeLayout;
    public SurfaceView surfaceView ;
    public CardView cardView;
    public ImageView imageView;
    public TextView nameText;

    public AiMotionStyleHolder(@NonNull View itemView) {
      super(itemView);
      shapeLayout = itemView.findViewById(R.id.cli_shape);
      surfaceView = itemView.findViewById(R.id.surface_view);
      cardView = itemView.findViewById(R.id.cardView);
      imageView = itemView.findViewById(R.id.image);
      nameText = itemView.findViewById(R.id.tv_name);
    }

    public CardView getCardView() {
      return cardView;
    }

    public TextView getNameText() {
      return nameText;
    }

    public ImageView getImageView() {
      return imageView;
    }

    public ConstraintLayout getShapeLayout() {
      return shapeLayout;
    }

    public SurfaceView getSurfaceView() {
      return surfaceView;
    }
  }

}
