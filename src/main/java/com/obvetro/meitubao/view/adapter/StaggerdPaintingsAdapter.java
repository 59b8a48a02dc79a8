/*
 * Feeds a staggered RecyclerView with painting cards plus an optional full-width status row after
 * them, and manages one MediaPlayer per video card. onBindViewHolder reports video cards to the
 * listener through onVideoReady. startVideos and setupVideo attach a SurfaceListener to each
 * card's TextureView, and onVideoPrepared, also reachable through invokeVideoBind, starts
 * playback. A per-holder version number drops callbacks that arrive after the card was rebound.
 * Live players are counted in a static counter and kept in a static map keyed by player id, both
 * shared by every adapter instance and guarded by two lock objects.
 */
package com.obvetro.meitubao.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The two-column waterfall of published paintings (home feed, searches, profiles). Video works
 * play muted in their card once visible; at most a handful of players live at a time, counted and
 * tracked across all lists. The last row says when there is nothing more to load.
 */
public class StaggerdPaintingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of a painting card; TYPE_STATUS is the single row after the last painting, present
     * only while statusVisible is true.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_STATUS = 1;
    /**
     * Release type value that marks a work as video; any other value binds as a still picture.
     */
    public static final String RELEASE_VIDEO = "视频";

    /** Live MediaPlayers of all waterfall lists. */
    private static int playerCount = 0;
    /**
     * Lock for playerCount, shared by all adapters since both are static.
     */
    private static final Object playerCountLock = new Object();
    /** Live players by id, so a stray one can be found and released. */
    private static final Map<String, Holder> trackedPlayers = new HashMap<>();
    /**
     * Lock for trackedPlayers; since the map is read by every adapter, each scan copies its
     * matches out under this lock before acting on them.
     */
    private static final Object trackedPlayersLock = new Object();

    public final Activity activity;
    public final PaintingsListener listener;
    /** Which list this is: 0 home, 1 own works, 2 keyword search, 3 model search, 4 a user's works. */
    public final int mode;
    /**
     * Paintings only; the status row is not stored here and is added in getItemCount.
     */
    public final List<RepairedPIC> items = new ArrayList<>();
    public int preloadCount = 0;
    public boolean statusVisible = false;
    /** The holders whose videos should be playing, with their positions. */
    public final Map<Holder, Integer> playingHolders = new HashMap<>();

    /**
     * What the lists hear from the adapter. Each list takes the callbacks it needs.
     */
    public interface PaintingsListener {
        void onPicClicked(RepairedPIC pic, int position);

        void onPicSelected(RepairedPIC pic);

        /** A video card is bound and its player is being prepared. */
        default void onVideoReady(int position, Holder holder) {
        }

        /** New rows were added from this position on. */
        default void onDataLoaded(int position) {
        }

        default void onLoadMoreDone() {
        }

        default void requestLayout() {
        }

        default void scrollToPosition(int position) {
        }
    }

    public StaggerdPaintingsAdapter(Activity activity, PaintingsListener listener, int mode) {
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
    }

    public List<RepairedPIC> getItems() {
        return items;
    }

    /**
     * Releases this list's players before the rows they belong to disappear, then replaces the
     * rows (null gives an empty list) and drops the status row.
     */
    public void setData(List<RepairedPIC> data) {
        releasePlayers();
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        statusVisible = false;
        notifyDataSetChanged();
    }

    /** Adds rows at insertPosition (the end, as the lists call it). */
    public void addData(int insertPosition, List<RepairedPIC> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // Clamps the position into the list: with 10 items, 15 becomes 10 and -1 becomes 0.
        int position = Math.max(0, Math.min(insertPosition, items.size()));
        items.addAll(position, data);
        // The adapter is notified before the listener runs, so the list already knows the new rows
        // when onDataLoaded and onLoadMoreDone fire.
        notifyItemRangeInserted(position, data.size());
        listener.onDataLoaded(position);
        listener.onLoadMoreDone();
    }

    public void addMoreData(int insertPosition, List<RepairedPIC> data) {
        addData(insertPosition, data);
    }

    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    /** Shows (or hides) the closing "nothing more" row. */
    public void setStatusVisible(boolean visible) {
        // Notifies only on a real change, since the row's presence changes the item count.
        if (statusVisible != visible) {
            statusVisible = visible;
            notifyDataSetChanged();
        }
    }

    public void refreshHeader() {
        notifyDataSetChanged();
    }

    /** Sets a painting's like count and state and rebinds it. */
    public void updateLike(int position, String count, boolean liked) {
        // Positions outside the paintings, including the status row at items.size(), are ignored.
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.get(position).setLikeCount(count);
        items.get(position).setLiked(liked);
        notifyItemChanged(position);
    }

    public void updateLikeState(int position, String count, boolean liked) {
        updateLike(position, count, liked);
    }

    @Override
    public int getItemCount() {
        // One extra row while the status row is shown: 12 paintings give 13 items.
        return items.size() + (statusVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the end of items is the status row.
        return position < items.size() ? TYPE_ITEM : TYPE_STATUS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_STATUS) {
            View view = inflater.inflate(R.layout.item_staggerd_status, parent, false);
            // Full span makes the status row stretch across both columns instead of taking one.
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
            params.setFullSpan(true);
            view.setLayoutParams(params);
            // ViewHolder is abstract, hence the empty anonymous subclass for the status row.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new Holder(inflater.inflate(R.layout.item_staggerd_painting, parent, false));
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The status row has nothing to bind.
        if (!(viewHolder instanceof Holder)) {
            return;
        }
        Holder holder = (Holder) viewHolder;
        RepairedPIC pic = items.get(position);
        // The card may have shown another work, so its old player is released and version is
        // raised first; a callback started for the earlier work then fails the version check in
        // onVideoPrepared.
        holder.releasePlayer();
        holder.version++;
        holder.pic = pic;
        holder.titleText.setText(!TextUtils.isEmpty(pic.getTitle()) ? pic.getTitle() : pic.getPaintingsTitle());
        holder.nameText.setText(pic.getNickName());
        holder.likeIcon.setSelected(pic.isLiked());
        // A missing or "0" count shows a label instead of a number: "票" for match entries,
        // text_not_like otherwise.
        if (TextUtils.isEmpty(pic.getLikeCount()) || "0".equals(pic.getLikeCount())) {
            holder.likeCountText.setText(pic.isMatch() ? "票" : activity.getString(R.string.text_not_like));
        } else {
            holder.likeCountText.setText(pic.getLikeCount());
        }
        if (pic.getBitmap_width() > 0 && pic.getBitmap_height() > 0) {
            holder.cover.setAdjustViewBounds(true);
        }
        boolean isVideo = RELEASE_VIDEO.equals(pic.getRelease_type());
        holder.videoIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        holder.cover.setVisibility(View.VISIBLE);
        // Video cards show their first-frame image when one is given and fall back to getPath
        // otherwise.
        String cover = isVideo && !TextUtils.isEmpty(pic.getVideo_first_image()) ? pic.getVideo_first_image() : pic.getPath();
        Glide.with(activity).load(cover).into(holder.cover);
        if (!TextUtils.isEmpty(pic.getHeadImgUrl())) {
            Glide.with(activity).load(pic.getHeadImgUrl()).circleCrop().into(holder.headImage);
        }
        // The position is read at click time so it stays right after rows are inserted above.
        holder.itemView.setOnClickListener(v -> listener.onPicClicked(pic, holder.getAdapterPosition()));
        holder.likeIcon.setOnClickListener(new LikeClickListener(this, pic, holder));
        // Non-video cards get null here, which keeps them out of playback.
        holder.videoUrl = isVideo ? pic.getVideoPath() : null;
        holder.videoPath = holder.videoUrl;
        if (isVideo && !TextUtils.isEmpty(holder.videoUrl)) {
            // Binding does not create a player; it only reports the video card to the listener.
            listener.onVideoReady(position, holder);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        // A recycled card loses its player and leaves playingHolders, so no off-screen card keeps
        // playing.
        super.onViewRecycled(viewHolder);
        if (viewHolder instanceof Holder) {
            ((Holder) viewHolder).releasePlayer();
            synchronized (playingHolders) {
                playingHolders.remove(viewHolder);
            }
        }
    }

    /**
     * Starts the muted, looping video of a bound video card on its TextureView; SurfaceListener
     * builds the player once the surface exists.
     */
    public void setupVideo(Holder holder, RepairedPIC pic) {
        // Non-video works and videos without a path are skipped.
        if (!RELEASE_VIDEO.equals(pic.getRelease_type()) || TextUtils.isEmpty(pic.getVideoPath())) {
            return;
        }
        // A card that already has a player only resumes; start does nothing until that player is
        // prepared.
        if (holder.mediaPlayer != null) {
            holder.start();
            return;
        }
        int position = holder.getAdapterPosition();
        // A holder no longer bound to a row gets no player.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        holder.videoUrl = pic.getVideoPath();
        holder.textureView.setVisibility(View.VISIBLE);
        // The listener carries the current version and position, so a callback after a rebind can
        // be told apart as stale.
        SurfaceListener surfaceListener = new SurfaceListener(this, holder, holder.version, position, holder.videoUrl);
        holder.textureView.setSurfaceTextureListener(surfaceListener);
        // TextureView calls onSurfaceTextureAvailable only when the surface first appears, so a
        // surface that already exists is handed to the listener directly.
        if (holder.textureView.isAvailable()) {
            surfaceListener.onSurfaceTextureAvailable(holder.textureView.getSurfaceTexture(),
                    holder.textureView.getWidth(), holder.textureView.getHeight());
        }
    }

    /** Starts the videos of these visible cards and releases the ones that scrolled away. */
    public void startVideos(Collection<Holder> holders, RecyclerView recyclerView) {
        // Detached players are freed first, before new ones are built for the cards passed in.
        releaseHiddenPlayers(recyclerView);
        for (Holder holder : holders) {
            int position = holder.getAdapterPosition();
            // The bounds check keeps the status row and removed rows out.
            if (position >= 0 && position < items.size()) {
                setupVideo(holder, items.get(position));
            }
        }
    }

    /**
     * Alias of startVideos.
     */
    public void loadVisibleVideos(Collection<Holder> holders, RecyclerView recyclerView) {
        startVideos(holders, recyclerView);
    }

    public void playVideos(Collection<Holder> holders, RecyclerView recyclerView) {
        startVideos(holders, recyclerView);
    }

    /**
     * Replaces the whole map under its own lock, since onViewRecycled and onVideoPrepared change
     * it too.
     */
    public void setPlayingHolders(Map<Holder, Integer> holders) {
        synchronized (playingHolders) {
            playingHolders.clear();
            playingHolders.putAll(holders);
        }
    }

    public void setVisibleHolders(Map<Holder, Integer> holders) {
        setPlayingHolders(holders);
    }

    /** Plays a card's video again after a pause. */
    public void resumeHolder(Holder holder) {
        // Resumes an existing player; otherwise it builds one when the holder still points at a
        // painting row.
        int position = holder.getAdapterPosition();
        if (holder.mediaPlayer != null) {
            holder.start();
        } else if (position >= 0 && position < items.size()) {
            setupVideo(holder, items.get(position));
        }
    }

    /** While the list is dragged, off-screen players go; when it rests, they may start again. */
    public void handleScrollStateChanged(RecyclerView recyclerView) {
        releaseHiddenPlayers(recyclerView);
    }

    /** Releases the players of cards no longer attached to the list. */
    public void releaseHiddenPlayers(RecyclerView recyclerView) {
        // Matches are copied out and released after the lock is left, because releasePlayer
        // removes entries from trackedPlayers, and doing that while iterating its values would
        // break the iteration.
        List<Holder> stale = new ArrayList<>();
        synchronized (trackedPlayersLock) {
            for (Holder holder : trackedPlayers.values()) {
                // Only this adapter's holders are checked; a card counts as hidden when its view
                // is not a child of this RecyclerView or it has no adapter position.
                if (holder.ownerAdapter() == this && (holder.itemView.getParent() != recyclerView
                        || holder.getAdapterPosition() == RecyclerView.NO_POSITION)) {
                    stale.add(holder);
                }
            }
        }
        for (Holder holder : stale) {
            holder.releasePlayer();
        }
    }

    /** Releases every player of this list. */
    public void releasePlayers() {
        // Uses the same collect-then-release steps as releaseHiddenPlayers, but for all of this
        // adapter's players, then clears playingHolders.
        List<Holder> own = new ArrayList<>();
        synchronized (trackedPlayersLock) {
            for (Holder holder : trackedPlayers.values()) {
                if (holder.ownerAdapter() == this) {
                    own.add(holder);
                }
            }
        }
        for (Holder holder : own) {
            holder.releasePlayer();
        }
        synchronized (playingHolders) {
            playingHolders.clear();
        }
    }

    /** The player is ready: play it if the card still shows the same work. */
    public final void onVideoPrepared(Holder holder, int position, int version) {
        // A version mismatch means the card was rebound to another work, and a null player means
        // it was released meanwhile; in either case the callback is dropped.
        if (holder.version != version || holder.mediaPlayer == null) {
            return;
        }
        // prepared must be set first, because start refuses to play an unprepared player.
        holder.prepared = true;
        holder.start();
        synchronized (playingHolders) {
            playingHolders.put(holder, position);
        }
    }

    public final void onVideoError(Holder holder, int what, int extra, int position) {
        // A failed player is released and the card falls back to its cover image.
        holder.releasePlayer();
        holder.showPlaceholder();
    }

    /**
     * Maps MediaPlayer error codes to short texts: server death has its own text, and
     * MEDIA_ERROR_UNKNOWN is refined by extra, so extra MEDIA_ERROR_TIMED_OUT gives the timeout
     * text and unsupported or malformed give the format text. Any other what gives the generic
     * play error.
     */
    public static String errorMessage(int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                return "播放服务中断";
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    return "视频读取失败";
                }
                if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    return "视频加载超时";
                }
                if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                    return "视频格式不支持";
                }
                return "未知错误";
            default:
                return "播放错误";
        }
    }

    /**
     * One painting card, holding its own MediaPlayer and playback state so the adapter can start,
     * pause or release video per card.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final TextureView textureView;
        public final ImageView videoIcon;
        public final TextView titleText;
        public final ImageView headImage;
        public final TextView nameText;
        public final ImageView likeIcon;
        public final TextView likeCountText;
        public RepairedPIC pic;
        /**
         * Null whenever no player exists; releasePlayer clears it before releasing.
         */
        public MediaPlayer mediaPlayer;
        /**
         * Key of this holder in trackedPlayers while its player is live, null otherwise.
         */
        public String playerId;
        public String videoUrl;
        public String videoPath;
        /** Counts the binds, so a late player callback for an earlier work is ignored. */
        public int version = 0;
        /**
         * True only between onVideoPrepared and the next release; start checks it.
         */
        public boolean prepared = false;
        /**
         * Set when the first frame hides the cover, cleared whenever the cover shows again.
         */
        public boolean firstFrameShown = false;

        public Holder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_staggerd_cover);
            textureView = itemView.findViewById(R.id.tv_staggerd_video);
            videoIcon = itemView.findViewById(R.id.iv_staggerd_video);
            titleText = itemView.findViewById(R.id.tv_staggerd_title);
            headImage = itemView.findViewById(R.id.iv_staggerd_head);
            nameText = itemView.findViewById(R.id.tv_staggerd_name);
            likeIcon = itemView.findViewById(R.id.iv_staggerd_like);
            likeCountText = itemView.findViewById(R.id.tv_staggerd_like);
        }

        /**
         * Returns the outer adapter, so the shared static map can tell which adapter a tracked
         * holder belongs to.
         */
        public final StaggerdPaintingsAdapter ownerAdapter() {
            return StaggerdPaintingsAdapter.this;
        }

        /**
         * Plays only a prepared player that is not already playing; an IllegalStateException from
         * a player in the wrong state is logged, not thrown.
         */
        public void start() {
            try {
                if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            } catch (IllegalStateException e) {
                DebugLog.warn("恢复播放失败: " + e.getMessage());
            }
        }

        /**
         * Pauses only while playing, logging IllegalStateException the same way.
         */
        public void pause() {
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                DebugLog.warn("暂停播放失败: " + e.getMessage());
            }
        }

        public void pauseVideo() {
            pause();
        }

        /** Plays this card's video: resumes its player or builds one. */
        public void startVideo() {
            if (pic != null) {
                // resumeHolder either resumes the player or builds one; a card with no painting is
                // skipped.
                ownerAdapter().resumeHolder(this);
            }
        }

        /**
         * stop and release are both aliases of releasePlayer.
         */
        public void stop() {
            releasePlayer();
        }

        public void release() {
            releasePlayer();
        }

        /** Stops after a failed start: the player goes and the cover shows again. */
        public void stopVideo() {
            releasePlayer();
            showPlaceholder();
        }

        public void releasePlayer() {
            // The field is cleared before release, so a second call returns at once and no other
            // path reaches the player while it is torn down.
            MediaPlayer player = mediaPlayer;
            if (player == null) {
                return;
            }
            mediaPlayer = null;
            prepared = false;
            try {
                // A failing release is logged, and the bookkeeping below still runs.
                player.release();
            } catch (Exception e) {
                DebugLog.warn("释放播放器失败: " + e.getMessage());
            }
            synchronized (playerCountLock) {
                // The count never drops below zero: releasing at 0 leaves 0.
                playerCount = Math.max(0, playerCount - 1);
            }
            // Only a player with an id was entered in trackedPlayers.
            if (playerId != null) {
                synchronized (trackedPlayersLock) {
                    trackedPlayers.remove(playerId);
                }
                playerId = null;
            }
            // The cover comes back so the card is not left blank.
            showPlaceholder();
        }

        public final void showPlaceholder() {
            firstFrameShown = false;
            cover.setVisibility(View.VISIBLE);
        }

        /** The first video frame is drawn: the cover gives way to the video. */
        public static void hidePlaceholderOf(Holder holder) {
            holder.firstFrameShown = true;
            // INVISIBLE rather than GONE keeps the cover's space in the layout.
            holder.cover.setVisibility(View.INVISIBLE);
        }
    }

    // Shared player bookkeeping and callbacks for the player listeners of this package.

    public static Object getPlayerCountLock() {
        // Accessors for the static player state; the lock getters return the same objects
        // releasePlayer synchronizes on.
        return playerCountLock;
    }

    public static int getPlayerCount() {
        return playerCount;
    }

    public static void setPlayerCount(int count) {
        playerCount = count;
    }

    public static void incrementPlayerCount() {
        playerCount++;
    }

    public static Object getTrackedPlayersLock() {
        return trackedPlayersLock;
    }

    public static Map<String, Holder> getTrackedPlayers() {
        return trackedPlayers;
    }

    /**
     * Static entry points that forward to onVideoPrepared, onVideoError and errorMessage.
     */
    public static void invokeVideoBind(StaggerdPaintingsAdapter adapter, Holder holder, int position, int version) {
        adapter.onVideoPrepared(holder, position, version);
    }

    public static void invokeHandleError(StaggerdPaintingsAdapter adapter, Holder holder, int what, int extra, int position) {
        adapter.onVideoError(holder, what, extra, position);
    }

    public static String invokeErrorMessage(StaggerdPaintingsAdapter adapter, int what, int extra) {
        return errorMessage(what, extra);
    }
}
