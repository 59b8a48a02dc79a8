/*
 * Lets the user place cut-out images as stickers over a chosen background and saves the composite
 * as a new picture. The cut-out path passed in becomes the first sticker. Three horizontal lists
 * offer recommended remote images (plus an album pick), solid colors (plus a custom picker) and
 * texture images; each choice replaces the shared bitmap field and refits stickerView and picView
 * to that background within the size first measured. Confirming starts ComposeThread, which maps
 * each sticker's on-screen bounds into bitmap pixels, draws them onto the background, saves a
 * JPEG, inserts a RepairedPIC row and opens HistoryPreviewActivity.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.Sign;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.ChannelFreeTime;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.activity.BaseActivity;
import com.obvetro.meitubao.view.activity.HistoryPreviewActivity;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.sticker.StickerItem;
import com.obvetro.meitubao.view.ui.sticker.StickerView;
import com.obvetro.meitubao.view.ui.view.MattingBGTabView;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.obvetro.util.ImageFilterUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import top.defaults.colorpicker.ColorPickerPopup;

public class RepairMattingActivity extends BaseActivity implements View.OnClickListener {

    public RecyclerView recommendRecyclerView, colorRecyclerView, veinRecyclerView;
    public MattingBGTabView tabView;
    public ConstraintLayout recommendLayout, colorLayout, veinLayout;
    public StickerView stickerView;
    public ImageView picView;
    public Handler uiHandler;
    /**
     * Current background. It is set by an album pick, a recommend or texture download, or a color
     * fill, and stays null until one of these happens. ComposeThread reads it and draws the
     * stickers onto it.
     */
    public Bitmap bitmap;
    /**
     * Path of the cut-out received in the launching intent. It is added as the first sticker, and
     * it is the file copied as the saved record's original when no original_path extra was given.
     */
    public String currentPath;
    /**
     * Row id returned by RepairedPicDao.insertPic for the last saved composite.
     */
    public long savedId;
    public final String thumbSuffix = "?x-oss-process=image/resize,w_300";
    /**
     * Index 0 holds an empty string that is never loaded, because RecommendAdapter draws the
     * add-from-album tile at position 0. Remote entries therefore start at index 1.
     */
    public List<String> recommendPics = new ArrayList<>();
    public List<String> texturePics = new ArrayList<>();
    /**
     * Position 0 is drawn by ColorAdapter as the custom-picker tile, so the first entry is never
     * shown as a swatch; real swatches start at index 1.
     */
    public List<Integer> colors = new ArrayList<>();
    /**
     * A value of -1 means not measured yet. Each background handler copies stickerView's laid-out
     * size here once and then keeps it, because every fit afterwards resizes stickerView itself;
     * re-reading the view would shrink the bound with each new background.
     */
    public int viewWidth = -1, viewHeight = -1;
    public ImageView okView;
    /**
     * Optional extra from the launching intent. When it is non-null, it is copied as the saved
     * record's original instead of currentPath.
     */
    public String originalPath = null;
    /**
     * Loading placeholder applied as the default options for the thumbnail loads in the recommend
     * and texture lists.
     */
    public RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.mipmap.loading);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen returning request code 16 with result 511 is passed straight back to this
        // screen's caller, and this screen then closes.
        if (requestCode == 16 && resultCode == 511) {
            setResult(resultCode);
            finish();
        }
        // Request 17 is the album pick started from recommend tile 0. The picked file becomes the
        // background.
        if (requestCode == 17 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> selectItems = data.getStringArrayListExtra("selectItems");
            // The picker runs with a select limit of 1, so only the first path is used.
            if (!selectItems.isEmpty()) {
                String path = selectItems.get(0);
                if (!TextUtils.isEmpty(path)) {
                    // The file is decoded by BitmapUtils with a 3000 by 3000 bound, so very large
                    // photos are not decoded at full size.
                    bitmap = BitmapUtils.decodeFileToFit(path, 3000, 3000);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) stickerView.getLayoutParams();
                    int imageWidth = bitmap.getWidth();
                    int imageHeight = bitmap.getHeight();
                    // Capture the sticker area only on the first background. Later backgrounds
                    // reuse the first measurement.
                    if (viewWidth < 0) {
                        viewWidth = stickerView.getWidth();
                    }
                    if (viewHeight < 0) {
                        viewHeight = stickerView.getHeight();
                    }
                    // Fit the background inside the cached area while keeping its aspect ratio.
                    // For example, a 3000x2000 image in a 1080x1500 area gives picRatio 1.5 >
                    // viewRatio 0.72, so the width becomes 1080 and the height 2000*1080/3000 =
                    // 720. Integer division truncates any fraction.
                    double picRatio = (double) imageWidth / imageHeight;
                    double viewRatio = (double) viewWidth / viewHeight;
                    if (picRatio > viewRatio) {
                        layoutParams.width = viewWidth;
                        layoutParams.height = imageHeight * viewWidth / imageWidth;
                    } else {
                        layoutParams.height = viewHeight;
                        layoutParams.width = imageWidth * viewHeight / imageHeight;
                    }
                    // stickerView and picView share the same params object so the stickers and the
                    // background stay exactly on top of each other.
                    stickerView.setLayoutParams(layoutParams);
                    picView.setLayoutParams(layoutParams);
                    picView.setImageBitmap(bitmap);
                    // The confirm button becomes visible once a background exists.
                    if (okView != null)
                        okView.setVisibility(View.VISIBLE);
                }
            }
        }
        //添加抠图
        if (requestCode == 18 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> selectItems = data.getStringArrayListExtra("selectItems");
            if (!selectItems.isEmpty()) {
                String path = selectItems.get(0);
                if (!TextUtils.isEmpty(path)) {
                    // Close any RepairMattingFActivity that is still open before starting a new
                    // one for this picked image.
                    AppTu.getInstance().finishActivity(RepairMattingFActivity.class.getName());

                    //跳转到抠图界面
                    Intent intent = new Intent(this, RepairMattingFActivity.class);
                    intent.putExtra("extra_current_path", path);
                    // Tells the cut-out screen this is an extra sticker; its result comes back
                    // under request 19.
                    intent.putExtra("extra_is_add_matting", true);
                    startActivityForResult(intent, 19);
                    overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                }
            }
        }
        // Request 19 returns the path of the new cut-out, which is added to the canvas as another
        // sticker.
        if (requestCode == 19 && resultCode == RESULT_OK && data != null) {
            String imagePath = data.getStringExtra("extra_current_path");
            showImage(imagePath);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_ok:
                // ComposeThread dismisses this dialog when it finishes.
                showProgressDialog();
                // The thread receives the live sticker map from stickerView, in insertion order.
                new ComposeThread(stickerView.getBank()).start();
                break;
            case R.id.ctl_addMatting:
                //抠图
                ImagePicker.getInstance().setTitle("").setShowCamera(false).setMultiMode(true).setCrop(false).setSelectLimit(1).setSourceType(0).setImageLoader(new GlideImageLoader()).start(this, 18, null);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_repair_matting);
        // Views, data and handler are set up in a fixed order. Data loads before the adapters read
        // the lists, and views are found before setupRecyclerViews binds them and adds the first
        // sticker.
        currentPath = getIntent().getStringExtra("extra_current_path");
        originalPath = getIntent().getStringExtra("original_path");
        initHandler();
        loadBackgroundData();
        initViews();
        setupRecyclerViews();
        // For a non-VIP user who still has free uses left under this channel key, one use is
        // consumed as soon as the screen opens.
        if (!UserSessionManager.getCurrentUser().getVip() && ChannelFreeTime.getRemainingFreeTimes(65555) > 0) {
            ChannelFreeTime.consumeFreeTime(65555);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // Drop any queued messages and callbacks so none run on a destroyed activity.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Decodes a cut-out and adds it to stickerView as a sticker. sizes holds two pairs: indices 2
     * and 3 are a display size whose longer side is capped at 200dp, and indices 0 and 1 are that
     * size minus 100dp on each axis.
     */
    public final void showImage(String path) {
        Bitmap mBitmap = BitmapUtils.decodeFileForDensity(path, 1.0f, RepairMattingActivity.this);
        double[] sizes = new double[4];
        // Worked example: an 800x400 bitmap with 200dp = 600px and 100dp = 300px gives sizes[2] =
        // 600, sizes[3] = 600/800*400 = 300, sizes[0] = 300 and sizes[1] = 0.
        if (mBitmap.getWidth() > mBitmap.getHeight()) {
            sizes[2] = Math.min(DeviceUtils.dpToPx(200), mBitmap.getWidth());
            sizes[3] = sizes[2] * 1.0 / mBitmap.getWidth() * mBitmap.getHeight();
        } else {
            sizes[3] = Math.min(DeviceUtils.dpToPx(200), mBitmap.getHeight());
            sizes[2] = sizes[3] * 1.0 / mBitmap.getHeight() * mBitmap.getWidth();
        }
        sizes[0] = sizes[2] - DeviceUtils.dpToPx(100);
        sizes[1] = sizes[3] - DeviceUtils.dpToPx(100);
        stickerView.addSticker(mBitmap, path, sizes, 0);
    }

    public final void initViews() {
        stickerView = findViewById(R.id.sticker);
        tabView = findViewById(R.id.tab);
        recommendLayout = findViewById(R.id.ctl_recommend);
        colorLayout = findViewById(R.id.ctl_color);
        veinLayout = findViewById(R.id.ctl_vien);

        recommendRecyclerView = findViewById(R.id.recyclerView_recommend);
        colorRecyclerView = findViewById(R.id.recyclerView_color);
        veinRecyclerView = findViewById(R.id.recyclerView_vein);
        picView = findViewById(R.id.iv_pic);
        okView = findViewById(R.id.iv_ok);
    }

    /**
     * Builds the three background lists. Recommend and texture counts come from the BG_MATTING
     * config JSON, and the color list is fixed.
     */
    public final void loadBackgroundData() {
        String param = ResourceFileConfig.getParam("BG_MATTING");
        JSONObject json = null;
        int recommendCount = 0;
        int textureCount = 0;
        // If the JSON is invalid, the exception is only logged and both counts stay 0, which
        // leaves only the album tile in the recommend list.
        try {
            json = new JSONObject(param);
            if (json.has("recommend")) {
                recommendCount = json.optInt("recommend");
            }
            if (json.has("texture")) {
                textureCount = json.optInt("texture");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //设置推荐图片路径
        recommendPics.add("");
        // URLs are numbered from 1 to the count. For example, {"recommend":3} gives a list of four
        // entries: the empty slot plus 1.jpg, 2.jpg and 3.jpg.
        if (recommendCount > 0) {
            for (int i = 1; i <= recommendCount; i++) {
                String url = "https://cdn.example/background/recommend/" + i + ".jpg";
                recommendPics.add(url);
            }
        }
        //设置纹理图路径
        if (textureCount > 0) {
            for (int i = 1; i <= textureCount; i++) {
                String url = "https://cdn.example/background/texture/" + i + ".jpg";
                texturePics.add(url);
            }
        }
        DebugLog.error("recommendPics.size() == " + recommendPics.size() + ",texturePics.size() = " + texturePics.size());
        if (recommendPics.size() == 0 && texturePics.size() == 0) {//取不到数据，退出功能
            ToastUtils.showToastInApp(getString(R.string.toast_update_bg_error));
            finish();
        }
        // 42 ARGB values follow. The first is not shown as a swatch because position 0 is the
        // custom-picker tile.
        colors.add(0xffffffff);
        colors.add(0xffffffff);
        colors.add(0xffff8080);
        colors.add(0xffff0000);
        colors.add(0xff800000);
        colors.add(0xff000000);
        colors.add(0xffffff00);
        colors.add(0xffff8000);
        colors.add(0xff804000);
        colors.add(0xff808000);
        colors.add(0xff80ff80);
        colors.add(0xff008000);
        colors.add(0xff004000);
        colors.add(0xff808040);
        colors.add(0xff00ff80);
        colors.add(0xff00ff40);
        colors.add(0xff008080);
        colors.add(0xff008040);
        colors.add(0xff004040);
        colors.add(0xff808080);
        colors.add(0xff80ffff);
        colors.add(0xff00ffff);
        colors.add(0xff004080);
        colors.add(0xff0000ff);
        colors.add(0xff000080);
        colors.add(0xff408080);
        colors.add(0xff0080ff);
        colors.add(0xff0080c0);
        colors.add(0xff8080ff);
        colors.add(0xff0000a0);
        colors.add(0xff000040);
        colors.add(0xffc0c0c0);
        colors.add(0xffff80c0);
        colors.add(0xff8080c0);
        colors.add(0xff800040);
        colors.add(0xff800080);
        colors.add(0xff400040);
        colors.add(0xffff80ff);
        colors.add(0xffff00ff);
        colors.add(0xffff0080);
        colors.add(0xff8000ff);
        colors.add(0xff400080);

    }

    public final void setupRecyclerViews() {
        // The tab view switches among the three panels and opens on the recommend panel.
        tabView.setPanels(recommendLayout, colorLayout, veinLayout);
        tabView.selectRecommend();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recommendRecyclerView.setLayoutManager(layoutManager);
        RepairMattingActivity.RecommendAdapter recommendAdapter = new RepairMattingActivity.RecommendAdapter();
        recommendRecyclerView.setAdapter(recommendAdapter);

        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RepairMattingActivity.ColorAdapter colorAdapter = new RepairMattingActivity.ColorAdapter();
        colorRecyclerView.setLayoutManager(colorLayoutManager);
        colorRecyclerView.setAdapter(colorAdapter);

        // All three lists scroll horizontally. The texture list uses the generic Adapter over
        // texturePics.
        LinearLayoutManager veinAdapter = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RepairMattingActivity.Adapter adapter = new RepairMattingActivity.Adapter(texturePics);
        veinRecyclerView.setLayoutManager(veinAdapter);
        veinRecyclerView.setAdapter(adapter);

        findViewById(R.id.iv_close).setOnClickListener(this);
        okView.setOnClickListener(this);
        findViewById(R.id.ctl_addMatting).setOnClickListener(this);

        // Runs last so stickerView has been found; the incoming cut-out becomes the first sticker.
        showImage(currentPath);
    }

    @SuppressLint("HandlerLeak")
    public final void initHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

            }
        };
    }

    /**
     * Shows the recommend list. Position 0 is an add-from-album tile, and every other position is
     * a remote image that becomes the background when tapped.
     */
    public class RecommendAdapter extends RecyclerView.Adapter<RepairMattingActivity.RecommendHolder> {

        @NonNull
        @Override
        public RepairMattingActivity.RecommendHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bg_matting_recommend, viewGroup, false);
            return new RepairMattingActivity.RecommendHolder(view);
        }

        @Override
        public void onBindViewHolder(RepairMattingActivity.RecommendHolder viewHolder, int position) {
            // Holders are recycled, so both branches set the visibility of the tile and of the
            // image frame every time.
            if (position == 0) {
                if (viewHolder.corner != null)
                    viewHolder.corner.setVisibility(View.GONE);
                if (viewHolder.addLayout != null)
                    viewHolder.addLayout.setVisibility(View.VISIBLE);
            } else {
                if (viewHolder.corner != null)
                    viewHolder.corner.setVisibility(View.VISIBLE);
                viewHolder.addLayout.setVisibility(View.GONE);
                // Skips the Glide load while the activity is finishing. The load uses the
                // application-wide context from AppTu.
                if (!isFinishing()) {
                    GlideHelper.withContext(AppTu.getInstance())
                            .applyDefaultRequestOptions(requestOptions)
                            .load(recommendPics.get(position))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.iv_seat)
                            .into(viewHolder.image);
                }
            }
            // The click listener captures this bind's position, and every bind sets a fresh
            // listener.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {//添加图片
                        ImagePicker.getInstance().setTitle("").setShowCamera(false).setMultiMode(true).setCrop(false).setSelectLimit(1).setSourceType(0).setImageLoader(new GlideImageLoader()).start(RepairMattingActivity.this, 17, null);
                    } else {
                        // The dialog is dismissed at the end of onResourceReady. That method calls
                        // it even when resource is null.
                        showProgressDialog();
                        DebugLog.error("url = " + recommendPics.get(position));
                        if (!isFinishing()) {
                            GlideHelper.withContext(AppTu.getInstance())
                                    .asBitmap()
                                    .load(recommendPics.get(position))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(new SimpleTarget<Bitmap>() {

                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                            if (resource != null) {
                                                DebugLog.error("下载resource = " + resource.getWidth() + "," + resource.getHeight() + "," + resource.getByteCount());
                                                // Sticker size is set from the downloaded image:
                                                // width/3.5 and height/3, so a 1400x900 image gives
                                                // 400x300.
                                                if (getStickerView(RepairMattingActivity.this) != null)
                                                    getStickerView(RepairMattingActivity.this).setStickerSize((int) (resource.getWidth() / 3.5), resource.getHeight() / 3);
                                                // The field is assigned before the fit below, which
                                                // reads the image size back through getBitmap.
                                                bitmap = resource;
                                                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getStickerView(RepairMattingActivity.this).getLayoutParams();
                                                int imageWidth = getBitmap(RepairMattingActivity.this).getWidth();
                                                int imageHeight = getBitmap(RepairMattingActivity.this).getHeight();
                                                if (getViewWidth(RepairMattingActivity.this) < 0) {
                                                    setViewWidth(RepairMattingActivity.this, getStickerView(RepairMattingActivity.this).getWidth());
                                                }
                                                if (getViewHeight(RepairMattingActivity.this) < 0) {
                                                    setViewHeight(RepairMattingActivity.this, getStickerView(RepairMattingActivity.this).getHeight());
                                                }
                                                double picRatio = (double) imageWidth / imageHeight;
                                                double viewRatio = (double) getViewWidth(RepairMattingActivity.this) / getViewHeight(RepairMattingActivity.this);
                                                if (picRatio > viewRatio) {
                                                    layoutParams.width = getViewWidth(RepairMattingActivity.this);
                                                    layoutParams.height = imageHeight * getViewWidth(RepairMattingActivity.this) / imageWidth;
                                                } else {
                                                    layoutParams.height = getViewHeight(RepairMattingActivity.this);
                                                    layoutParams.width = imageWidth * getViewHeight(RepairMattingActivity.this) / imageHeight;
                                                }
                                                getStickerView(RepairMattingActivity.this).setLayoutParams(layoutParams);
                                                getPicView(RepairMattingActivity.this).setLayoutParams(layoutParams);
                                                getPicView(RepairMattingActivity.this).setImageBitmap(getBitmap(RepairMattingActivity.this));
                                                getOkView(RepairMattingActivity.this).setVisibility(View.VISIBLE);
                                                // keep every sticker at least partly inside the new background
                                                for (Integer index : getStickerView(RepairMattingActivity.this).getBank().keySet()) {
                                                    StickerItem sticker = getStickerView(RepairMattingActivity.this).getBank().get(index);
                                                    RectF bounds = sticker.getBounds();
                                                    if (bounds.right < 80.0F) {
                                                        sticker.translate(80.0F - bounds.right, 0.0F);
                                                    }
                                                    if (bounds.bottom < 80.0F) {
                                                        sticker.translate(0.0F, 80.0F - bounds.bottom);
                                                    }
                                                    if (bounds.left > layoutParams.width - 80) {
                                                        sticker.translate(layoutParams.width - 80 - bounds.left, 0.0F);
                                                    }
                                                    if (bounds.top > layoutParams.height - 80) {
                                                        sticker.translate(0.0F, layoutParams.height - 80 - bounds.top);
                                                    }
                                                }
                                            }
                                            dismissProgressDialog();
                                        }
                                    });
                        }

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count includes the album tile at index 0.
            return RepairMattingActivity.this.recommendPics.size();
        }
    }

    /**
     * Views of one recommend item. corner frames the thumbnail, and addLayout is the
     * add-from-album tile shown only at position 0.
     */
    public class RecommendHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ConstraintLayout addLayout;
        public View rootView;
        public RLRoundCorner corner;


        public RecommendHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            addLayout = itemView.findViewById(R.id.ctl_addformalbum);
            rootView = itemView;
            corner = itemView.findViewById(R.id.rlrcorner);
        }
    }

    /**
     * Shows color swatches. Position 0 opens a color picker, and every other position fills the
     * background with its listed color.
     */
    public class ColorAdapter extends RecyclerView.Adapter<RepairMattingActivity.ColorHolder> {


        @NonNull
        @Override
        public RepairMattingActivity.ColorHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bg_matting_color, viewGroup, false);
            return new RepairMattingActivity.ColorHolder(view);
        }

        @Override
        public void onBindViewHolder(RepairMattingActivity.ColorHolder viewHolder, int position) {
            if (position == 0) {
                viewHolder.corner.setVisibility(View.GONE);
                viewHolder.addLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.corner.setVisibility(View.VISIBLE);
                viewHolder.addLayout.setVisibility(View.GONE);
                // The list is returned raw, so the element is cast back to Integer.
                int color = (Integer) getColors(RepairMattingActivity.this).get(position);
                viewHolder.image.setBackgroundColor(color);

            }
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {//自选颜色
                        // The picker starts on opaque red, allows brightness and blocks alpha, so
                        // picked colors are always opaque.
                        new ColorPickerPopup.Builder(RepairMattingActivity.this)
                                .initialColor(0xffff0000)
                                .enableBrightness(true)
                                .enableAlpha(false)
                                .okTitle(RepairMattingActivity.this.getString(R.string.common_sure))
                                .cancelTitle(RepairMattingActivity.this.getString(R.string.common_cancel))
                                .showIndicator(true)
                                .showValue(false)
                                .build()
                                .show(v, new ColorPickerPopup.ColorPickerObserver() {
                                    @Override
                                    public void onColorPicked(int color) {
                                        // Solid colors need no aspect fitting: the views are sized
                                        // to the full cached area and a bitmap of that size is
                                        // filled with the color.
                                        if (getViewWidth(RepairMattingActivity.this) < 0) {
                                            setViewWidth(RepairMattingActivity.this, getStickerView(RepairMattingActivity.this).getWidth());
                                        }
                                        if (getViewHeight(RepairMattingActivity.this) < 0) {
                                            setViewHeight(RepairMattingActivity.this, getStickerView(RepairMattingActivity.this).getHeight());
                                        }
                                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getStickerView(RepairMattingActivity.this).getLayoutParams();
                                        layoutParams.width = getViewWidth(RepairMattingActivity.this);
                                        layoutParams.height = getViewHeight(RepairMattingActivity.this);
                                        getStickerView(RepairMattingActivity.this).setLayoutParams(layoutParams);
                                        getPicView(RepairMattingActivity.this).setLayoutParams(layoutParams);
                                        // ARGB_8888 takes 4 bytes per pixel, so a 1080x1500 area
                                        // needs 6,480,000 bytes.
                                        Bitmap mBcreateBitmap = Bitmap.createBitmap(getViewWidth(RepairMattingActivity.this), getViewHeight(RepairMattingActivity.this), Bitmap.Config.ARGB_8888);
                                        mBcreateBitmap.eraseColor(color);
                                        bitmap = mBcreateBitmap;
                                        // The sticker size is set here because the picker reports
                                        // its color after the click handler has already returned.
                                        getStickerView(RepairMattingActivity.this).setStickerSize((int) (getBitmap(RepairMattingActivity.this).getWidth() / 3.5), getBitmap(RepairMattingActivity.this).getHeight() / 3);
                                        getPicView(RepairMattingActivity.this).setImageBitmap(getBitmap(RepairMattingActivity.this));
                                        getOkView(RepairMattingActivity.this).setVisibility(View.VISIBLE);
                                    }
                                });
                    } else {
                        // Same fill as the picker path, but with the listed color. Swatch taps
                        // change the background immediately.
                        int color = (Integer) getColors(RepairMattingActivity.this).get(position);
                        if (getViewWidth(RepairMattingActivity.this) < 0) {
                            setViewWidth(RepairMattingActivity.this, getStickerView(RepairMattingActivity.this).getWidth());
                        }
                        if (getViewHeight(RepairMattingActivity.this) < 0) {
                            setViewHeight(RepairMattingActivity.this, getStickerView(RepairMattingActivity.this).getHeight());
                        }
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getStickerView(RepairMattingActivity.this).getLayoutParams();
                        layoutParams.width = getViewWidth(RepairMattingActivity.this);
                        layoutParams.height = getViewHeight(RepairMattingActivity.this);
                        getStickerView(RepairMattingActivity.this).setLayoutParams(layoutParams);
                        getPicView(RepairMattingActivity.this).setLayoutParams(layoutParams);
                        Bitmap mBcreateBitmap = Bitmap.createBitmap(getViewWidth(RepairMattingActivity.this), getViewHeight(RepairMattingActivity.this), Bitmap.Config.ARGB_8888);
                        mBcreateBitmap.eraseColor(color);
                        bitmap = mBcreateBitmap;
                        getPicView(RepairMattingActivity.this).setImageBitmap(getBitmap(RepairMattingActivity.this));
                        getOkView(RepairMattingActivity.this).setVisibility(View.VISIBLE);
                    }
                    // For position 0 the picker reports its color later and sizes the sticker
                    // itself; here this line runs against whatever bitmap is current at click
                    // time. It is skipped while no background has been chosen yet.
                    if (getStickerView(RepairMattingActivity.this) != null && getBitmap(RepairMattingActivity.this) != null)
                        getStickerView(RepairMattingActivity.this).setStickerSize((int) (getBitmap(RepairMattingActivity.this).getWidth() / 3.5), getBitmap(RepairMattingActivity.this).getHeight() / 3);
                }
            });

        }

        @Override
        public int getItemCount() {
            // The count includes the picker tile at index 0.
            return RepairMattingActivity.this.colors.size();
        }
    }

    /**
     * Views of one color item. image shows the swatch as its background color, and addLayout is
     * the custom-color tile.
     */
    public class ColorHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ConstraintLayout addLayout;
        public View rootView;
        public RLRoundCorner corner;


        public ColorHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            addLayout = itemView.findViewById(R.id.ctl_addColor);
            rootView = itemView;
            corner = itemView.findViewById(R.id.rlrcorner);
        }
    }

    /**
     * Generic list of remote background images, used for textures. Unlike the recommend list, it
     * has no album tile, and tapping an image does not move the stickers back inside the new
     * bounds.
     */
    public class Adapter extends RecyclerView.Adapter<Holder> {
        public List<String> items;

        public Adapter(List<String> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bg_matting, viewGroup, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder viewHolder, int i) {
            if (!isFinishing()) {
                GlideHelper.withContext(AppTu.getInstance())
                        .applyDefaultRequestOptions(requestOptions)
                        .load(items.get(i))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_seat)
                        .into(viewHolder.image);
            }

            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    if (!isFinishing()) {
                        GlideHelper.withContext(AppTu.getInstance())
                                .asBitmap()
                                .load(items.get(i))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(new SimpleTarget<Bitmap>() {


                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                        // The fit matches the one in onActivityResult: cached
                                        // area, aspect-preserving, with integer truncation.
                                        if (resource != null) {
                                            DebugLog.error("下载resource = " + resource.getWidth() + "," + resource.getHeight() + "," + resource.getByteCount());
                                            if (getStickerView(RepairMattingActivity.this) != null)
                                                getStickerView(RepairMattingActivity.this).setStickerSize((int) (resource.getWidth() / 3.5), resource.getHeight() / 3);
                                            bitmap = resource;
                                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getStickerView(RepairMattingActivity.this).getLayoutParams();
                                            int imageWidth = getBitmap(RepairMattingActivity.this).getWidth();
                                            int imageHeight = getBitmap(RepairMattingActivity.this).getHeight();
                                            if (getViewWidth(RepairMattingActivity.this) < 0) {
                                                setViewWidth(RepairMattingActivity.this, getStickerView(RepairMattingActivity.this).getWidth());
                                            }
                                            if (getViewHeight(RepairMattingActivity.this) < 0) {
                                                setViewHeight(RepairMattingActivity.this, getStickerView(RepairMattingActivity.this).getHeight());
                                            }
                                            double picRatio = (double) imageWidth / imageHeight;
                                            double viewRatio = (double) getViewWidth(RepairMattingActivity.this) / getViewHeight(RepairMattingActivity.this);
                                            if (picRatio > viewRatio) {
                                                layoutParams.width = getViewWidth(RepairMattingActivity.this);
                                                layoutParams.height = imageHeight * getViewWidth(RepairMattingActivity.this) / imageWidth;
                                            } else {
                                                layoutParams.height = getViewHeight(RepairMattingActivity.this);
                                                layoutParams.width = imageWidth * getViewHeight(RepairMattingActivity.this) / imageHeight;
                                            }
                                            getStickerView(RepairMattingActivity.this).setLayoutParams(layoutParams);
                                            getPicView(RepairMattingActivity.this).setLayoutParams(layoutParams);
                                            getPicView(RepairMattingActivity.this).setImageBitmap(getBitmap(RepairMattingActivity.this));
                                            getOkView(RepairMattingActivity.this).setVisibility(View.VISIBLE);
                                        }
                                        // Runs whether or not a bitmap arrived, so the dialog
                                        // shown at click time always closes once a resource is
                                        // delivered.
                                        dismissProgressDialog();
                                    }
                                });
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds the single thumbnail view of a texture item.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public ImageView image;

        public Holder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
        }
    }

    /**
     * Static pass-throughs that let the inner adapters and the thread read and write the
     * activity's fields. The setters return the value they assign.
     */
    public static StickerView getStickerView(RepairMattingActivity activity) {
        return activity.stickerView;
    }

    public static ImageView getPicView(RepairMattingActivity activity) {
        return activity.picView;
    }

    public static List getColors(RepairMattingActivity activity) {
        return activity.colors;
    }

    public static Bitmap getBitmap(RepairMattingActivity activity) {
        return activity.bitmap;
    }

    public static Bitmap setBitmap(RepairMattingActivity activity, Bitmap bitmap) {
        return activity.bitmap = bitmap;
    }

    public static String getOriginalPath(RepairMattingActivity activity) {
        return activity.originalPath;
    }

    public static String getCurrentPath(RepairMattingActivity activity) {
        return activity.currentPath;
    }

    public static List getRecommendPics(RepairMattingActivity activity) {
        return activity.recommendPics;
    }

    public static RequestOptions getRequestOptions(RepairMattingActivity activity) {
        return activity.requestOptions;
    }

    public static int getViewWidth(RepairMattingActivity activity) {
        return activity.viewWidth;
    }

    public static int setViewWidth(RepairMattingActivity activity, int viewWidth) {
        return activity.viewWidth = viewWidth;
    }

    public static int getViewHeight(RepairMattingActivity activity) {
        return activity.viewHeight;
    }

    public static int setViewHeight(RepairMattingActivity activity, int viewHeight) {
        return activity.viewHeight = viewHeight;
    }

    public static ImageView getOkView(RepairMattingActivity activity) {
        return activity.okView;
    }

    /**
     * Composites the stickers onto the current background off the UI thread, saves the result and
     * opens the preview. The sticker map must be the one stickerView holds when the confirm button
     * is pressed.
     */
    public class ComposeThread extends Thread {

        public LinkedHashMap<Integer, StickerItem> stickers;

        public ComposeThread(LinkedHashMap<Integer, StickerItem> stickers) {
            this.stickers = stickers;
        }

        @Override
        public void run() {
            // Window coordinates of both views are taken so sticker bounds, which are local to
            // stickerView, can be expressed relative to the displayed background.
            int[] stickerViewPos = new int[2];
            getStickerView(RepairMattingActivity.this).getLocationInWindow(stickerViewPos);
            int[] picViewPos = new int[2];
            getPicView(RepairMattingActivity.this).getLocationInWindow(picViewPos);
            float scaleRatio = 1;
            List<Float> scaleRatios = new ArrayList<>();
            scaleRatios.add(1f);
            ImageFilterUtil imageFilterUtil = new ImageFilterUtil();
            Bitmap recoverBitmap = getBitmap(RepairMattingActivity.this);
            scaleRatio = scaleRatios.get(0);
            // Ratio of bitmap pixels to view pixels on each axis. The larger ratio is the one the
            // image fits by; the shown image is letterboxed on the other axis.
            float widthRate = recoverBitmap.getWidth() * 1f / getPicView(RepairMattingActivity.this).getWidth();
            float heightRate = recoverBitmap.getHeight() * 1f / getPicView(RepairMattingActivity.this).getHeight();
            float bitmapScale = widthRate;
            List<Sign> signs = new ArrayList<>();
            List<Sign> originalSigns = new ArrayList<>();
            List<Sign> ajustableSigns = new ArrayList<>();
            // offset of the fitted bitmap inside the picture view
            if (widthRate > heightRate) {
                float showWidth = getPicView(RepairMattingActivity.this).getWidth();
                float showHeight = recoverBitmap.getHeight() / widthRate;
                int viewBottomSpace = getPicView(RepairMattingActivity.this).getHeight();
                picViewPos[1] += (viewBottomSpace - showHeight) / 2;
            } else {
                // In this branch the height limits the fit, so the height ratio becomes the pixel
                // scale and the horizontal gap is centered instead.
                bitmapScale = heightRate;
                float showWidth = recoverBitmap.getWidth() / heightRate;
                float showHeight = getPicView(RepairMattingActivity.this).getHeight();
                int viewRightSpace = getPicView(RepairMattingActivity.this).getWidth();
                picViewPos[0] += (viewRightSpace - showWidth) / 2;
            }

            for (Integer index : stickers.keySet()) {
                StickerItem sticker = stickers.get(index);
                RectF bounds = sticker.getBounds();

                double[] positions = new double[4];
                double[] originalPositions = new double[4];
                // Center of the sticker relative to the top-left of the shown image, in view
                // pixels.
                positions[0] = stickerViewPos[0] + bounds.centerX() - picViewPos[0];
                positions[1] = stickerViewPos[1] + bounds.centerY() - picViewPos[1];
                positions[2] = bounds.width();
                positions[3] = bounds.height();

                // Multiplying by bitmapScale converts view pixels into bitmap pixels. With a scale
                // of 2, a center at x = 300 lands at x = 600 on the bitmap.
                originalPositions[2] = bounds.width() * bitmapScale;
                originalPositions[0] = positions[0] * bitmapScale;
                originalPositions[1] = positions[1] * bitmapScale;
                // scaleRatio is 1 here, so these division results equal the bitmap-pixel values.
                positions[2] = originalPositions[2] / scaleRatio;
                positions[0] = originalPositions[0] / scaleRatio;
                positions[1] = originalPositions[1] / scaleRatio;
                float rotate = sticker.getRotation();

                Sign sign = new Sign();
                sign.setSignPath(sticker.path);
                sign.setSignPos(positions);
                sign.setSignRotate(rotate);
                signs.add(sign);


                Sign originalSign = new Sign();
                originalSign.setSignPath(sticker.path);
                originalSign.setSignPos(originalPositions);
                originalSign.setSignRotate(rotate);
                // The bitmap-pixel sign, with center, width and rotation, is what drawSigns
                // receives.
                ajustableSigns.add(originalSign);

            }

            //缩放修改
            for (int i = 0; i < originalSigns.size(); i++) {
                Sign sign = originalSigns.get(i);
                Sign resultSign = new Sign();
                resultSign.setSignPath(sign.getSignPath());
                resultSign.setSignRotate(sign.getSignRotate());
                double[] pos = sign.getSignPos();
                if (pos != null) {
                    double[] resultPos = new double[pos.length];
                    resultSign.setSignPos(resultPos);
                    for (int j = 0; j < pos.length; j++) {
                        resultPos[j] = pos[j] * scaleRatio;
                    }
                }
                ajustableSigns.add(resultSign);
            }
            // Draws every sign onto the background. A null result takes the else branch, which
            // saves the background alone.
            recoverBitmap = imageFilterUtil.drawSigns(ajustableSigns, recoverBitmap);
            if (recoverBitmap != null) {
                // The file is named from the current time in milliseconds inside the repaired
                // directory and saved as JPEG at quality 50.
                String fileSavePath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 50, recoverBitmap, fileSavePath);
                RepairedPIC pic = new RepairedPIC();
                pic.setCreateTime(System.currentTimeMillis());
                pic.setUpdateTime(System.currentTimeMillis());
                pic.setTitle("抠图换背景");
                pic.setPath(fileSavePath);
                pic.setBitmap_width(recoverBitmap.getWidth());
                pic.setBitmap_height(recoverBitmap.getHeight());
                // The original kept with the record is a copy of original_path when it was given,
                // otherwise a copy of the incoming cut-out.
                if (getOriginalPath(RepairMattingActivity.this) != null) {
                    String originalPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                    FileUtil.copyFile(getOriginalPath(RepairMattingActivity.this), originalPath);
                    pic.setOriginal_path(originalPath);
                } else {
                    String originalPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                    FileUtil.copyFile(getCurrentPath(RepairMattingActivity.this), originalPath);
                    pic.setOriginal_path(originalPath);
                }
                pic.setResourceType(0);
                pic.setPayPointsStatus(0);
                // The row id from the insert is stored both in savedId and on the bean before the
                // bean is handed to the preview screen.
                savedId = RepairedPicDao.getInstance().insertPic(pic);
                pic.setId((int) savedId);

                Intent intent = new Intent(RepairMattingActivity.this, HistoryPreviewActivity.class);
                intent.putExtra("extra_pic_bean", pic);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
            } else {

                // Fallback: the unmodified background is saved with the same record fields, so a
                // composite always produces a history entry.
                recoverBitmap = getBitmap(RepairMattingActivity.this);
                String fileSavePath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 50, recoverBitmap, fileSavePath);
                RepairedPIC pic = new RepairedPIC();
                pic.setCreateTime(System.currentTimeMillis());
                pic.setUpdateTime(System.currentTimeMillis());
                pic.setTitle("抠图换背景");
                pic.setPath(fileSavePath);
                pic.setBitmap_width(recoverBitmap.getWidth());
                pic.setBitmap_height(recoverBitmap.getHeight());
                if (getOriginalPath(RepairMattingActivity.this) != null) {
                    String originalPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                    FileUtil.copyFile(getOriginalPath(RepairMattingActivity.this), originalPath);
                    pic.setOriginal_path(originalPath);
                } else {
                    String originalPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                    FileUtil.copyFile(getCurrentPath(RepairMattingActivity.this), originalPath);
                    pic.setOriginal_path(originalPath);
                }
                pic.setResourceType(0);
                pic.setPayPointsStatus(0);
                savedId = RepairedPicDao.getInstance().insertPic(pic);
                pic.setId((int) savedId);

                Intent intent = new Intent(RepairMattingActivity.this, HistoryPreviewActivity.class);
                intent.putExtra("extra_pic_bean", pic);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
            }

            // Closes the dialog opened by the confirm click.
            dismissProgressDialog();
        }

    }

}
