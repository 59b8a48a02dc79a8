/*
 * Runs a one-shot photo-to-look tool. onCreate finds the TYPE_AI_CHANGE entry in
 * AppConfig.toolboxList, loadTemplates fills the horizontal template strip from a background
 * fetch, and the picker or an earlier result sets photoPath. make checks its gates on the UI
 * thread and hands submit to the thread pool. submit uploads the photo, stores a STARTED row and
 * calls follow. The socket callbacks that follow post to the UI thread for the dialog, or to the
 * pool for saveResult. The generating flag is set in make and cleared only in onFailed or at the
 * end of saveResult, so a second make is refused until then.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.Infos.WordArtBean;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One-click transformation (一键变身): a photo of the user and a look from the server's templates
 * go to the painting service as one image-to-image task, followed over the task socket like the
 * other AI tools; the result is kept in the history and opened in the results screen. Opened on
 * an earlier result ("JUMP_TYPE"), it starts from that result's photo.
 */
public class AIChangeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the query key for the templates, as the order source passed to PayVipActivity, and
     * as the prefix of the stored painting title.
     */
    public static final String TITLE = "一键变身";
    /**
     * Request code for the image picker, matched again in onActivityResult.
     */
    public static final int REQUEST_PICK = 257;

    /**
     * Supplies the VIP and non-VIP prices and the type string passed to textToImage; when it stays
     * null, onCreate closes the screen.
     */
    public ToolboxInfo toolInfo;
    /**
     * Read directly by TemplateAdapter and replaced in full, on the UI thread only, by
     * loadTemplates.
     */
    public final List<WordArtBean> templates = new ArrayList<>();
    /**
     * Index into templates, reset to 0 on each successful load and changed by tapping an item in
     * the strip.
     */
    public int selectedIndex = 0;
    /**
     * Local path of the user's photo, taken from an earlier result or the picker; while it is
     * empty, make refuses to start.
     */
    public String photoPath;
    /**
     * First element returned by textToImage; it serves as the painting id of the stored row and as
     * the key the socket follows.
     */
    public String taskId;
    /**
     * True from the moment make passes its checks until the task fails or its result is opened; it
     * blocks a second submission.
     */
    public boolean generating = false;

    public ImageView photoView;
    public TextView photoHint;
    public TextView costText;
    public TextView pointsText;
    public TemplateAdapter templateAdapter;
    public PaintingStatusDialog makingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ai_change);
        // Takes the first toolbox entry whose type matches; any later duplicates are ignored.
        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_AI_CHANGE")) {
                    toolInfo = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }
        // Without the tool entry there is no price to show or charge, so the screen closes. The
        // return skips initViews, and onResume also checks toolInfo before calling costPoints.
        if (toolInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            finish();
            return;
        }
        // Any JUMP_TYPE other than -1 means the screen was opened from an earlier result. The
        // shared store is cleared right after it is read, so the picture is taken only once, and
        // its original photo is reused only if that file still exists.
        if (getIntent().getIntExtra("JUMP_TYPE", -1) != -1) {
            RepairedPIC pic = RepairedPicStore.getInstance().getRepairedPic();
            RepairedPicStore.getInstance().clearRepairedPic();
            if (pic != null && !TextUtils.isEmpty(pic.getOriginal_path()) && new File(pic.getOriginal_path()).exists()) {
                photoPath = pic.getOriginal_path();
            }
        }
        initViews();
        loadTemplates();
    }

    public final void initViews() {
        findViewById(R.id.iv_change_back).setOnClickListener(this);
        photoView = findViewById(R.id.iv_change_photo);
        photoHint = findViewById(R.id.tv_change_photo_hint);
        costText = findViewById(R.id.tv_change_cost);
        pointsText = findViewById(R.id.tv_change_points);
        photoView.setOnClickListener(this);
        findViewById(R.id.tv_change_make).setOnClickListener(this);
        RecyclerView recycler = findViewById(R.id.recycler_change_template);
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        templateAdapter = new TemplateAdapter();
        recycler.setAdapter(templateAdapter);
        // The dialog's confirm and cancel actions do nothing here; this screen closes it itself in
        // onFailed and saveResult.
        makingDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true,
                new PaintingStatusDialog.OnActionListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        // Called here so that a photo carried over from an earlier result shows as soon as the
        // views exist.
        showPhoto();
    }

    @Override
    public void onResume() {
        // Cost and balance are re-read each time the screen returns, for example after
        // PayVipActivity, so both texts follow the current VIP state and points.
        super.onResume();
        if (toolInfo != null) {
            costText.setText(String.format("消耗%d积分", costPoints()));
            if (UserSessionManager.getCurrentUser() != null) {
                pointsText.setText(String.format("我的积分 %d", UserSessionManager.getCurrentUser().getDiamonds()));
            }
        }
    }

    /**
     * Chooses the VIP price or the non-VIP price from toolInfo; make compares this number with the
     * user's diamonds.
     */
    public final int costPoints() {
        return UserSessionManager.isVip() ? toolInfo.getCostPoints() : toolInfo.getNotVipCostPoints();
    }

    /**
     * Once a path is set, the hint is hidden; with an empty path, the hint shows and the image
     * view is left as it was.
     */
    public final void showPhoto() {
        if (!TextUtils.isEmpty(photoPath)) {
            Glide.with(this).load(photoPath).into(photoView);
            photoHint.setVisibility(View.GONE);
        } else {
            photoHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the template JSON off the main thread and parses it with Gson as a list. A network
     * or parse exception, or an empty reply, leaves list null; the existing templates are then
     * kept and only a toast is shown.
     */
    public final void loadTemplates() {
        ThreadPoolOperator.getInstance().execute(() -> {
            List<WordArtBean> list = null;
            try {
                String json = MeituApi.getInstance().getWordArtTemplate(TITLE);
                if (!TextUtils.isEmpty(json)) {
                    list = new Gson().fromJson(json, new TypeToken<List<WordArtBean>>() {
                    }.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Copied into a final local so the UI-thread lambda can capture it.
            final List<WordArtBean> result = list;
            runOnUiThread(() -> {
                if (result == null || result.isEmpty()) {
                    ToastUtils.showToastInApp("模板加载失败，请检查网络后重试~");
                    return;
                }
                // Replacing the list and resetting the selection together keep selectedIndex
                // inside the new list's range before the adapter redraws.
                templates.clear();
                templates.addAll(result);
                selectedIndex = 0;
                templateAdapter.notifyDataSetChanged();
            });
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_change_back) {
            finish();
        } else if (id == R.id.iv_change_photo) {
            // Opens the picker for one image, with the camera allowed and no crop; the chosen path
            // comes back in onActivityResult under "selectItems".
            ImagePicker.getInstance().setTitle("").setShowCamera(true)
                    .setMultiMode(false)
                    .setShowVideo(false)
                    .setShowImage(true)
                    .setSelectLimit(1).setCrop(false)
                    .setSourceType(0).setImageLoader(new GlideImageLoader())
                    .start(this, REQUEST_PICK, null);
        } else if (id == R.id.tv_change_make) {
            make();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first selected path is used; a cancelled or empty pick keeps the previous
        // photo.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            ArrayList<String> items = data.getStringArrayListExtra("selectItems");
            if (items != null && !items.isEmpty()) {
                photoPath = items.get(0);
                showPhoto();
            }
        }
    }

    /** The same gates as the other AI tools: a user, one task at a time, a photo and points. */
    public final void make() {
        // The checks run in order: user, busy, photo, templates, points. The first one that fails
        // shows a toast or opens the purchase screen, and nothing is sent.
        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.no_user_hint));
            return;
        }
        // An enabled offline cache counts as busy, the same as a task already running here.
        if (generating || AppConfig.isOfflineCacheEnabled) {
            ToastUtils.showToastInApp("当前有作品正在制作中，请稍后再试~");
            return;
        }
        if (TextUtils.isEmpty(photoPath)) {
            ToastUtils.showToastInApp("请先上传照片");
            return;
        }
        if (templates.isEmpty()) {
            ToastUtils.showToastInApp("请选择模板");
            return;
        }
        // Example: with a cost of 20 and 15 diamonds, the purchase screen opens with PAY_TYPE 1,
        // and generating stays false, so the user can try again afterwards.
        if (costPoints() > UserSessionManager.getCurrentUser().getDiamonds()) {
            Intent intent = new Intent(this, PayVipActivity.class);
            intent.putExtra("PAY_TYPE", 1);
            intent.putExtra("extra_order_from", TITLE);
            startActivity(intent);
            return;
        }
        // Set before the background work starts, so a second tap during the upload is refused.
        generating = true;
        makingDialog.setProcessText("正在连接中");
        makingDialog.showDialog();
        // The template is read on the UI thread, so taps on the strip after this point do not
        // change the running task.
        final WordArtBean template = templates.get(selectedIndex);
        ThreadPoolOperator.getInstance().execute(() -> submit(template));
    }

    /**
     * Sends the photo as the template's reference image, keeps a STARTED row under the task id and
     * follows the task.
     */
    public final void submit(WordArtBean template) {
        try {
            // The photo is decoded smaller. The same bitmap is then written to a new source file
            // and, for templates that have controlNet, embedded as base64.
            Bitmap bitmap = BitmapUtils.decodeFileCompressed(photoPath, 1024, 921600);
            String sourcePath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, sourcePath);
            String controlNet = "";
            // The template's controlNet JSON gets the photo as "input_image" in the first element
            // of "args". With no controlNet, an empty string is sent.
            if (!TextUtils.isEmpty(template.controlNet)) {
                JSONObject object = new JSONObject(template.controlNet);
                JSONArray args = object.getJSONArray("args");
                args.getJSONObject(0).put("input_image", BitmapUtils.compressToBase64(bitmap));
                controlNet = object.toString();
            }
            // An empty similarity is sent as 0.0; a non-numeric one throws, which the catch below
            // turns into a failure toast.
            double similarity = TextUtils.isEmpty(template.similarity) ? 0.0 : Double.parseDouble(template.similarity);
            String[] meta = MeituApi.getInstance().textToImage(this, template.keyWords, sourcePath, false, 0,
                    template.enhance, similarity, template.style, false, null, template.negativePrompt,
                    template.model, template.lora, false, false, controlNet, template.needMasterImage, null,
                    null, 1, null, 0, 0, null, null, false, template.keyWords, null, true, toolInfo.getType());
            // A null or empty reply becomes an exception whose message is the text shown to the
            // user.
            if (meta == null || meta.length == 0) {
                throw new Exception("后台优化更新中,请稍后再试~");
            }
            taskId = meta[0];
            // The row is inserted before the socket starts, so the task is in the history even if
            // this screen goes away. The same object is later marked FAILED or SUCCESS.
            RepairedPIC pic = new RepairedPIC();
            pic.setCreateTime(System.currentTimeMillis());
            pic.setUpdateTime(System.currentTimeMillis());
            pic.setPaintingsStatus("STARTED");
            pic.setPaintingsId(taskId);
            pic.setResourceType(4);
            pic.setControlNetType("Change");
            pic.setDescribe(template.keyWords);
            pic.setOriginal_path(sourcePath);
            pic.setPaintingsTitle(TITLE + "—" + template.title);
            pic.setImage_count(1);
            RepairedPicDao.getInstance().insertPic(pic);
            follow(pic);
        } catch (Exception e) {
            final String message = e.getMessage();
            runOnUiThread(() -> onFailed(message));
        }
    }

    public final void follow(final RepairedPIC pic) {
        // Each callback that touches views posts to the UI thread. onStarted does nothing, because
        // the row already exists.
        PaintTaskSocket.getInstance().start(this, taskId, new PaintTaskSocket.TaskListener() {
            @Override
            public void onStarted(String id) {
            }

            @Override
            public void onConnected() {
                runOnUiThread(() -> makingDialog.setProcessText("正在制作中"));
            }

            @Override
            public void onQueued(int position, String id) {
                // A queue position of 0 is not shown, so the dialog keeps its last text.
                if (position > 0) {
                    runOnUiThread(() -> makingDialog.updateStatus("排队制作中，您前面还有" + position + "位"));
                }
            }

            @Override
            public void onFailed(String message, String id) {
                // The row is marked FAILED in the database before the screen reports the error.
                pic.setPaintingsStatus("FAILED");
                RepairedPicDao.getInstance().updateById(pic);
                runOnUiThread(() -> AIChangeActivity.this.onFailed(message));
            }

            @Override
            public void onPacking() {
                runOnUiThread(() -> makingDialog.setProcessText("获取结果中"));
            }

            @Override
            public void onSuccess(TextToImagInfo info, String id) {
                // Decoding and writing the images is moved to the pool and kept off the thread
                // that delivers the callback.
                ThreadPoolOperator.getInstance().execute(() -> saveResult(pic, info));
            }

            @Override
            public void onProgress(String message) {
                runOnUiThread(() -> makingDialog.setProcessText(message));
            }
        }, 0);
    }

    /** Writes the returned pictures, marks the row finished and opens it in the results screen. */
    public final void saveResult(RepairedPIC pic, TextToImagInfo info) {
        // Each base64 image is decoded and written under a name made of the time and its index.
        // The stored size comes from the last bitmap that decoded; for example, 768x1024 followed
        // by 512x512 is stored as 512x512.
        List<String> paths = new ArrayList<>();
        int width = 0;
        int height = 0;
        if (info != null && info.getImage_list() != null) {
            for (int i = 0; i < info.getImage_list().size(); i++) {
                Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(info.getImage_list().get(i));
                String path = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + "_" + i + ".jpg").getAbsolutePath();
                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, path);
                paths.add(path);
                if (bitmap != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
            }
        }
        // A null info or an empty image list counts as a failure, so the row never shows SUCCESS
        // without files.
        if (paths.isEmpty()) {
            pic.setPaintingsStatus("FAILED");
            RepairedPicDao.getInstance().updateById(pic);
            runOnUiThread(() -> onFailed("后台优化更新中,请稍后再试~"));
            return;
        }
        // The local paths are stored as a JSON array string in the row's image list.
        String imageList = new Gson().toJson(paths);
        RepairedPicDao.getInstance().updateRepairedPic(pic.getPaintingsId(), width, height, "SUCCESS", null, null, "",
                imageList, null, info.getMidjourney_info(), info.getNsfw_list(), info.getMeta_data());
        // The in-memory row is given the same values as the database update, so the results screen
        // gets them without reading the row again.
        pic.setPaintingsStatus("SUCCESS");
        pic.setImage_list(imageList);
        pic.setBitmap_width(width);
        pic.setBitmap_height(height);
        pic.setMeta_data(info.getMeta_data());
        // On the UI thread this clears generating and passes a one-item list through
        // PaintingCache. It then opens UnlockPaintingsNewActivity, and shows the floating window
        // when the "Floating_Window" preference is on.
        runOnUiThread(() -> {
            generating = false;
            makingDialog.dismissDialog();
            List<RepairedPIC> list = new ArrayList<>();
            list.add(pic);
            PaintingCache.getInstance().setPaintings(list);
            Intent intent = new Intent(this, UnlockPaintingsNewActivity.class);
            intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
            intent.putExtra("SHOW_AGAIN", 1);
            intent.putExtra("type", 0);
            intent.putExtra("FREE_DOWNLOAD", true);
            intent.putExtra("FREE_LOOK", true);
            startActivity(intent);
            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                FloatingViewManager.getInstance().showRepairedPic(pic);
            }
        });
    }

    /**
     * Clears the busy flag and the dialog. A null or empty message, or the literal text "null", is
     * replaced with a generic failure text.
     */
    public final void onFailed(String message) {
        generating = false;
        makingDialog.dismissDialog();
        ToastUtils.showToastInApp(TextUtils.isEmpty(message) || "null".equals(message) ? "画作制作失败" : message);
    }

    /**
     * Binds the outer templates list and selectedIndex directly, with no copy of its own.
     */
    public class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder> {
        @NonNull
        @Override
        public TemplateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TemplateHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_style, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TemplateHolder holder, @SuppressLint("RecyclerView") int position) {
            WordArtBean template = templates.get(position);
            holder.title.setText(template.title);
            // The selected item's title is drawn amber and the others white.
            holder.title.setTextColor(position == selectedIndex ? 0xFFFFD54F : 0xFFFFFFFF);
            if (!TextUtils.isEmpty(template.url)) {
                Glide.with(AIChangeActivity.this).load(template.url).centerCrop().into(holder.image);
            } else {
                // A template without a url clears any pending Glide load, so a recycled holder
                // does not show the previous template's picture.
                Glide.with(AIChangeActivity.this).clear(holder.image);
                holder.image.setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(v -> {
                // Reads the holder's position at tap time, because the bound position can be
                // stale. notifyDataSetChanged then redraws the highlight on every item.
                selectedIndex = holder.getAdapterPosition();
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return templates.size();
        }
    }

    /**
     * Holds the picture and title views of one template item.
     */
    public static class TemplateHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;

        public TemplateHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_ai_style);
            title = itemView.findViewById(R.id.tv_ai_style);
        }
    }
}
