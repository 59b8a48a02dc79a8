/*
 * A full-screen popup reviews chosen images and videos in a three-column grid before they are
 * sent. It holds its own copy of the selection, which is shared by reference with
 * `SelectedImageAdapter`, so removals made through the adapter's callback show up on the next
 * redraw. The grid adds an "add" cell while fewer than nine items are present. Tapping that cell
 * dismisses the popup and passes the current list to `OnAddListener`. Send passes a copy to
 * `OnSendListener` and dismisses. Tapping a thumbnail opens a preview screen with every item's
 * path.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.ScreenUtil;
import com.obvetro.meitubao.view.activity.BoostActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class SelectedImagesPopup extends PopupWindow {

    public interface OnSendListener {
        void onSend(List<RepairedPIC> selectedPics);
    }

    public interface OnAddListener {
        void onAdd(List<RepairedPIC> selectedPics);
    }

    private Activity activity;
    private View contentView;
    private RecyclerView recyclerView;
    private SelectedImageAdapter adapter;
    private List<RepairedPIC> selectedPics = new ArrayList<>();
    private OnSendListener sendListener;
    private OnAddListener addListener;
    private View bottomBar;

    public SelectedImagesPopup(Activity activity, List<RepairedPIC> selectedPics,
                                OnSendListener listener, OnAddListener addListener) {
        this.activity = activity;
        // The incoming list is copied, so deletions here do not change the caller's list.
        this.selectedPics.addAll(selectedPics);
        this.sendListener = listener;
        this.addListener = addListener;
        setupWindow();
    }

    private void setupWindow() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_selected_images, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.PopupAnimStyle);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
        setClippingEnabled(false);

        bindViews();
    }

    private void bindViews() {
        // The bottom spacer takes the navigation bar's height so that the send controls clear the
        // system bar.
        bottomBar = contentView.findViewById(R.id.tv_bottom);
        int statusBarHeight = ScreenUtil.getNavigationBarHeight(activity);
        ViewGroup.LayoutParams params = bottomBar.getLayoutParams();
        params.height = statusBarHeight;
        bottomBar.setLayoutParams(params);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        TextView sendButton = contentView.findViewById(R.id.tv_send);

        // Tapping the main background container closes the popup without sending.
        contentView.findViewById(R.id.cli_main).setOnClickListener(this::onBackgroundClick);

        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        int spacing = DeviceUtils.dpToPx(4);
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(3, spacing, true));

        // The adapter receives the same list object as `selectedPics`, so removing from the field
        // changes what the adapter draws.
        adapter = new SelectedImageAdapter(activity, selectedPics,
            new SelectedImageAdapter.OnItemActionListener() {
                @Override
                public void onItemRemoved(int position) {
                    // Positions are captured when a cell is bound, so they are bounds-checked. A
                    // full `notifyDataSetChanged` then rebinds every cell with fresh positions;
                    // for example, removing index 1 of 3 leaves 2 items and 3 cells, including the
                    // add cell.
                    if (position >= 0 && position < selectedPics.size()) {
                        selectedPics.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onDismissRequested() {
                    dismiss();
                }
            }, addListener);
        recyclerView.setAdapter(adapter);

        sendButton.setOnClickListener(this::onSendClick);
    }

    private void onBackgroundClick(View view) {
        dismiss();
    }

    private void onSendClick(View view) {
        if (sendListener != null) {
            // A copy is sent, so the receiver cannot change this popup's list.
            sendListener.onSend(new ArrayList<>(selectedPics));
        }
        dismiss();
    }

    public void showAt(View parentView) {
        try {
            // The anchor must be attached to a window, but the popup is always shown on the
            // activity's decor view, not on the anchor itself.
            if (parentView != null && parentView.getWindowToken() != null) {
                View rootView = activity.getWindow().getDecorView();
                showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                setFocusable(true);
                update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Before the normal dismiss, the first child of the content view's root view, if it has
        // any, is removed.
        ViewGroup parent = (ViewGroup) contentView.getRootView();
        if (parent != null) {
            if (parent.getChildCount() > 0) {
                parent.removeView(parent.getChildAt(0));
            }
        }
        super.dismiss();
    }

    public static class SelectedImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public interface OnItemActionListener {
            void onItemRemoved(int position);
            void onDismissRequested();
        }

        private static final int TYPE_IMAGE = 0;
        private static final int TYPE_ADD = 1;

        private Activity activity;
        private List<RepairedPIC> pics;
        private OnItemActionListener listener;
        private OnAddListener addListener;

        public SelectedImageAdapter(Activity activity, List<RepairedPIC> pics,
                                     OnItemActionListener listener, OnAddListener addListener) {
            this.activity = activity;
            this.pics = pics;
            this.listener = listener;
            this.addListener = addListener;
        }

        @Override
        public int getItemViewType(int position) {
            // The add cell exists only at index `pics.size()` and only while there are fewer than
            // nine items. With 4 items, position 4 is the add cell; with 9 items, every position
            // is an image.
            return (position == pics.size() && pics.size() < 9) ? TYPE_ADD : TYPE_IMAGE;
        }

        @Override
        public int getItemCount() {
            // One extra cell for "add" below nine items; at nine or more, the count equals the
            // number of items.
            return pics.size() < 9 ? pics.size() + 1 : pics.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_ADD) {
                View view = LayoutInflater.from(activity).inflate(
                    R.layout.item_add_image_publish_reward, parent, false);
                return new AddViewHolder(view);
            }
            View view = LayoutInflater.from(activity).inflate(
                R.layout.item_selected_image, parent, false);
            return new ImageViewHolder(view);
        }

        @SneakyThrows
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ImageViewHolder) {
                ImageViewHolder imgHolder = (ImageViewHolder) holder;
                // Items typed "Video" use their video path. An `.mp4` or `.webm` path shows the
                // play icon and a thumbnail taken from the frame at time 0. Any other video path
                // shows the placeholder drawable.
                if (!TextUtils.isEmpty(pics.get(position).getControlNetType()) && pics.get(position).getControlNetType().equals("Video")) {
                    String path = pics.get(position).getVideoPath();
                    if(path.contains(".mp4")||path.contains(".webm")){
                        ((ImageViewHolder) holder).videoPayIcon.setVisibility(View.VISIBLE);
                        // Frame extraction runs synchronously inside `onBindViewHolder`. The
                        // retriever is released in `finally`, whether or not extraction succeeded.
                        MediaMetadataRetriever retriever=new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(activity, Uri.parse(path)); // 设置视频文件的URI
                            Bitmap frame = retriever.getFrameAtTime(0); // 获取视频的第0帧
                            if (frame != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ImageViewHolder) holder).imageView.setImageBitmap(frame);
                                    }
                                });

                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        } finally {
                            retriever.release();
                        }
                    } else {
                        ((ImageViewHolder) holder).videoPayIcon.setVisibility(View.GONE);
                        ((ImageViewHolder) holder).imageView.setImageResource(R.drawable.iv_seat);
                    }
                } else {
                    // Other items are loaded from their image path through Glide, with full disk
                    // caching and the same placeholder used while loading and on error.
                    String path = pics.get(position).getPath();
                    GlideHelper.withActivity(activity)
                            .load(path)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.iv_seat)
                            .error(R.drawable.iv_seat)
                            .into(((ImageViewHolder) holder).imageView);
                    ((ImageViewHolder) holder).videoPayIcon.setVisibility(View.GONE);
                }
                // Both lambdas capture the adapter position at bind time, which stays correct
                // because every removal triggers a full rebind.
                imgHolder.imageView.setOnClickListener((v) -> openPreview(position,v));
                imgHolder.deleteButton.setOnClickListener((v) -> onDeleteClick(position, v));
            } else if (holder instanceof AddViewHolder) {
                ((AddViewHolder) holder).addText.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(this::onAddClick);
            }
        }

        /**
         * Builds the preview list in the same order as `pics`, using the video path for video
         * items and the image path otherwise. Because the add cell comes last, the tapped position
         * indexes this list directly.
         */
        private void openPreview(int position, View v) {
            ArrayList<String> urls = new ArrayList<>();
            for(int i=0; i<pics.size(); i++){
                if(pics !=null){
                    if(!TextUtils.isEmpty(pics.get(i).getControlNetType()) && pics.get(i).getControlNetType().equals("Video")){
                        urls.add(pics.get(i).getVideoPath());
                    }else {
                        urls.add(pics.get(i).getPath());
                    }
                }
            }
            Intent intent = new Intent(activity, BoostActivity.class);
            intent.putStringArrayListExtra("IMAGE_LIST", urls);
            intent.putExtra("Position", position);
            intent.putExtra("screenshots", true);
            activity.startActivity(intent);
        }

        private void onDeleteClick(int position, View view) {
            if (listener != null) {
                listener.onItemRemoved(position);
            }
        }

        /**
         * The popup is dismissed first, then the add listener receives a copy of the current
         * items; in the picker this opens a new selection screen with these items preselected.
         */
        private void onAddClick(View view) {
            if (listener != null) {
                listener.onDismissRequested();
            }
            if (addListener != null) {
                addListener.onAdd(new ArrayList<>(pics));
            }
        }

        /**
         * Holds the thumbnail, the delete button and the video play icon, which is visible only
         * for `.mp4` or `.webm` video items.
         */
        public class ImageViewHolder extends RecyclerView.ViewHolder {
            RoundedImageView imageView;
            ImageView deleteButton;
            ImageView videoPayIcon;

            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_image);
                deleteButton = itemView.findViewById(R.id.iv_delete);
                videoPayIcon = itemView.findViewById(R.id.iv_video_pay);
            }
        }

        public class AddViewHolder extends RecyclerView.ViewHolder {
            TextView addText;

            public AddViewHolder(@NonNull View itemView) {
                super(itemView);
                addText = itemView.findViewById(R.id.tv_add);
            }
        }
    }
}
