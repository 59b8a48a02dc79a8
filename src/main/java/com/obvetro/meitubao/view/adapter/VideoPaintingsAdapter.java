/*
 * Binds a list of RepairedPIC items into RecyclerView rows; each row shows a first-frame still
 * over a TextureView that plays a muted, looping video. onBindViewHolder sizes the texture from
 * the picture's width and height and loads the still with Glide. It then picks a playback source
 * (a cached full video, a cached abbreviated file, or the remote result_gif url) and installs a
 * surface listener, starting a background download of the abbreviated file when nothing is cached.
 * Holders whose players finish preparing are recorded in playersByPosition; preparation callbacks,
 * surface teardown, recycling and releasePlayer all update that map under its own lock. Once the
 * player reports a position above zero, a poll on mainHandler hides the still, and addData inserts
 * items and posts the range notification to the main thread.
 */
package com.obvetro.meitubao.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.downloadutil.DownloadRequest;
import com.obvetro.meitubao.downloadutil.DownloadCallback;
import com.obvetro.meitubao.downloadutil.FileDownloadThread;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MediaPlayerHelper;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.view.ui.CustomCardView;
import com.obvetro.meitubao.view.ui.view.guideview.DensityUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPaintingsAdapter extends RecyclerView.Adapter<VideoPaintingsAdapter.Holder> {
    /**
     * Held weakly so the adapter does not keep the Activity alive; getActivity returns null once
     * it is collected, and binding then skips the image and video setup.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Receives item clicks, the data-loaded signal from setData and the insert signal from
     * notifyItemsInserted.
     */
    public Listener listener;
    /**
     * Bound to the main looper in the constructor, so the progress poll and its cancellations
     * always run on the UI thread.
     */
    public Handler mainHandler;   // 用于延迟同步UI的Handler
    public List<RepairedPIC> pictures = new ArrayList<>();
    public final Map<Holder, MediaPlayer> playersByHolder = new HashMap<>();
    public boolean released = false;
    /**
     * Maps an adapter position to the holder whose player finished preparing there. Every write in
     * this file holds the lock on this map object, and entries are removed by holder identity
     * through removePlayerPosition.
     */
    public Map<Integer, Holder> playersByPosition=new HashMap<>();
    public int mode;
    /**
     * Holds only the start index of the latest addData insertion; each call clears the list and
     * refills it.
     */
    public List<Integer> pendingPositions=new ArrayList<>();
    public interface Listener {
        /** 当第 position 张图片真正加载完成时抛出对应的 ViewHolder */
        void onHolderReady(int position, Holder holder);
        /** 点击第 position 个条目 */
        void onItemClick(RepairedPIC pic, int position);
        /** 数据加载完成 */
        void onDataLoaded(int count);
        /** 新数据插入完成 */
        void onUpdated();
    }

    public VideoPaintingsAdapter(Activity listener, Listener listener1,int mode) {
        this.activityRef = new WeakReference<>(listener);
        this.listener = listener1;
        this.mode=mode;
        // 初始化Handler
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public List<RepairedPIC> getPictures() {
        return pictures;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<RepairedPIC> pics) {
        try {
            this.pictures.clear();
            // 更新pictures
            this.pictures.addAll(pics);
            notifyDataSetChanged();
            // 数据加载完成回调
            if (!pictures.isEmpty() && listener != null) {
                listener.onDataLoaded(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same layout; viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintings_video_item_layout, parent, false);
        return new Holder(view);
    }

    @Override
    public void onViewRecycled(@NonNull Holder holder) {
        // Recycling first drops the holder from the position map, then releases its player and
        // resets prepared, so the next bind of this holder starts with no player and must prepare
        // again.
        super.onViewRecycled(holder);
        try {
            // 从活动播放器列表中移除
            removePlayerPosition(holder);

            // 释放MediaPlayer资源
            if (holder != null && holder.player != null) {
                try {
                    MediaPlayerHelper.releasePlayer(holder.player);
                    holder.player = null;
                } catch (Exception ignored) {
                    // Exceptions with no message are logged by class name instead, and the player
                    // is still set to null so a failed release is not retried.
                    String msg = ignored.getMessage();
                    if (msg == null || msg.isEmpty()) {
                        msg = ignored.getClass().getSimpleName() + " occurred";
                    }
                    DebugLog.error("VideoPaintingsAdapter释放MediaPlayer出错: " + msg);
                    // 释放失败也要置空
                    holder.player = null;
                }
            }

            // 标记为未准备好
            holder.prepared = false;
        } catch (Exception ignored) {
            String msg = ignored.getMessage();
            if (msg == null || msg.isEmpty()) {
                msg = ignored.getClass().getSimpleName() + " occurred";
            }
            DebugLog.error("VideoPaintingsAdapter onViewRecycled出错: " + msg);
            ignored.printStackTrace();
        }
    }

    /**
     * 从活动播放器列表中移除
     */
    public final void removePlayerPosition(Holder holder) {
        try {
            synchronized (playersByPosition) {
                // Keys are collected first and removed in a second loop, because removing from the
                // HashMap while iterating its entrySet would throw
                // ConcurrentModificationException. Every key mapped to this holder goes, not just
                // the first match.
                List<Integer> remove = new ArrayList<>();
                for (Map.Entry<Integer, Holder> entry : playersByPosition.entrySet()) {
                    if (entry.getValue() == holder) {
                        remove.add(entry.getKey());
                    }
                }
                for (int position : remove) {
                    playersByPosition.remove(position);
                }
            }
        } catch (Exception e) {
            DebugLog.error("从活动播放器列表移除失败: " + e.getMessage());
        }
    }

    private Activity getActivity() {
        // Null both when no reference was set and when the Activity has been garbage-collected.
        return (activityRef != null) ? activityRef.get() : null;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, @SuppressLint("RecyclerView") int position) {
        // 添加防护措施，确保position有效
        try {
            // Out-of-range positions and null items return before any view is touched, so the
            // holder keeps whatever it showed before.
            if (position < 0 || position >= pictures.size()) {
                return;
            }

            RepairedPIC info = pictures.get(position);
            if (info == null) {
                return;
            }
            {
                // 按图片宽高比设置视频视图尺寸
                ViewGroup.LayoutParams iv_paintings_item=holder.textureView.getLayoutParams();
                // Landscape and square images get 20% of the screen height, and the width is
                // scaled by the aspect ratio. For example, 1920x1080 on a 2000-pixel screen gives
                // a height of 400 and a width of 400*1920/1080 = 711. The multiply happens before
                // the integer divide, so the width truncates only once. A zero bitmap height
                // throws ArithmeticException, which the outer catch swallows, leaving the row
                // unbound.
                if(info.getBitmap_width()>=info.getBitmap_height()){
                    iv_paintings_item.height= (int) (DeviceUtils.getScreenHeight()*0.2);
                    iv_paintings_item.width=iv_paintings_item.height*info.getBitmap_width()/info.getBitmap_height();
                    holder.textureView.setLayoutParams(iv_paintings_item);
                }else {
                    // Portrait rules: ratio below 0.58 uses 30% of the screen height, and
                    // anything else 20%. Example: 1080x1920 gives a ratio of 0.563, so on a 2000
                    // screen the height is 600 and the width 600*1080/1920 = 337.
                    if(AppUtil.divideRounded(info.getBitmap_width(),info.getBitmap_height(),3)<0.58){
                        iv_paintings_item.height= (int) (DeviceUtils.getScreenHeight()*0.3);
                        iv_paintings_item.width=iv_paintings_item.height*info.getBitmap_width()/info.getBitmap_height();
                        holder.textureView.setLayoutParams(iv_paintings_item);
                    }else if(AppUtil.divideRounded(info.getBitmap_width(),info.getBitmap_height(),3)<0.7){
                        iv_paintings_item.height= (int) (DeviceUtils.getScreenHeight()*0.2);
                        iv_paintings_item.width=iv_paintings_item.height*info.getBitmap_width()/info.getBitmap_height();
                        holder.textureView.setLayoutParams(iv_paintings_item);
                    }else if(AppUtil.divideRounded(info.getBitmap_width(),info.getBitmap_height(),3)<0.8){
                        iv_paintings_item.height= (int) (DeviceUtils.getScreenHeight()*0.2);
                        iv_paintings_item.width=iv_paintings_item.height*info.getBitmap_width()/info.getBitmap_height();
                        holder.textureView.setLayoutParams(iv_paintings_item);
                    }else {
                        int width_s= (int) (DeviceUtils.getScreenHeight()*0.2);
                        iv_paintings_item.height= width_s;
                        iv_paintings_item.width=iv_paintings_item.height*info.getBitmap_width()/info.getBitmap_height();
                        holder.textureView.setLayoutParams(iv_paintings_item);
                    }
                }
                // The still and the texture are both made visible; the progress poll later hides
                // the still once the player reports a position above zero.
                holder.paintingsImage.setVisibility(View.VISIBLE);
                holder.textureView.setVisibility(View.VISIBLE);

                // The image load and the choice of video source run only while the Activity is
                // still reachable.
                if (getActivity()!=null) {
                    // 在UI线程加载图片
                        GlideHelper.withContext(AppTu.getInstance())
                                .load(info.getVideo_first_image())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .dontTransform()
                                .into(holder.paintingsImage);

                    try {
                        // Cache files live in GlideCache under the GLIDE directory: the
                        // abbreviated clip is named "abbreviate_" plus the result_gif file name,
                        // and the full video keeps the videoPath file name.
                        File dir=new File(FileUtil.getExternalOrInternalDir("GLIDE"), "GlideCache");
                        String abbreviate_gif_fileName= AppUtil.getFileNameFromUrl(info.getResult_gif());
                        String fileName= AppUtil.getFileNameFromUrl(info.getVideoPath());
                        String pathSave = dir.getAbsolutePath()+File.separator+"abbreviate_"+abbreviate_gif_fileName;
                        String pathSave_video = dir.getAbsolutePath()+File.separator+fileName;
                        File localVideo=new File(pathSave_video);
                        // A valid cached full video takes priority: the abbreviated copy is
                        // deleted and pathSave is redirected to the full video, so the existence
                        // check below finds it.
                        if(localVideo.exists()&&AppUtil.isLocalOrRemoteVideoValid(pathSave_video,getActivity())){
                            File video_=new File(pathSave);
                            if(video_.exists()){
                                video_.delete();
                            }
                            pathSave=pathSave_video;
                        }
                        // With nothing cached, the remote result_gif is played now and downloaded
                        // into the abbreviated path in the background for later binds; the
                        // download's success or failure is ignored.
                        if (!new File(pathSave).exists()) {
                            setupSurface(info.getResult_gif(),holder,position);
                            new FileDownloadThread(new DownloadRequest(pathSave, info.getResult_gif()), new DownloadCallback() {
                                @Override
                                public void onSuccess(String message) {
                                }

                                @Override
                                public void onFailure(String error) {
                                }
                            }).start();
                        }else {
                            // A cached file that fails validation is deleted after falling back to
                            // the remote url, so the next bind finds no file and downloads it
                            // again.
                            if(AppUtil.isLocalOrRemoteVideoValid(pathSave,getActivity())){
                                setupSurface(pathSave,holder,position);
                            }else {
                                setupSurface(info.getResult_gif(), holder,position);
                                File file=new File(pathSave);
                                file.delete();
                            }
                        }
                    }catch (Exception videoLocalException) {
                        // On any error during source selection, both cache files are deleted and
                        // the remote result_gif is used, so later binds start from an empty cache.
                        DebugLog.info("播放失败" + videoLocalException.getMessage());
                        File dir=new File(FileUtil.getExternalOrInternalDir("GLIDE"), "GlideCache");
                        String abbreviate_gif_fileName= AppUtil.getFileNameFromUrl(info.getResult_gif());
                        String fileName= AppUtil.getFileNameFromUrl(info.getVideoPath());
                        String pathSave = dir.getAbsolutePath()+File.separator+"abbreviate_"+abbreviate_gif_fileName;
                        String pathSave_gif = dir.getAbsolutePath()+File.separator+fileName;
                        File video_=new File(pathSave_gif);
                        if(video_.exists()){
                            video_.delete();
                        }
                        File video_1=new File(pathSave);
                        if(video_1.exists()){
                            video_1.delete();
                        }
                        setupSurface(info.getResult_gif(),holder,position);
                    }
                }
                // 设置圆角属性
                float[] temp = new float[8];
                // All eight entries hold the same 10dp value converted to pixels.
                temp[0] = DensityUtil.dpToPx(getActivity(), 10.0F);
                temp[1] = DensityUtil.dpToPx(getActivity(), 10.0F);
                temp[2] = DensityUtil.dpToPx(getActivity(), 10.0F);
                temp[3] = DensityUtil.dpToPx(getActivity(), 10.0F);
                temp[4] = DensityUtil.dpToPx(getActivity(), 10.0F);
                temp[5] = DensityUtil.dpToPx(getActivity(), 10.0F);
                temp[6] = DensityUtil.dpToPx(getActivity(), 10.0F);
                temp[7] = DensityUtil.dpToPx(getActivity(), 10.0F);
                holder.cardView.setRadii(temp);

                // An empty title leaves the TextView untouched, so a reused holder keeps the text
                // from its previous row.
                if (!TextUtils.isEmpty(info.getPaintingsTitle())) {
                    // 获取原始字符串
                    String original = info.getPaintingsTitle();
                    // 按宽度截断字符串
                    String truncated = DeviceUtils.truncateByWidth(original, 17);
                    // If truncateByWidth returns an empty string, the full title is shown instead.
                    if (!TextUtils.isEmpty(truncated)) {
                        holder.titleText.setText(truncated);
                    } else {
                        holder.titleText.setText(original);
                    }
                }

                // 设置点击监听器
                holder.paintingsContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 通过接口回调通知点击
                        listener.onItemClick(info,position);
                    }
                });
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return pictures != null ? pictures.size() : 0;
    }

    /**
     * Holds one row's views together with its MediaPlayer and prepared flag. The player is created
     * by playVideo or ReuseSurfaceListener and cleared by releasePlayer, onViewRecycled or surface
     * destruction.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public TextureView textureView;

        public MediaPlayer player;
        public ConstraintLayout seatLayout, paintingsLayout, paintingsContainer;
        public ImageView seatImage, paintingsImage;
        public CustomCardView cardView;
        public TextView titleText;
        // 标记是否已准备好播放
        public boolean prepared = false;
        // 定时器任务，用于检测播放进度
        public Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // 检查MediaPlayer是否有效
                    if (player != null && player.getCurrentPosition() > 0) {
                        Activity activity=activityOf(VideoPaintingsAdapter.this);
                        // 确保在UI线程中执行，并添加防护措施
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // 显示视频，隐藏首帧图片
                                        paintingsImage.setVisibility(View.GONE);
                                        textureView.setVisibility(View.VISIBLE);
                                        // 停止定时器
                                        Handler handler = getAdapter().mainHandler;
                                        if (handler != null) {
                                            handler.removeCallbacks(progressRunnable);
                                        }
                                    } catch (Exception e) {
                                        DebugLog.error("更新UI时出错: " + e.getMessage());
                                    }
                                }
                            });
                        } else {
                            // 如果Activity已销毁，停止定时器
                            Handler handler = getAdapter().mainHandler;
                            if (handler != null) {
                                handler.removeCallbacks(progressRunnable);
                            }
                        }
                    } else {
                        // 每200毫秒检查一次播放进度
                        // 检查mainHandler是否为null
                        if (mainHandler != null && player != null) {
                            mainHandler.postDelayed(this, 200);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, for example getCurrentPosition throwing IllegalStateException
                    // on a player in an invalid state, cancels the poll instead of retrying.
                    DebugLog.error("timerRunnable执行出错: " + e.getMessage());
                    Handler handler = getAdapter().mainHandler;
                    if (handler != null) {
                        handler.removeCallbacks(progressRunnable);
                    }
                }
            }
        };
        // 暂停播放视频
        public void pauseVideo() {
            try {
                // Pausing happens only when the player is prepared and currently playing, and the
                // still is made visible again at that point. An IllegalStateException from the
                // player is swallowed.
                if (prepared && player != null && MediaPlayerHelper.isPlaying(player)) {
                    paintingsImage.setVisibility(View.VISIBLE);
                    MediaPlayerHelper.pausePlayer(player);
                }
            } catch (IllegalStateException e) {
                // MediaPlayer状态异常
            }
        }

        // 启动视频播放（带稳定性检查）
        public void startVideo() {
            // When prepared, the poll is posted with a delay of 0, so it runs after startPlayer
            // has returned. When not prepared, this replaces any OnPreparedListener set earlier.
            // The replacement sets prepared but does not register the holder in playersByPosition.
            try {
                if (player != null) {
                    if (prepared) {
                        // 检查mainHandler是否为null
                        if (mainHandler != null) {
                            mainHandler.postDelayed(progressRunnable, 0);
                        }
                        MediaPlayerHelper.startPlayer(player);
                    } else {
                        // 如果未准备好，等待准备完成后再播放
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                try {
                                    // prepared is set before starting so that a later startVideo
                                    // call takes the direct start path.
                                    prepared = true;
                                    MediaPlayerHelper.startPlayer(mp);
                                    // 检查mainHandler是否为null
                                    Handler handler = getAdapter().mainHandler;
                                    if (handler != null) {
                                        handler.postDelayed(progressRunnable, 0);
                                    }
                                } catch (Exception e) {
                                    DebugLog.error("启动视频播放失败: " + e.getMessage());
                                }
                            }
                        });
                    }
                }
            } catch (IllegalStateException e) {
                DebugLog.error("MediaPlayer状态异常: " + e.getMessage());
            } catch (Exception e) {
                DebugLog.error("startVideo出错: " + e.getMessage());
            }
        }

        /**
         * Removes this holder's entries by identity through removePlayerPosition and skips removal
         * when the holder is unbound.
         */
        public void releasePlayer() {
            try {
                if (player != null) {
                    MediaPlayerHelper.releasePlayer(player);
                    player = null;
                }
                // The still is shown again to cover the TextureView now that no player is bound to
                // it.
                paintingsImage.setVisibility(View.VISIBLE);
                // 从活动播放器列表中移除
                synchronized (VideoPaintingsAdapter.this.playersByPosition) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && pos >= 0) {
                        VideoPaintingsAdapter.this.removePlayerPosition(this);
                    } else {
                        DebugLog.warn("ViewHolder位置无效，跳过从活动播放器列表移除");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 返回外部Adapter实例
        final VideoPaintingsAdapter getAdapter() {
            // Lets the anonymous Runnable and OnPreparedListener inside Holder reach the outer
            // adapter's mainHandler explicitly.
            return VideoPaintingsAdapter.this;
        }

        public Holder(@NonNull View itemView) {
            super(itemView);
            textureView = itemView.findViewById(R.id.video_view);
            seatLayout = itemView.findViewById(R.id.cli_seat);
            seatImage = itemView.findViewById(R.id.iv_seat);
            cardView = (CustomCardView) itemView.findViewById(R.id.card_view);
            paintingsImage = itemView.findViewById(R.id.iv_paintings);
            titleText = (TextView) itemView.findViewById(R.id.tv_msg);
            paintingsLayout = itemView.findViewById(R.id.cli_paintings);
            paintingsContainer = itemView.findViewById(R.id.cli_pain);

        }

    }

    /**
     * Returns the live map itself as a raw Map, so any writes through it share state with the
     * adapter and its lock.
     */
    public static Map playerMapOf(VideoPaintingsAdapter a) {
        return a.playersByPosition;
    }
    /**
     * Static accessor to the private getActivity, used by the holder's progress poll; it returns
     * null once the Activity is gone.
     */
    public static Activity activityOf(VideoPaintingsAdapter a) {
        return a.getActivity();
    }

    public void addData(int insertPosition, List<RepairedPIC> newData) {
        try {
            // Null or empty input is a no-op.
            if (newData == null || newData.isEmpty()) return;

            synchronized (pictures) {
                // 边界校正
                int insertStart = Math.max(0, Math.min(insertPosition, pictures.size()));
                // 追加数据
                pictures.addAll(insertStart, newData);
                pendingPositions.clear();
                pendingPositions.add(insertStart);
                // 保存本地变量用于Lambda
                final int finalInsertStart = insertStart;
                final List<RepairedPIC> finalNewData = newData;
                // 创建局部Handler确保在主线程
                Handler mainHandler = new Handler(android.os.Looper.getMainLooper());
                mainHandler.post(() -> {
                    notifyItemsInserted(finalInsertStart, finalNewData);
                });
            }
        } catch (Exception e) {
            DebugLog.error("addData出错: " + e.getMessage());
            e.printStackTrace();

            // 备选方案：如果上面失败，尝试简单地添加数据并通知全局更新
            try {
                // The fallback appends newData at the end and refreshes every row.
                synchronized (pictures) {
                    pictures.addAll(newData);
                }
                // 使用notifyDataSetChanged作为最后手段
                notifyDataSetChanged();
            } catch (Exception ignored) {
                DebugLog.error("备选方案也失败: " + ignored.getMessage());
            }
        }
    }
    private void notifyItemsInserted(int start, List<RepairedPIC> movies) {
        // The inserted range is notified by its size before the listener is told; if notification
        // throws, a full refresh is used instead.
        try {
            notifyItemRangeInserted(start, movies.size());
            if (listener != null) {
                listener.onUpdated();
            }
        } catch (Exception e) {
            DebugLog.error("更新UI时出错: " + e.getMessage());
            notifyDataSetChanged(); // 紧急Fallback
        }
    }

    // 仅对视频类型的条目播放视频，优先使用本地缓存
    public void playItemVideo(Holder holder, RepairedPIC pic) {
        // Items with an empty or different release type get no player at all.
        if (!TextUtils.isEmpty(pic.getRelease_type()) && pic.getRelease_type().equals("视频")) {
            try {
                File dir=new File(FileUtil.getExternalOrInternalDir("GLIDE"), "GlideCache");
                String abbreviate_gif_fileName= AppUtil.getFileNameFromUrl(pic.getResult_gif());
                String fileName= AppUtil.getFileNameFromUrl(pic.getVideoPath());
                String pathSave = dir.getAbsolutePath()+File.separator+"abbreviate_"+abbreviate_gif_fileName;
                String pathSave_video = dir.getAbsolutePath()+File.separator+fileName;
                // Uses the same cache precedence as onBindViewHolder: a valid full video replaces
                // the abbreviated file, a cached file that fails validation is streamed remotely
                // and deleted, and a missing file leads to remote playback plus a background
                // download.
                if(new File(pathSave_video).exists()&&AppUtil.isLocalOrRemoteVideoValid(pathSave_video,getActivity())){
                    if(new File(pathSave).exists()){
                        new File(pathSave).delete();
                    }
                    pathSave=pathSave_video;
                }
                if (new File(pathSave).exists()) {
                    if(AppUtil.isLocalOrRemoteVideoValid(pathSave,getActivity())){
                        playVideo(pathSave,holder);
                    }else {
                        playVideo(pic.getResult_gif(),holder);
                        new File(pathSave).delete();
                    }
                }else {
                    playVideo(pic.getResult_gif(),holder);
                    new FileDownloadThread(new DownloadRequest(pathSave, pic.getResult_gif()), new DownloadCallback() {
                        @Override
                        public void onSuccess(String message) {
                        }

                        @Override
                        public void onFailure(String error) {
                        }
                    }).start();
                }
            }catch (Exception videoLocalException) {
                // The error path acts only when result_gif is non-empty; it clears both cache
                // files before streaming remotely.
                if (!TextUtils.isEmpty(pic.getResult_gif())) {
                    File dir=new File(FileUtil.getExternalOrInternalDir("GLIDE"), "GlideCache");
                    String abbreviate_gif_fileName= AppUtil.getFileNameFromUrl(pic.getResult_gif());
                    String fileName= AppUtil.getFileNameFromUrl(pic.getVideoPath());
                    String pathSave = dir.getAbsolutePath()+File.separator+"abbreviate_"+abbreviate_gif_fileName;
                    String pathSave_video = dir.getAbsolutePath()+File.separator+fileName;
                    if(new File(pathSave_video).exists()){
                        new File(pathSave_video).delete();
                    }
                    if(new File(pathSave).exists()){
                        new File(pathSave).delete();
                    }
                    playVideo(pic.getResult_gif(),holder);
                }
            }
        }
    }

    public void setupSurface(String url, Holder holder, int position) {
        // Resets prepared and installs a SurfaceListener carrying url and position on the texture;
        // this call itself creates no player.
        holder.prepared = false;
        holder.textureView.setSurfaceTextureListener(new SurfaceListener(this, holder, url, position));
    }

    public void playVideo(String url, Holder holder) {
        holder.prepared = false;
        // A player is built here only if the texture already has a surface; its prepared callback
        // registers the holder under its position within the map lock and then starts it.
        if (holder.textureView.isAvailable()) {
            try {
                holder.player = new MediaPlayer();
                MediaPlayerHelper.resetPlayer(holder.player);
                holder.player.setDataSource(url);
                Surface surface = new Surface(holder.textureView.getSurfaceTexture());
                holder.player.setSurface(surface);//绑定
                surface.release();
                holder.player.setVolume(0, 0);
                holder.player.setLooping(true);
                if (holder.player != null) {
                    holder.player.prepareAsync();
                    holder.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            holder.prepared = true;
                            // 原子化存储，避免与解绑并发
                            synchronized (VideoPaintingsAdapter.this.playersByPosition) {
                                int pos = holder.getAdapterPosition();
                                if (pos != RecyclerView.NO_POSITION && pos >= 0) {
                                    VideoPaintingsAdapter.this.playersByPosition.put(pos, holder);
                                } else {
                                    DebugLog.warn("ViewHolder位置无效，跳过添加到活动播放器列表");
                                }
                            }
                            holder.startVideo();
                        }
                    });
                }
            } catch (Exception ex) {
                // A failure while building the player releases it and shows the still again.
                DebugLog.info("播放失败" + ex.getMessage());
                holder.releasePlayer();
            }
        }
        // Installed whether or not a player was just built, so any later surface availability
        // rebuilds the player for the same url.
        holder.textureView.setSurfaceTextureListener(new ReuseSurfaceListener(this, holder, url));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull Holder holder) {
        super.onViewAttachedToWindow(holder);
    }

}
