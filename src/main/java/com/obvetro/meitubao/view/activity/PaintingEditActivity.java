/*
 * Lets the user edit one image passed in through the intent: it previews the image in a
 * GPUImageView, applies a chosen colour filter plus six adjustment filters, and places stickers
 * over it before saving. onCreate reads the path, task id and metadata extras, sizes the preview
 * view to fit the image, decodes the bitmaps and fills three horizontal lists: filter thumbnails,
 * adjustment controls and remote stickers. Choosing a filter or moving the seek bar rebuilds a
 * GPUImageFilterGroup of currentFilter followed by one filter per adjustList entry. Stickers come
 * from the remote list or from a pick-or-camera-then-crop flow into stickerView. On save, the
 * filtered bitmap is written directly, or a StickerExportThread maps sticker rectangles into
 * bitmap pixels, draws them, and hands the result to saveImage on the UI thread.
 */
package com.obvetro.meitubao.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obvetro.meitubao.Infos.Adjust;
import com.obvetro.meitubao.Infos.Sign;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.FilterFactory;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.ImageMetadataUtils;
import com.obvetro.meitubao.utils.Logger;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.sticker.StickerItem;
import com.obvetro.meitubao.view.ui.sticker.StickerView;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.obvetro.util.GPUImageFilterFactory;
import com.obvetro.util.ImageFilterUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves the three toolbar buttons, back, save, and the ImageSourcePopup buttons,
 * which are routed here through setClickListener.
 */
public class PaintingEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Decoded from originalPath with the same 1000x1000 limits as previewBitmap. A save without
     * stickers overwrites it with the filtered bitmap, and StickerExportThread falls back to it
     * when drawing returns null.
     */
    private Bitmap originalBitmap = null;
    /**
     * A second decode of the same file, so the view and the thumbnail rendering work on a
     * different object from originalBitmap. Every filter thumbnail is rendered from it, and at its
     * size.
     */
    private Bitmap previewBitmap;
    private RecyclerView filterRecycler;
    /**
     * The handler keeps only a weak reference to this activity, so queued messages do not keep a
     * finished activity alive.
     */
    private final PaintingHandler paintingHandler = new PaintingHandler(this);
    private RecyclerView recommendRecycler;
    private RecyclerView adjustRecycler;
    /**
     * Holds six Adjust entries created with indices 0 to 5 in list order, so a list position
     * equals its Adjust index. onProgressChanged relies on this when it falls back to
     * adjustList.get(selectedAdjust).
     */
    private List<Adjust> adjustList = new ArrayList<Adjust>();
    /**
     * Holds the adjustments the seek bar has touched. These are the same Adjust objects as in
     * adjustList, so setValue here also changes the value applyFilters reads.
     */
    private List<Adjust> activeAdjusts = new ArrayList<Adjust>();
    private AdjustAdapter adjustAdapter;
    private ImageView eraseButton;
    private ImageSourcePopup actionPopup;
    /**
     * Adapter position of the highlighted adjustment. Because positions equal indices, it is also
     * compared against Adjust.getIndex().
     */
    private int selectedAdjust = 0;
    private SeekBar rcvSb;
    private boolean isTracking = false;
    private String originalPath;
    private String taskId;
    private String metaData;
    private ImageView writeButton;
    private GPUImageView imageView;
    private ConstraintLayout ctlRecommendLayout;
    private ConstraintLayout cliFilterLayout;
    private ConstraintLayout cliColourLayout;
    private ImageView stickersButton;
    private StickerView stickerView;
    /**
     * Together with maxImageHeight, this bounds the box the preview view is fitted into in
     * initData.
     */
    private int screenWidth;
    /**
     * 70% of the screen height, truncated to int. For example, 2400 gives 1680.
     */
    private int maxImageHeight;
    /**
     * Request codes that let onActivityResult tell the crop, pick and camera results apart.
     */
    private final int REQUEST_CROP = 0x102;
    private static final int REQUEST_PICK = 0x100;
    private static final int REQUEST_CAMERA = 0x101;
    private CenterLayoutManager adjustLayoutManager;
    private CenterLayoutManager colourLayoutManager;
    private CenterLayoutManager recommendLayoutManager;
    /**
     * Remote sticker URLs, one per index from 1 to the configured count. The list is shared by
     * reference with the sticker Adapter.
     */
    private List<String> stickerPaths = new ArrayList<>();
    /**
     * Replaced in initData by the list from buildFilterItems. LabelAdapter reads this field, so it
     * must be set before that adapter binds.
     */
    private List<FilterItem> filterItems = new ArrayList<>();
    static {
        try {
            // Runs once, when the class is first initialised and before any instance exists. A
            // caught Exception is printed and logged, and initialisation goes on.
            System.loadLibrary("opencv_java4");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("meitu", "", e);
        }       //加载opencv库
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colours the status bar to match the main background before the layout is set.
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_bg));

        setContentView(R.layout.act_painting_edit);

        // If the intent is null, originalPath stays null, and initData then shows a toast and
        // finishes.
        if (getIntent()!=null){
            originalPath = getIntent().getStringExtra("originalPath");
            taskId = getIntent().getStringExtra("TaskId");
            metaData = getIntent().getStringExtra("meta_data");
        }


        // initViews must come first, because initData uses imageView, rcvSb and the recyclers it
        // looks up.
        initViews();
        initData();
    }
    /**
     * Looks up the views, registers this activity as the click listener for the toolbar, back and
     * save buttons, and gives each of the three lists its own horizontal CenterLayoutManager.
     */
    private void initViews(){
        stickerView = findViewById(R.id.sticker);
        recommendRecycler = findViewById(R.id.recyclerView_recommend);
        cliColourLayout = findViewById(R.id.cli_colour);
        cliFilterLayout = findViewById(R.id.cli_filter);
        ctlRecommendLayout = findViewById(R.id.ctl_recommend);
        filterRecycler = findViewById(R.id.rcv_filter);
        writeButton = findViewById(R.id.iv_write);
        writeButton.setOnClickListener(this);
        eraseButton = findViewById(R.id.iv_ersee);
        eraseButton.setOnClickListener(this);
        stickersButton = findViewById(R.id.iv_edit_stickers);
        stickersButton.setOnClickListener(this);

        rcvSb = findViewById(R.id.sb);
        adjustRecycler = findViewById(R.id.rcv);
        // Adds 5dp around each adjustment item. setHasFixedSize tells RecyclerView that adapter
        // changes do not change its own size.
        adjustRecycler.addItemDecoration(new ItemDecoration());
        adjustRecycler.setHasFixedSize(true);
        adjustLayoutManager = new CenterLayoutManager(this, RecyclerView.HORIZONTAL, false);
        adjustRecycler.setLayoutManager(adjustLayoutManager);
        findViewById(R.id.iv_back).setOnClickListener(this);
        imageView = findViewById(R.id.iv_bitmap);
        findViewById(R.id.iv_save).setOnClickListener(this);
        colourLayoutManager = new CenterLayoutManager(this, RecyclerView.HORIZONTAL, false);
        filterRecycler.setLayoutManager(colourLayoutManager);

        recommendLayoutManager = new CenterLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recommendRecycler.setLayoutManager(recommendLayoutManager);
    }
    /**
     * Sizes and fills the preview, builds the sticker and filter lists, wires the seek bar, then
     * creates the six adjustments and their adapter. The adapter is set last, after adjustList is
     * filled, because binding reads it.
     */
    private void initData(){
        actionPopup = new ImageSourcePopup(this);
        actionPopup.setClickListener(this);

        screenWidth = DeviceUtils.getScreenWidth();
        maxImageHeight = (int) (DeviceUtils.getScreenHeight() * 0.7);
        // Without a path there is nothing to edit. The early return skips building every list, so
        // no adapter is attached.
        if (originalPath == null) {
            ToastUtils.showToastInApp("初始化失败~");
            finish();
            return;
        } else {
            // Reads the image size without decoding pixels. If the string is empty, the view keeps
            // its layout size.
            String size = BitmapUtils.readSizeString(originalPath);
            if (!TextUtils.isEmpty(size)) {
                int w = BitmapUtils.parseWidth(size);
                int h = BitmapUtils.parseHeight(size);

                // Fits the image aspect into the view box. Example: a 3000x4000 image gives rate
                // 0.75; a 1080x1680 box gives rate1 0.643. Since rate1 is not greater, the width
                // binds: imgWidth 1080 and imgHeight 1080 / 0.75 = 1440.
                float rate = 1.0f * w / h;
                int viewWidth = screenWidth;
                int viewHeight = maxImageHeight;
                float rate1 = 1.0f * viewWidth / viewHeight;
                int imgWidth;
                int imgHeight;
                if (rate1 > rate) {
                    imgHeight = viewHeight;
                    imgWidth = (int) (imgHeight * rate);
                } else {
                    imgWidth = viewWidth;
                    imgHeight = (int) (imgWidth / rate);
                }
                // The existing params object is changed in place during onCreate, before the first
                // layout pass measures the view.
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = imgWidth;
                layoutParams.height = imgHeight;
            }
            originalBitmap = BitmapUtils.decodeFileScaleList(originalPath, 1000, 1000, new ArrayList<>());
            previewBitmap = BitmapUtils.decodeFileScaleList(originalPath, 1000, 1000, new ArrayList<>());
            imageView.setImage(previewBitmap);//设置图片预览
            // StickerExportThread assumes CENTER_INSIDE when it computes the letterbox offset of
            // the shown image.
            imageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        }
        // The BG_MATTING config is parsed as JSON for a sticker count. If parsing fails, sticker
        // stays 0 and the sticker list stays empty.
        String param = ResourceFileConfig.getParam("BG_MATTING");
        int sticker = 0;
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.has("sticker")) {
                sticker = jsonObject.optInt("sticker");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (sticker > 0) {
            // A count of 3 yields three URLs, whose file names end in _1, _2 and _3, in that
            // order.
            for (int i = 1; i <= sticker; i++) {
                String url = "https://cdn.example/background/sticker/sticker_" + i + ".png";
                stickerPaths.add(url);
            }
        }
        Adapter adapter = new Adapter(stickerPaths);
        recommendRecycler.setAdapter(adapter);
        // Renders every thumbnail synchronously on this thread. It needs previewBitmap, so it must
        // follow the decode above.
        filterItems = buildFilterItems();
        filterRecycler.setAdapter(new LabelAdapter());

        rcvSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Looks for the selected adjustment among those already touched. The first touch
                // takes it from adjustList by position and records it, so each Adjust is added
                // once.
                Adjust a = null;
                for (int i = 0; i < activeAdjusts.size(); i++) {
                    if (selectedAdjust == activeAdjusts.get(i).getIndex()) {
                        a = activeAdjusts.get(i);
                        break;
                    }
                }
                if (a == null) {
                    a = adjustList.get(selectedAdjust);
                    activeAdjusts.add(a);
                }
                a.setValue(progress);
                // Rebuilds the whole filter group on every progress step, including steps caused
                // by the rcvSb.setProgress call in onBindViewHolder, since fromUser is not
                // checked.
                applyFilters();
                // The holder is null when the row is off screen. That row then shows the new value
                // when it is next bound, since binding reads adjust.getValue().
                AdjustAdapter.AdjustHolder vh = (AdjustAdapter.AdjustHolder) adjustRecycler.findViewHolderForAdapterPosition(selectedAdjust);
                if (vh != null) {
                    vh.getValueView().setText(String.valueOf(progress));
                    vh.getValueView().setVisibility(View.VISIBLE);
                    vh.getIconView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Six adjustments, indices 0 to 5, each starting at 50. Their names and icons come from
        // Adjust.
        Adjust a;
        a = new Adjust();
        a.init(0, 50.0f);
        adjustList.add(a);
        a = new Adjust();
        a.init(1, 50.0f);
        adjustList.add(a);
        a = new Adjust();
        a.init(2, 50.0f);
        adjustList.add(a);
        a = new Adjust();
        a.init(3, 50.0f);
        adjustList.add(a);
        a = new Adjust();
        a.init(4, 50.0f);
        adjustList.add(a);
        a = new Adjust();
        a.init(5, 50.0f);
        adjustList.add(a);

        adjustAdapter = new AdjustAdapter();
        adjustRecycler.setAdapter(adjustAdapter);
    }
    /**
     * Builds the filter choices in display order, each pairing a FilterFactory code with a label,
     * and renders a thumbnail for each. Position 0 is the entry that selectedFilter starts on.
     */
    private List<FilterItem> buildFilterItems() {
        List<FilterItem> items = new ArrayList<>();
        // 原图
        items.add(new FilterItem("65", "原图"));
        // 创新
        items.add(new FilterItem("48", "创新"));
        // 流年
        items.add(new FilterItem("49", "流年"));
        // 淡雅
        items.add(new FilterItem("50", "淡雅"));
        // 怡尚
        items.add(new FilterItem("51", "怡尚"));
        // 优格
        items.add(new FilterItem("52", "优格"));
        // 胶片
        items.add(new FilterItem("53", "胶片"));
        // 黑白
        items.add(new FilterItem("54", "黑白"));
        // 个性
        items.add(new FilterItem("55", "个性"));
        // 回忆
        items.add(new FilterItem("56", "回忆"));
        // 森系
        items.add(new FilterItem("57", "森系"));
        // 清新
        items.add(new FilterItem("59", "清新"));
        // 摩登
        items.add(new FilterItem("60", "摩登"));
        // 复古
        items.add(new FilterItem("61", "复古"));
        // 优雅
        items.add(new FilterItem("62", "优雅"));
        // 日系
        items.add(new FilterItem("63", "日系"));
        // 新潮
        items.add(new FilterItem("64", "新潮"));
        // 绚丽
        items.add(new FilterItem("0", "绚丽"));
        // 片段
        items.add(new FilterItem("21", "片段"));
        // 色调曲线
        items.add(new FilterItem("22", "色调曲线"));

        // Renders each filter off screen into a PixelBuffer the size of previewBitmap; getBitmap
        // draws one frame and reads it back. With 20 entries, this means 20 full-size renders
        // during onCreate.
        for (int i = 0; i < items.size(); i++) {
            GPUImageFilter filter = FilterFactory.createFilter(this, items.get(i).getCode());
            GPUImageRenderer renderer = new GPUImageRenderer(filter);
            PixelBuffer buffer = new PixelBuffer(previewBitmap.getWidth(), previewBitmap.getHeight());
            buffer.setRenderer(renderer);
            // The false flag tells the renderer not to recycle previewBitmap, which is still shown
            // in imageView and reused for the next item.
            renderer.setImageBitmap(previewBitmap, false);
            Bitmap bitmap = buffer.getBitmap();
            // Releases the filter program, texture and buffer after each read-back. Only the
            // returned bitmap is kept.
            filter.destroy();
            renderer.deleteImage();
            buffer.destroy();
            items.get(i).setThumbnail(bitmap);
        }
        return items;
    }
    /**
     * Builds the same composition as a filter tap: currentFilter first, then one
     * GPUImageFilterFactory filter for each of the six adjustments at its current value. Untouched
     * adjustments are included too. The same currentFilter instance is added to each new group.
     */
    private void applyFilters() {
        GPUImageFilter filter;
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        GPUImageFilterFactory factory = new GPUImageFilterFactory();

        group.addFilter(currentFilter);
        for (int i = 0; i < adjustList.size(); i++) {
            Adjust a = adjustList.get(i);
            filter = factory.createFilter(a.getIndex(), a.getValue());
            group.addFilter(filter);
        }

        imageView.setFilter(group);
    }
    /**
     * 保存图片
     */
    private void saveImage(Bitmap resultBitmap) {
        String readPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String[] permissions = new String[]{readPermission, writePermission};
        Runnable okFun = new Runnable() {
            @Override
            public void run() {
                String savedPicturesDir = FileUtil.getPicturesDir().getAbsolutePath();
                // The file name is the current time in milliseconds, so separate saves get
                // distinct names unless they fall in the same millisecond.
                String name = System.currentTimeMillis() + ".jpg";
                File saveFile = new File(savedPicturesDir, name);
                ImageMetadataUtils.saveBitmapWithMetadata(resultBitmap, saveFile.getAbsolutePath(), metaData);
                // Asks the media scanner to index the new file, so galleries can list it.
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                Uri uri = Uri.fromFile(saveFile);
                intent.setData(uri);
                sendBroadcast(intent);
                PaintingStatusDialog paintingStatusDialog = new PaintingStatusDialog(PaintingEditActivity.this, "图片保存成功！", false, false, false, new PaintingStatusDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                }, 1, null);
                paintingStatusDialog.showDialog();
            }
        };
        Runnable cancelFun = new Runnable() {
            @Override
            public void run() {
            }
        };

        // Request code 0 and a null third argument are passed as given, and the permission array
        // order is read then write.
        PermissionHelper.requestPermissions(this, 0, null, okFun, cancelFun, permissions);
    }
    /**
     * Sends the chosen image to CropActivity, asking it to write the crop as a timestamped PNG in
     * the temp_pic directory. The result returns under REQUEST_CROP with that path in the savePath
     * extra.
     */
    void startCrop(String path) {
        String savePath = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".png").getAbsolutePath();
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("savePath", savePath);
        intent.putExtra("need_square", false);
        intent.putExtra("need_whole", true);
        startActivityForResult(intent, REQUEST_CROP);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both image sources lead to cropping, and a successful crop becomes a new sticker through
        // loadSticker, not a new base image.
        switch (requestCode) {
            case REQUEST_PICK: {
                if (resultCode == RESULT_OK && data != null) {
                    // The picker is started with a select limit of 1, so only the first path is
                    // used.
                    ArrayList<String> imagePaths = data.getStringArrayListExtra("selectItems");
                    if (!imagePaths.isEmpty()) {
                        String imagePath = imagePaths.get(0);
                        if (!TextUtils.isEmpty(imagePath)) {
                            startCrop(imagePath);
                        }
                    }
                }
                break;
            }
            case REQUEST_CAMERA: {
                if (resultCode == RESULT_OK && data != null) {
                    String imagePath = data.getStringExtra("path");
                    startCrop(imagePath);
                }
                break;
            }
            case REQUEST_CROP: {
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra("savePath");
                    if (!TextUtils.isEmpty(path)) {
                        loadSticker(path);
                    }
                }
                break;
            }
        }
    }
    /**
     * Decodes the image to fit 500x500, then sizes its longer side to at most 200dp while keeping
     * the aspect. Example at 2x density: a 500x250 bitmap gives 400 by 200, and slots 0 and 1
     * become 400 minus 200 and 200 minus 200, that is 200 and 0. The array is passed to addSticker
     * with 0.
     */
    private void loadSticker(String path) {
        Bitmap bitmap = BitmapUtils.decodeFileFit(path, 500.0f, 500.0f);
        double[] signPos = new double[4];
        if (bitmap.getWidth() > bitmap.getHeight()) {
            signPos[2] = Math.min(DeviceUtils.dpToPx(200), bitmap.getWidth());
            signPos[3] = signPos[2] * 1.0 / bitmap.getWidth() * bitmap.getHeight();
        } else {
            signPos[3] = Math.min(DeviceUtils.dpToPx(200), bitmap.getHeight());
            signPos[2] = signPos[3] * 1.0 / bitmap.getHeight() * bitmap.getWidth();
        }
        signPos[0] = signPos[2] - DeviceUtils.dpToPx(100);
        signPos[1] = signPos[3] - DeviceUtils.dpToPx(100);
        stickerView.addSticker(bitmap, path, signPos, 0);
    }
    @Override
    public void onClick(View v) {
        // Each toolbar case highlights its own button, clears the other two, and makes exactly one
        // of the three panels visible.
        switch (v. getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.iv_write:
                stickersButton.setBackground(null);
                eraseButton.setBackground(null);
                writeButton.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.iv_bg));
                cliColourLayout.setVisibility(View.VISIBLE);
                cliFilterLayout.setVisibility(View.GONE);
                ctlRecommendLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_ersee:
                eraseButton.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.iv_bg));
                writeButton.setBackground(null);
                stickersButton.setBackground(null);
                cliColourLayout.setVisibility(View.GONE);
                cliFilterLayout.setVisibility(View.VISIBLE);
                ctlRecommendLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_edit_stickers:
                stickersButton.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.iv_bg));
                writeButton.setBackground(null);
                eraseButton.setBackground(null);
                cliColourLayout.setVisibility(View.GONE);
                cliFilterLayout.setVisibility(View.GONE);
                ctlRecommendLayout.setVisibility(View.VISIBLE);
                break;
            // The popup buttons first hide the popup. Camera and both picker cases start
            // activities whose results return through onActivityResult.
            case R.id.tv_camera: {
                if (actionPopup != null) {
                    actionPopup.hide();
                }
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("extra_camera_id", 0);
                intent.putExtra("extra_show_outline", false);
                startActivityForResult(intent, REQUEST_CAMERA);
                break;
            }
            case R.id.tv_painting: {
                if (actionPopup != null) {
                    actionPopup.hide();
                }
                // The two picker cases differ only in the source type they pass, 1 here and 0
                // below. Both return under REQUEST_PICK.
                ImagePicker.getInstance()
                        .setTitle("")
                        .setShowCamera(false)
                        .setMultiMode(true)
                        .setSelectLimit(1)
                        .setCrop(true)
                        .setSourceType(1)
                        .setImageLoader(new GlideImageLoader())
                        .start(this, REQUEST_PICK, null);
                break;
            }
            case R.id.tv_alumselect: {
                if (actionPopup != null) {
                    actionPopup.hide();
                }
                ImagePicker.getInstance()
                        .setTitle("")
                        .setShowCamera(false)
                        .setMultiMode(true).setSelectLimit(1)
                        .setCrop(true)
                        .setSourceType(0)
                        .setImageLoader(new GlideImageLoader())
                        .start(this, REQUEST_PICK, null);
                break;
            }
            case R.id.tv_cancel: {
                if (actionPopup != null) {
                    actionPopup.hide();
                }
                break;
            }
            // getBitmapWithFilterApplied renders the current filter group. With no stickers, it is
            // saved on the UI thread at once; otherwise it goes to the export thread together with
            // a copy of the sticker map, so later edits to the view's map do not change what is
            // iterated.
            case R.id.iv_save:{
                if (stickerView.getBank().isEmpty()) {
                    originalBitmap = imageView.getGPUImage().getBitmapWithFilterApplied();
                    saveImage(originalBitmap);
                }else {
                    Bitmap resultBm = imageView.getGPUImage().getBitmapWithFilterApplied();
                    StickerExportThread exportThread = new StickerExportThread(resultBm, new LinkedHashMap<>(stickerView.getBank()));
                    exportThread.start();
                }
                break;
            }
        }
    }
    
    /**
     * Converts each sticker's view rectangle into pixel coordinates of the filtered bitmap, draws
     * the stickers with ImageFilterUtil, and posts the result to saveImage on the UI thread.
     */
    public class StickerExportThread extends Thread {
        private Bitmap bitmap;
        private LinkedHashMap<Integer, StickerItem> stickers;

        public StickerExportThread(Bitmap bitmap, LinkedHashMap<Integer, StickerItem> stickers) {
            this.bitmap = bitmap;
            this.stickers = stickers;
        }

        @Override
        public void run() {
            // Window positions of both views, so that sticker rectangles, which are relative to
            // stickerView, can be shifted into the frame of the displayed image.
            int[] location = new int[2];
            stickerView.getLocationInWindow(location);
            int[] imageLocation = new int[2];
            imageView.getLocationInWindow(imageLocation);
            List<Float> scales = new ArrayList<Float>();
            scales.add(1.0f); // 默认比例
            float scale = scales.get(0);

            float rate = 1.0f;
            // widthRate holds the bitmap-to-view width ratio and heightRate the height ratio. Under
            // CENTER_INSIDE the larger ratio is the axis that fills the view. Example: a 1000x750
            // bitmap in a 1080x1000 view gives widthRate 0.926 and heightRate 0.75, so rate is 0.926.
            float widthRate = bitmap.getWidth() * 1.0f / imageView.getWidth();
            float heightRate = bitmap.getHeight() * 1.0f / imageView.getHeight();
            List<Sign> signs = new ArrayList<Sign>();
            List<Sign> signs1 = new ArrayList<Sign>();
            List<Sign> olds = new ArrayList<Sign>();
            // Moves imageLocation onto the letterboxed image itself. With the 1000x750 example,
            // the image shows 750 / 0.926 = 810 px tall in a 1000 px view, so (1000 - 810) / 2 =
            // 95 px is added to y.
            rate = widthRate;
            if (widthRate > heightRate) {
                float imageHeight = 1.0f * bitmap.getHeight() / rate;
                imageLocation[1] = (int) (imageLocation[1] + (imageView.getHeight() - imageHeight) / 2f);
            } else {
                float imageWidth = 1.0f * bitmap.getWidth() / heightRate;
                imageLocation[0] = (int) (imageLocation[0] + (imageView.getWidth() - imageWidth) / 2f);
                rate = heightRate;
            }
            for (Integer key : stickers.keySet()) {
                StickerItem item = stickers.get(key);
                RectF rect = item.getRect();
                double[] signPos = new double[4];
                double[] screenPos = new double[4];
                // The sticker centre relative to the image corner, multiplied by rate to give
                // bitmap pixels. Example: a centre at (300, 400) with equal view origins and the
                // 95 px offset gives (300, 305), then (277.8, 282.4) at rate 0.926.
                signPos[0] = (location[0] + rect.centerX() - imageLocation[0]);
                signPos[1] = (location[1] + rect.centerY() - imageLocation[1]);
                screenPos[2] = rect.width() * rate;
                screenPos[0] = signPos[0] * rate;
                screenPos[1] = signPos[1] * rate;
                signPos[2] = screenPos[2] / scale;
                signPos[0] = screenPos[0] / scale;
                signPos[1] = screenPos[1] / scale;
                // The rotation is copied unchanged, because scaling does not change an angle.
                float rotate = item.getRotation();
                Sign sign = new Sign();
                sign.setSignPath(item.path);
                sign.setSignPos(signPos);
                sign.setSignRotate(rotate);
                signs1.add(sign);
                Sign sign1 = new Sign();
                sign1.setSignPath(item.path);
                sign1.setSignPos(screenPos);
                sign1.setSignRotate(rotate);
                signs.add(sign1);
            }

            for (int i = 0; i < olds.size(); i++) {
                Sign sign = olds.get(i);
                Sign sign1 = new Sign();
                sign1.setSignPath(sign.getSignPath());
                sign1.setSignRotate(sign.getSignRotate());
                double[] signPos = sign.getSignPos();
                if (signPos != null) {
                    double[] signPos1 = new double[signPos.length];
                    sign1.setSignPos(signPos1);
                    for (int j = 0; j < signPos.length; j++) {
                        signPos1[j] = signPos[j] * scale;
                    }
                }
                signs.add(sign1);
            }

            ImageFilterUtil util = new ImageFilterUtil();
            // Only signs, the list in bitmap coordinates, is drawn. If drawing returns null, the
            // thread falls back to originalBitmap.
            Bitmap resultBitmap = util.drawSigns(signs, bitmap);
            if (resultBitmap == null) {
                resultBitmap = originalBitmap;
            }

            final Bitmap obj = resultBitmap;
            // saveImage requests permissions and shows a dialog, so it is posted back to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    saveImage(obj);
                }
            });
        }
    }
    class PaintingHandler extends Handler {
        private WeakReference<PaintingEditActivity> activityRef;

        PaintingHandler(PaintingEditActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            // A null reference means the activity has been collected, and the message is then
            // dropped.
            BaseActivity activity = activityRef.get();
            Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            if (activity != null) {
                switch (message.what) {
                }
            }
        }
    }
    /**
     * Binds filterItems into labelled thumbnails. The selected row gets an 8 px green border, and
     * a tap swaps currentFilter and rebuilds the filter group.
     */
    public class LabelAdapter extends RecyclerView.Adapter<LableHolder> {
        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(LableHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.labelText.setText(filterItems.get(position).getName());

            if (filterItems.get(position).getThumbnail() != null) {
                holder.iconView.setImageBitmap(filterItems.get(position).getThumbnail());
            }
            // Holders are recycled, so unselected rows must reset borderWidth to 0, or they would
            // keep an old border.
            if (position == selectedFilter) {
                RLRoundCorner cornerView = holder.cornerView;
                cornerView.borderWidth = 8;
                cornerView.borderColor = PaintingEditActivity.this.getResources().getColor(R.color.green);
            } else {
                holder.cornerView.borderWidth = 0;
            }
            holder.iconView.setOnClickListener(v -> {
                if (selectedFilter != position) {
                    // The old row is notified before selectedFilter changes and the new row after,
                    // so one redraws without the border and the other with it.
                    notifyItemChanged(selectedFilter);
                    // Passes both the old and the new position to CenterLayoutManager's scroll
                    // method.
                    colourLayoutManager.smoothScrollToPosition(filterRecycler, new RecyclerView.State(), selectedFilter, position);
                    selectedFilter = position;

                    GPUImageFilterGroup group = new GPUImageFilterGroup();
                    GPUImageFilterFactory factory;

                    // Stored in the field as well, so later seek bar changes through applyFilters
                    // keep this filter as the first stage.
                    currentFilter = FilterFactory.createFilter(PaintingEditActivity.this, filterItems.get(position).getCode());
                    group.addFilter(currentFilter);
                    filterList.clear();
                    filterList.add(currentFilter);
                    for (int i = 0; i < adjustList.size(); i++) {
                        factory = new GPUImageFilterFactory();
                        Adjust a = adjustList.get(i);
                        GPUImageFilter filter = factory.createFilter(a.getIndex(), a.getValue());
                        group.addFilter(filter);
                    }
                    imageView.setFilter(group);
                    notifyItemChanged(selectedFilter);
                }
            });
        }

        @Override
        public LableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_label_fliter_layout, parent, false);
            return new LableHolder(inflate);
        }
        @Override
        public int getItemCount() {
            return filterItems.size();
        }
    }
    /**
     * Shows remote sticker thumbnails through Glide. A tap downloads the full bitmap, caches it as
     * a file, and adds it to stickerView through loadSticker.
     */
    public class Adapter extends RecyclerView.Adapter<Holder> {
        private List<String> stickerPaths;

        public Adapter(List<String> stickerPaths) {
            this.stickerPaths = stickerPaths;
        }

        @Override
        public void onBindViewHolder(Holder holder, @SuppressLint("RecyclerView") int position) {
            // Skips starting Glide loads once the activity is finishing.
            if (!isFinishing()) {
                GlideHelper.withContext(AppTu.getInstance()).applyDefaultRequestOptions(placeholderOptions).load(stickerPaths.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.iv_seat).into(holder.imageView);
            }
            holder.imageView.setOnClickListener(v -> {
                if (selectedSticker != position) {
                    recommendLayoutManager.smoothScrollToPosition(recommendRecycler, new RecyclerView.State(), selectedSticker, position);
                    selectedSticker = position;
                }
                //获取图片并显示
                if (!isFinishing()) {
                    // onResourceReady arrives later, so the activity may be finishing by then;
                    // loadSticker is still called.
                    GlideHelper.withContext(AppTu.getInstance()).asBitmap().load(stickerPaths.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                String path = stickerPaths.get(position);
                                String picUrlName = AppUtil.getFileNameFromUrl(path);
                                String fileName = new File(FileUtil.getExternalOrInternalDir("stickers"), picUrlName + ".jpg").getAbsolutePath();
                                // An existing file with the same URL-derived name is reused, so
                                // each name is written only once, as PNG at quality 100.
                                if (!new File(fileName).exists()) {
                                    FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, 100, resource, fileName);
                                }
                                loadSticker(fileName);
                            }
                        }
                    });
                }
            });
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bg_matting, parent, false);
            return new Holder(inflate);
        }

        @Override
        public int getItemCount() {
            return stickerPaths.size();
        }
    }
    /**
     * Field initialisers run at construction, before onCreate, so these fields are set before any
     * adapter binds, although they are declared after the methods.
     */
    private RequestOptions placeholderOptions = new RequestOptions()
            .placeholder(R.mipmap.loading);
    /**
     * Starts at 0, so the first filter entry is highlighted before any tap.
     */
    private int selectedFilter = 0;
    private int selectedSticker = 0;

    class Holder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        Holder(View inflate) {
            super(inflate);
            imageView = inflate.findViewById(R.id.iv);
        }
    }
    /**
     * Starts as a plain GPUImageFilter, which leaves pixels unchanged, until a filter entry is
     * tapped.
     */
    private GPUImageFilter currentFilter = new GPUImageFilter();
    /**
     * Cleared and refilled with only the current filter on each filter tap.
     */
    private List<GPUImageFilter> filterList = new ArrayList<>();

    class LableHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView labelText;
        private final RLRoundCorner cornerView;
        LableHolder(View inflate) {
            super(inflate);
            iconView = inflate.findViewById(R.id.iv);
            labelText = inflate.findViewById(R.id.tv);
            cornerView=inflate.findViewById(R.id.iv_rlrcorner);
        }
    }
    //主题颜色色调
    public class FilterItem {
        /**
         * code is the key handed to FilterFactory.createFilter. thumbnail stays null until
         * buildFilterItems sets it, and binding skips a null thumbnail.
         */
        private String name;
        private String code;
        private Bitmap thumbnail;

        public FilterItem(String code, String name) {
            this.name = name;
            this.code = code;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public void setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
        }
    }
    class ItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // 5dp on every side, so neighbouring items sit 10dp apart.
            int padding = DeviceUtils.dpToPx(5);
            outRect.set(padding, padding, padding, padding);
        }
    }
    /**
     * The selected row shows its value over the background and hides its icon; the other rows show
     * only the icon. Binding the selected row also moves the seek bar to its value.
     */
    public class AdjustAdapter extends RecyclerView.Adapter<AdjustAdapter.AdjustHolder> {
        @Override
        public void onBindViewHolder(AdjustAdapter.AdjustHolder holder, @SuppressLint("RecyclerView") int position) {
            Adjust adjust = adjustList.get(position);
            // Builds a state_selected selector from two grey tones and the adjustment's resource,
            // so setSelected below switches the icon's look.
            StateListDrawable d = BitmapUtils.createResourceSelector(0xff929292, 0xff090909, adjust.getResoureId(), adjust.getResoureId(), android.R.attr.state_selected);
            holder.getIconView().setImageDrawable(d);
            holder.getIconView().setSelected(selectedAdjust == position);
            holder.getIconView().setVisibility(selectedAdjust == position ? View.GONE : View.VISIBLE);
            holder.getBgView().setVisibility(selectedAdjust == position ? View.VISIBLE : View.GONE);
            holder.getValueView().setVisibility(selectedAdjust == position ? View.VISIBLE : View.GONE);
            int v = (int) adjust.getValue();
            holder.getValueView().setText(String.valueOf(v));
            holder.getNameView().setText(adjust.getName());
            holder.getNameView().setSelected(selectedAdjust == position);
            if (selectedAdjust == position) {
                // Keeps the seek bar in step with the selected adjustment. When this changes the
                // progress, onProgressChanged fires and applies the filters.
                rcvSb.setProgress(v);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int swp = selectedAdjust;
                    // Reads the live adapter position rather than the bound one. It is -1 when the
                    // view is no longer in the adapter, and then the click is ignored.
                    int pos = adjustRecycler.getChildAdapterPosition(v);
                    if (pos >= 0) {
                        adjustLayoutManager.smoothScrollToPosition(adjustRecycler, new RecyclerView.State(), selectedAdjust, pos);
                        selectedAdjust = pos;
                        // Both the new and the old row are rebound, so the highlight moves and the
                        // seek bar takes the new row's value.
                        adjustAdapter.notifyItemChanged(selectedAdjust);
                        adjustAdapter.notifyItemChanged(swp);
                    }
                }
            });
        }

        @Override
        public AdjustAdapter.AdjustHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adjustpopup, parent, false);
            AdjustHolder avh = new AdjustHolder(inflate);

            // Styling done once per holder: a white oval background, name colours that change with
            // the selected state, and a text size set through DeviceUtils.
            GradientDrawable d = BitmapUtils.createOvalDrawable(Color.WHITE);
            AppUtils.setViewBackground(avh.getBgView(), d);
            ColorStateList cl = BitmapUtils.createColorStateList(0xff929292, getResources().getColor(R.color.tv_color), android.R.attr.state_selected);
            avh.getNameView().setTextColor(cl);
            DeviceUtils.setTextSizeSp(avh.getNameView(), 2.5f);

            return avh;
        }

        @Override
        public int getItemCount() {
            return adjustList.size();
        }

        /**
         * Caches the four child views of an adjustment row so binding and onProgressChanged can
         * update them without repeated lookups.
         */
        public class AdjustHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView nameView;
            private TextView valueView;
            private View bgView;

            public AdjustHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv);
                nameView = itemView.findViewById(R.id.tv_name);
                valueView = itemView.findViewById(R.id.tv_value);
                bgView = itemView.findViewById(R.id.v_bg);
            }

            public View getBgView() {
                return bgView;
            }

            public TextView getNameView() {
                return nameView;
            }

            public TextView getValueView() {
                return valueView;
            }

            public ImageView getIconView() {
                return icon;
            }
        }
    }
}
