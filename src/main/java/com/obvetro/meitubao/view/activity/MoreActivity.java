/*
 * Shows a grid menu of section headers and function tiles, then opens the screen each tile's type
 * code selects. Every RestoreItem carries an icon, a title and a type code. Type 0 marks a header
 * that fills a whole row, and any other code makes a tile two columns wide. Tapping a tile's icon
 * opens one of three things: a video picker, the painting screen, or RepairPreviewActivity with
 * the code passed as "extra_type". Picker results come back through onActivityResult, which takes
 * the chosen video path and opens a frame or intercept screen.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.RestoreItem;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.pickvideoutil.VideoPickActivity;
import com.obvetro.meitubao.utils.pickvideoutil.beans.VideoFile;
import com.obvetro.meitubao.view.activity.restore.RepairPreviewActivity;
import com.obvetro.meitubao.view.activity.restore.VideoFrameActivity;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index in this list is the adapter position. The span lookup and the adapter both read it, so
     * it must be filled before the adapter is attached.
     */
    public List<RestoreItem> restoreItems = new ArrayList<RestoreItem>();
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        DeviceUtils.setTransparentStatusBar(this, true, 0xfff2f2f2);
        setContentView(R.layout.fragment_more);
        initViews();
    }

    /**
     * Order matters here: the list is filled first, then the layout manager and adapter that index
     * into it are attached.
     */
    public final void initViews() {
        recyclerView = findViewById(R.id.recy_move);
        // section headers have no icon and use type 0
        int i = 0;
        // Arguments are icon, title, an unused null, and type. With i = 0 the header gets icon 0
        // and type 0.
        restoreItems.add(new RestoreItem(i, "AI绘画", null, i));
        // The click handler sends code 65559 to AIPaintingActivity instead of the repair preview.
        restoreItems.add(new RestoreItem(R.mipmap.icon_icon_paintings, "生成画作", null, 65559));

        restoreItems.add(new RestoreItem(R.mipmap.function_icon_pencil, getString(R.string.pencil_title), null, 65552));
        restoreItems.add(new RestoreItem(R.mipmap.function_icon_sketch, getString(R.string.skrtch_title), null, 65557));

        restoreItems.add(new RestoreItem(i, "修复功能", null, i));
        restoreItems.add(new RestoreItem(R.mipmap.function_icon_repair, getString(R.string.restore_restore), null, 65537));
        restoreItems.add(new RestoreItem(R.mipmap.function_icon_color, getString(R.string.restore_color), null, 65538));
        // Code 65553 is the one tile that opens the image picker in video mode.
        restoreItems.add(new RestoreItem(R.mipmap.function_icon_screenshot, getString(R.string.restore_video_screenshot), null, 65553));
        restoreItems.add(new RestoreItem(R.mipmap.function_icon_enlarge, getString(R.string.restore_amp_title), null, 65539));

        restoreItems.add(new RestoreItem(i, "特效功能", null, i));
        restoreItems.add(new RestoreItem(R.mipmap.function_icon_cartoon, getString(R.string.restore_cartton_title), null, 65542));
        restoreItems.add(new RestoreItem(R.mipmap.function_icon_score, getString(R.string.restore_facescore_title), null, 65556));
        restoreItems.add(new RestoreItem(R.mipmap.function_icon_motion, getString(R.string.restore_motion_title), null, 65541));

        restoreItems.add(new RestoreItem(R.mipmap.function_icon_age, getString(R.string.restore_age_title), null, 65543));
        restoreItems.add(new RestoreItem(R.mipmap.function_icon_bg, getString(R.string.restore_matting_title), null, 65555));
        restoreItems.add(new RestoreItem(R.mipmap.function_icon_id, getString(R.string.restore_paper_title), null, 65545));
        restoreItems.add(new RestoreItem(R.mipmap.function_icon_stylization, getString(R.string.restore_style_title), null, 65540));
        restoreItems.add(new RestoreItem(R.mipmap.function_icon_gender, getString(R.string.restore_gender_title), null, 65544));

        // Six columns with tiles spanning two gives three tiles per row. canScrollVertically
        // returning false stops this RecyclerView from scrolling by itself.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: position 0 is a header, so it spans 6 and takes the row. Positions 1 to
                // 3 span 2 each and fill the next row. The "修复功能" section has four tiles, so its
                // fourth tile sits alone on a second row.
                if (restoreItems.get(position).getType() != 0) {
                    return 2;
                } else {
                    return 6;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(new Adapter());
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // The raw type code becomes the view type. onCreateViewHolder only tells 0 from
            // nonzero, so all function codes share one layout.
            return restoreItems.get(position).getType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The item is captured so the listener built below reads the type of the item bound to
            // this holder. Because the listener is replaced on every bind, a recycled holder does
            // not keep an old item's action.
            final RestoreItem item = restoreItems.get(position);
            // Headers only get their title and have no click listener.
            if (holder instanceof TextViewHolder) {
                ((TextViewHolder)holder).titleView.setText(item.getTitle());
            } else {
                ((FunctionViewHolder)holder).iconView.setImageResource(item.icon);
                ((FunctionViewHolder)holder).titleView.setText(item.title);
                ((FunctionViewHolder)holder).iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int type = item.type;
                        if (type == 65553) {
                            // The picker is set to show videos and no images, with a limit of one.
                            // Its result returns under request code 512.
                            ImagePicker.getInstance().setTitle("").setShowCamera(false).setCrop(false).setShowImage(false).setShowVideo(true)
                                    .setMultiMode(true).setSelectLimit(1).setSourceType(0)
                                    .setImageLoader(new GlideImageLoader()).start(MoreActivity.this, 512, null);

                        } else if (type == 65554) {
                            // Opens the separate video picker under request code 513, with the
                            // camera off, one file at most, and the folder list on.
                            Intent intent = new Intent(MoreActivity.this, VideoPickActivity.class);
                            intent.putExtra("IsNeedCamera", false);
                            intent.putExtra("MaxNumber", 1);
                            intent.putExtra("isNeedFolderList", true);

                            startActivityForResult(intent, 513);
                        } else if (type == 65559) {
                            Intent intent = new Intent(MoreActivity.this, AIPaintingActivity.class);
                            startActivity(intent);
                        } else {
                            // Any other code is forwarded unchanged as the preview screen's
                            // "extra_type".
                            openRepairPreview(type);
                        }
                    }
                });
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            // View type 0 inflates the header layout; every other code gets the function tile
            // layout.
            if (type == 0) {
                return new TextViewHolder(LayoutInflater.from(MoreActivity.this)
                        .inflate(R.layout.more_text_layout, viewGroup, false));
            } else {
                return new FunctionViewHolder(LayoutInflater.from(MoreActivity.this)
                        .inflate(R.layout.more_function_layout, viewGroup, false));
            }
        }

        @Override
        public int getItemCount() {
            return restoreItems.size();
        }
    }

    public class FunctionViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView titleView;
        public View rootView;

        public FunctionViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = itemView.findViewById(R.id.iv);
            titleView = itemView.findViewById(R.id.tv);
        }
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public View rootView;

        public TextViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Slides the preview screen in, and the type code tells it which function to run.
     */
    public final void openRepairPreview(int extra_type) {
        Intent intent = new Intent(this, RepairPreviewActivity.class);
        intent.putExtra("extra_type", extra_type);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is used only when it is RESULT_OK. The path comes from the "selectItems"
        // list.
        if (requestCode == 512) {
            if (resultCode == RESULT_OK) {
                List<String> images = data.getStringArrayListExtra("selectItems");
                if (!images.isEmpty()) {
                    // Only the first entry is used, and an empty path opens nothing.
                    String path  = images.get(0);
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent = new Intent(this, VideoFrameActivity.class);
                        intent.putExtra("extra_video_path", path);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                    }
                }
            }

        } else if (requestCode == 513) { // 截取视频
            // This branch checks only that data is non-null, not the result code.
            if (data != null) {
                ArrayList<VideoFile> videoFileArrayList = data.getParcelableArrayListExtra("ResultPickVideo");
                if (videoFileArrayList != null) {
                    // The loop leaves the last file's path. If the list is empty, videoPath stays
                    // "" and the intercept screen still opens.
                    String videoPath = "";
                    for (VideoFile videoFile : data.<VideoFile>getParcelableArrayListExtra("ResultPickVideo")) {
                        videoPath = videoFile.getPath();
                    }
                    Intent intent = new Intent(this, VideoInterceptActivity.class);
                    intent.putExtra("extra_video_path", videoPath);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The back button is the only view registered with this listener, and it closes the
        // screen.
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }
}
