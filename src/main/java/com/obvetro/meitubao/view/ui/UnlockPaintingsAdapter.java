/*
 * Binds the result pages of a RecyclerView, one RepairedPIC per page, and turns each page's tab,
 * chip and action clicks into calls on an AdapterListener. On each bind, the first tab is
 * selected, and selectTab chooses whether the page shows a TextureView-backed MediaPlayer for a
 * video or a Banner2 of image paths; currentPath later reads back whichever one is visible. Work
 * that blocks, such as database deletes, web downloads and album saves, runs on ThreadPoolOperator
 * and returns its result through runOnUiThread. Task progress arrives as messages on a main-looper
 * TaskHandler, which drives the single unlockDialog and rebinds the pages. Static helpers take the
 * adapter as an argument so other classes in the package can reach its state and save paths.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.LoraStyleInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.BoostActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.ui.banner.Banner2;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the results screen, one painting (or video) per page: its images in a banner with
 * tabs for the result, line art, source and face-swap picture, its model and LoRA chips, and the
 * actions save, share, publish, draw again and delete. Running tasks report through TaskStarter
 * and TaskCallback to this adapter's handler.
 */
public class UnlockPaintingsAdapter extends RecyclerView.Adapter<UnlockPaintingsAdapter.UnlockPaintingsHolder> {
    /**
     * The what codes TaskHandler switches on: CONNECTED and STARTED share one branch, and
     * TASK_DONE and RESULT_AT share another.
     */
    public static final int MSG_TASK_DONE = 263;
    public static final int MSG_TASK_FAILED = 264;
    public static final int MSG_QUEUE = 273;
    public static final int MSG_STARTED = 278;
    public static final int MSG_RESULT_AT = 279;
    public static final int MSG_CONNECTED = 4375;

    public final Activity activity;
    /**
     * The constructor swaps a null list for an empty one, but setPics and setPictures store their
     * argument as given, so callers must pass non-null lists; addPictures appends in place, so the
     * list must also be mutable.
     */
    public List<RepairedPIC> pics;
    public int startPosition;
    /**
     * Passed to the full-screen viewer as its download extra in handleImageLongClick.
     */
    public boolean freeDownload;
    public boolean freeLook;
    public int lookPaintingsType;
    public int showAgain;
    /** Model ids without reference-image, ControlNet, more-detail and portrait support. */
    public List<String> controlImgList;
    public List<String> cartonModel;
    public List<String> nicetyList;
    public List<String> photoModel;
    public int listPosition;
    /**
     * Every click path checks this for null, so until setCallback runs, the chips, share, publish
     * and draw-again clicks do nothing, and delete skips only its onDeleteClick notice.
     */
    public AdapterListener callback;

    /** The id of the task being followed; TaskStarter starts the socket on it. */
    public String taskId = "";
    /** The last task id whose result was taken, so a result is taken once. */
    public String lastResultTaskId = "";
    public String lastLoadedPath;
    /** While set, task progress updates the tip only, not the progress line. */
    public boolean isSilent = false;
    /**
     * Built once in the constructor and shared by every page; every TaskHandler branch updates or
     * dismisses this one instance.
     */
    public PaintingStatusDialog unlockDialog;
    public UnlockPaintingsHolder listenerHolder;
    public Bitmap cachedBitmap;
    public Banner2 currentBanner;
    /**
     * Bound to the main looper, so messages sent from worker threads are handled on the UI thread,
     * where the dialog and notify calls have to run.
     */
    public final Handler handler;

    public interface AdapterListener {
        /** Draw again: the painting's own generator screen, filled with it. */
        void onDrawAgainClick(RepairedPIC repaired);

        /** The model chip: id and name of the model, and the kind of work. */
        void onModelClick(String modelId, String modelName, String sourceType);

        /** The LoRA chip: id and name of the LoRA, and the kind of work. */
        void onLoraClick(String loraId, String loraName, String sourceType);

        /** Share the file at path. */
        void onShareClick(String path, RepairedPIC repaired);

        /**
         * Called on the UI thread after the painting has left both the database and pics, and
         * after the full notify.
         */
        void onDeleteClick();

        /** Publish the picture at path. */
        void onPublishClick(String path, RepairedPIC pic, int current);

        /**
         * Called last in onBindViewHolder, so the receiver gets a holder whose tabs, chips and
         * listeners are already set.
         */
        void onHolderBound(UnlockPaintingsHolder holder);
    }

    /**
     * The model lists and pics are kept by reference, not copied. The status dialog is created
     * here, so the Activity must be usable when the adapter is built.
     */
    public UnlockPaintingsAdapter(Activity activity, List<RepairedPIC> pics, int position, boolean freeDownload, boolean freeLook,
                                  int lookPaintingsType, int showAgain, List<String> controlImgList, List<String> cartonModel,
                                  List<String> nicetyList, List<String> photoModel, int listPosition) {
        this.activity = activity;
        this.pics = pics != null ? pics : new ArrayList<>();
        this.startPosition = position;
        this.freeDownload = freeDownload;
        this.freeLook = freeLook;
        this.lookPaintingsType = lookPaintingsType;
        this.showAgain = showAgain;
        this.controlImgList = controlImgList;
        this.cartonModel = cartonModel;
        this.nicetyList = nicetyList;
        this.photoModel = photoModel;
        this.listPosition = listPosition;
        this.handler = new TaskHandler();
        // Both dialog actions are empty; in this class the dialog closes through TaskHandler's
        // dismissDialog calls.
        this.unlockDialog = new PaintingStatusDialog(activity, activity.getString(R.string.paintings_msg), null, false, false, true,
                new PaintingStatusDialog.OnActionListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    public void setCallback(AdapterListener callback) {
        this.callback = callback;
    }

    /** Replaces the list and rebinds the page at index (the painting with this id). */
    public void setPics(List<RepairedPIC> pics, int index, String paintingsId) {
        this.pics = pics;
        // An index outside the new list falls back to a full refresh; for example, index 5 with a
        // 3-item list rebinds every page.
        if (index >= 0 && index < pics.size()) {
            notifyItemChanged(index);
        } else {
            notifyDataSetChanged();
        }
    }

    public void setPictures(List<RepairedPIC> pics) {
        this.pics = pics;
        notifyDataSetChanged();
    }

    public void addPictures(List<RepairedPIC> more) {
        int start = pics.size();
        pics.addAll(more);
        // The insert range starts at the old size; for example, 4 pages plus 3 new ones notifies
        // positions 4 to 6.
        notifyItemRangeInserted(start, more.size());
    }

    public List<RepairedPIC> getPictureSnapshot() {
        // A shallow copy: later adds or removes on pics don't reach the caller's list, but the
        // RepairedPIC objects are shared.
        return new ArrayList<>(pics);
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    @NonNull
    @Override
    public UnlockPaintingsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unlock_painting_page, parent, false);
        return new UnlockPaintingsHolder(view);
    }

    @Override
    public int getItemCount() {
        return pics.size();
    }

    @Override
    public void onViewRecycled(@NonNull UnlockPaintingsHolder holder) {
        super.onViewRecycled(holder);
        // Stops a recycled page's MediaPlayer before the holder is rebound to another painting, so
        // the old video can't keep playing or holding its Surface.
        holder.releasePlayer();
    }

    /**
     * Every listener is rebuilt on each bind because it captures this pic and position; publish
     * reads getAdapterPosition at click time instead.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull UnlockPaintingsHolder holder, int position) {
        RepairedPIC pic = pics.get(position);
        // A painting counts as a video only when its ControlNet type is exactly "Video"; calling
        // equals on the literal also handles a null type.
        boolean isVideo = "Video".equals(pic.getControlNetType());
        holder.titleText.setText(!TextUtils.isEmpty(pic.getPaintingsTitle()) ? pic.getPaintingsTitle() : pic.getTitle());
        holder.describeText.setText(pic.getDescribe());
        holder.describeText.setVisibility(TextUtils.isEmpty(pic.getDescribe()) ? View.GONE : View.VISIBLE);
        // Hides progress left over from an earlier painting in this recycled holder;
        // setProcessText and setTipText make it visible again.
        holder.progressLayout.setVisibility(View.GONE);

        // The tabs show only for the pictures this painting has.
        holder.lineText.setVisibility(TextUtils.isEmpty(pic.getAdditional_img()) ? View.GONE : View.VISIBLE);
        // The source tab stays hidden for a video even when an original path is set.
        holder.originalText.setVisibility(TextUtils.isEmpty(pic.getOriginal_path()) || isVideo ? View.GONE : View.VISIBLE);
        holder.faceswapText.setVisibility(TextUtils.isEmpty(pic.getFaceswap()) ? View.GONE : View.VISIBLE);
        holder.resultText.setText(isVideo ? "视频" : "结果");
        // One listener serves all four tabs; the clicked view is passed as the tab, so selectTab's
        // identity checks decide what is shown.
        View.OnClickListener tabListener = v -> selectTab(holder, (TextView) v, pic, position);
        holder.resultText.setOnClickListener(tabListener);
        holder.lineText.setOnClickListener(tabListener);
        holder.originalText.setOnClickListener(tabListener);
        holder.faceswapText.setOnClickListener(tabListener);
        // Each bind starts on the result tab, so rebinding a page, e.g. after a TaskHandler
        // notify, resets any tab the user had chosen.
        selectTab(holder, holder.resultText, pic, position);

        bindChips(holder, pic);
        holder.againText.setOnClickListener(v -> {
            if (callback != null) {
                callback.onDrawAgainClick(pic);
            }
        });
        holder.downloadLayout.setOnClickListener(new PaintingClickListener(this, holder, position, pic));
        holder.shareText.setOnClickListener(v -> {
            if (callback != null) {
                // The path is read at click time, so sharing follows the banner page or tab on
                // show rather than the one bound.
                callback.onShareClick(currentPath(holder, pic), pic);
            }
        });
        // The publish action shows only while the painting has no publish time.
        holder.publishText.setVisibility(TextUtils.isEmpty(pic.getPublishTime()) ? View.VISIBLE : View.GONE);
        holder.publishText.setOnClickListener(v -> {
            if (callback != null) {
                // getAdapterPosition reflects moves since the bind, and it returns
                // RecyclerView.NO_POSITION (-1) if the page is already gone.
                callback.onPublishClick(currentPath(holder, pic), pic, holder.getAdapterPosition());
            }
        });
        holder.deleteText.setOnClickListener(v -> confirmDelete(pic));
        if (callback != null) {
            callback.onHolderBound(holder);
        }
    }

    /**
     * Shows one of the painting's pictures: the results (or the video), the line art, the source
     * or the face-swap picture.
     */
    public final void selectTab(UnlockPaintingsHolder holder, TextView tab, RepairedPIC pic, int index) {
        // Exactly one of the four tabs ends up selected, because each is compared by identity with
        // the tab passed in.
        holder.resultText.setSelected(tab == holder.resultText);
        holder.lineText.setSelected(tab == holder.lineText);
        holder.originalText.setSelected(tab == holder.originalText);
        holder.faceswapText.setSelected(tab == holder.faceswapText);
        boolean isVideo = "Video".equals(pic.getControlNetType());
        // A video painting with no video path falls through to the banner and shows its start and
        // end frames instead.
        if (tab == holder.resultText && isVideo && !TextUtils.isEmpty(pic.getVideoPath())) {
            holder.banner.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.VISIBLE);
            holder.playVideo(pic.getVideoPath(), !pic.isAudioMuted());
            return;
        }
        // The player is released before the banner is shown, so a hidden video doesn't keep
        // decoding after the user leaves the result tab.
        holder.releasePlayer();
        holder.videoView.setVisibility(View.GONE);
        holder.banner.setVisibility(View.VISIBLE);
        List<String> paths = new ArrayList<>();
        if (tab == holder.lineText) {
            paths.add(pic.getAdditional_img());
        } else if (tab == holder.originalText) {
            paths.add(pic.getOriginal_path());
        } else if (tab == holder.faceswapText) {
            paths.add(pic.getFaceswap());
        } else if (isVideo) {
            if (!TextUtils.isEmpty(pic.getStart_img())) {
                paths.add(pic.getStart_img());
            }
            if (!TextUtils.isEmpty(pic.getEnd_img())) {
                paths.add(pic.getEnd_img());
            }
        } else {
            paths.addAll(imagesOf(pic));
        }
        holder.banner.setAutoLoop(false);
        // Looping is asked for only with two or more paths; currentPath and dispatchBanner
        // subtract one from the banner's current item only when it has more than one item,
        // matching this flag.
        holder.banner.setAdapter(new PaintingBannerAdapter(this, paths, holder, pic, index), paths.size() > 1);
    }

    /** The painting's result pictures: image_list, else its single path. */
    public static List<String> imagesOf(RepairedPIC pic) {
        // Parse failures and a null result are ignored, and an empty list falls back to path. For
        // example, image_list ["a","b"] gives [a, b]; a malformed value, or [], with path "c"
        // gives [c]; if both are empty, the result is empty.
        List<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(pic.getImage_list())) {
            try {
                List<String> list = new Gson().fromJson(pic.getImage_list(), new TypeToken<List<String>>() {
                }.getType());
                if (list != null) {
                    images.addAll(list);
                }
            } catch (Exception ignored) {
            }
        }
        if (images.isEmpty() && !TextUtils.isEmpty(pic.getPath())) {
            images.add(pic.getPath());
        }
        return images;
    }

    /** The picture (or video) on show in this page. */
    public final String currentPath(UnlockPaintingsHolder holder, RepairedPIC pic) {
        // The video view is visible only after selectTab took the video branch, so its visibility
        // tells a video page from a banner page.
        if (holder.videoView.getVisibility() == View.VISIBLE) {
            return pic.getVideoPath();
        }
        List<String> paths = holder.banner.getAdapter() != null ? holder.banner.getAdapter().getDataList() : null;
        if (paths == null || paths.isEmpty()) {
            // With no banner data, e.g. a video with no frames, this falls back to the painting's
            // single path.
            return pic.getPath();
        }
        // For example, with three paths and banner item 2, index 1 is returned; with one path the
        // index is always 0, and anything out of range also becomes 0.
        int current = holder.banner.getItemCount() > 1 ? holder.banner.getCurrentItem() - 1 : 0;
        if (current < 0 || current >= paths.size()) {
            current = 0;
        }
        return paths.get(current);
    }

    /**
     * The model chip opens the search over the same model; the LoRA chip over the same LoRA.
     */
    public final void bindChips(UnlockPaintingsHolder holder, RepairedPIC pic) {
        // The model id comes either as a JSON object or as plain text. For example, {"id":"12"}
        // gives "12", while plain "12" makes the JSONObject constructor throw, and the catch keeps
        // "12". An object without "id" gives "" from optString, which hides the chip.
        String modelId = null;
        try {
            if (!TextUtils.isEmpty(pic.getModelId())) {
                modelId = new JSONObject(pic.getModelId()).optString("id");
            }
        } catch (Exception e) {
            modelId = pic.getModelId();
        }
        // A final copy is needed because the lambda below can't capture modelId, which is assigned
        // more than once.
        final String model = modelId;
        // The chip shows only for a non-empty, all-digit id together with a model name; any other
        // id hides it.
        if (!TextUtils.isEmpty(model) && TextUtils.isDigitsOnly(model) && !TextUtils.isEmpty(pic.getModelName())) {
            holder.modelText.setVisibility(View.VISIBLE);
            holder.modelText.setText(pic.getModelName());
            holder.modelText.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onModelClick(model, pic.getModelName(), LoraStyleInfo.MAKE_TYPE_PAINTING);
                }
            });
        } else {
            holder.modelText.setVisibility(View.GONE);
        }
        // Ids and names can be stored as lists, and only the first entry feeds the chip, so a
        // painting with several LoRAs links to the first one only.
        final String loraId = firstOf(pic.getLoralId());
        final String loraName = firstOf(pic.getTagName());
        if (!TextUtils.isEmpty(loraId) && TextUtils.isDigitsOnly(loraId) && !TextUtils.isEmpty(loraName)) {
            holder.loraText.setVisibility(View.VISIBLE);
            holder.loraText.setText(loraName);
            holder.loraText.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onLoraClick(loraId, loraName, LoraStyleInfo.MAKE_TYPE_PAINTING);
                }
            });
        } else {
            holder.loraText.setVisibility(View.GONE);
        }
    }

    /** The first entry of a JSON array or comma list, or the text itself. */
    public static String firstOf(String value) {
        // Empty or null input gives null, which hides the LoRA chip.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String text = value.trim();
        // Drops a leading bracket, and the trailing one if present. For example, ["7","9"] becomes
        // "7","9", then the text before the comma, "7" in quotes, and with the quotes removed, 7.
        // A plain 3,4 gives 3, and [] gives an empty string.
        if (text.startsWith("[")) {
            text = text.substring(1, text.endsWith("]") ? text.length() - 1 : text.length());
        }
        int comma = text.indexOf(',');
        if (comma >= 0) {
            text = text.substring(0, comma);
        }
        return text.replace("\"", "").trim();
    }

    /**
     * The delete runs from the dialog's onDismiss callback: the database row is removed on a pool
     * thread, then the painting leaves pics on the UI thread. remove(pic) matches by equals, and
     * the full notify rebinds every page because later positions shift.
     */
    public final void confirmDelete(RepairedPIC pic) {
        new CommonDialog(activity, "删除画作", "删除后将无法恢复，确定删除吗？", "删除", "取消", new ActionCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onDismiss() {
                ThreadPoolOperator.getInstance().execute(() -> {
                    List<RepairedPIC> list = new ArrayList<>();
                    list.add(pic);
                    RepairedPicDao.getInstance().deletePics(list);
                    activity.runOnUiThread(() -> {
                        pics.remove(pic);
                        notifyDataSetChanged();
                        if (callback != null) {
                            callback.onDeleteClick();
                        }
                    });
                });
            }
        }).show();
    }

    /**
     * Copies a picture into the phone's album; a web picture is fetched first. The save confirms
     * with a dialog when showDialog is set.
     */
    public void sendImage(String path, View anchor, boolean showDialog, String metaData) {
        // An empty path reports through runOnUiThread and starts no work, so this can be called
        // from any thread.
        if (TextUtils.isEmpty(path)) {
            activity.runOnUiThread(() -> ToastUtils.showToastInApp("图片不存在~"));
            return;
        }
        ThreadPoolOperator.getInstance().execute(() -> {
            // saveToAlbum can block on a web download, so it runs on the pool thread, and only the
            // boolean result goes back to the UI thread.
            boolean saved = saveToAlbum(path, false);
            activity.runOnUiThread(() -> {
                if (!saved) {
                    ToastUtils.showToastInApp("保存失败~");
                } else if (showDialog) {
                    new PaintingStatusDialog(activity, "图片保存成功！", false, false, false, () -> {
                    }, 1, null).showDialog();
                } else {
                    ToastUtils.showToastInApp("已保存到相册");
                }
            });
        });
    }

    /** Copies one local picture into the album without telling the user. */
    public void exportImage(String path) {
        // The result is ignored; a failure leaves only the stack trace printed by saveToAlbum.
        ThreadPoolOperator.getInstance().execute(() -> saveToAlbum(path, false));
    }

    /**
     * Returns true only when the gallery copy reports success. A path starting with "http" is
     * first fetched into Glide's file cache with a blocking get, so this must run off the main
     * thread. Any exception, including a null path or a failed download, returns false.
     */
    public final boolean saveToAlbum(String path, boolean video) {
        try {
            String local = path;
            if (path.startsWith("http")) {
                File file = Glide.with(activity).asFile().load(path).submit().get();
                local = file.getAbsolutePath();
            }
            // The album file is named from the current time in milliseconds, with .mp4 for a video
            // and .jpg otherwise.
            String name = System.currentTimeMillis() + (video ? ".mp4" : ".jpg");
            return video ? FileUtil.saveVideoToGallery(local, name) : FileUtil.saveImageToGallery(local, name);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public class TaskHandler extends Handler {
        public TaskHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_CONNECTED:
                case MSG_STARTED:
                    // While isSilent is set, connect and start messages leave the dialog text
                    // unchanged.
                    if (!isSilent) {
                        unlockDialog.setProcessText("正在制作中");
                    }
                    break;
                case MSG_QUEUE:
                    // The number of tasks ahead in the queue travels in arg1.
                    unlockDialog.updateStatus("排队制作中，您前面还有" + msg.arg1 + "位");
                    break;
                case MSG_TASK_DONE:
                case MSG_RESULT_AT:
                    unlockDialog.dismissDialog();
                    // This branch reads no position from the message, so it rebinds every page to
                    // show any new result.
                    notifyDataSetChanged();
                    break;
                case MSG_TASK_FAILED:
                    unlockDialog.dismissDialog();
                    // obj must be a String or null; a null or empty message falls back to the
                    // generic failure text.
                    ToastUtils.showToastInApp(TextUtils.isEmpty((String) msg.obj) ? "制作失败" : (String) msg.obj);
                    break;
            }
        }
    }

    /**
     * Owns its page's MediaPlayer and Surface; startPlayer creates them together, and
     * releasePlayer frees them together.
     */
    public static class UnlockPaintingsHolder extends RecyclerView.ViewHolder {
        public final Banner2 banner;
        public final TextureView videoView;
        public MediaPlayer videoPlayer;
        public Surface surface;
        public final TextView resultText;
        public final TextView lineText;
        public final TextView originalText;
        public final TextView faceswapText;
        public final TextView titleText;
        public final TextView describeText;
        public final TextView modelText;
        public final TextView loraText;
        public final View downloadLayout;
        public final TextView shareText;
        public final TextView publishText;
        public final TextView againText;
        public final TextView deleteText;
        public final View progressLayout;
        public final TextView processText;
        public final TextView tipText;

        public UnlockPaintingsHolder(@NonNull View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner_unlock_page);
            videoView = itemView.findViewById(R.id.tv_unlock_video);
            resultText = itemView.findViewById(R.id.tv_unlock_result);
            lineText = itemView.findViewById(R.id.tv_unlock_line);
            originalText = itemView.findViewById(R.id.tv_unlock_original);
            faceswapText = itemView.findViewById(R.id.tv_unlock_faceswap);
            titleText = itemView.findViewById(R.id.tv_unlock_title);
            describeText = itemView.findViewById(R.id.tv_unlock_describe);
            modelText = itemView.findViewById(R.id.tv_unlock_model);
            loraText = itemView.findViewById(R.id.tv_unlock_lora);
            downloadLayout = itemView.findViewById(R.id.tv_unlock_download);
            shareText = itemView.findViewById(R.id.tv_unlock_share);
            publishText = itemView.findViewById(R.id.tv_unlock_publish);
            againText = itemView.findViewById(R.id.tv_unlock_again);
            deleteText = itemView.findViewById(R.id.tv_unlock_delete);
            progressLayout = itemView.findViewById(R.id.ll_unlock_progress);
            processText = itemView.findViewById(R.id.tv_unlock_process);
            tipText = itemView.findViewById(R.id.tv_unlock_tip);
        }

        public void setProcessText(String text) {
            progressLayout.setVisibility(View.VISIBLE);
            processText.setText(text);
        }

        public void setTipText(String text) {
            progressLayout.setVisibility(View.VISIBLE);
            tipText.setText(text);
        }

        /** Plays the video in a loop once the texture is ready. */
        public final void playVideo(String path, boolean withSound) {
            // Releasing first means a second call, e.g. a repeated tab tap, never leaves two
            // players on one texture. If the texture isn't ready yet, playback waits for
            // onSurfaceTextureAvailable.
            releasePlayer();
            if (videoView.isAvailable()) {
                startPlayer(videoView.getSurfaceTexture(), path, withSound);
                return;
            }
            videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
                    startPlayer(texture, path, withSound);
                }

                @Override
                public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
                    // Returning true lets the TextureView release the SurfaceTexture itself once
                    // the player has let go of it.
                    releasePlayer();
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
                }
            });
        }

        public final void startPlayer(SurfaceTexture texture, String path, boolean withSound) {
            try {
                surface = new Surface(texture);
                videoPlayer = new MediaPlayer();
                videoPlayer.setSurface(surface);
                videoPlayer.setDataSource(path);
                videoPlayer.setLooping(true);
                // withSound is false for muted paintings, which sets both channels to 0; otherwise
                // both play at 0.8.
                float volume = withSound ? 0.8f : 0f;
                videoPlayer.setVolume(volume, volume);
                // prepareAsync keeps preparation off the calling thread, and playback begins only
                // from the prepared callback; an error before then goes to the catch, which frees
                // the half-built player and Surface.
                videoPlayer.setOnPreparedListener(MediaPlayer::start);
                videoPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                releasePlayer();
            }
        }

        public final void releasePlayer() {
            // Errors from release are ignored, and both fields are nulled, so extra calls, e.g.
            // from a recycle and then a tab switch, do nothing.
            if (videoPlayer != null) {
                try {
                    videoPlayer.release();
                } catch (Exception ignored) {
                }
                videoPlayer = null;
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
        }

        public static Banner2 getBanner(UnlockPaintingsHolder holder) {
            return holder.banner;
        }
    }

    // Accessors for the listeners and task helpers of this package.

    public static Activity getActivity(UnlockPaintingsAdapter adapter) {
        return adapter.activity;
    }

    public static List<RepairedPIC> getPicList(UnlockPaintingsAdapter adapter) {
        return adapter.pics;
    }

    public static Handler getHandler(UnlockPaintingsAdapter adapter) {
        return adapter.handler;
    }

    public static PaintingStatusDialog getUnlockDialog(UnlockPaintingsAdapter adapter) {
        return adapter.unlockDialog;
    }

    public static UnlockPaintingsHolder getListenerHolder(UnlockPaintingsAdapter adapter) {
        return adapter.listenerHolder;
    }

    public static String getLastResultTaskId(UnlockPaintingsAdapter adapter) {
        return adapter.lastResultTaskId;
    }

    public static void setLastResultTaskId(UnlockPaintingsAdapter adapter, String taskId) {
        adapter.lastResultTaskId = taskId;
    }

    public static Bitmap getCachedBitmap(UnlockPaintingsAdapter adapter) {
        return adapter.cachedBitmap;
    }

    public static void setCachedBitmap(UnlockPaintingsAdapter adapter, Bitmap bitmap) {
        adapter.cachedBitmap = bitmap;
    }

    public static void setCurrentBanner(UnlockPaintingsAdapter adapter, Banner2 banner) {
        adapter.currentBanner = banner;
    }

    /** The banner whose picture a save is about to take. */
    public static void prepareDownload(UnlockPaintingsAdapter adapter, Banner2 banner) {
        adapter.currentBanner = banner;
    }

    /** A small copy of a local picture (null for a web picture or an unreadable file). */
    public static Bitmap loadBitmap(UnlockPaintingsAdapter adapter, String path) {
        // Only absolute local paths are decoded, within 512 x 512; web URLs and relative paths
        // return null without touching the file system.
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            return null;
        }
        return decodeScaled(path, 512, 512);
    }

    /** Decodes a local picture within width x height and shows it. */
    public static void loadImageWithBitmapFactory(UnlockPaintingsAdapter adapter, String path, ImageView imageView, int width, int height) {
        // A missing or unreadable file shows the fallback drawable instead of leaving the previous
        // picture in a reused ImageView.
        Bitmap bitmap = decodeScaled(path, width, height);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.mipmap.bg_transp2);
        }
    }

    public static Bitmap decodeScaled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; an unreadable file leaves the width or height at
        // zero or below and returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles while both halved sides stay at least the target. For example, 4000 x
        // 3000 with a 512 x 512 target goes to 2, then 4, then stops at 8 because 500 is below
        // 512, so it decodes at 1000 x 750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A long press opens the painting's pictures full screen at the one pressed. */
    public static void handleImageLongClick(UnlockPaintingsAdapter adapter, int count, int position, RepairedPIC pic, int index) {
        // count and index don't affect the result; the viewer always gets the whole result list
        // from imagesOf.
        ArrayList<String> images = new ArrayList<>(imagesOf(pic));
        if (images.isEmpty()) {
            return;
        }
        Intent intent = new Intent(adapter.activity, BoostActivity.class);
        intent.putStringArrayListExtra("IMAGE_LIST", images);
        // The start page is clamped into the list: with 3 images, position 5 opens page 2 and
        // position -1 opens page 0.
        intent.putExtra("Position", Math.min(Math.max(position, 0), images.size() - 1));
        intent.putExtra("download", adapter.freeDownload);
        adapter.activity.startActivity(intent);
    }

    /** Saves a video result to the album. */
    public static void dispatchShare(UnlockPaintingsAdapter adapter, String path, View anchor, boolean showDialog, String metaData) {
        // The save runs on the pool thread because saveToAlbum may download first; only the toast
        // goes back to the UI thread.
        ThreadPoolOperator.getInstance().execute(() -> {
            boolean saved = adapter.saveToAlbum(path, true);
            adapter.activity.runOnUiThread(() -> ToastUtils.showToastInApp(saved ? "视频已保存到相册" : "保存失败~"));
        });
    }

    /**
     * Saves the picture on show: type 0 the current result, 1 the line art, 2 the source and 3
     * the face-swap picture.
     */
    public static void dispatchBanner(UnlockPaintingsAdapter adapter, Banner2 banner, int position, int type, View anchor, boolean showDialog) {
        // position must be a valid index into pics, since get throws otherwise.
        RepairedPIC pic = adapter.pics.get(position);
        String path;
        if (type == 1) {
            path = pic.getAdditional_img();
        } else if (type == 2) {
            path = pic.getOriginal_path();
        } else if (type == 3) {
            path = pic.getFaceswap();
        } else {
            List<String> images = imagesOf(pic);
            // The index is worked out as in currentPath, but over imagesOf instead of the banner's
            // own data, and out-of-range values fall back to the first image. With no result
            // images, the path is null, and sendImage reports the missing picture.
            int current = banner.getItemCount() > 1 ? banner.getCurrentItem() - 1 : 0;
            path = images.isEmpty() ? null : images.get(current >= 0 && current < images.size() ? current : 0);
        }
        adapter.sendImage(path, anchor, showDialog, pic.getMeta_data());
    }

    /** Not enough points for the download: the points shop, labelled with what it was for. */
    public static void showDiamondsNotEnough(UnlockPaintingsAdapter adapter, int payType, String orderFrom) {
        // The toast comes first, then the points screen opens with the pay type and order source
        // as extras.
        ToastUtils.showToastInApp("积分不足~");
        Intent intent = new Intent(adapter.activity, PayVipActivity.class);
        intent.putExtra("PAY_TYPE", payType);
        intent.putExtra("extra_order_from", orderFrom);
        adapter.activity.startActivity(intent);
    }
}
