/*
 * Shows a three-column grid of image paths loaded off the main thread and returns the one the user
 * chooses as this activity's result. initList builds the grid and starts a pooled task whose
 * outcome reaches HeadHandler, which fills pathList, appends a null "add picture" tile and
 * refreshes Adapter. Tapping a loaded tile finishes with type 0 and that path. Tapping the null
 * tile opens ImageSourcePopup, whose entries route through onClick to a picker or CameraActivity;
 * the chosen path goes to CropActivity, and the cropped file comes back with type 1.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HeadActivity extends BaseActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    public Adapter adapter;
    /**
     * Created during field initialization with the no-argument Handler constructor, so it is bound
     * to the looper of the thread that constructs the activity, which is where handleMessage runs.
     */
    public HeadHandler uiHandler = new HeadHandler(this);
    /**
     * Backs Adapter directly; handleMessage replaces its contents, and after a successful load the
     * last entry is null.
     */
    public List<String> pathList = new ArrayList<>();

    /**
     * These codes tell onActivityResult which launched screen is answering. Picker and camera
     * results both lead to startCrop, and only the crop result finishes this activity.
     */
    public final int requestCamera = 16;
    public final int requestPick = 17;
    public final int requestCrop = 18;
    /**
     * Message codes for results posted to uiHandler by the loading task.
     */
    public final int messageLoaded = 1;
    public final int messageError = 2;

    /**
     * Created in initList and reused each time the add tile is tapped; onClick checks it for null
     * before hiding.
     */
    public ImageSourcePopup actionPopup;

    /**
     * Must run after setContentView, because it looks up recy_head and the grid must exist before
     * the load result arrives.
     */
    public final void initList() {
        recyclerView = findViewById(R.id.recy_head);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        adapter = new Adapter();
        recyclerView.setLayoutManager(layoutManager);
        // Adds 20 px below every cell only; the sides and top keep whatever the base decoration
        // sets.
        recyclerView.addItemDecoration(new SpaceItemDecoration(20));
        recyclerView.setAdapter(adapter);
        actionPopup = new ImageSourcePopup(this);
        actionPopup.setClickListener(this);

        // Loading runs on the pool thread. Both outcomes go through uiHandler so the list and
        // adapter are only touched on the thread that created the handler.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure surfaces as AppException, whose message becomes the messageError
                    // payload shown as a toast.
                    List<String> res  = MeituApi.getInstance().getHeadImages();
                    Message message = new Message();
                    message.what = messageLoaded;
                    message.obj = res;
                    uiHandler.sendMessage(message);
                } catch (AppException e) {
                    Message message = new Message();
                    message.what = messageError;
                    message.obj = e.getMessage();
                    uiHandler.sendMessage(message);
                }
            }
        });
    }

    public void startCrop(String path) {
        // The file is placed in the "pic" directory returned by FileUtil and named from the
        // current time in milliseconds, so repeated crops get distinct files unless two start
        // within the same millisecond.
        String outputFile = new File(FileUtil.getExternalOrInternalDir("pic"), System.currentTimeMillis() + ".png").getAbsolutePath();
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("savePath", outputFile);
        // CropActivity receives the source path and the target path, and onActivityResult later
        // reads the saved location back under the same "savePath" key.
        intent.putExtra("need_square", true);
        intent.putExtra("need_whole", true);
        startActivityForResult(intent, requestCrop);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns its selection under "selectItems"; since the picker is limited to one
        // item, only the first entry is used.
        if (requestCode == requestPick && resultCode == RESULT_OK && null != data) {
            List<String> pathList = data.getStringArrayListExtra("selectItems");
            if (!pathList.isEmpty()) {
                String path = pathList.get(0);
                if (!TextUtils.isEmpty(path)) {
                    startCrop(path);
                }
            }
        }

        // CameraActivity reports the captured image under "path", which is cropped like a picked
        // image.
        if (requestCode == requestCamera && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("path");
            if (!TextUtils.isEmpty(path)) {
                startCrop(path);
            }
        }

        // The crop result finishes this activity with type 1 and the crop's save path, while a
        // grid tap returns type 0.
        if (requestCode == requestCrop && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("savePath");
            Intent result = new Intent();
            result.putExtra("type", 1);
            result.putExtra("path", path);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each popup entry hides the popup first, so it does not stay over the next screen.
        switch (id) {
            case R.id.tv_painting:
                if (null != actionPopup) {
                    actionPopup.hide();
                }
                // Single selection with cropping disabled in the picker, because cropping happens
                // afterwards through startCrop.
                ImagePicker.getInstance()
                        .setTitle("")
                        .setMultiMode(false)
                        .setShowCamera(true)
                        .setCrop(false)
                        .setSelectLimit(1)
                        .setSourceType(1)
                        .setImageLoader(new GlideImageLoader())
                        .start(this, requestPick, null);
                break;
            case R.id.tv_alumselect:
                if (null != actionPopup) {
                    actionPopup.hide();
                }

                // Same configuration as the entry above except for the source type.
                ImagePicker.getInstance()
                        .setTitle("")
                        .setMultiMode(false)
                        .setShowCamera(true)
                        .setCrop(false)
                        .setSelectLimit(1)
                        .setSourceType(0)
                        .setImageLoader(new GlideImageLoader())
                        .start(this, requestPick, null);
                break;
            case R.id.tv_camera:
                if (null != actionPopup) {
                    actionPopup.hide();
                }
                // Launched for requestCamera so its "path" result is routed to startCrop.
                Intent intent = new Intent(this, CameraActivity.class);
                startActivityForResult(intent, requestCamera);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            case R.id.tv_cancel:
                if (null != actionPopup) {
                    actionPopup.hide();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly, but the list and adapter are reached through HeadActivity.this.
     */
    public class HeadHandler extends Handler {
        public WeakReference<HeadActivity> activityRef;

        public HeadHandler(HeadActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            HeadActivity activity = activityRef.get();

            switch (msg.what) {
                case messageLoaded:
                    // Clearing before addAll makes a repeated load replace the grid rather than
                    // append to it. For example, three fetched paths give four cells: three images
                    // followed by one add tile.
                    getPaths(HeadActivity.this).clear();
                    getPaths(HeadActivity.this).addAll((List<String>)msg.obj);
                    // Trailing null entry is shown as the "add picture" tile
                    getPaths(HeadActivity.this).add(null);
                    getAdapter(HeadActivity.this).notifyDataSetChanged();
                    break;
                case messageError:
                    // Shows the exception message from the loading task; the grid stays as it was.
                    ToastUtils.showToastInApp((String) msg.obj);
                default:
                    break;
            }
        }
    }

    /**
     * Reads pathList through getPaths on every bind and count, so it always reflects the latest
     * data that handleMessage posted.
     */
    public class Adapter extends RecyclerView.Adapter<Holder> {
        @Override
        @SuppressLint("UseCompatLoadingForDrawables")
        public void onBindViewHolder(Holder holder, @SuppressLint("RecyclerView") int position) {
            // Captured as final so the click listener below acts on the path bound at this moment.
            final String path = getPaths(HeadActivity.this).get(position);
            // Both the trailing null entry and an empty string take the else branch and show the
            // add-picture image.
            if (!TextUtils.isEmpty(path)) {
                GlideHelper.withContext(AppTu.getInstance())
                        .load(path)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_seat)
                        .placeholder(R.drawable.iv_seat).into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.mipmap.iv_addpic);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add tile opens the source popup anchored to the tapped view; any other
                    // tile returns its path immediately.
                    if (TextUtils.isEmpty(path)) {
                        actionPopup.show(v);
                    } else {
                        Intent result = new Intent();
                        result.putExtra("type", 0);
                        result.putExtra("path", path);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                }
            });
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.head_item_layout, parent, false);
            return new Holder(view);
        }

        @Override
        public int getItemCount() {
            // Includes the trailing null tile, so after a load this is the number of fetched paths
            // plus one.
            return getPaths(HeadActivity.this).size();
        }
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public Holder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv);
        }
    }


    /**
     * Static accessors used by the inner classes to reach the activity's list and adapter.
     */
    public static List<String> getPaths(HeadActivity activity) {
        return activity.pathList;
    }

    public static Adapter getAdapter(HeadActivity activity) {
        return activity.adapter;
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        public final int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect,view,parent,state);
            // Only the bottom offset is overwritten; the other three sides keep the values the
            // base call set.
            outRect.bottom=spacing;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_head);
        // Runs after setContentView because initList depends on views from act_head.
        initList();
        // The back button finishes without calling setResult, so the caller receives the default
        // cancelled result.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
